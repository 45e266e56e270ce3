/*
 * Shows a paged news list in a pull-to-refresh ListView and opens a detail screen for a tapped
 * item. onCreateView sets up the list, adapter and listeners and loads page 1, and onResume resets
 * to page 1 and loads again through refreshListView. getInformationListData posts the page and
 * news type, plus cusId when there is one, and its callback replaces the list on REFRESH or
 * appends to it on LOADMORE. The page and totalPage fields are shared between the pull listener,
 * the callback and onResume, and the callback compares the field page against the pageNumber it
 * was called with.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midalor.adapter.InformationListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.InformationResponse;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.InformationDetailActivity;
import com.solnerix.app.R;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationMainFragment extends Fragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;// 下拉刷新的Listview
    private ListView listView;// 下拉刷新的ListView
    private static final int REFRESH = 1;
    /**
     * Replaced by the response's list on each REFRESH, so onItemClick reads whatever list the
     * latest refresh set.
     */
    private List<InformationResponse.InformationInfo> informations;// 资讯列表容器
    private InformationListViewAdapter informationsAdapter;
    private int page = 1;// 页码,默认为1
    private int totalPage;// 总页
    private static final int LOADMORE = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information_main,null);
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.information_listView);
        listView = refreshListView.getRefreshableView();
        // Divider height is in pixels.
        listView.setDividerHeight(4);
        informations = new ArrayList<>();
        // 创建数据适配器
        informationsAdapter = new InformationListViewAdapter(getActivity(),informations);
        refreshListView.setAdapter(informationsAdapter);
        refreshListView.setOnItemClickListener(this);
        // 设置刷新监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                //刷新处理
                getInformationListData(REFRESH, page, refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多
                page++;
                // With totalPage 2 and page 1, page becomes 2, is requested, and pull-up turns off
                // as the last page.
                if (page <= totalPage) {
                    getInformationListData(LOADMORE, page, refreshView);
                    if (page == totalPage) {// 如果当前页面已经是最后一页
                        refreshView
                                .setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                }
            }
        });
        // First load has no refresh view, so only the list's own mode is set when totalPage is at
        // most 1.
        getInformationListData(REFRESH, page, null);

        return view;
    }

    /**
     * 获取资讯信息
     * @param type  列表刷新类型
     * @param pageNumber 页码
     * @param refreshView 刷新布局
     */
    private void getInformationListData(final int type,final int pageNumber,final PullToRefreshBase refreshView){
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "" + pageNumber);
        map.put("newsType", "INFORMATION");//所有资讯 新闻
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        // cusId is added only when the app user has one, so the request is still sent without it.
        if(cusId != null){
            map.put("cusId", cusId);
        }
        OkHttpClientManager.postAsyn(getActivity(),"https://www.service.example/interface/community/community-news-list", new OkHttpClientManager.ResultCallback<InformationResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // Rolls back only if page has not changed since this request: page 3 failing while
                // page is still 3 returns page to 2 and turns pull-up back on.
                if (type == LOADMORE && page == pageNumber) {
                    page--;
                    if (refreshView != null) {
                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                if (refreshView != null) {
                    refreshView.onRefreshComplete();// 刷新的状态重置
                }
            }

            @Override
            public void onResponse(InformationResponse response) {
                if (response.isResult()){
                    switch (type){
                        case REFRESH:
                            informations.clear();
                            // informations now refers to the response's list, which LOADMORE later
                            // appends into and onItemClick reads.
                            informations = response.getData();
                            informationsAdapter.setList(informations);
                            // totalPage changes only on REFRESH, so the pull-up check uses the
                            // count from the latest full reload.
                            totalPage = response.getTotalPage();
                            if (totalPage<=1){
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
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
                            informations.addAll(response.getData());
                            informationsAdapter.setList(informations);
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();// 刷新的状态重置
                                // Uses 20 rows a page: after page 3 loads, selection moves to row
                                // 40, the first row of the new page.
                                listView.setSelection((pageNumber - 1) * 20); // 跳到刷新前的位置
                            }
                            break;
                    }

                }

            }
        }, map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
        // Subtracts one because the clicked position counts one row before the first item, so row
        // 1 maps to index 0.
        intent.putExtra("newsId",informations.get(position-1).getNewsId());
        intent.putExtra("title",informations.get(position-1).getTitle());
        startActivity(intent);
    }
    @Override
    public void onResume() {
        // Reloads through refreshListView, so onRefreshComplete is called and the pull mode is
        // reset from the new totalPage.
        page = 1;
        getInformationListData(REFRESH, page, refreshListView);
        super.onResume();
    }
}
