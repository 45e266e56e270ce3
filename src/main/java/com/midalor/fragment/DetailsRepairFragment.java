/*
 * Shows the details of one repair order. onCreateView inflates the layout and caches the text
 * views, the image container and the BitmapTools. Between onStart and onStop the fragment is
 * registered on the default EventBus, and on the main thread each DetailsRepairEvent refreshes
 * every field and rebuilds the image list. Events posted while the fragment is stopped do not
 * reach it.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.eventbean.DetailsRepairEvent;
import com.solnerix.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 报事报修工单详情的fragment：社区、报修内容、时间、处理人和图片。
 * 显示 StateRepairFragment 每次加载 repair-details 后发出的 DetailsRepairEvent（其 details 对象）。
 */
public class DetailsRepairFragment extends Fragment {

    private TextView tv_community;
    private TextView tv_state;
    private TextView tv_description;
    private TextView tv_start_time;
    private TextView tv_service;
    private LinearLayout ll_imgs;
    private BitmapTools bitmapTools;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_details, container, false);
        tv_community = (TextView) view.findViewById(R.id.tv_community);
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_service = (TextView) view.findViewById(R.id.tv_service);
        ll_imgs = (LinearLayout) view.findViewById(R.id.ll_imgs);
        // Fetched here, before any event can arrive, because showDetails uses it for every image.
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart, which comes after onCreateView, means the views are set before
        // any event reaches showDetails.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so a restart does not register twice, which
        // EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
    }

    /** Each load of the state tab, the reload after commenting included, refreshes the details. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDetails(DetailsRepairEvent repair) {
        tv_community.setText(repair.getCommunityName());
        tv_state.setText(repair.getStateContent());
        tv_description.setText(repair.getRepairDiscription());
        tv_start_time.setText(repair.getRepairStartTime());
        // 还没派单时没有处理人
        if (repair.getServiceName() == null) {
            tv_service.setText("");
        } else {
            // With a name present, the phone follows after a space; a name "A" with a null phone
            // gives "A ".
            tv_service.setText(repair.getServiceName() + " " + (repair.getServicePhone() == null ? "" : repair.getServicePhone()));
        }
        // Cleared first so that images from an earlier event do not stay when a newer event
        // arrives with fewer images or none.
        ll_imgs.removeAllViews();
        if (repair.getImgUrl() != null) {
            for (String url : repair.getImgUrl()) {
                // Each image fills the width and keeps its aspect ratio, through adjustViewBounds
                // and a wrap_content height.
                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                bitmapTools.display(imageView, url, R.drawable.default_icon);
                ll_imgs.addView(imageView);
            }
        }
    }
}
