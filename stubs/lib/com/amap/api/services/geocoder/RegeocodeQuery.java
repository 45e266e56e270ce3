/*
 * Stand-in for the AMap search SDK (com.amap.api.services), replacing the served jar (see
 * geocoder.GeocodeSearch): a reverse-geocoding query, as LocationUtil builds it. The radius and
 * the coordinate type are kept but not used: Android's Geocoder takes a plain point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    LatLonPoint getPoint() {
        return point;
    }
}
