/*
 * Shows a paged, pull-to-refresh list of the current customer's orders, fetched from one of two
 * endpoints chosen by the "type" argument. Each reply is read twice: HttpUtil's result map
 * supplies the rows the adapter draws, and Gson supplies the order items that item clicks read, so
 * both must reset and grow together. Pulling down reloads page 1, and pulling up asks for the next
 * page until totalPage is reached. The list also reloads on every resume and when a
 * "cusStoreOrder" string event arrives while the fragment is started.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.adapter.MyOrderListAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.OrderListResponse;
import com.midalor.util.HttpUtil;
import com.midalor.view.HaveBtnEmptyView;
import com.solnerix.app.OrderDetailActivity;
import com.solnerix.app.R;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends Fragment {

    private ListView listView;
    private MyOrderListAdapter adapter;
    /**
     * Map rows drawn by the adapter. A refresh replaces this reference with the reply's data list.
     */
    private List<Map<String, Object>> list;
    private int urlType;
    private PullToRefreshListView refreshListView;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private int page = 1;
    /**
     * Set from each refresh reply and used to limit pull-up loading.
     */
    private int totalPage;
    private HaveBtnEmptyView emptyView;
    /**
     * Parsed order items, indexed in step with the rows for click handling.
     */
    private List<OrderListResponse.OrderItem> orders = new ArrayList<>();

    /**
     * The bundle should carry int "type". 0, or a missing key since Bundle.getInt then returns 0,
     * selects the pay-record list, and any other value selects the pay-store list.
     */
    public static OrderListFragment newInstance(Bundle bundle) {
        OrderListFragment orderListFragment = new OrderListFragment();
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.my_order_listView);

        emptyView = new HaveBtnEmptyView(getActivity());
        emptyView.getNoticeTv().setText("还没有订单哦！");
        emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);
        refreshListView.setEmptyView(emptyView);
        initData();

        return view;
    }

    private void initData() {
        urlType = getArguments().getInt("type");
        list = new ArrayList<>();
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(15);
        adapter = new MyOrderListAdapter(getActivity(), list, R.layout.itemr_oeder_list);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Positions are offset by one from orders, so the first order row arrives as
                // position 1.
                intent.putExtra("payRecordId", orders.get(position - 1).getPayRecordId());
                intent.putExtra("payType", orders.get(position - 1).getPayType());
                intent.putExtra("goType", "order_list");
                startActivity(intent);

            }
        });

        page = 1;
        // onResume also loads page 1, so the first display sends two requests.
        getOrderList(REFRESH, page, null);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                getOrderList(REFRESH, page, refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Example: with totalPage 3 and page 2, page becomes 3, page 3 is requested and
                // pull-up is turned off. A further pull-up past totalPage only ends the refresh
                // animation.
                page++;
                Log.i("page------", page + "");
                if (page <= totalPage) {
                    getOrderList(LOADMORE, page, refreshView);
                    if (page == totalPage) {
                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Resets paging before reloading, so returning from the detail screen shows page 1 again.
        page = 1;
        getOrderList(REFRESH, page, refreshListView);
        super.onResume();
    }

    private void getOrderList(final int type, final int page, final PullToRefreshBase refreshView) {
        RequestInfo requestInfo = new RequestInfo();
        // 0 selects pay-record-list, and any other type selects pay-store-list.
        if (urlType == 0) {
            requestInfo.url = "https://www.community-app.example/interface/cash/pay-record-list";
        } else {
            requestInfo.url = "https://www.community-app.example/interface/cash/pay-store-list";
        }
        requestInfo.params.put("page", page + "");
        requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        HttpUtil.post(getActivity(),
                MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {

                    @Override
                    public void onSuccess(String response, Map<String, Object> result) {
                        Gson gson = new Gson();
                        OrderListResponse orderList = gson.fromJson(response, OrderListResponse.class);
                        // keep the orders in step with the accumulated list rows
                        if (type == LOADMORE && orders != null && orderList.getData() != null) {
                            orders.addAll(orderList.getData());
                        } else {
                            orders = orderList.getData();
                        }
                        switch (type) {
                            case REFRESH:
                                list.clear();
                                // The old list object is cleared before the reference is swapped,
                                // and the adapter then receives the new list.
                                list = (List<Map<String, Object>>) result.get("data");
                                adapter.setListData(list);

                                // The cast expects "totalPage" in the result map to hold an
                                // Integer.
                                totalPage = (int) result.get("totalPage");
                                if (totalPage == 1) {
                                    // A single page turns off pull-up on the list itself, which
                                    // matters for the first load where refreshView is null.
                                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                }
                                if (refreshView != null) {
                                    refreshView.onRefreshComplete();
                                    if (totalPage == 1) {
                                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    } else {
                                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                }

                                break;

                            case LOADMORE:
                                list.addAll((List<Map<String, Object>>) result.get("data"));
                                adapter.setListData(list);
                                if (refreshView != null) {
                                    refreshView.onRefreshComplete();
                                    // Scrolls to the first row of the new page, assuming 20 rows
                                    // per page. Example: page 3 selects row 40.
                                    listView.setSelection((page - 1) * 20);
                                }

                                break;
                        }
                        // An empty result swaps the empty view's spinner for its image and a
                        // no-data notice.
                        if (list.size() == 0) {
                            emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                            ImageView image = emptyView.getImage();
                            image.setVisibility(View.VISIBLE);
                            emptyView.setNoticeStr("暂无数据");
                        }
                    }

                    @Override
                    public void onError() {

                        // On failure the rows are kept and only the empty view switches to the
                        // failure text. A failed page is requested again on the next pull-up.
                        if (type == LOADMORE) {
                            OrderListFragment.this.page = page - 1;
                            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                        ImageView image = emptyView.getImage();
                        image.setVisibility(View.VISIBLE);
                        emptyView.setNoticeStr("加载失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success and failure alike, so the pull-to-refresh spinner
                        // always stops.
                        refreshListView.onRefreshComplete();

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(String msg) {
        if ("cusStoreOrder".equals(msg)) {
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events sent while stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
