/*
 * Lists the user's finished express records for a community and lets them open or delete entries.
 * getContent builds the pull-to-refresh list, its adapter and an empty view, then calls
 * getMyExpressList. That request sends the community id from the intent with the current user's id
 * and phone, and its reply replaces expressList, which the click handlers index into. Tapping a
 * non-RECEIVE entry opens ExpressDetailActivity; a long press asks for confirmation, then
 * deleteExpress removes that record and reloads the list on success.
 */
package com.solnerix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.midalor.adapter.ExpressesLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ExpressListResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.HaveBtnEmptyView;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressHistoryActivity extends MyBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullToRefreshListView lv_express_history;
	private ListView listView;
	/**
	 * Replaced on each successful load and passed to the adapter, so click positions refer to the
	 * entries currently shown.
	 */
	private List<ExpressListResponse.MyExpress> expressList = new ArrayList<ExpressListResponse.MyExpress>();
	private ExpressesLvAdapter adapter;
	private HaveBtnEmptyView emptyView;

	@Override
	protected int setContent() {
		return R.layout.activity_express_history;
	}

	@Override
	protected String setTitleStr() {
		return "快递历史";
	}

	@Override
	protected void getContent(View mContext) {
		lv_express_history = (PullToRefreshListView) findViewById(R.id.lv_express_history);
		// The inner ListView receives the long-click listener directly, while item clicks go
		// through the pull-to-refresh wrapper.
		listView = lv_express_history.getRefreshableView();
		adapter = new ExpressesLvAdapter(this, expressList, true);

		lv_express_history.setAdapter(adapter);
		lv_express_history.setOnItemClickListener(this);

		listView.setOnItemLongClickListener(this);

		// 空视图
		emptyView = new HaveBtnEmptyView(this);
		emptyView.getNoticeTv().setText("暂无快递历史记录");
		// INVISIBLE hides the empty view's button but keeps its space in the layout.
		emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);
		lv_express_history.setEmptyView(emptyView);

		getMyExpressList();

	}

	@Override
	protected void sendIntent(Intent data) {

	}

	/**
	 * 获取历史快递
	 */
	private void getMyExpressList() {
		Map<String, String> params = new HashMap<String, String>();
		// Only FINISH records are requested, which makes this a history list.
		params.put("warehouseState", "FINISH");
		params.put("communityId", getIntent().getStringExtra("communityId"));
		params.put("solnerixUid", MainApplication.getInstance().getUser_2()
				.getCusId());
		params.put("cusPhone", MainApplication.getInstance().getUser_2()
				.getCusPhone());

		OkHttpClientManager.postAsyn(this,
				"https://app.express-service.example:1443/interface/express/query-express-list",
				new OkHttpClientManager.ResultCallback<ExpressListResponse>() {

					@Override
					public void onError(Request request, Exception e) {
						// On a network error the spinner stops and the image and "加载失败" notice
						// appear in place of the list.
						emptyView.getProgressBar().setVisibility(
								View.INVISIBLE);
						emptyView.getImage().setVisibility(View.VISIBLE);
						emptyView.setNoticeStr("加载失败");
					}

					@Override
					public void onResponse(ExpressListResponse result) {
						// The list is cleared only after the success check, so old entries stay
						// when the request fails.
						if (result.isSuccess()) {
							expressList.clear();
							// A null data field is swapped for an empty list, so the adapter and
							// the size check below always get a list.
							expressList = result.getData();
							if (expressList == null) {
								expressList = new ArrayList<ExpressListResponse.MyExpress>();
							}
							adapter.setList(expressList);
							// A successful but empty result shows "暂无数据" instead of the failure
							// notice.
							if (expressList == null || expressList.size() == 0) {
								emptyView.getProgressBar().setVisibility(
										View.INVISIBLE);
								emptyView.getImage().setVisibility(View.VISIBLE);
								emptyView.setNoticeStr("暂无数据");
							}
						} else {
							emptyView.getProgressBar().setVisibility(
									View.INVISIBLE);
							emptyView.getImage().setVisibility(View.VISIBLE);
							emptyView.setNoticeStr("加载失败");
						}

					}
				}, params);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带下拉刷新头部，位置需减一
		if (!expressList.get(position - 1).getBusinessType()
				.equals("RECEIVE")) {
			// RECEIVE entries do nothing when tapped; others pass their type and record id to the
			// detail page.
			Intent mIntent = new Intent(this, ExpressDetailActivity.class);
			mIntent.putExtra("businessType", expressList.get(position - 1)
					.getBusinessType());
			mIntent.putExtra("warehouseRecordId", expressList.get(position - 1)
					.getWarehouseRecordId());
			startActivity(mIntent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Subtracting one turns the header-offset position into a data index. Returning true
		// consumes the long press, so lifting the finger does not also open the detail.
		showConfigDialog(this, position - 1);

		return true;
	}

	/**
	 * 删除快递
	 * 
	 * @param position 列表中的位置
	 */
	private void deleteExpress(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		// One record id is sent under the plural key warehouseRecordIds.
		params.put("warehouseRecordIds",
				expressList.get(position).getWarehouseRecordId());

		OkHttpClientManager.postAsyn(this,
				"https://app.express-service.example:1443/interface/express/remove-express",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ExpressHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject data = new JSONObject(result);
							// The list is reloaded only on success, but the server's msg is
							// toasted either way; a missing key skips both and only prints the
							// exception.
							if (data.getBoolean("success")) {
								getMyExpressList();
							}
							Toast.makeText(ExpressHistoryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, params);
	}

	private void showConfigDialog(Context context, final int position) {
		NormalDialog.Builder builder = new NormalDialog.Builder(context);
		builder.setMessage("是否确定删除该快递记录？");
		builder.setSUREBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// position was fixed when the dialog was built and is used only after the user
				// confirms.
				deleteExpress(position);
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
}
