/*
 * Lists the owner's houses from the proprietor-node-list service in an expandable list, with only
 * one group open at a time. getHousesData builds a new adapter on each successful load and reopens
 * the last group that was expanded. The public addRenter and deleteRenter post to the bind and
 * unbind services; on a "result" of true, each one calls getHousesData again so the list shows the
 * change. Both always show the server's "msg".
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.midalor.adapter.RenterManagerExpandableListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.OwnerHousesResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToolUtils;

public class RenterManagerActivity extends MyBaseActivity implements View.OnClickListener {
    private ExpandableListView elv_renter;
    private ImageView iv_back;
    /**
     * Replaced by the server's data on each successful load, never added to.
     */
    private List<OwnerHousesResponse.OwnerHouse> list = new ArrayList<>();
    private RenterManagerExpandableListViewAdapter adapter;
    /**
     * Starts at 0 and is updated on each expand, so a reload reopens the group the user last had
     * open.
     */
    private int expandPosition = 0;
    private LinearLayout ll_parent;

    @Override
    protected int setContent() {
        return R.layout.activity_owner_houses;
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void getContent(View contentView) {
        hideBaseTitleRelative();
        initView();
        initExpandableListView();
        getHousesData();
    }

    private void initView() {
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        elv_renter = (ExpandableListView) findViewById(R.id.elv_renter);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void initExpandableListView() {
        // A null indicator removes the default expand arrow from the groups.
        elv_renter.setGroupIndicator(null);
        elv_renter.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just opened. With groups 0 to 3, opening 2
                // collapses 0, 1 and 3.
                expandPosition = groupPosition;
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        elv_renter.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void getHousesData() {
        // The only parameter is the current customer's id.
        OkHttpClientManager.Param param = new OkHttpClientManager.Param("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/proprietor-node-list", new OkHttpClientManager.ResultCallback<OwnerHousesResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RenterManagerActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(OwnerHousesResponse response) {
                // If "result" is false, nothing is shown and the list already on screen stays.
                if (response.isResult()) {
                    list = response.getData();
                    adapter = new RenterManagerExpandableListViewAdapter(RenterManagerActivity.this, ll_parent, list);
                    elv_renter.setAdapter(adapter);
                    elv_renter.expandGroup(expandPosition);
                }
            }
        }, param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in order: empty name, then empty phone, then phone format. The first failure
     * shows a toast and returns without a request. The popup is dismissed only on success, so the
     * user can correct the input in it.
     */
    public void addRenter(String anotherName, String cusPhone, final OwnerHousesResponse.OwnerHouse house, final PopupWindow popwindow) {
        if (TextUtils.isEmpty(anotherName)) {
            Toast.makeText(RenterManagerActivity.this, "租客的姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(cusPhone)) {
            Toast.makeText(RenterManagerActivity.this, "租客的联系电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ToolUtils.isMobileNO(cusPhone)) {
            Toast.makeText(RenterManagerActivity.this, "租客的联系电话不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("anotherName", anotherName);
        map.put("cusPhone", cusPhone);
        // Node and community ids come from the house the renter is being added to.
        map.put("nodeId", house.getNodeId());
        map.put("communityId", house.getCommunityId());
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/renter-bind-node", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RenterManagerActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        popwindow.dismiss();
                        getHousesData();

                    }
                    // Shown whether the server accepted the request or not.
                    Toast.makeText(RenterManagerActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    public void deleteRenter(String nodeCusId) {
        Map<String, String> map = new HashMap<>();
        map.put("nodeCusId", nodeCusId);
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // Sends "master" as "true"; the renter link is removed at once, with no confirmation step
        // here.
        map.put("master", "true");
        OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/unwrap-community", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RenterManagerActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        getHousesData();
                    }
                    Toast.makeText(RenterManagerActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }
}
