/*
 * Collects a property complaint: a category picked from three tag views, a community picked from a
 * dialog list, and a free-text description, then POSTs them with the cusId. The dialog fetches the
 * bound communities each time it opens and sets nodeId from the tapped row. Submission checks the
 * description first, then nodeId; the category is optional.
 */
package com.solnerix.app;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.List;
import java.util.Map;

import util.DialogUtil;

public class TenementComplainLayoutActivity extends MyBaseActivity implements
		View.OnClickListener {
	private LinearLayout select_house_layoutComplain;
	private TextView complainHouseNameTV;
	private TextView service_taidu_tv;
	private TextView deal_service_tv;
	private TextView others_table_tv;
	private EditText complain_describe_edt;
	private Button sumint_BTN;
	private int clickColor;
	private int normalColor;
	private String complainDiscription;
	/**
	 * Starts empty, so a complaint sent before any tag is tapped carries complainType "".
	 */
	private String complainType = "";
	/**
	 * Stays null until a row in the community dialog is tapped, so submission needs that choice.
	 */
	private String nodeId;
	private View dialoglayout;
	private HomeSimpleAdapter adapter;
	/**
	 * Rows are maps holding at least "communityName" and "nodeId"; each fetch replaces the whole
	 * list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Dialog dialog;
	private ListView itemListView;

	@Override
	protected int setContent() {
		return R.layout.activity_tenement_complain_layout;
	}

	@Override
	protected String setTitleStr() {
		return "物业投诉";
	}

	@Override
	protected void getContent(View view) {
		select_house_layoutComplain = (LinearLayout) view
				.findViewById(R.id.select_house_layoutComplain);
		select_house_layoutComplain.setOnClickListener(this);
		complainHouseNameTV = (TextView) view
				.findViewById(R.id.ComplainHouseNameTV);
		service_taidu_tv = (TextView) view.findViewById(R.id.service_taidu_tv);
		service_taidu_tv.setOnClickListener(this);

		deal_service_tv = (TextView) view.findViewById(R.id.deal_service_tv);
		deal_service_tv.setOnClickListener(this);

		others_table_tv = (TextView) view.findViewById(R.id.others_table_tv);
		others_table_tv.setOnClickListener(this);
		complain_describe_edt = (EditText) view
				.findViewById(R.id.complain_describe_edt);

		clickColor = getResources().getColor(R.color.app_main_color);
		normalColor = getResources().getColor(R.color.nav_text_color_nomel);

		sumint_BTN = (Button) view.findViewById(R.id.sumint_BTN);
		sumint_BTN.setOnClickListener(this);
		
		// Shows the current community's name but sets no nodeId, so the dialog choice is still
		// required.
		complainHouseNameTV.setText(MainApplication.getInstance().getCommunityInfo().getCommunityName());

	}

	@Override
	protected void sendIntent(Intent intent) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.others_table_tv:
			updatestutas(R.id.others_table_tv);
			break;
		case R.id.select_house_layoutComplain:
			// Each tap rebuilds the dialog and adapter over the current list and then fetches it
			// again.
			dialoglayout = inflater.inflate(
					R.layout.popwindow_select_home_listview, null);
			adapter = new HomeSimpleAdapter(this, list,
					R.layout.select_home_text_item);
			itemListView = (ListView) dialoglayout
					.findViewById(R.id.item_listview);
			itemListView.setAdapter(adapter);
			itemListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Reads the list field, which getBindHouse swaps for the fetched data,
							// so the position matches the row the adapter shows.
							complainHouseNameTV.setText(list.get(position)
									.get("communityName") + "");
							nodeId = list.get(position)
									.get("nodeId") + "";
							dialog.dismiss();
						}
					});
			dialog = DialogUtil.buildSettingDialogNotCancel(this, "",
					dialoglayout, false, DialogUtil.LocationType.CENTER, -1, false);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			// The request goes out after show(), so the dialog first appears with the previous
			// list and fills in when the response arrives.
			getBindHouse();

			break;
		case R.id.service_taidu_tv:
			updatestutas(R.id.service_taidu_tv);
			break;
		case R.id.deal_service_tv:
			updatestutas(R.id.deal_service_tv);
			break;

		case R.id.sumint_BTN:
			complainDiscription = complain_describe_edt.getText().toString()
					.trim();
			// The description was trimmed, so whitespace-only text counts as empty.
			if (TextUtils.isEmpty(complainDiscription)) {
				Toast.makeText(this, "请描述您的投诉类容", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(nodeId)) {
				Toast.makeText(this, "请选择您投诉的小区", Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
			break;
		}
	}

	/**
	 * Resets all three tags to the gray look, then highlights only the one with the given id.
	 */
	private void updatestutas(int id) {
		service_taidu_tv.setTextColor(normalColor);
		deal_service_tv.setTextColor(normalColor);
		others_table_tv.setTextColor(normalColor);

		service_taidu_tv.setBackgroundResource(R.drawable.bg_gray_circular_boder);
		deal_service_tv.setBackgroundResource(R.drawable.bg_gray_circular_boder);
		others_table_tv.setBackgroundResource(R.drawable.bg_gray_circular_boder);

		// The chosen category goes with the complaint.
		complainType = ((TextView) findViewById(id)).getText().toString();
		switch (id) {
		case R.id.others_table_tv:
			others_table_tv.setTextColor(clickColor);
			others_table_tv.setBackgroundResource(R.drawable.bg_circular_boder_main_color_button);
			break;
		case R.id.service_taidu_tv:
			service_taidu_tv.setTextColor(clickColor);
			service_taidu_tv.setBackgroundResource(R.drawable.bg_circular_boder_main_color_button);
			break;
		case R.id.deal_service_tv:
			deal_service_tv.setTextColor(clickColor);
			deal_service_tv.setBackgroundResource(R.drawable.bg_circular_boder_main_color_button);
			break;

		default:
			break;
		}

	}

	private void getBindHouse() {
		RequestInfo ri = new RequestInfo();
		ri.url = "https://www.estate-service.example/interface/community/bind-community-list";
		ri.params.put("cusId", MainApplication.getInstance().getUser_2()
				.getCusId());

		HttpUtil.post(this, MainApplication.httpTools, ri,
				new HttpUtil.RequestSuccess() {

					@Override
					public void onSuccess(String response,
							Map<String, Object> result) {
						// The "data" entry is cast to a list of maps unchecked; the adapter gets
						// the same list object the item click reads.
						list = (List<Map<String, Object>>) result.get("data");
						Log.i("list---size", list.size()+"");
						adapter.setListData(list);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onError() {
						Toast.makeText(TenementComplainLayoutActivity.this, "获取小区列表失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void submit(){
		RequestInfo ri = new RequestInfo();
		ri.url = "https://www.estate-service.example/interface/personal/property-complain";
		ri.params.put("complainDiscription", complainDiscription);
		ri.params.put("nodeId", nodeId);
		ri.params.put("complainType", complainType);
		ri.params.put("cusId", MainApplication.getInstance().getUser_2()
				.getCusId());
		
		HttpUtil.post(this, MainApplication.httpTools, ri, new HttpUtil.RequestSuccess() {
			
			// Success only logs the response; the form stays open and unchanged.
			@Override
			public void onSuccess(String response, Map<String, Object> result) {
				Log.i("onSuccess-----", response);
			}
			
			@Override
			public void onFinish() {
				Log.i("onFinish-----", "-------------");
			}
			
			@Override
			public void onError() {
				Log.i("onError-----", "-------------");
				Toast.makeText(TenementComplainLayoutActivity.this, "投诉提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
