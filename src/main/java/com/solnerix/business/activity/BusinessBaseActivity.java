/*
 * Gives subclasses a shared screen shell: a title bar with a back button that finishes the
 * activity, and a frame into which the subclass layout is placed. onCreate asks for the title,
 * then the layout resource, then lets the subclass set up the inflated view before attaching it.
 */
package com.solnerix.business.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnerix.business.R;

public abstract class BusinessBaseActivity extends AppCompatActivity {
    protected Context context;
    private TextView titleTV;
    private FrameLayout contentFL ;

    abstract String getActivityTitle();

    abstract int getContentResource();

    abstract void initContentView(View contentView,Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_base);
        context = this;
        titleTV = (TextView) super.findViewById(R.id.titleTV);
        contentFL = (FrameLayout) super.findViewById(R.id.contentFL);

        final String title = getActivityTitle();
        if(title != null){
            titleTV.setText(title);
        }

        // Inflating with a null parent drops the layout_ attributes on the root element of the
        // subclass layout.
        View contentView = LayoutInflater.from(this).inflate(getContentResource(),null);

        // Runs before the view is added to contentFL, so the view has no parent yet while the
        // subclass wires it up.
        initContentView(contentView,savedInstanceState);

        contentFL.addView(contentView);

        super.findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessBaseActivity.this.finish();
            }
        });
    }

    /**
     * Overloads the Activity setTitle for String arguments; a null title keeps the current text,
     * and calling it before onCreate fails because titleTV is still unset.
     */
    public void setTitle(String title){
        if(title != null){
            titleTV.setText(title);
        }
    }
}
