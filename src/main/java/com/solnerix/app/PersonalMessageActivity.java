/*
 * Lists the current user's messages one page at a time in a pull-to-refresh list, and opens a
 * message's title and content when it is tapped. getMessage posts a page number and cusId to the
 * message-list endpoint: REFRESH replaces the rows and records pageTotal, while LOADMORE appends
 * the next page. Tapping a row posts its msgId to the read-message endpoint and shows the returned
 * text in a dialog. While the activity is started, it is registered on the default EventBus. The
 * page field and the list's pull mode together track how far paging has gone.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.PersonalMessageAdaper;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.MessageResponse;
import com.midalor.eventbean.MessageEvent;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.HaveBtnEmptyView;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMessageActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{

    private PullToRefreshListView listView;
    private PersonalMessageAdaper adaper;
    private ArrayList<MessageResponse.MessageInfo> data;
    /**
     * Type codes that tell getMessage's success callback whether to replace the rows or append to
     * them.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private MessageResponse.MessageInfo info;
    private ListView messageListView;
    /**
     * Rows that back the adapter. Each map needs an Integer under "msgId", because onItemClick
     * casts it to int.
     */
    private List<Map<String, Object>> listMap;
    private Handler handler;
    /**
     * Set from pageTotal on each REFRESH. It stays 0 until the first refresh succeeds, so a
     * pull-up before then finds page 2 > 0 and only closes the gesture.
     */
    private int totalPage;
    /**
     * 1-based number of the last page requested. Pull-down and the refresh triggers reset it to 1.
     */
    private int page = 1;
    private HaveBtnEmptyView emptyView;
    private String msgId;


    @Override
    protected int setContent() {
        return R.layout.activity_personal_message;
    }

    @Override
    protected String setTitleStr() {
        return "消息中心";
    }

    @Override
    protected void getContent(View view) {
        data = new ArrayList<>();
        listView = (PullToRefreshListView) view.findViewById(R.id.message_list);
        listMap = new ArrayList<>();
        emptyView=new HaveBtnEmptyView(PersonalMessageActivity.this);

        emptyView.getNoticeTv().setText("暂无消息");


        // INVISIBLE rather than GONE, so the button still takes up its space in the empty view's
        // layout.
        emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);

        listView.setEmptyView(emptyView);
        // The adapter goes on the inner ListView; the wrapper handles pull gestures and the empty
        // view.
        messageListView = listView.getRefreshableView();
        adaper = new PersonalMessageAdaper(this,listMap,R.layout.item_personal_message);
        messageListView.setAdapter(adaper);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from the first page.
                page = 1;
                getMessage(REFRESH,page,refreshView );

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Example with totalPage 3: the first pull-up loads page 2; the second loads page
                // 3 and switches the mode to pull-down only. Past the last page, no request is
                // sent and the gesture is just closed.
                page++;
                if (page <= totalPage) {
                    getMessage(LOADMORE,page,refreshView);
                    if (page == totalPage){
                        // The mode changes as soon as the last page is requested, not when it
                        // arrives; onError switches it back to BOTH if that load fails.
                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

                    }
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });

        // The first load passes a null refreshView, so the completion and mode branches in
        // getMessage are skipped; onFinish still closes the wrapper's indicator.
        getMessage(REFRESH, page,null);



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The -1 turns the clicked list position into a listMap index, which assumes one row ahead
        // of the data.
        int msgId = (int) listMap.get(position - 1).get("msgId");
        MessageInfo(msgId);


    }

    private void MessageInfo(int msgId) {
        Map<String, String> map = new HashMap<>();
        // msgId is sent as a decimal string, together with the application user's cusId.
        map.put("msgId", msgId + "");
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(PersonalMessageActivity.this, "https://www.shop.example/interface/personal/read-message", new OkHttpClientManager.ResultCallback<String>() {
            // A failed read request is silent: no dialog and no reload.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("result");
                    // When result is false, the message is not shown and the list is not reloaded.
                    if (result) {
                        JSONObject object = jsonObject.getJSONObject("data");


                        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalMessageActivity.this);
                        builder.setTitle(object.getString("msgTitle"))
                                .setMessage(object.getString("msgContent"))
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Reloads after the dialog so the read state shows,
                                        // from page 1 as a pull-down does.
                                        page = 1;
                                        getMessage(REFRESH, page,listView);
                                    }
                                }).create()
                                .show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, map);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    /**
     * The page parameter shadows the field. LOADMORE's scroll position uses this parameter, while
     * onError adjusts the field.
     */
    private void getMessage(final int type, int page, final PullToRefreshBase refreshView) {

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.shop.example/interface/personal/cus-message-List";
        requestInfo.params.put("p", page + "");
        requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {

            @Override
            public void onSuccess(String response, Map<String, Object> result) {
                // Assumes "data" is a list of row maps in the shape the adapter and onItemClick
                // expect.
                List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
                switch (type) {
                    case REFRESH:
                        listMap.clear();
                        // After a REFRESH, listMap is the response's own list, so later LOADMORE
                        // calls append into it.
                        listMap = data;
                        adaper.setListData(listMap);
                        // pageTotal must be an Integer, or this cast throws.
                        totalPage = (int) result.get("pageTotal");
                        // With one page or fewer there is nothing to pull up for, so only
                        // pull-down stays enabled.
                        if(totalPage<=1){
                            listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                        if (refreshView != null) {
                            refreshView.onRefreshComplete();
                            if(totalPage<=1){
                                refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            }else{
                                // BOTH turns pull-up back on after a refresh, even if reaching the
                                // last page had switched it off.
                                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        break;
                    case LOADMORE:
                        listMap.addAll(data);
                        adaper.setListData(listMap);
                        if (refreshView != null) {
                            refreshView.onRefreshComplete();
                            // jump to the first item of the newly loaded page (20 items per page)
                            messageListView.setSelection((page-1)*20);
                        }
                        break;
                }

                // This runs for both types. An empty page sets the empty view's text, which the
                // list shows only while the adapter has no rows.
                if(data.size()==0){
                    emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                    emptyView.getImage().setVisibility(View.VISIBLE);
                    emptyView.setNoticeStr("暂无数据");
                }
            }

            @Override
            public void onError() {
                // Undoing the increment makes the next pull-up retry the same page. Restoring BOTH
                // re-enables pull-up if the last-page request had disabled it.
                if (type == LOADMORE) {
                    PersonalMessageActivity.this.page--;
                    if (refreshView != null) {
                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                // The empty view shows the failure text whatever the type, though it is only
                // visible when there are no rows.
                emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                emptyView.getImage().setVisibility(View.VISIBLE);
                emptyView.setNoticeStr("加载失败");
            }

            @Override
            public void onFinish() {
                // Closes the wrapper's indicator, which also covers the initial load where
                // refreshView is null.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Every MessageEvent received while registered reloads from page 1, as a pull-down does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){

        page = 1;
        getMessage(REFRESH,page,listView);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregister in onStop, so events posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
