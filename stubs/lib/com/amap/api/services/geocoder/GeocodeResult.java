/*
 * Stand-in for the AMap search SDK (com.amap.api.services), replacing the served jar (see
 * geocoder.GeocodeSearch): the answer to a forward geocode. The app never asks for one; the type
 * only appears in GeocodeSearch.OnGeocodeSearchListener, which LocationUtil implements.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
