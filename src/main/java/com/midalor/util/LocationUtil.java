/*
 * Gets one network location fix through the AMap SDK and turns it into a street address. The
 * constructor starts periodic location requests at once. The first successful fix in
 * onLocationChanged stops further updates, passes the raw AMapLocation to the listener's
 * locationNum, then starts an asynchronous reverse-geocode. That result arrives in
 * onRegeocodeSearched and goes to the listener's location as a formatted address, so locationNum
 * can be called without location ever following.
 */
package com.midalor.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import util.LogUtils;

/**
 * 定位的工具类
 *
 */
public class LocationUtil implements
        GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Multiplied by 1000 in startLocation, since the request interval is given in milliseconds: 30
	 * becomes 30000.
	 */
	private int spaceTime = 30; // 定时定位的时间间隔,单位秒
	private Context context;
	private GeocodeSearch geocodeSearch;
	/**
	 * Receives both callbacks and must be non-null, because onLocationChanged and
	 * onRegeocodeSearched call it without a check.
	 */
	private LocationLisener lisener;

	public LocationUtil(Context context,LocationLisener lisener) {
		this.context = context;
		this.lisener = lisener;
		startLocation();
	}

	private void startLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// 每隔固定时间发起一次网络定位请求，首次定位成功后在onLocationChanged中调用removeUpdates()取消
		mLocationManagerProxy.requestLocationData(
				"lbs", spaceTime * 1000, 15, this);
		
		geocodeSearch = new GeocodeSearch(context);  
		geocodeSearch.setOnGeocodeSearchListener(this);  
	}



	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a zero result code with a non-null formatted address reaches the listener; any
		// other outcome is dropped and location is never called for it.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				LogUtils.e("地址："+result.getRegeocodeAddress()
						.getFormatAddress());
				lisener.location(result.getRegeocodeAddress()
						.getFormatAddress());
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A null fix or a nonzero error code is ignored and updates keep running, so another fix
		// can arrive on the next interval.
		if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
			return;
		}
		double geoLat = aMapLocation.getLatitude();
		double geoLng = aMapLocation.getLongitude();	
		LogUtils.e( "定位成功:" + "lat=" + geoLat + ";lng="
						+ geoLng + ";省：" + aMapLocation.getProvince()+"；市："+aMapLocation.getCity());
		// Removing updates makes this a one-shot lookup: after the first good fix, no more fixes
		// arrive.
		mLocationManagerProxy.removeUpdates(this);
		  LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);  
		  lisener.locationNum(aMapLocation);
          RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,  
        		  "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系  
          geocodeSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求  
	}

	@Override
	public void onLocationChanged(Location location) {

	}
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public interface LocationLisener{
		void location(String street);
		void locationNum(AMapLocation aMapLocation);
	}
}
