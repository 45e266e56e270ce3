/*
 * Lets the user pick a room in the community given by the communityId extra. The optional "title"
 * extra chooses the mode. With a title, the button saves, and addAddress binds the room and
 * returns addressId and shopId. Without one, the button goes on: bindHouseNext checks the room and
 * opens the identity screen, and a RESULT_OK from there closes this screen with RESULT_OK too. The
 * building data arrives once and is handed to the adapter as a single map entry.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.SelectItemLayoutAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHomeAddressActivity extends MyBaseActivity implements
		View.OnClickListener {
	private Button nextBtn;
	private ListView listview;

	private List<Map<String, Object>> list;// 数据源

	private SelectItemLayoutAdapter adapter;

	private String communityId;// 小区ID
	/**
	 * Filled from the adapter on each button press; index 0 holds the chosen room's node id, which
	 * is sent as nodeId.
	 */
	private String[] datas;// 选择后的数据封装

	private String title;
	/**
	 * Request code for the identity selection screen started by bindHouseNext.
	 */
	private static final int SELESCT_IDEFITY = 1002;

	private List<Map<String, Object>> buildings;// 楼层数据

	@Override
	protected int setContent() {
		return R.layout.activity_select_home_address;
	}

	@Override
	protected String setTitleStr() {
		// Besides giving the title, this stores the title extra, which onClick later uses to
		// choose between saving and going on.
		title = getIntent().getStringExtra("title");
		nextBtn = (Button) findViewById(R.id.complateBTNNext);
		nextBtn.setOnClickListener(this);

		if (title != null) {
			nextBtn.setText("保存");
			return title;

		} else {
			nextBtn.setText("下一步");
			return "绑定地址";
		}
	}

	@Override
	protected void getContent(View view) {
		communityId = getIntent().getStringExtra("communityId");
		listview = (ListView) findViewById(R.id.layout_list);
		list = new ArrayList<Map<String, Object>>();
		adapter = new SelectItemLayoutAdapter(this, list,
				R.layout.select_home_address_item_layout);
		listview.setAdapter(adapter);
		getCommunityDetails();
	}

	/**
	 * 获取小区信息
	 */
	private void getCommunityDetails() {
		RequestInfo request = new RequestInfo();
		request.url = "https://www.home-service.example/interface/community/nodes";
		request.params.put("communityId", communityId);
		HttpUtil.post(this, MainApplication.httpTools, request,
				new HttpUtil.RequestSuccess() {

					@Override
					public void onSuccess(String response,
							Map<String, Object> result) {
						// The "building" value is cast unchecked to a list of maps and wrapped
						// under the key "list" in one entry, so all buildings sit in a single row.
						buildings = (List<Map<String, Object>>) result
								.get("building");
						Map<String, Object> map = new HashMap<>();
						map.put("list", buildings);
						list.add(map);

						adapter.setListData(list);
						
					}

					@Override
					public void onError() {

					}

					@Override
					public void onFinish() {
						
					}
				});
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complateBTNNext:
			datas = adapter.getroomData();
			// A null or empty node id only shows a toast; no request is sent.
			if (TextUtils.isEmpty(datas[0])) {
				// 如果房号为空

				Toast.makeText(this, "请选择您的房号", Toast.LENGTH_SHORT).show();

			} else {
				if (title != null) {
					nextBtn.setText("保存");
					addAddress();
				} else {
					bindHouseNext();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the identity flow's success up the chain, so the screen that started this one
		// also gets RESULT_OK.
		if (requestCode == SELESCT_IDEFITY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加业主地址
	 */
	private void addAddress() {
		RequestInfo request = new RequestInfo();

		request.url = "https://www.home-service.example/interface/shop/node-bing-address";
		request.params.put("nodeId", datas[0]);
		request.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());

		HttpUtil.post(this, MainApplication.httpTools, request,
				new HttpUtil.RequestSuccess() {

					@Override
					public void onSuccess(String response,
							Map<String, Object> result) {
						Log.i("result-------", response);
						try {
							JSONObject object = new JSONObject(response);
							boolean re = object.getBoolean("result");
							// When result is false, the screen stays open and nothing is shown.
							if (re) {
								Intent intent = new Intent();
								intent.putExtra("addressId", object.getJSONObject("data").getString("addressId"));
								// shopId is copied from the Intent that started this screen and is
								// null if that Intent had none.
								intent.putExtra("shopId", getIntent().getStringExtra("shopId"));
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 校验房号，并进入下一页
	 */
	private void bindHouseNext() {
		RequestInfo request = new RequestInfo();

		request.url = "https://www.home-service.example/interface/community/check-node";
		request.params.put("nodeId", datas[0]);
		request.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		HttpUtil.post(this, MainApplication.httpTools, request,
				new HttpUtil.RequestSuccess() {

					@Override
					public void onSuccess(String response,
							Map<String, Object> result) {

						// The next screen opens on any onSuccess, without reading a result flag
						// from the response.
						Intent intent = new Intent(SelectHomeAddressActivity.this,
								RegisterSelectIdentityActivity.class);
						intent.putExtra("communityId", communityId);
						String nodeId = datas[0];
						intent.putExtra("nodeId", nodeId);
						// bindId comes from the parsed result map and is cast to String, so it is
						// null if the key is absent.
						intent.putExtra("bindId", (String) result.get("bindId"));
						startActivityForResult(intent, SELESCT_IDEFITY);

					}
				});
	}
}
