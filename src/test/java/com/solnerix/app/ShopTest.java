package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Config.BasePathConstants;
import backend.Backend;
import util.SharedPreferencesUtil;

/** Jobs: the unattended-shop map, and entering and shopping in a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Backend backend;
    private Activity main;
    private LocationManager locations;

    /** Starts the app for the user (null: logged out) with location on, and opens the map tab. */
    private Activity openMap(String cusId) {
        backend = AppHost.backend();
        Context app = RuntimeEnvironment.getApplication();
        if (cusId != null) {
            AppHost.signedIn(backend, cusId);
        } else {
            SharedPreferencesUtil.saveData(app, BasePathConstants.FIRST_BOOT, false);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_supermarket).performClick();
        return AppHost.follow();
    }

    /** The phone's location service reports the position. */
    private void position(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /** The titles (shop ids) of the shop markers on screen. */
    private static List<String> shopsShown(Activity activity) {
        List<String> out = new ArrayList<>();
        for (Marker marker : map(activity).getMapScreenMarkers()) {
            if (marker.getTitle() != null) {
                out.add(marker.getTitle());
            }
        }
        return out;
    }

    /** The user taps the shop's marker on the map. */
    private static void tapMarker(Activity activity, String shopId) {
        MapView view = (MapView) activity.findViewById(R.id.map);
        for (Marker marker : map(activity).getMapScreenMarkers()) {
            if (shopId.equals(marker.getTitle())) {
                Point at = map(activity).getProjection().toScreenLocation(marker.getPosition());
                long now = SystemClock.uptimeMillis();
                // The marker's pin stands above its point.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 8, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 8, 0));
                // A single tap is told from a double one once the double-tap time has passed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no marker of shop " + shopId + " in " + shopsShown(activity));
    }

    /** Opens the map at the user's position and taps the shop whose marker is nearest. */
    private Activity openShop(String cusId, String shopId) {
        Activity map = openMap(cusId);
        position(39.9087, 116.3975);
        AppHost.waitUntil(() -> shopsShown(map).contains("13401"));
        if (!"13401".equals(shopId)) {
            map(map).moveCamera(CameraUpdateFactory.zoomTo(15));
            AppHost.waitUntil(() -> shopsShown(map).contains(shopId));
        }
        tapMarker(map, shopId);
        AppHost.waitUntil(() -> map.findViewById(R.id.ll_shop_info).isShown()
                && !AppHost.texts(map).contains("阳光花园无人超市") == !"13401".equals(shopId));
        return map;
    }

    @Test
    public void theMapShowsTheShopsNearThePositionAndATappedShopsCard() {
        Activity map = openMap("1");
        assertTrue(map instanceof MapActivity);
        position(39.9087, 116.3975);
        AppHost.waitUntil(() -> shopsShown(map).contains("13401"));
        assertEquals(39.9087, map(map).getCameraPosition().target.latitude, 0.0001);
        assertEquals(116.3975, map(map).getCameraPosition().target.longitude, 0.0001);
        assertEquals(1, shopsShown(map).size());

        map(map).moveCamera(CameraUpdateFactory.zoomTo(13));
        AppHost.waitUntil(() -> shopsShown(map).contains("13402"));
        assertEquals(2, shopsShown(map).size());

        tapMarker(map, "13402");
        AppHost.waitUntil(() -> AppHost.texts(map).contains("翠湖苑无人便利店"));
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).containsAll(java.util.Arrays.asList("翠湖苑北门东侧", "473m", "去购物")));

        AppHost.textView(map, "473m").performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        AppHost.textView(choose, "高德地图").performClick();
        assertEquals("你的手机没有安装高德地图", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        AppHost.textView(map, "473m").performClick();
        AppHost.textView(ShadowDialog.getLatestDialog(), "高德地图").performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?"));
        assertTrue(route.getDataString(), route.getDataString().contains("&dlat=39.912&dlon=116.401"));
    }
}
