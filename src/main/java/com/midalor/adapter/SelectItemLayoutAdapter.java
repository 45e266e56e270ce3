/*
 * Drives a cascading picker in which each row of the inherited list is one level, holding its
 * options under "list". positionMap records the chosen index per level, keyed by the level number
 * as a string. Picking an option in showDialog drops deeper levels, appends the option's children
 * as a new level and opens the next dialog, repeating until an option without "children" is
 * picked. That leaf is kept in maps, and getroomData returns its nodeId.
 */
package com.midalor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtil;
import util.LogUtils;
import util.MyBaseAdapter;
import util.ViewHolder;

/**
 * 绑定小区选择  数据适配器
 */
@SuppressLint("UseSparseArrays")
public class SelectItemLayoutAdapter extends MyBaseAdapter{

	private Map<String, Object> maps=new HashMap<String, Object>();//选中的末级节点数据
	
	@SuppressLint("UseSparseArrays")
	private Map<String,Object> positionMap = new HashMap<String, Object>();//每一级选中的下标
	private LayoutInflater inflater;
	private boolean autoShown=false;//单级时是否已自动弹出选择
	public SelectItemLayoutAdapter(Context context,
			List<Map<String, Object>> list, int layoutId) {
		super(context, list, layoutId);
		inflater=LayoutInflater.from(context);
		// Level 0 starts at its first option so convert can unbox an index for the first row; each
		// later level gets its entry when the level above is picked.
		positionMap.put("0", 0);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> map,
			final int position) {
		final List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("list");
		TextView itemTv=holder.getView(R.id.first_item_tv);
		int selectedIndex = (Integer) positionMap.get(""+position);
		itemTv.setText(""+items.get(selectedIndex).get("nodeVal"));
		
		LinearLayout linearLayout=holder.getView(R.id.first_item);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(items, position);
			}
		});
		
		// A leaf shown by default already counts as the selection, even before any dialog is
		// opened.
		if(!items.get(selectedIndex).containsKey("children")){
			maps=items.get(selectedIndex);
		}
		// With a single level, the first binding opens the picker directly.
		if(list.size()==1 && !autoShown){
			// The flag makes the automatic popup fire once per adapter, not on every rebind of
			// that row.
			autoShown=true;
			showDialog(items, position);
		}
	
		
	}
	

	/**
	 * 弹出选择对话框
	 * @param itemlist 当前级别的可选数据
	 * @param positioned 当前级别的下标
	 */
	@SuppressLint("InflateParams")
	private void showDialog(final List<Map<String, Object>> itemlist,
			final int positioned) {
		
		View popwindowlayout=inflater.inflate(R.layout.popwindow_select_home_listview,null);
		final SelectHomeAddressAdapter adapter=new SelectHomeAddressAdapter(context,itemlist,R.layout.select_home_text_item);
		final ListView itemListView=(ListView) popwindowlayout.findViewById(R.id.item_listview);
		itemListView.setAdapter(adapter);
		final Dialog dialog = DialogUtil.buildSettingDialogNotCancel(context, "dd",
				popwindowlayout, false, DialogUtil.LocationType.CENTER, -1, false);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int nextLevel=positioned;
				positionMap.put(""+positioned, position);
				// The loop walks from the end and removes every level deeper than positioned; with
				// 4 levels and positioned 1, indices 3 and 2 go, leaving 0 and 1.
				for(int i=list.size();i>0;i--){
					if(i>positioned+1){
						list.remove(i-1);
						//移除已保存的下级选择数据
						positionMap.remove(""+(i-1));
						LogUtils.e("list.size() 删除:"+list.size());
					}
					
				}
				// The next level starts at its first option; this entry is written even when no
				// next level follows.
				positionMap.put(""+(positioned+1), 0);
				if(itemlist.get(position).containsKey("children")){
					List<Map<String, Object>> children=(List<Map<String, Object>>) itemlist.get(position).get("children");
					Map<String, Object> map=new HashMap<String,Object>();
					map.put("list", children);
					list.add(map);
					
				}else{
					maps=itemlist.get(position);
				}
				dialog.dismiss();
				notifyDataSetChanged();
				// The chain continues into a new dialog only when a child level was just appended.
				if(nextLevel < list.size()-1 ){
					nextLevel=nextLevel+1;
					showDialog((List<Map<String, Object>>) list.get(nextLevel).get("list"),nextLevel);
				}
			}
		});
		dialog.show();
	}
	
	public   String[] getroomData(){
		String[] datas=new String[3];
		// Only slot 0 is ever filled, with the leaf's nodeId; slots 1 and 2 stay null, and all
		// three stay null until a leaf is chosen.
		if(maps.containsKey("nodeId")){
			datas[0]=""+maps.get("nodeId");
		}
		return datas;
	}
		
}
