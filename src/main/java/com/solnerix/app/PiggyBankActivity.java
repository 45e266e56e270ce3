/*
 * Builds a piggy-bank screen with a text button on the title bar and a line chart filled from
 * fixed lists written in the code. getContent sets up the button, then hands a list of y values, a
 * list of date labels and two further numbers, 10 and 2, to LineGraphicView.setData, whose
 * handling of them sits in that view.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.midalor.app.MyBaseActivity;
import com.midalor.view.LineGraphicView;

import java.util.ArrayList;

public class PiggyBankActivity extends MyBaseActivity {

    LineGraphicView lineGraphicView;
    ArrayList<Double> yList;
    @Override
    protected int setContent() {
        return R.layout.activity_piggy_bank;
    }

    @Override
    protected String setTitleStr() {
        return "存钱罐";
    }

    @Override
    protected void getContent(View view) {
        // The right-hand text view of the base activity's title bar; it is relabelled and made
        // visible here.
        TextView textView = getbtn_right();
        textView.setText("账单");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });


        lineGraphicView = (LineGraphicView) findViewById(R.id.line_graphic);

        // Fixed values written in the code; nothing is loaded from storage or the network.
        yList=new ArrayList<>();
        yList.add(2.103);
        yList.add(4.05);
        yList.add(6.6);
        yList.add(3.08);
        yList.add(4.32);
        yList.add(2.0);
        yList.add(5.0);

        ArrayList<String> xRawDatas=new ArrayList<>();
        xRawDatas.add("05-19");
        xRawDatas.add("05-20");
        xRawDatas.add("05-21");
        xRawDatas.add("05-22");
        xRawDatas.add("05-23");
        xRawDatas.add("05-24");
        xRawDatas.add("05-25");
        xRawDatas.add("05-26");

        // The last two arguments are passed as is; their meaning is defined by LineGraphicView.
        lineGraphicView.setData(yList,xRawDatas,10,2);



    }

    @Override
    protected void sendIntent(Intent intent) {

    }
}
