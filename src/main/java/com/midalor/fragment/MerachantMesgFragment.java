/*
 * Inflates a merchant message layout and finds four TextViews in it, keeping them in fields.
 * Nothing in this class sets their text, so the view is returned showing the layout's own
 * contents.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 商家消息
 */
public class MerachantMesgFragment extends Fragment {

    /**
     * Filled in onCreateView; these fields stay null until the view has been created.
     */
    private TextView loctionMerachantTV;
    private TextView merachantPhoneTV;
    private TextView merachantServiceTV;
    private TextView infoMerachantTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merachant_msg_layout, null);

        loctionMerachantTV = (TextView) view.findViewById(R.id.loctionMerachantTV);
        merachantPhoneTV = (TextView) view.findViewById(R.id.merachantPhoneTV);
        merachantServiceTV = (TextView) view.findViewById(R.id.merachantServiceTV);
        infoMerachantTV = (TextView) view.findViewById(R.id.infoMerachantTV);

        return view;
    }
}
