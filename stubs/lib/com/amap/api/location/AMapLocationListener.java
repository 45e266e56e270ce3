/*
 * Stand-in for the AMap location SDK (com.amap.api.location), replacing the served jar, which the
 * app can't use (see AMapLocationClient). The tree holds two generations of this listener:
 * MapActivity implements only onLocationChanged(AMapLocation), while LocationUtil also overrides
 * the android.location.LocationListener methods, as the older listener extended that interface.
 * This one extends it too; the plain-Location callback has a default, as only AMapLocation fixes
 * are ever delivered.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation aMapLocation);

    @Override
    default void onLocationChanged(Location location) {
    }
}
