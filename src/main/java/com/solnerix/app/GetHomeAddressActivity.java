/*
 * Lists communities for binding a home and routes the user to pick a room in one of them. The list
 * loads on start and on either pull direction, replacing the adapter data and switching the empty
 * view from a loading notice to a no-data or failure notice. Tapping a community needs real-name
 * status: an unverified user gets a dialog leading to verification (TO_CERTIFICATION), after which
 * the stored user is refetched. A verified user opens room selection (SELECT_HOME), whose OK
 * result is passed on to this screen's caller.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.adapter.GetHomeAddressAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.User;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.HaveBtnEmptyView;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeAddressActivity extends MyBaseActivity {

	/**
	 * Sent as the la parameter in string form through concatenation, as is longtitude for lo.
	 */
	private double latitude;

	private double longtitude;

	private List<Map<String, Object>> list;

	private GetHomeAddressAdapter adapter;

	private boolean firstBind;
	private static final int TO_CERTIFICATION = 1000;
	private static final int SELECT_HOME = 1001;
	private ListView getHomeAddressLV;
	private PullToRefreshListView refreshListView;
	private HaveBtnEmptyView emptyView;

	@Override
	protected int setContent() {
		return R.layout.activity_get_home_address;
	}

	@Override
	protected String setTitleStr() {
		return "绑定地址";
	}

	@Override
	protected void getContent(View view) {
		firstBind = getIntent().getBooleanExtra("firstBind", false);
		refreshListView = (PullToRefreshListView) findViewById(R.id.getAddressLV);
		list = new ArrayList<Map<String, Object>>();
		getHomeAddressLV = refreshListView.getRefreshableView();
		emptyView = new HaveBtnEmptyView(this);
		// The empty view starts as a loading notice with its image hidden; getcommunitylist later
		// turns it into a result notice.
		emptyView.getNoticeTv().setText("加载中...");
		emptyView.getImage().setVisibility(View.INVISIBLE);
		refreshListView.setEmptyView(emptyView);
		adapter = new GetHomeAddressAdapter(this, list, R.layout.get_home_item);
		getHomeAddressLV.setAdapter(adapter);
		getHomeAddressLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = MainApplication.getInstance().getUser_2();
				// getCusState is called directly on the stored user, so a user with a state must
				// already be stored.
				if (user.getCusState().equals("NOT_REAL_NAME")) {
					showConfigDialog();
				} else {
					Intent intent = new Intent(GetHomeAddressActivity.this,
							SelectHomeAddressActivity.class);
					intent.putExtra("communityId", ""
							+ list.get(position - 1).get("communityId"));
					startActivityForResult(intent, SELECT_HOME);
				}
			}
		});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both pull directions reload the whole list; no paging parameter is sent.
						getcommunitylist();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getcommunitylist();
					}
				});

		getcommunitylist();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A room chosen in SELECT_HOME ends this screen with OK; after verification the user is
		// refetched so the next tap sees the new state.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_HOME) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == TO_CERTIFICATION) {
				getUserInfo();
			}
		}
	}

	/**
	 * 获取小区列表
	 */
	private void getcommunitylist() {
		RequestInfo info = new RequestInfo();
		info.url = "https://www.homeservice.example/interface/community/community-list";
		info.params.put("la", latitude + "");
		info.params.put("lo", longtitude + "");
		HttpUtil.post(GetHomeAddressActivity.this, MainApplication.httpTools,
				info, new HttpUtil.RequestSuccess() {
					@Override
					public void onSuccess(String result, Map<String, Object> data) {
						// The parsed data list replaces both the field and the adapter's data;
						// only an empty list changes the empty view, which stays behind the rows
						// otherwise.
						list = (List<Map<String, Object>>) data.get("data");
						adapter.setListData(list);
						if (list.size() == 0) {
							emptyView.getProgressBar().setVisibility(
									View.INVISIBLE);
							emptyView.getImage().setVisibility(View.VISIBLE);
							emptyView.setNoticeStr("暂无数据");
						}

					}

					@Override
					public void onFinish() {
						// Ends the pull indicator once the request finishes, so a new pull can
						// start.
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onError() {
						// On failure the progress bar gives way to the image and a load-failed
						// notice, which stays until a pull succeeds with data.
						emptyView.getProgressBar().setVisibility(
								View.INVISIBLE);
						emptyView.getImage().setVisibility(View.VISIBLE);
						emptyView.setNoticeStr("加载失败");
					}
				});
	}

	@Override
	protected void sendIntent(Intent intent) {
	}

	private void showConfigDialog() {
		// Confirming opens the verification screen for a result; cancelling only closes the
		// dialog, so the next tap asks again.
		final NormalDialog.Builder builder = new NormalDialog.Builder(this);
		builder.setMessage("绑定房间需要实名认证，是否现在去实名认证？");
		builder.setSUREBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(GetHomeAddressActivity.this,
						RegisterToSinaActivity.class);
				startActivityForResult(intent, TO_CERTIFICATION);
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {

		Map<String, String> map = new HashMap();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this,
				"https://www.homeservice.example/interface/auth/current-cus",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.i("result---", response);
						try {
							JSONObject obj = new JSONObject(response);
							// Only a true result replaces the stored user (still logged in, as
							// the app's other refreshes keep it). Errors and false
							// results keep the old one, so the verification dialog shows again on
							// the next click.
							if (obj.getBoolean("result")) {
								Gson gson = new Gson();
								User user = gson.fromJson(
										obj.getString("cus"), User.class);
								user.setLogin(true);
								MainApplication.getInstance().setUser(user);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, map);
	}

}
