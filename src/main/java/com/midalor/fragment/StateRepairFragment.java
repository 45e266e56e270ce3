/*
 * Shows the progress of one repair request. It reads the repair id from the host activity's
 * intent, posts it with the current customer id, and fills the list with the returned progress
 * entries. The response's details block is parsed into a DetailsRepairEvent and posted on the
 * default EventBus. The repair state in the response decides whether the comment button shows and
 * whether an appraisal row is added. After a comment screen returns OK, the data is fetched again
 * and the list is rebuilt.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.adapter.RepairStateAdapter;
import com.midalor.app.MainApplication;
import com.midalor.eventbean.DetailsRepairEvent;
import com.midalor.util.HttpUtil;
import com.midalor.view.HaveBtnEmptyView;
import com.solnerix.app.CommentActivity;
import com.solnerix.app.R;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 报事报修进度的fragment
 */
public class StateRepairFragment extends Fragment implements View.OnClickListener {

    private RepairStateAdapter stateAdapter;
    /**
     * Replaced by each response's data list, so the adapter is given the new list on every load.
     */
    private List<Map<String, Object>> list;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private int page = 1;
    private HaveBtnEmptyView emptyView;
    private int totalPage;
    /**
     * Kept from the latest response. The comment button reads its repair id, community image and
     * community name from it, so the button relies on a load having succeeded.
     */
    private DetailsRepairEvent detailsRepairEvent;
    private int type;
    private Button btn_to_comment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_state, null);
        btn_to_comment = (Button) view.findViewById(R.id.btn_to_comment);
        btn_to_comment.setOnClickListener(this);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.repairStateLV);
        listView = refreshListView.getRefreshableView();
        // The adapter must be attached before the request starts, because the success callback
        // hands the data to it.
        initList();
        getRepairStateData();
        return view;
    }

    /**
     * The bundle is stored as fragment arguments. The repair id used for loading comes from the
     * activity intent.
     */
    public static StateRepairFragment newInstance(Bundle bundle) {
        StateRepairFragment stateRepairFragment = new StateRepairFragment();
        stateRepairFragment.setArguments(bundle);
        return stateRepairFragment;
    }

    private void initList() {
        list = new ArrayList<>();
        stateAdapter = new RepairStateAdapter(getActivity(), list, R.layout.item_repair_state);
        listView.setAdapter(stateAdapter);
    }


    private void getRepairStateData() {
        // The host activity's intent must carry the changeId extra; it is sent as repairId.
        String repairID = getActivity().getIntent().getStringExtra("changeId");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.app.example/interface/personal/repair-details";
        requestInfo.params.put("repairId", repairID);
        requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        HttpUtil.post(getActivity(), MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {

            @Override
            public void onSuccess(String response, Map<String, Object> result) {
                try {
                    // Takes the data entry from the already parsed map. The raw response is parsed
                    // again below to read the repair and details objects.
                    list = (List<Map<String, Object>>) result.get("data");
                    JSONObject res = new JSONObject(response);
                    JSONObject obj = res.getJSONObject("repair");
                    JSONObject res_details = res.getJSONObject("details");
                    Gson gson = MainApplication.getInstance().getGson();
                    detailsRepairEvent = gson.fromJson(res_details.toString(), DetailsRepairEvent.class);
                    // Posted on every successful load, including the reload after a comment.
                    EventBus.getDefault().post(detailsRepairEvent);
                    if (obj != null) {
                        // EVALUATION shows the comment button. END hides it and adds the appraisal
                        // as a row. ACCEPTED hides it. Any other state leaves its visibility
                        // unchanged.
                        if (obj.getString("repairState").equals("EVALUATION")) {
                            btn_to_comment.setVisibility(View.VISIBLE);
                        } else if (obj.getString("repairState").equals("END")) {
                            btn_to_comment.setVisibility(View.GONE);
                            Map<String, Object> map = new HashMap<>();
                            map.put("content", obj.getString("content"));
                            map.put("satisfaction", obj.getString("satisfaction"));
                            map.put("repairState", obj.getString("repairState"));
                            map.put("appraisalDate", obj.getString("appraisalDate"));
                            // Index 0 puts the appraisal row above all progress entries.
                            list.add(0, map);
                        } else if (obj.getString("repairState").equals("ACCEPTED")) {
                            btn_to_comment.setVisibility(View.GONE);
                        }
                    }
                    // Runs for every state, so the list is refreshed even when the button is left
                    // unchanged.
                    stateAdapter.setListData(list);
                } catch (JSONException e) {
                    // A missing repair or details key throws JSONException, which skips the
                    // adapter update, so the list keeps its previous rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * 去评论
     */
    @Override
    public void onClick(View v) {
        if (v == btn_to_comment) {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            getArguments();
            intent.putExtra("appraisalType", "REPAIR");
            intent.putExtra("changeId", detailsRepairEvent.getRepairId());
            intent.putExtra("headImageUrl", detailsRepairEvent.getCommunityImg());
            intent.putExtra("name", detailsRepairEvent.getCommunityName());
            // Request code 1000 is matched in onActivityResult to reload the progress after
            // commenting.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 triggers a reload; any other result leaves the list
        // unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 1000: //评论
                    getRepairStateData();
                    break;
            }
        }
    }
}
