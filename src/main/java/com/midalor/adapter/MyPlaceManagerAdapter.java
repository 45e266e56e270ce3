/*
 * Lists the user's bound properties and lets each be unbound after a confirm dialog. After the
 * server confirms an unbind, the row is removed locally. The owning MyPlaceManagerActivity gets a
 * new count, and the user's bind state is cleared when no rows remain. The community list is then
 * refetched, and from it the default community is picked in locate. Separately, the door-lock data
 * is fetched and stored in shared preferences. The activity field and the inherited context are
 * the same object, and both are cast or used as that activity.
 */
package com.midalor.adapter;

import Config.UrlConfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.DoorLocksResponse;
import com.midalor.task.DownloadTask;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.NormalDialog;
import com.solnerix.app.MyPlaceManagerActivity;
import com.solnerix.app.R;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.MyBaseAdapter;
import util.SharedPreferencesUtil;
import util.ViewHolder;

/**
 * 我的房屋管理 adapter , activity
 *
 */
public class MyPlaceManagerAdapter extends MyBaseAdapter {
	
	/**
	 * Kept apart from the inherited context because the OkHttp calls and shared-preference writes
	 * take an Activity.
	 */
	private Activity activity;

	public MyPlaceManagerAdapter(Activity activity, List<Map<String, Object>> list, int itemResourcesId) {
		super(activity, list, itemResourcesId);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder maper, final Map<String, Object> map, final int position) {
		//设置小区楼号房号
		TextView housenameTV = (TextView) maper.getView(R.id.house_name_tv); 
		// The community name and the full node value are joined with no separator.
		housenameTV.setText(map.get("communityName")+""+map.get("nodeFullVal"));
		
		//解绑
		TextView unbunButton = (TextView) maper.getView(R.id.unbundling_button);
		// A fresh listener is set on every bind, so a recycled view always unbinds the entry it
		// now shows.
		unbunButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showNoticeDialog(map, position);
			}
		});
	}
	
	/**
	 * 弹出确定框
	 * 
	 * @param map
	 * @param position
	 */
	private void showNoticeDialog(final Map<String, Object> map, final int position) {
		NormalDialog.Builder builder = new NormalDialog.Builder(context);
		builder.setMessage("您确定要解除绑定该房产?");
		builder.setSUREBtn(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent before the dialog closes, and the dialog does not wait for
				// its result.
				unbindCommunity(map.get("nodeCusId")+"", position);
				dialog.dismiss();
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * 解绑房产
	 */
	private void unbindCommunity(final String nodeCusId, final int position){
		
		RequestInfo info = new RequestInfo();
		info.url = "https://www.service.example/interface/community/unwrap-community";
		info.params.put("nodeCusId", nodeCusId);
		// The customer id comes from the logged-in user held by MainApplication, so a user must be
		// set before unbinding.
		info.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		
		HttpUtil.post(context, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
			
			@Override
			public void onSuccess(String result, Map<String, Object> map) {
				// Removes the row whose nodeCusId matches. notifyDataSetChanged rebinds
				// every row, so the remaining rows pick up their shifted positions.
				for (int i = 0; i < list.size(); i++) {
					// Both sides are compared in string form, because the id was turned into a
					// string when the dialog was built. Only the first match is removed.
					if (nodeCusId.equals(((Map<?, ?>) list.get(i)).get("nodeCusId") + "")) {
						list.remove(i);
						break;
					}
				}
				MyPlaceManagerAdapter.this.notifyDataSetChanged();
				// Assumes the adapter was built with a MyPlaceManagerActivity, or the cast throws.
				MyPlaceManagerActivity activity = (MyPlaceManagerActivity)context;
				activity.updateView("当前账户已绑定"+list.size()+"套房产");
				
				// An empty list marks the user as unbound, which other screens can read from the
				// shared user.
				if(list.size() == 0){
					MainApplication.getInstance().getUser_2().setBindState(false);
				}
				
				// Both refreshes start only after the local list and count are updated.
				updateCommunityList();
				saveDoorOfBluetoothData();
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
	}
	
	/**
	 * 更新小区列表
	 */
	private void updateCommunityList(){
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// A successful response replaces the application's community list before locate reads it.
		// A failed result shows the server message, and a transport error shows a fixed message.
		OkHttpClientManager.postAsyn(activity, "https://www.service.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {

			@Override
			public void onResponse(CusCommunityResponse result) {
				if (result.isResult()) {
					MainApplication.getInstance().setCommunityList(result.getData());
                    locate();
				} else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(context, "连接服务器失败", Toast.LENGTH_LONG).show();
			}

		}, map);
	}
	
	/**
	 * 下载小区图片信息
	 */
	@SuppressWarnings("unused")
	private void downloadCommunityImages(){
		List<CusCommunityResponse.CusCommunity> list  = MainApplication.getInstance().getCommunityList();
		// A single-thread executor runs the downloads one after another in the order queued: each
		// community image, then its banners.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		for(CusCommunityResponse.CusCommunity cusCommunity : list){
			
			/*****************************************
			 * 下载小区图片
			 ******************************************/
			String path = UrlConfig.getImagePath(cusCommunity.getImgId(),cusCommunity.getImgSuffix());
			DownloadTask task = new DownloadTask();
			task.executeOnExecutor(executorService, new String[]{path});

			/*****************************************
			 * 下载小区banner 图片
			 ******************************************/
			List<CusCommunityResponse.CusCommunity.Banner> bannerList = cusCommunity.getBanner();
			// A community whose banner list is null makes this loop throw.
			for(CusCommunityResponse.CusCommunity.Banner bannerInfo : bannerList){
				String url = bannerInfo.getBannerUrl();
				DownloadTask task2 = new DownloadTask();
				task2.executeOnExecutor(executorService, new String[]{url});
			} 
		}
	}
	
	/**
	 * 将用户默认展示小区
	 * 
	 */
	private void locate() {
		List<CusCommunityResponse.CusCommunity> userCommunityList = MainApplication.getInstance().getCommunityList();
		// With no communities, the current community is cleared to null.
		if (userCommunityList == null || userCommunityList.size() == 0) {
			MainApplication.getInstance().setCommunityInfo(null);
			return;
		}
		// Reached only with at least one entry, so the first community in the list becomes the
		// default.
		if (userCommunityList.size() >= 1) {
			MainApplication.getInstance().setCommunityInfo(userCommunityList.get(0));
			return;
		}
	}
	

	/*******************************************************
	 **********保存绑定门锁*****************
	 *******************************************************/
	private void saveDoorOfBluetoothData() {

		Map<String, String> param = new HashMap<>();
		param.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		
		OkHttpClientManager.postAsyn(activity, "https://www.service.example/interface/lock/bind-node-lock",	new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String result) {
                        Log.i("result----", result);
                        Gson gson = new Gson();
                        // The raw JSON is parsed only to check the result flag. The unparsed
                        // string is what gets stored.
                        DoorLocksResponse response = gson.fromJson(result, DoorLocksResponse.class);
                        if (response.isResult()) {
                            // Only a successful response overwrites the saved doorLockList, so a
                            // failure keeps the previously stored locks.
                            SharedPreferencesUtil.saveData(activity, "doorLockList", result);
                        }
                    }
                }, param);
	}

	
}
