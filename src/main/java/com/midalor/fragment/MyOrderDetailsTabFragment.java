/*
 * Inflates an order details tab and looks up its shop header, shop name, total, contact name,
 * phone, address and goods container views into fields. No data is bound to them in this class.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerix.app.R;

public class MyOrderDetailsTabFragment extends Fragment {


    private RelativeLayout shopLayout;

    private TextView shopNameTv;

    private TextView totalMoneyTv;

    private TextView nameTv;

    private TextView phoneNumTv;

    private TextView addreesTv;

    private LinearLayout goodsItemLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public MyOrderDetailsTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attach set to false lets the root resolve its layout params
        // against the parent, while the fragment manager does the actual attaching.
        View view = inflater.inflate(R.layout.fragment_my_order_details_tab, container, false);

        shopLayout = (RelativeLayout) view.findViewById(R.id.shop_title_layout);

        shopNameTv = (TextView) view.findViewById(R.id.shop_name_tv);

        totalMoneyTv = (TextView) view.findViewById(R.id.total_money_tv);

        nameTv = (TextView) view.findViewById(R.id.name_tv);

        phoneNumTv = (TextView) view.findViewById(R.id.phone_num_tv);

        addreesTv = (TextView) view.findViewById(R.id.address_tv);

        goodsItemLayout = (LinearLayout) view.findViewById(R.id.item_layout);


        return view;
    }

}
