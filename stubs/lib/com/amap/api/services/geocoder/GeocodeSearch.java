/*
 * Stand-in for the AMap search SDK (com.amap.api.services). The served jar (search 9.7.1) is of a
 * later generation than the app's code: its constructor throws AMapException (unhandled in
 * LocationUtil) unless the app has agreed to AMap's privacy terms, which it never does, and it
 * answers success as 1000 where LocationUtil looks for 0. This stand-in hands reverse geocoding to
 * android.location.Geocoder. The answer reaches the listener on the main looper after the call
 * returns: rCode 0 with the address (its format address is null when nothing was found), or
 * ERROR_NO_GEOCODER (1: no geocoder on the device) or ERROR_IO (2: the lookup failed) with a null
 * result. Only the members LocationUtil calls.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public final class GeocodeSearch {

    private static final int SUCCESS = 0;
    private static final int ERROR_NO_GEOCODER = 1;
    private static final int ERROR_IO = 2;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = null;
        int rCode;
        if (!Geocoder.isPresent()) {
            rCode = ERROR_NO_GEOCODER;
        } else {
            try {
                LatLonPoint point = query.getPoint();
                List<Address> addresses = new Geocoder(context).getFromLocation(
                        point.getLatitude(), point.getLongitude(), 1);
                String formatAddress = null;
                if (addresses != null && !addresses.isEmpty()) {
                    formatAddress = formatAddress(addresses.get(0));
                }
                result = new RegeocodeResult(new RegeocodeAddress(formatAddress));
                rCode = SUCCESS;
            } catch (IOException e) {
                rCode = ERROR_IO;
            }
        }
        final RegeocodeResult answer = result;
        final int code = rCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, code);
                }
            }
        });
    }

    /** The address lines joined; without lines, the province, city and street as far as known. */
    private static String formatAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        if (address.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(address.getAddressLine(i));
            }
        } else {
            String[] parts = {address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare()};
            for (String part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult geocodeResult, int rCode);
    }
}
