/*
 * Lets the user pick a province, a city or a deeper place from a nested list read from the raw
 * provice JSON. Each entry has a communityName and may have a sub list. The caller's position
 * extra chooses which level opens first. The flag extra decides whether the first tap returns at
 * once or whether taps drill down until an entry without sub is reached. A LocationUtil lookup
 * fills in the current province and city, and tapping the header jumps the list to that place.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midalor.adapter.HomeSimpleAdapter;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.JsonUtil;
import com.midalor.util.LocationUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * 选择省份城市的界面
 *
 */
public class SelectProviceCityActivty extends MyBaseActivity  implements View.OnClickListener{
	private List<Map<String, Object>> list;
	private ListView listView;
	private HomeSimpleAdapter adapter;
	private TextView proviceTv;
	/**
	 * Names of tapped entries are appended here, so drilling from a province into a city returns
	 * both names joined with no separator.
	 */
	private String name = "";
	private List<Map<String, Object>> provices;
	private boolean flag;
	private String provice;
	private String city;
	/**
	 * Set by the location callback; it stays 0 when no name matches.
	 */
	private int firstPosition;//省份的选择位置
	private int secendePosition;//市的选择位置
	@Override
	protected int setContent() {
		return R.layout.activity_select_provice;
	}

	@Override
	protected String setTitleStr() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void getContent(View view) {
		flag = getIntent().getBooleanExtra("flag", false);
		int position = getIntent().getIntExtra("position", -1);
		try {
			InputStream is =getResources().openRawResource(R.raw.provice);
			
	        String strjson = "";

	        InputStreamReader isr;
	        
			isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

	        String line;
	        
	        while ((line = br.readLine()) != null) {
	            // Lines are joined without newlines, which the JSON parse does not need.
	            strjson += line;
	        }
	        br.close();
			provices =  (List<Map<String, Object>>) JsonUtil.toMap(strjson).get("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A province index shows only that province's sub list; -1 shows the top-level list.
		if(position!=-1){
			list = (List<Map<String, Object>>) provices.get(position).get("sub");
		}else{
			list = provices;
		}
		
		proviceTv = (TextView) view.findViewById(R.id.provice_tv);
		proviceTv.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.provice_list);
		adapter = new HomeSimpleAdapter(this, list,
				R.layout.item_simple_left_textview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//点击设置数据
				name = name+list.get(position).get("communityName");
				proviceTv.setText(name);
				
				// With flag set, the first tap returns the name and that row's index in the
				// current list. The method returns right after finish().
				if(flag){
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				//设置父容器的集合
				 if(list.get(position).containsKey("sub")){
					 list =  (List<Map<String, Object>>) list.get(position).get("sub");
				 }else {
					 Intent intent = new Intent();
						intent.putExtra("name", name);
						setResult(RESULT_OK, intent);
						finish();
				}
				 adapter.setListData(list);
			}
		});
		new LocationUtil(this, new LocationUtil.LocationLisener() {
			
			@Override
			public void locationNum(AMapLocation aMapLocation) {
				provice = aMapLocation.getProvince();
				city = aMapLocation.getCity();
				// With no province name, the city is matched against top-level names, so
				// firstPosition can point at a top-level entry named after the city. The loops
				// never break, so the last match wins.
				if(TextUtils.isEmpty(provice)){
					if(!TextUtils.isEmpty(city)){
						for(int i = 0;i<provices.size();i++){
							String name =""+provices.get(i).get("communityName");
							if(name.equals(city)){
								firstPosition = i;
							}
						}
					}
					
				}else{
					for(int i = 0;i<provices.size();i++){
						String name =""+provices.get(i).get("communityName");
						if(name.equals(provice)){
							firstPosition = i;
						}
					}
					if(!TextUtils.isEmpty(city)){
						List<Map<String, Object>> citys = (List<Map<String, Object>>) provices.get(firstPosition).get("sub");
						for(int i = 0;i<citys.size();i++){
							String name =""+citys.get(i).get("communityName");
							if(name.equals(city)){
								secendePosition = i;
							}
						}
					}
				
				}
				proviceTv.setText((provice == null ? "" : provice) + (city == null ? "" : city));
			}
			
			@Override
			public void location(String street) {
				
			}
		});
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		// Does nothing until the location callback has supplied a province or a city.
		if(TextUtils.isEmpty(provice) && TextUtils.isEmpty(city)){
			return;
		}
		// Resets the accumulated name to the located place, so later taps append below it.
		name = (provice == null ? "" : provice) + (city == null ? "" : city);
		if(TextUtils.isEmpty(provice)){
			list = (List<Map<String, Object>>) provices.get(firstPosition).get("sub");
		}else{
			List<Map<String, Object>> citys = (List<Map<String, Object>>) provices.get(firstPosition).get("sub");
			 // Without a located city, the province's cities are shown; otherwise the located
			 // city's own sub list is shown.
			 list = TextUtils.isEmpty(city) ? citys : (List<Map<String, Object>>) citys.get(secendePosition).get("sub");
		}
		adapter.setListData(list);
	}
}
