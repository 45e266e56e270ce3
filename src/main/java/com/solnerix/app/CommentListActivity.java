/*
 * Shows a paged list of appraisals from the server: pulling down reloads page 1, and pulling up
 * appends the next page. getContent reads the Intent extras, builds the views, attaches an adapter
 * over an empty list, then requests page 1 with no refresh view. The page and totalPage fields
 * link the two gestures: pull-up advances page before requesting, and onLoadFailed steps it back
 * when a load-more fails. The right-hand button asks the server whether the user has an appraisal
 * for the first listed item's change and, if so, opens MyCommentActivity.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.CommentListAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CommentListResponse;
import com.midalor.entity.SelfCommetHistoryResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends MyBaseActivity implements View.OnClickListener {

    private PullToRefreshListView lv_comment_list;
    private ListView listView;
    private CommentListAdapter adapter;
    private String appraisalType;
    private String changeId;
    private List<CommentListResponse.CommentItem> list;
    private String payRecordId;
    private TextView rightBtn;
    /**
     * Passed through requestCommentList to its callback to choose between replacing the list
     * (REFRESH) and appending to it (LOADMORE).
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    /**
     * Last requested page, counted from 1. totalPage is only set by a successful REFRESH reply and
     * stays 0 until then.
     */
    private int page = 1;
    private int totalPage;



    @Override
    protected int setContent() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected String setTitleStr() {
        return "评论";
    }

    @Override
    protected void sendIntent(Intent intent) {
    }

    @Override
    protected void getContent(View contentView) {
        initData();
        initView();
        // Must run before the request, because the response callback writes into list and adapter.
        initListView();//分页查询评论列表
        //请求接口
        requestCommentList(REFRESH, page, null);
    }

    private void initView() {
        lv_comment_list = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
        listView = lv_comment_list.getRefreshableView();
        if (appraisalType.equals("STAFF")) {//员工评价时显示“我的评价”按钮
            showbtn_right();
        }
        // The button is labelled and given the click listener for every type; only STAFF calls
        // showbtn_right.
        rightBtn = getbtn_right();
        rightBtn.setText("我的评价");
        rightBtn.setOnClickListener(this);
    }



    /**
     * 初始化数据
     */
    private void initData() {
        //接受来自上一个Activity的数据
        appraisalType = getIntent().getStringExtra("appraisalType");
        changeId = getIntent().getStringExtra("changeId");
        payRecordId = getIntent().getStringExtra("payRecordId");
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        list = new ArrayList<>();
        adapter = new CommentListAdapter(this, list);
        lv_comment_list.setAdapter(adapter);
        // 上拉下拉监听器
        lv_comment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                page = 1;
                // Pull-down always restarts from page 1, so a later pull-up continues from page 2.
                requestCommentList(REFRESH, page, refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载
                page++;
                // E.g. totalPage 3: pulling up from page 2 makes page 3, which is requested, and
                // since it equals totalPage, pull-up is then turned off. Page 1 of 1 never gets
                // here because the refresh handling already disabled pull-up.
                if (page <= totalPage) {
                    requestCommentList(LOADMORE, page, refreshView);
                    if (page == totalPage) {
                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                }
            }
        });

    }

    /**
     * 请求网络加载评论
     */
    private void requestCommentList(final int type, final int page, final PullToRefreshBase refreshView) {
        // The page parameter hides the field, so the callback's scroll position uses the page this
        // request was made for.
        Map<String, String> map = new HashMap<String, String>();
        //cusId: 客户用户ID
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("changId", changeId);
        map.put("appraisalType", appraisalType);
        map.put("page", page + "");
        if (!TextUtils.isEmpty(payRecordId)) {
            map.put("payRecordId", payRecordId);
        }
        OkHttpClientManager.postAsyn(this, "https://www.app.example/interface/appraisal-list", new OkHttpClientManager.ResultCallback<CommentListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                onLoadFailed(type, refreshView);
            }

            @Override
            public void onResponse(CommentListResponse response) {
                if (response.isResult()) {
                    switch (type) {
                        case REFRESH://刷新
                            // The cleared list is then replaced by the list object from the
                            // response, which the adapter and later appends share.
                            list.clear();
                            list = response.getData();
                            adapter.setList(list);
                            totalPage = response.getTotalPage();
                            // Set on the list view itself so the first load, which has no
                            // refreshView, also disables pull-up when only one page exists.
                            if (totalPage <= 1) {
                                lv_comment_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            }
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();
                                // A pull-down refresh re-enables pull-up when more than one page
                                // exists, undoing the restriction set after reaching the last
                                // page.
                                if (totalPage <= 1) {
                                    refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                } else
                                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            break;
                        case LOADMORE://加载
                            list.addAll(response.getData());
                            adapter.setList(list);
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();
                                // Scrolls to the first item of the new page, assuming 20 items per
                                // page: page 3 selects position 40.
                                listView.setSelection((page - 1) * 20);
                            }
                            break;
                    }
                } else {
                    onLoadFailed(type, refreshView);
                }
            }
        }, map);
    }

    /**
     * A failed load-more undoes the page++ from the pull-up handler and re-enables pull-up so the
     * same page can be retried. A failed refresh only stops the indicator. With no refreshView, as
     * on the first load, nothing changes.
     */
    private void onLoadFailed(int type, PullToRefreshBase refreshView) {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
            if (type == LOADMORE) {
                page--;
                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rightBtn) {//跳转到我的评价
            // Uses the first loaded item's changId and type rather than this activity's extras, so
            // at least one item must be loaded.
            if (list.size() == 0) {
                Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
            } else
                judgeIsHaveComment(list.get(0).getChangId(),list.get(0).getAppraisalType());
        }
    }

    /**
     * 判断用户是否评论过
     */
    private void judgeIsHaveComment(final String changId,final String appraisalType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("changId", changId);
        map.put("appraisalType", appraisalType);
        OkHttpClientManager.postAsyn(this, "https://www.app.example/interface/cus-appraisal-list", new OkHttpClientManager.ResultCallback<SelfCommetHistoryResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(CommentListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(SelfCommetHistoryResponse response) {
                if (response.isResult()) {
                    // A successful reply with a null appraisal means the user has not rated this
                    // change; only a non-null one opens MyCommentActivity.
                    if (response.getData().getAppraisal() == null) {//没有评论
                        Toast.makeText(CommentListActivity.this, "暂无你的评论", Toast.LENGTH_SHORT).show();
                    } else {    //跳转到我的评论页面
                        Intent intent = new Intent(CommentListActivity.this, MyCommentActivity.class);
                        intent.putExtra("changeId", changId);
                        intent.putExtra("appraisalType", appraisalType);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(CommentListActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }
}
