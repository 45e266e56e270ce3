/*
 * Stand-in for the AMap location SDK (com.amap.api.location). The served jar (location 6.5.1) is
 * of a later generation than the app's code: its client constructor is declared to throw
 * Exception (MapActivity does not catch it) and does throw unless the app first agrees to AMap's
 * privacy terms (the app never does); it positions through AMap's servers with an API key; and
 * LocationUtil's LocationManagerProxy is gone from it. This stand-in hands the work to Android:
 * fixes come from LocationManager (network provider; GPS too in Hight_Accuracy mode), province
 * and city from android.location.Geocoder when one is present (left empty otherwise). Fixes reach
 * the listener on the main looper. So do failures, as an AMapLocation with error code
 * ERROR_NO_PERMISSION (1: neither location permission granted) or ERROR_NO_PROVIDER (2: none of
 * those providers enabled). Only the members MapActivity calls, and stopLocation for
 * LocationManagerProxy.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_PROVIDER = 2;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toAMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts (or restarts) periodic updates at the option's interval. */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            deliverLater(new AMapLocation(ERROR_NO_PROVIDER, "no location service"));
            return;
        }
        manager.removeUpdates(fixListener);
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliverLater(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        boolean started = false;
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                try {
                    manager.requestLocationUpdates(provider, option.getInterval(), option.getMinDistance(),
                            fixListener, Looper.getMainLooper());
                    started = true;
                } catch (SecurityException e) {
                    manager.removeUpdates(fixListener);
                    deliverLater(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
                    return;
                }
            }
        }
        if (!started) {
            deliverLater(new AMapLocation(ERROR_NO_PROVIDER, "location provider disabled: " + providers));
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(fixListener);
        }
    }

    /** The lookup runs on the main looper with the fix; Geocoder is quick where it is local. */
    private AMapLocation toAMapLocation(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(
                        fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getAdminArea() != null) {
                        location.setProvince(address.getAdminArea());
                    }
                    if (address.getLocality() != null) {
                        location.setCity(address.getLocality());
                    }
                }
            } catch (IOException e) {
                // 没有地址时省市留空，定位本身仍有效
            }
        }
        return location;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void deliverLater(final AMapLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }
}
