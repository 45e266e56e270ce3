/*
 * Shows one kind of store order list, STANDARD or FLEXIBLE, in a pull-to-refresh RecyclerView and
 * pages through it from the server. The kind is set at creation and also kept in the arguments, so
 * onCreateView can restore it when the field is null. getData posts the customer id, page number
 * and login token. On success it replaces or extends the dataList that OrderAdapter reads and
 * records which page loaded. Page 1 is requested on refresh, on resume, when the fragment becomes
 * visible and on a matching EventBus message, while load-more asks for the next page.
 */
package com.solnerix.business.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnerix.business.Business;
import com.solnerix.business.Config;
import com.solnerix.business.R;
import com.solnerix.business.activity.BusinessOrderDetaileActivity;
import com.solnerix.business.adapter.OrderAdapter;
import com.solnerix.business.util.JsonCallback;
import com.solnerix.business.util.LogUtil;
import com.solnerix.business.view.PullToRefreshRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * b端的订单列表
 */
public class BusinessOrderListFragment extends Fragment implements PullToRefreshRecyclerView.PullToRefreshListener {

    private PullToRefreshRecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * The same list object is handed to OrderAdapter, so it must be changed in place
     * (clear/addAll) rather than replaced.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    private String type;// STANDARD.普通   FLEXIBLE.预约
    /**
     * Last page loaded successfully; load-more requests page + 1.
     */
    private int page = 1;

    public static class Builder {
        public BusinessOrderListFragment build(String type) {
            BusinessOrderListFragment fragment = new BusinessOrderListFragment();
            // The field serves the immediate use; the Bundle copy survives when the system
            // recreates the fragment, which leaves the field null.
            fragment.setType(type);
            Bundle args = new Bundle();
            args.putString("type", type);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_business_list, container, false);

        recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.recyclerView);

        // Restores the kind from arguments only when the field is unset, for example after
        // recreation.
        if (type == null && getArguments() != null) {
            type = getArguments().getString("type");
        }

        initRecyclerView();

        // Loads at once only if the fragment is already marked visible; otherwise
        // setUserVisibleHint triggers the load later.
        if (getUserVisibleHint()) {
            getData(1);
        }

        return view;
    }

    private void initRecyclerView() {
        adapter = new OrderAdapter(getContext(), dataList, type);
        adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The detail screen receives the tapped record's payRecordId.
                BusinessOrderDetaileActivity.startActivity(getContext(), dataList.get(position).get("payRecordId"));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible requires the fragment to be added with its view shown, so recyclerView exists
        // before getData touches it.
        if (isVisibleToUser && isVisible()) {
            getData(1);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2 have loaded, page is 2, so this requests page 3.
        getData(page + 1);
    }

    /**
     * The parameter shadows the field; the field is updated only inside onSuccess, so a failed
     * load-more retries the same next page.
     */
    private void getData(final int page) {
        String url = "";
        if ("STANDARD".equals(type)) {
            url = Config.STORE_ORDER_LIST;
        } else if ("FLEXIBLE".equals(type)) {
            url = Config.STORE_APPOINTMENT_ORDER_LIST;
        }
        // A final copy lets the anonymous callback use the URL in its log line.
        final String finalUrl = url;

        OkHttpUtils.post().url(url)
                .addParams("cusId", Business.getUser().getCusId())
                .addParams("page", page + "")
                .addHeader("login-token", Business.getUser().getLoginToken())
                .build()
                .execute(new JsonCallback()
                        .on(new JsonCallback.OnSuccess() {
                            int totleSize;
                            List<Map<String, String>> data;

                            @Override
                            public void onSuccess(JsonCallback.JsonResult result) {
                                // Records the page only after success, keeping paging in step with
                                // what is actually shown.
                                BusinessOrderListFragment.this.page = page;
                                // Page 1 replaces the list instead of appending, so refreshes do
                                // not duplicate rows.
                                if (page == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(data);
                                // Load-more stays enabled while fewer rows are held than
                                // totleSize; once the list size reaches or passes it, load-more is
                                // turned off.
                                recyclerView.setHasMore(dataList.size() >= totleSize ? false : true);
                                LogUtil.d(finalUrl, result.result);
                            }
                        })
                        .on(new JsonCallback.OnFinish() {
                            @Override
                            public void onFinish() {
                                // Both indicators are stopped whatever triggered the request,
                                // since either a refresh or a load-more may be in progress.
                                recyclerView.setRefreshFinish();
                                recyclerView.setLoadMoreFinish();
                            }
                        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(String msg) {
        // Only the "cusStoreOrder" message reloads from page 1; other strings posted on the bus
        // are ignored.
        if ("cusStoreOrder".equals(msg)) {
            getData(1);
        }
    }

    /**
     * 注册事件
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
