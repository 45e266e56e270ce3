/*
 * Shows a map centred on the phone's location, loads unmanned-shop markers around the first
 * location fix and around wherever the camera stops, and fills a shop panel when a marker is
 * tapped or when a Bluetooth scan finds a device named like a loaded shop. getShopInfo stores the
 * chosen shop in currentNoPersonShop, which the panel button, the door opener, its callback and
 * the navigation dialog all read, while myLoc from location updates feeds the distance and the
 * route. The button goes through login, then real-name verification (returning through
 * onActivityResult and getUserInfo), then either the shopping list or a Bluetooth door opening
 * that may wait for the adapter to switch on.
 */
package com.solnerix.app;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.bluetooth.BTDevice;
import com.midalor.bluetooth.DoorOpener;
import com.midalor.bluetooth.SyjDoor;
import com.midalor.entity.NoPersonShopResponse;
import com.midalor.entity.NoPersonShopsResponse;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.BluetoothManager;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.midalor.view.CustomProgress;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class MapActivity extends MyBaseActivity implements
		LocationSource ,AMapLocationListener,View.OnClickListener, AMap.OnMarkerClickListener,
		AMap.OnCameraChangeListener {

	MapView mMapView = null;
	AMap aMap;
	/**
	 * Shop last returned by getShopInfo; null until the first panel load succeeds.
	 */
	NoPersonShopsResponse.NoPersonShop currentNoPersonShop;
	TextView tvShopName,tvShopAddress,tvDistance;
	Button btnOpenDoor;
	LinearLayout llShopInfo;
	/**
	 * Null until the first successful fix, so the null-to-set change marks that first fix.
	 */
	LatLng myLoc;
	private BroadcastReceiver receiver; // 注册广播获取蓝牙的开关状态
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Progress indicator created on the first door attempt and reused by later attempts and
	 * retries.
	 */
	CustomProgress dialog;
	/**
	 * Markers from the latest successful shop search, removed before the next batch is drawn.
	 */
	List<Marker> shopMarkers = new ArrayList<>();

	@Override
	protected int setContent() {
		return R.layout.activity_map;
	}

	@Override
	protected String setTitleStr() {
		return ("无人超市");
	}

	@Override
	protected void getContent(View contentView) {
		hideBaseTitleRelative();
		llShopInfo = (LinearLayout)findViewById(R.id.ll_shop_info);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvDistance.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		btnOpenDoor = (Button) findViewById(R.id.btn_open_the_door);
		btnOpenDoor.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.map);
		// The map view's onCreate has to run before init() reads the map from it.
		mMapView.onCreate(new Bundle());
		init();
	}

	@Override
	protected void sendIntent(Intent arg0) {
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check keeps setUpMap to a single run however often init is called.
		if (aMap == null) {
			aMap = mMapView.getMap();
			// 设置一些amap的属性
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.defaultMarker());// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this class as the location source and then enabling the location layer makes
		// the map call activate(), which starts the location client.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A second activate call reuses the running client instead of starting another.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 开始定位
			mlocationClient.startLocation();

		}
	}

	@Override
	public void deactivate() {
		// The map calls this when its location layer goes, and when the map view is destroyed.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			// Clearing the client means a later activate builds and starts a fresh one.
			mlocationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate, when the listener is null, are dropped.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				boolean firstFix = myLoc == null;
				myLoc = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				// The first fix loads shops around it and centres the camera at zoom 18. Later
				// fixes only move the blue dot, so the map stays where the user has moved it.
				if (firstFix) {
					getMarkers(amapLocation.getLatitude(), amapLocation.getLongitude());
					// Moving the camera also ends in onCameraChangeFinish, which searches for
					// shops around the new camera target.
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(myLoc));// 移动到固定的位置
					aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
				}
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
			}
		}
	}

	/**
	 * 方法必须重写 地图的生命周期回调 地图
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The receiver is still registered only if Bluetooth never reached STATE_ON while this
		// screen was open.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_distance:
				showDialog();
				break;
			case R.id.btn_open_the_door:
				User user = MainApplication.getInstance().getUser_2();
				// A logged-out user is sent to the login screen and nothing else happens on this
				// tap.
				if(!user.isLogin()){
					Intent intent_scan = new Intent(MapActivity.this,LoginActivity.class);
					startActivity(intent_scan);
					return;
				}
				// Customers in state NOT_REAL_NAME must verify first. A successful verification
				// comes back as request 1000 in onActivityResult, which retries this button.
				if(user.getCusState().equals("NOT_REAL_NAME")){
                    showConfigDialog();
				}else{
					// A shop with no Bluetooth device name has no door to open, so the button
					// (labelled by getShopInfo) goes straight to the shopping list with the shop
					// id as a string.
					if(TextUtils.isEmpty(currentNoPersonShop.getBluetoothDevice())){
						Intent shoppingIntent = new Intent(MapActivity.this, ShoppingListActivity.class);
						shoppingIntent.putExtra("shopId",""+currentNoPersonShop.getShopId());
						shoppingIntent.putExtra("shopName",currentNoPersonShop.getShopName());
						startActivity(shoppingIntent);
					}else{
						openDoor();
					}
				}
			default:
				break;
		}
	}

	private void showConfigDialog() {

		NormalDialog.Builder builder = new NormalDialog.Builder(this);
		builder.setMessage("打开无人超市门需要实名认证，是否现在去实名认证？");
		// 确定按钮的响应事件
		builder.setSUREBtn(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss(); // 关闭Dialog
				Intent intent_pay = new Intent(MapActivity.this, RegisterToSinaActivity.class);
				// Request code 1000 is the one onActivityResult matches to refetch the user.
				startActivityForResult(intent_pay,1000);
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss(); // 关闭Dialog
			}
		}).create().show();
	}

	/**
	 * Used only when Bluetooth was just switched on. The door is opened once the adapter reports
	 * STATE_ON, not when the switch-on request returns, and the receiver is then unregistered.
	 */
	private void getReceiver() {
		// Taps while Bluetooth is still switching on share the one receiver.
		if (receiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// A missing state extra yields ERROR, which falls to the default branch and does
				// nothing.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (blueState) {
					case BluetoothAdapter.STATE_ON: // 蓝牙已打开
						// Unregistering before opening stops later state changes from opening the
						// door again, and nulling the field lets the next getReceiver register
						// anew.
						unregisterReceiver(this);
						receiver = null;
						startOpenDoor();
						break;
					case BluetoothAdapter.STATE_OFF: // 蓝牙已关闭
						break;
					default:
						break;
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	private void openDoor() {
		// Three outcomes: no Bluetooth hardware shows a message; Bluetooth off is switched on and
		// the opening waits for the receiver; Bluetooth on opens straight away.
		if (BluetoothManager.isBluetoothSupported()) {
			// 在这里判断 蓝牙有没有才打开
			if (!BluetoothManager.isBluetoothEnabled()) {
				// A true result only means the switch-on request was accepted; the adapter is not
				// on yet, so the opening is left to the receiver.
				if (BluetoothManager.turnOnBluetooth()) {
					getReceiver();
				} else {
					ToastUtil.show("您还未打开蓝牙");
					return;
				}
			} else {
				startOpenDoor();
			}
		} else {
			ToastUtil.show("对不起，您的手机不支持蓝牙");
		}
	}

	private void startOpenDoor() {
		if(dialog == null){
			dialog = CustomProgress.show(this, "", true, null);
		}else{
			dialog.show();
		}
		// Scans for the shop's named device; the outcome arrives through MyDoorOpenCallback.
		DoorOpener.scanNoPersonShop(currentNoPersonShop.getBluetoothDevice(),new MyDoorOpenCallback());
	}

	/**
	 * Ends a door attempt: each path dismisses the progress indicator, except the two retry codes,
	 * which leave it up and scan again.
	 */
	public class MyDoorOpenCallback implements DoorOpener.DoorOpenCallback{

		@Override
		public void finish() {
			if(dialog!=null){
				dialog.dismiss();
			}
		}

		@Override
		public void doorOpened() {
			if(dialog!=null){
				dialog.dismiss();
			}
			Vibrator  mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// One second of vibration confirms the opening before the shopping list starts.
			mVibrator.vibrate(1000);
			Intent shoppingIntent = new Intent(MapActivity.this, ShoppingListActivity.class);
			shoppingIntent.putExtra("shopId",""+currentNoPersonShop.getShopId());
			// Unlike the no-device path in onClick, this path also passes the device name to the
			// shopping list.
			shoppingIntent.putExtra("deviceName",currentNoPersonShop.getBluetoothDevice());
			shoppingIntent.putExtra("shopName",currentNoPersonShop.getShopName());
			startActivity(shoppingIntent);
		}

		@Override
		public void doorOpenFailed(int errCode) {
			// Codes -1 and -2 rerun startOpenDoor, which reshows the indicator and scans again;
			// any other code ends the attempt with a message.
			if(errCode == -1 || errCode == -2){
				startOpenDoor();
			}else{
				if(dialog!=null){
					dialog.dismiss();
				}
				ToastUtil.show("开门失败，请重新开门");
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker title carries the shop id set in getMarkers; returning true marks the click
		// as handled by this method.
		getShopInfo(marker.getTitle(),marker.getPosition());
		return true;
	}
	private void getMarkers(double latitude, double longitude) {
		Map<String,String> map = new HashMap<>();
		// Coordinates go to the search as decimal strings.
		map.put("latitude",""+latitude);
        map.put("longitude",""+longitude);
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/shop/search-shop", new OkHttpClientManager.ResultCallback<NoPersonShopsResponse>() {
			@Override
			public void onError(Request request, Exception e) {
                ToastUtil.show(e.toString());
			}

			@Override
			public void onResponse(final NoPersonShopsResponse response) {
				// A failed result leaves the previous markers on the map.
				if(response.isResult()){
					// 每次定位或移动地图后只留这次找到的超市，不重复叠加标记
					for (Marker shopMarker : shopMarkers) {
						shopMarker.remove();
					}
					shopMarkers.clear();
                    for(NoPersonShopsResponse.NoPersonShop noPersonShop : response.getData()){
						LatLng latLng = new LatLng(noPersonShop.getShopLatitude(),noPersonShop.getShopLongitude());
						// The shop id is stored as the marker title so onMarkerClick can read it
						// back.
						shopMarkers.add(aMap.addMarker(new MarkerOptions().position(latLng).title(""+noPersonShop.getShopId()).icon(BitmapDescriptorFactory.fromResource(R.drawable.shop_location))));
                    }
                    // The scan runs only when Bluetooth is already on; this path never switches it
                    // on.
                    if(BluetoothManager.isBluetoothEnabled()){
                        SyjDoor.scan(3, new BTDevice.ScanCallBack() {
                            @Override
                            public void deviceScaned(BTDevice btdevice) {
                                // 扫描到的设备可能没有名称
                                String deviceName = btdevice.device.getName();
                                // Devices without a name cannot match a shop and are skipped.
                                if(deviceName == null){
                                    return;
                                }
                                for(NoPersonShopsResponse.NoPersonShop noPersonShop : response.getData()){
                                    // The inner loop stops at the first shop whose device name
                                    // matches; each matching device found during the scan loads
                                    // that shop's panel again.
                                    if(deviceName.equals(noPersonShop.getBluetoothDevice())){
										getShopInfo(""+noPersonShop.getShopId(),new LatLng(noPersonShop.getShopLatitude(),noPersonShop.getShopLongitude()));
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void scanFinish() {

                            }
                        });
                    }
				}
			}
		}, map);
	}

	/**
	 * Loads one shop's details and fills the bottom panel; destination is the coordinate used for
	 * the distance shown.
	 */
	private void getShopInfo(String shopId,final LatLng destination) {
		Map<String,String> map = new HashMap<>();
		map.put("shopId",shopId);
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/shop/accurate-position", new OkHttpClientManager.ResultCallback<NoPersonShopResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.show(e.toString());
			}

			@Override
			public void onResponse(final NoPersonShopResponse response) {
				if(response.isResult()){
					// Replacing the current shop here changes what the open button and navigation
					// act on.
					currentNoPersonShop = response.getData();
					// The label follows the same empty-device test that onClick uses to choose
					// between shopping and opening.
					if(TextUtils.isEmpty(currentNoPersonShop.getBluetoothDevice())){
						btnOpenDoor.setText("去购物");
					}else{
						btnOpenDoor.setText("开门");
					}
					llShopInfo.setVisibility(View.VISIBLE);
					tvShopName.setText(currentNoPersonShop.getShopName());
					tvShopAddress.setText(currentNoPersonShop.getShopAddress());
					// Straight-line distance in metres, truncated to an int.
					int distance = (int) AMapUtils.calculateLineDistance(myLoc, destination);
					// Only values above 1000 switch to km, with integer division: 1500 gives
					// "1km", 1000 gives "1000m", 999 gives "999m".
					String m = (distance>1000)?distance/1000+"km":distance+"m";
					tvDistance.setText(m);
				}
			}
		}, map);
	}

	private void showDialog(){
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_map, null);
		// Held in a final local so the two row handlers can dismiss it after launching navigation.
		final AlertDialog dialog = mBuilder.setView(view).create();
		view.findViewById(R.id.tv_gaode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap2Navigation(false);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_baidu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap2Navigation(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * true opens the Baidu Maps geocoder using the shop address. false opens an AMap route from
	 * myLoc to the shop coordinates (before the first fix, from where AMap finds the phone). Each
	 * path first checks that the app's package is installed.
	 */
	private void openMap2Navigation(boolean isBaiduMap){
		if(isBaiduMap){
			if(CommonUtil.isAppInstalled(this, "com.baidu.BaiduMap")){
				Intent intent =new Intent();
				intent.setData(Uri.parse("baidumap://map/geocoder?src=openApiDemo&address="+currentNoPersonShop.getShopAddress()));
				startActivity(intent);
			}else{
				ToastUtil.show("你的手机没有安装百度地图");
			}
		}else{
			if(CommonUtil.isAppInstalled(this, "com.autonavi.minimap")){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// When myLoc is null the start coordinates and name are left out, so only the
				// destination goes into the route URI.
				Uri uri = Uri.parse("androidamap://route?sourceApplication=softname"
						+(myLoc == null ? "" : "&slat="+myLoc.latitude
						+"&slon="+myLoc.longitude
						+"&sname="+"当前位置")
						+"&dlat="+currentNoPersonShop.getShopLatitude()
						+"&dlon="+currentNoPersonShop.getShopLongitude()
						+"&dname="+"目的地"
						+"&dev="+ 0+
						"&m="+0+
						"&t="+1+
						"&showType=1");
				intent.setData(uri);
				startActivity(intent);
			}else{
				ToastUtil.show("你的手机没有安装高德地图");
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Logs only; the search waits for the camera to stop.
		Log.i("position","onCameraChange: ---"+cameraPosition.target.latitude+"------"+cameraPosition.target.longitude);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		Log.i("position","onCameraChangeFinish: ---"+cameraPosition.target.latitude+"------"+cameraPosition.target.longitude);
		// Each camera stop reruns the shop search around the new target, replacing the marker set
		// on success.
		getMarkers(cameraPosition.target.latitude, cameraPosition.target.longitude);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the verification screen (request 1000) retries the open
		// button, once the user is fetched again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					// Refetches the user so the open button sees the new verification state.
					getUserInfo();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 获取用户信息（实名认证后），再走一次开门按钮
	 */
	private void getUserInfo() {
		// The request carries only the stored customer id; a failed request is ignored and leaves
		// the stored user unchanged.
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/auth/current-cus", new OkHttpClientManager.ResultCallback<UserResponse>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(UserResponse response) {
				if (response.isResult()) {
					User user = response.getCus();
					// The login flag is set here on the fetched user before it replaces the stored
					// one.
					user.setLogin(true);
					MainApplication.getInstance().setUser(user);
					// Reruns onClick for the open button, which now reads the refreshed customer
					// state.
					btnOpenDoor.performClick();
				}
			}
		}, map);
	}
}
