/*
 * Stand-in for LocationManagerProxy of the older AMap location SDK, which no served version has
 * (com.midalor.util.LocationUtil uses it). It hands each request on to an AMapLocationClient (the
 * stand-in, which uses Android's LocationManager) and passes on fixes only: a device that can't
 * locate gives LocationUtil no callback. Provider "lbs" (the only one the app asks for) is
 * network positioning; any other name adds GPS.
 */
package com.amap.api.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final Context context;
    private final Map<AMapLocationListener, AMapLocationClient> clients =
            new HashMap<AMapLocationListener, AMapLocationClient>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    /** Periodic updates, every minTime ms and minDistance m, until removeUpdates(listener). */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(minTime);
        option.setMinDistance(minDistance);
        if (!"lbs".equals(provider)) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    listener.onLocationChanged(aMapLocation);
                }
            }
        });
        clients.put(listener, client);
        client.startLocation();
    }

    public void removeUpdates(AMapLocationListener listener) {
        AMapLocationClient client = clients.remove(listener);
        if (client != null) {
            client.stopLocation();
        }
    }
}
