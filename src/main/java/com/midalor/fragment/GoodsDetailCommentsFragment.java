/*
 * Shows paged comments for one product in a pull-to-refresh list. onCreateView reads the product
 * from the arguments, builds the list and adapter, then requests page 1; pull-down reloads page 1
 * and pull-up asks for the next page while it is within totalPage. requestCommentList posts the
 * customer id, product id and page, and its callback either replaces the list on REFRESH or
 * appends to it on LOADMORE, then resets the refresh state and pull mode. The page and totalPage
 * fields are shared between the pull listener and the network callback.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midalor.adapter.CommentListAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CommentListResponse;
import com.midalor.entity.ProductResponse;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.R;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailCommentsFragment extends Fragment {

    private PullToRefreshListView lv_comment_list;
    private ListView listView;
    private String changeId;
    private List<CommentListResponse.CommentItem> list;
    private CommentListAdapter adapter;
    private static final int REFRESH = 1;// 刷新数据
    private static final int LOADMORE = 2;// 加载更多
    private int totalPage;// 总页数
    private int page = 1;//显示第几页


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before the request because it sets changeId, and initView must run
        // before initListView, which attaches the adapter to lv_comment_list.
        View view= getActivity().getLayoutInflater().inflate(R.layout.activity_comment_list,null);
        initData();
        initView(view);
        initListView();
        // Passes 1, the REFRESH value, with no refresh view, so only the list's own mode is set
        // from totalPage on this first load.
        requestCommentList(1,page,null);
        return view;
    }

    /**
     * The bundle must hold a Serializable ProductResponse.Product under "product", which initData
     * reads.
     */
    public static GoodsDetailCommentsFragment newInstance(Bundle bundle){
        GoodsDetailCommentsFragment itemServiceFragment = new GoodsDetailCommentsFragment();
        itemServiceFragment.setArguments(bundle);
        return itemServiceFragment;
    }

    private void initView(View view) {
        lv_comment_list= (PullToRefreshListView) view.findViewById(R.id.lv_comment_list);
        listView = lv_comment_list.getRefreshableView();
    }

    private void initData() {
        // Requires arguments holding a product; without them this line or the next throws.
        ProductResponse.Product product = (ProductResponse.Product) getArguments().getSerializable("product");
        changeId = product.getProductId();
    }

    private void initListView() {
        list = new ArrayList<CommentListResponse.CommentItem>();
        adapter = new CommentListAdapter(getActivity(),list);
        lv_comment_list.setAdapter(adapter);

        lv_comment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from the first page, discarding any loaded later
                // pages.
                page = 1;
                requestCommentList(REFRESH,page, refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before checking: with totalPage 3 and page 2, page becomes 3, is
                // requested, and pull-up turns off since it is the last page.
                page++;
                if (page <= totalPage){
                    requestCommentList(LOADMORE, page, refreshView);
                    if (page==totalPage){
                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                } else {
                    // Past the last page, the increment is undone so page still names the last
                    // loaded page, and the spinner is stopped.
                    page--;
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * The page parameter shadows the field, so the callback reaches the field as
     * GoodsDetailCommentsFragment.this.page.
     */
    private void requestCommentList(final int type, final int page, final PullToRefreshBase refreshView){
        Map<String, String> map = new HashMap<String, String>();
        // The customer id is read from the app-wide user at request time, not cached.
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("changId",changeId);
        map.put("appraisalType","PRODUCT");
        map.put("page","" + page);
        OkHttpClientManager.postAsyn(getActivity(),"https://www.service.example/interface/appraisal-list", new OkHttpClientManager.ResultCallback<CommentListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                if (type == LOADMORE) {
                    // Undoes the increment from onPullUpToRefresh so the same page is asked for
                    // again on the next pull-up.
                    GoodsDetailCommentsFragment.this.page--;
                }
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                    if (type == LOADMORE) {
                        // Turns pull-up back on, since onPullUpToRefresh may have switched to
                        // pull-down only when it reached the last page.
                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }

            @Override
            public void onResponse(CommentListResponse response) {
                // A failed result is handled as a failed request.
                if (response.isResult()){
                    switch (type) {
                        case REFRESH:
                            // 清空评论列表
                            list.clear();
                            // list now refers to the response's list, so later LOADMORE results
                            // are appended into that list.
                            list = response.getData();
                            adapter.setList(list);
                            // totalPage is refreshed only here, so appended pages rely on the
                            // count from the last REFRESH.
                            totalPage = response.getTotalPage();

                            // Set on the list itself so the first load, which has no refresh view,
                            // still disables pull-up for a single page.
                            if(totalPage <= 1){
                                lv_comment_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            }

                            if (refreshView != null) {
                                refreshView.onRefreshComplete();// 刷新的状态重置

                                if (totalPage <= 1) {// 如果只有一页的时候
                                    refreshView
                                            .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                } else {// 如果超出一页的时候
                                    refreshView
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                            break;
                        case LOADMORE:
                            list.addAll(response.getData());
                            adapter.setList(list);
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();// 刷新的状态重置
                                // Uses 20 rows a page: after page 3 loads, selection moves to row
                                // 40, the first row of the new page.
                                listView.setSelection((page - 1) * 20); // 跳到刷新前的位置
                            }
                            break;
                    }
                } else {
                    // Passes nulls because onError reads only type and refreshView, so page is
                    // rolled back and the spinner stopped.
                    onError(null, null);
                }
            }
        }, map);
    }


}
