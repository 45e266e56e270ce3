/*
 * Lets the user pick a community from a dialog list and submit a free-text feedback description.
 * getContent binds the picker row and the submit button to onClick. Each tap on the row builds a
 * new dialog filled with five generated community names, and choosing one copies its name into the
 * label and closes the dialog. Tapping submit calls commitAgreen, which rejects a blank
 * description and otherwise posts the trimmed text with the customer id, closing the screen on
 * success.
 */
package com.solnerix.app;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.HomeSimpleAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtil;

public class AdaviceBackActivity extends MyBaseActivity implements View.OnClickListener {
	private LinearLayout select_house_layoutadvice;
	private TextView adaviceHouseNameTV;
	private EditText adaviceback_describe_edt;
	private Button adaviceBack_BTN;
	/**
	 * dialoglayout, dialog and list are rebuilt on every tap of the picker row, and the item
	 * listener reads the list and dialog fields, so they always refer to the dialog currently
	 * shown.
	 */
	private View dialoglayout;
	private Dialog dialog;
	private ListView itemListView;
	private List<Map<String, Object>> list;

	@Override
	protected int setContent() {
		return R.layout.activity_adavice_back;
	}

	@Override
	protected String setTitleStr() {
		return "意见反馈";
	}

	@Override
	protected void getContent(View view) {
		select_house_layoutadvice = (LinearLayout) view.findViewById(R.id.select_house_layoutadvice);
		select_house_layoutadvice.setOnClickListener(this);
		adaviceHouseNameTV = (TextView) view.findViewById(R.id.adaviceHouseNameTV);
		adaviceback_describe_edt = (EditText) view.findViewById(R.id.adaviceback_describe_edt);
		adaviceBack_BTN = (Button) view.findViewById(R.id.adaviceBack_BTN);
		adaviceBack_BTN.setOnClickListener(this);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_house_layoutadvice:
			dialoglayout = inflater.inflate(R.layout.popwindow_select_home_listview, null);
			list = new ArrayList<Map<String, Object>>();
			// Each entry maps "communityName" to fixed text with the index inserted, so i from 0
			// to 4 gives five distinct names.
			for (int i = 0; i < 5; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("communityName", "富力公馆" + i + "期");
				list.add(map);
			}
			HomeSimpleAdapter adapter = new HomeSimpleAdapter(this, list, R.layout.select_home_text_item);
			itemListView = (ListView) dialoglayout.findViewById(R.id.item_listview);
			itemListView.setAdapter(adapter);
			itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the same list the adapter displays, and appending "" turns
					// the stored Object into display text.
					adaviceHouseNameTV.setText(list.get(position).get("communityName") + "");
					dialog.dismiss();
				}
			});
			dialog = DialogUtil.buildSettingDialogNotCancel(this, "", dialoglayout, false, DialogUtil.LocationType.CENTER, -1, false);
			// Touching outside the dialog closes it without changing the selected name.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.adaviceBack_BTN:
			commitAgreen();
		default:
			break;
		}
	}

	// 提交意见反馈
	private void commitAgreen() {
		RequestInfo info = new RequestInfo();
		info.url="https://www.community-app.example/interface/app-feed-back";
		// Trimming makes whitespace-only input count as empty: "   " becomes "", so a toast is
		// shown and no request is sent.
		String discription=adaviceback_describe_edt.getText().toString().trim();
		if(TextUtils.isEmpty(discription)){
			Toast.makeText(this, "请填写意见类容！", Toast.LENGTH_SHORT).show();
		}else{
			info.params.put("feedbackDiscription", discription);
			// A logged-in user must exist because getUser_2() is dereferenced.
			info.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
			HttpUtil.post(this, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
				
				@Override
				public void onSuccess(String result, Map<String, Object> resultBean) {
					// Appending "" shows the text "null" if the reply map has no "msg" entry.
					Toast.makeText(AdaviceBackActivity.this, resultBean.get("msg") + "", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onError() {
					
				}
				
				@Override
				public boolean onFailure(String result, Map<String, Object> map) {
					Toast.makeText(AdaviceBackActivity.this, map.get("msg") + "", Toast.LENGTH_SHORT).show();
					return super.onFailure(result, map);
				}
				@Override
				public void onFinish() {
					// The description box is emptied in the finish callback, separately from the
					// success handling.
					adaviceback_describe_edt.setText("");
				}
			});
			}
	}
}
