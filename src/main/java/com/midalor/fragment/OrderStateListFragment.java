/*
 * Shows a pull-to-refresh list of order-status steps built from five fixed entries. onCreateView
 * inflates the layout and takes the inner ListView. initList then fills a list of maps keyed
 * "stateDetail" and "stateDateTime" and hands it to OrderStateAdapter with the row layout.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midalor.adapter.OrderStateAdapter;
import com.solnerix.app.R;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.LogUtils;

public class OrderStateListFragment extends Fragment {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private List<Map<String, Object>> list;
	private OrderStateAdapter adapter;
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_state_order_list, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.orderStateLV);
		// initList sets the adapter on this ListView, so it must be fetched before initList runs.
		listView = refreshListView.getRefreshableView();
		initList();
		return view;
	}
	
	private void initList(){
		
		list = new ArrayList<Map<String, Object>>();
		
		// Each pass builds one map; index 0 holds the finished state and index 4 the order
		// placement, so the newest step is listed first, and every entry has the time 11:31.
		for(int i = 0; i < 5; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			if(i==0){
				map.put("stateDetail", "已完成");
				map.put("stateDateTime", "11:31");
			}else if(i==1){
				map.put("stateDetail", "商品配送中，请拨打配送员电话");
				map.put("stateDateTime", "11:31");
			}else if(i==2){
				map.put("stateDetail", "商家以配货");
				map.put("stateDateTime", "11:31");
			}else if(i==3){
				map.put("stateDetail", "商品已接单，请拨打商家电话");
				map.put("stateDateTime", "11:31");
			}else if(i==4){
				map.put("stateDetail", "下单成功，等待商家接单");
				map.put("stateDateTime", "11:31");
			}
			list.add(map);
		}
		
		// The adapter is built over the same list object filled above, so the five rows appear as
		// soon as it is set.
		adapter = new OrderStateAdapter(getActivity(), list, R.layout.item_order_state);
		LogUtils.e("abc");
		listView.setAdapter(adapter);
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
}
