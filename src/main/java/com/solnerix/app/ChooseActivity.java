/*
 * Shows a pick-list of banks loaded from the server and hands the tapped bank back to the caller.
 * initView sets up an empty name list bound to the adapter, and initData then starts an
 * asynchronous fetch whose callback fills that list. The fetched banks are kept in bankList in the
 * same order as their names, so a row position is also a bankList index. A tap returns that bank
 * as the serializable "object" extra with RESULT_OK and closes the screen.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midalor.adapter.ChooseListViewAdapter;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.BanksResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv_choose;
	private ChooseListViewAdapter adapter;
	private List<String> list;
	private String title;
	private List<BanksResponse.Bank> bankList;

	@Override
	protected int setContent() {
		return R.layout.activity_choose;
	}

	@Override
	protected String setTitleStr() {
		// Uses the caller's "title" extra as the heading, and returns null when no title was
		// passed.
		title = getIntent().getStringExtra("title");
		if (title != null) {
			return title;
		}
		return null;
	}

	@Override
	protected void getContent(View v) {
		initView();
		initData();
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	private void initView() {
		// Created before the fetch starts, because the response callback appends to this list and
		// refreshes the adapter built on it.
		list = new ArrayList<String>();
		lv_choose = (ListView) findViewById(R.id.lv_choose);
		adapter = new ChooseListViewAdapter(this, list);
		lv_choose.setAdapter(adapter);
		lv_choose.setOnItemClickListener(this);

	}

	private void initData() {
		bankList = new ArrayList<BanksResponse.Bank>();
		getBankList("https://www.service.example/interface/auth /bank-list");
	}

	private void getBankList(String url) {

		OkHttpClientManager.getAsyn(this, url,
				new OkHttpClientManager.ResultCallback<BanksResponse>() {

					@Override
					public void onResponse(BanksResponse response) {
						bankList = response.getData();
						// Names are added in the same order as bankList, which keeps the row at
						// position n matched to bankList.get(n).
						for (BanksResponse.Bank data : bankList) {
							list.add(data.getBankName());
						}
						adapter.setList(list);
					}

					@Override
					public void onError(Request request, Exception e) {
						Log.i("Exception----", e.toString());
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The row position indexes straight into bankList because both lists were filled in the
		// same loop.
		BanksResponse.Bank bank = bankList.get(position);
		bundle.putSerializable("object", bank);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
