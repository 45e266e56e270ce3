/*
 * Stand-in for the AMap location SDK (com.amap.api.location), replacing the served jar (see
 * AMapLocationClient): the options of a location client. Public members are those MapActivity
 * calls; the rest is read by the client and set by LocationManagerProxy.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS as well as network positioning. */
        Hight_Accuracy
    }

    private AMapLocationMode locationMode;
    private long interval = 2000;
    private float minDistance;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    void setInterval(long interval) {
        this.interval = interval;
    }

    long getInterval() {
        return interval;
    }

    void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    float getMinDistance() {
        return minDistance;
    }
}
