/*
 * Stand-in for the AMap search SDK (com.amap.api.services), replacing the served jar (see
 * geocoder.GeocodeSearch): the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The whole address on one line; null when nothing was found. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
