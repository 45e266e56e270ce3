/*
 * Robolectric tests that drive the app from its map tab through a shop's card, the shopping list,
 * payment and door opening, against the in-process backend that AppHost supplies. openMap records
 * the user, grants location, enables the network provider, boots the app and opens the map tab;
 * position then feeds fixes through the shadowed LocationManager. openShop builds on both to tap a
 * marker and wait for its card, and shopWithoutLock goes on into the list. openMap fills the
 * fields backend, main and locations, and every test reaches it first, directly or through these
 * helpers. After each test, scansEnd runs the main looper on so timers still pending can fire.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import Config.BasePathConstants;
import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;
import util.SharedPreferencesUtil;

/** Jobs: the unattended-shop map, and entering and shopping in a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Set by openMap; its state tables are read for shop names and orders and changed to alter pay
     * modes and locks.
     */
    private Backend backend;
    /**
     * The first activity followed after boot, on which the supermarket tab is clicked.
     */
    private Activity main;
    /**
     * Shadowed to enable the provider, simulate fixes and check that no update listeners remain.
     */
    private LocationManager locations;

    /** Starts the app for the user (null: logged out) with location on, and opens the map tab. */
    private Activity openMap(String cusId) {
        // A new backend for each call; the sign-in below is recorded against it.
        backend = AppHost.backend();
        Context app = RuntimeEnvironment.getApplication();
        // With no user only the first-boot flag is saved as false and no sign-in is recorded,
        // which aLoggedOutUserIsSentToLogIn relies on.
        if (cusId != null) {
            AppHost.signedIn(backend, cusId);
        } else {
            SharedPreferencesUtil.saveData(app, BasePathConstants.FIRST_BOOT, false);
        }
        // Granted and enabled before AppHost.boot, so both are in place when the map activity
        // starts; position simulates fixes on this same NETWORK_PROVIDER.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppHost.boot();
        // follow returns the activity last started: here the main screen, and after the tab click
        // the map.
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_supermarket).performClick();
        return AppHost.follow();
    }

    /** Bluetooth scans stop on a timer; let them, as the scanner's state outlives the test. */
    @After
    public void scansEnd() {
        // Ten seconds of looper time run every delayed task due by then, including the timers that
        // end the scans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The phone's location service reports the position. */
    private void position(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Accuracy and both timestamps come from the current clocks, so the fix reads as a fresh,
        // complete location.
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
            // Only titled markers are collected, so untitled markers are not counted as shops.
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
                // The projection turns the marker's geographic position into screen pixels at the
                // current camera.
                Point at = map(activity).getProjection().toScreenLocation(marker.getPosition());
                long now = SystemClock.uptimeMillis();
                // The marker's pin stands above its point.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 8, 0));
                // Up follows down 50 ms later at the same point, which the map reads as a tap.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 8, 0));
                // A single tap is told from a double one once the double-tap time has passed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        // The failure lists the shops that were shown, to tell a missing marker from a wrong id.
        throw new AssertionError("no marker of shop " + shopId + " in " + shopsShown(activity));
    }

    /** Opens the map at the user's position and taps the shop whose marker is nearest. */
    private Activity openShop(String cusId, String shopId) {
        Activity map = openMap(cusId);
        // A fix next to shop 13401: at the zoom the map sets on a fix, that shop's marker is the
        // one shown.
        position(39.9087, 116.3975);
        AppHost.waitUntil(() -> shopsShown(map).contains("13401"));
        // Other shops lie outside that view, so the camera zooms out to 15 before their marker is
        // awaited.
        if (!"13401".equals(shopId)) {
            map(map).moveCamera(CameraUpdateFactory.zoomTo(15));
            AppHost.waitUntil(() -> shopsShown(map).contains(shopId));
        }
        tapMarker(map, shopId);
        // The shop's name in the backend is the text that shows the card has opened.
        String name = (String) backend.state.find("unmannedShops", "shopId", shopId).get("shopName");
        AppHost.waitUntil(() -> AppHost.texts(map).contains(name));
        // The user reads the card: shop searches still on their way for earlier camera moves land
        // (with Bluetooth on, each starts a short scan for the shops' doors).
        long until = System.currentTimeMillis() + 1000;
        // A real second passes, not looper time, so searches already started can return; the five
        // looper seconds then run the scan timers.
        AppHost.waitUntil(() -> System.currentTimeMillis() > until);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return map;
    }

    @Test
    public void theMapShowsTheShopsNearThePositionAndATappedShopsCard() {
        Activity map = openMap("1");
        assertTrue(map instanceof MapActivity);
        position(39.9087, 116.3975);
        // Markers arrive only after the first fix has been simulated.
        AppHost.waitUntil(() -> shopsShown(map).contains("13401"));
        // Centred on the fix at the zoom the code sets (the map's pixel grid moves the centre a little).
        assertEquals(39.9087, map(map).getCameraPosition().target.latitude, 0.001);
        assertEquals(116.3975, map(map).getCameraPosition().target.longitude, 0.001);
        // 18 is the zoom the app sets on a fix; at it, only shop 13401 is shown.
        assertEquals(18, map(map).getCameraPosition().zoom, 0.01);
        assertEquals(1, shopsShown(map).size());
        // The card stays hidden until a marker is tapped.
        assertTrue(!map.findViewById(R.id.ll_shop_info).isShown());

        // Zooming out to 13 brings 13402 into view as well, for two markers.
        map(map).moveCamera(CameraUpdateFactory.zoomTo(13));
        AppHost.waitUntil(() -> shopsShown(map).contains("13402"));
        assertEquals(2, shopsShown(map).size());
        // a later fix leaves the map where the user moved it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The same fix again, after the three seconds, must not change zoom 13.
        position(39.9087, 116.3975);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, map(map).getCameraPosition().zoom, 0.01);

        tapMarker(map, "13402");
        AppHost.waitUntil(() -> AppHost.texts(map).contains("翠湖苑无人便利店"));
        // The card gives the address, the distance 473m and, for this shop with a lock, the 开门
        // button.
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).containsAll(Arrays.asList("翠湖苑北门东侧", "473m", "开门")));

        // Tapping the distance opens a chooser of map apps; without the AMap package a toast says
        // it is missing.
        AppHost.textView(map, "473m").performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        AppHost.textView(choose, "高德地图").performClick();
        assertEquals("你的手机没有安装高德地图", ShadowToast.getTextOfLatestToast());

        // Once a package of that name is installed, the same choice starts a route intent instead.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        AppHost.textView(map, "473m").performClick();
        AppHost.textView(ShadowDialog.getLatestDialog(), "高德地图").performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?"));
        // The route ends at shop 13402's coordinates.
        assertTrue(route.getDataString(), route.getDataString().contains("&dlat=39.912&dlon=116.401"));

        // leaving the map stops the location updates
        map.finish();
        AppHost.destroy(map);
        // After destroy no update listeners remain on the location service.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRouteAskedForBeforeAnyFixStartsWhereThePhoneIs() {
        // No fix is simulated in this test.
        Activity map = openMap("1");
        map(map).moveCamera(CameraUpdateFactory.zoomTo(13));
        AppHost.waitUntil(() -> shopsShown(map).contains("13402"));
        tapMarker(map, "13402");
        AppHost.waitUntil(() -> AppHost.texts(map).contains("翠湖苑无人便利店"));
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        map.findViewById(R.id.tv_distance).performClick();
        AppHost.textView(ShadowDialog.getLatestDialog(), "高德地图").performClick();
        String route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // With no fix yet the route carries a destination but no slat start.
        assertTrue(route, route.contains("&dlat=39.912&dlon=116.401") && !route.contains("slat"));
    }

    /** The scanner the shopping list opened: the code is typed in and confirmed. */
    private static void scan(Activity list, String code) {
        // The list has just started the scanner; the code is typed, confirmed, and the result
        // handed back to the list.
        Activity qr = AppHost.follow();
        assertTrue(qr instanceof QRActivity);
        AppHost.type(qr, R.id.et_code, code);
        qr.findViewById(R.id.btn_confirm).performClick();
        AppHost.returnResult(qr, list);
    }

    private static ListView products(Activity list) {
        // Rows live in the inner ListView of the pull-to-refresh wrapper.
        return ((PullToRefreshListView) list.findViewById(R.id.lv)).getRefreshableView();
    }

    /** Taps the button (+ or -) of the product's row. */
    private static void change(Activity list, String product, String button) {
        // ServiceTest.row finds the row by its product name.
        View row = ServiceTest.row(products(list), product);
        AppHost.find(row, button).performClick();
    }

    private static String total(Activity list) {
        return ((TextView) list.findViewById(R.id.tv_total_price)).getText().toString();
    }

    /** Goes from the map to the shop without a lock and scans a first product. */
    private Activity shopWithoutLock() {
        Activity map = openShop("1", "13401");
        // 去购物 rather than 开门 marks 13401 as a shop without a lock.
        assertEquals("去购物", ((Button) map.findViewById(R.id.btn_open_the_door)).getText().toString());
        map.findViewById(R.id.btn_open_the_door).performClick();
        Activity list = AppHost.follow();
        assertTrue(list instanceof ShoppingListActivity);
        assertTrue(AppHost.texts(list).contains("阳光花园无人超市"));
        scan(list, "6901234567892");
        AppHost.waitUntil(() -> AppHost.rows(products(list)).contains("棒棒糖"));
        return list;
    }

    @Test
    public void scannedProductsAreCountedChangedAndTotalled() {
        Activity list = shopWithoutLock();
        assertEquals("去支付", ((Button) list.findViewById(R.id.btn_to_pay)).getText().toString());
        list.findViewById(R.id.rl_scan).performClick();
        scan(list, "6901234567892");
        // Scanning the same code again raises the row's count to 2 rather than adding a row.
        AppHost.waitUntil(() -> AppHost.rows(products(list)).contains("2"));
        list.findViewById(R.id.rl_scan).performClick();
        scan(list, "6901234567892");
        AppHost.waitUntil(() -> AppHost.rows(products(list)).contains("3"));
        // Three lollipops at 0.1 each: 0.30.
        assertEquals("0.30", total(list));
        assertTrue(AppHost.texts(list).contains("数量：3     合计：¥"));

        list.findViewById(R.id.rl_scan).performClick();
        // An unknown code adds no row, as the row list checked later shows; an empty code gives
        // the 扫描失败 toast.
        scan(list, "1234567890123");
        list.findViewById(R.id.rl_scan).performClick();
        scan(list, "");
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.rl_scan).performClick();
        scan(list, "6920000013502");
        AppHost.waitUntil(() -> AppHost.rows(products(list)).contains("全麦面包"));
        // Each row reads name, price, minus, count, plus.
        assertEquals(Arrays.asList("棒棒糖", "¥0.1", "-", "3", "+", "全麦面包", "¥3.5", "-", "1", "+"), AppHost.rows(products(list)));
        // 3 × 0.1 + 3.5 = 3.80.
        assertEquals("3.80", total(list));

        change(list, "棒棒糖", "+");
        // Plus on a row counts one more: 4 × 0.1 + 3.5 = 3.90.
        assertEquals("3.90", total(list));
        // Minus at a count of 1 asks before removing the row; cancelling keeps it.
        change(list, "全麦面包", "-");
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(remove).contains("确定移除全麦面包吗？"));
        AppHost.textView(remove, "取消").performClick();
        assertTrue(AppHost.rows(products(list)).contains("全麦面包"));
        change(list, "全麦面包", "-");
        AppHost.textView(ShadowDialog.getLatestDialog(), "确定").performClick();
        // Once removal is confirmed, only four lollipops remain: 0.40.
        assertEquals(Arrays.asList("棒棒糖", "¥0.1", "-", "4", "+"), AppHost.rows(products(list)));
        assertEquals("0.40", total(list));
    }

    @Test
    public void payingOffersAlipayAndWeChatAndBothLeaveTheOrderUnpaid() {
        Activity list = shopWithoutLock();
        list.findViewById(R.id.rl_scan).performClick();
        scan(list, "6920000013502");
        AppHost.waitUntil(() -> AppHost.rows(products(list)).contains("全麦面包"));
        AppHost.textView(list, "去支付").performClick();
        Activity pay = AppHost.follow();
        assertTrue(pay instanceof NoPersonShopPayTypeActivity);
        // Going to pay creates the order; 3.6 is one lollipop at 0.1 plus one bread at 3.5.
        Map<String, Object> order = backend.state.table("unmannedOrders").get(0);
        assertEquals(3.6, (Double) order.get("payMoney"), 1e-9);
        ListView modes = (ListView) pay.findViewById(R.id.lv_pay_type);
        AppHost.waitUntil(() -> AppHost.rows(modes).contains("微信支付"));
        assertTrue(AppHost.rows(modes).contains("支付宝"));
        assertTrue(AppHost.texts(pay).contains("确定支付  ¥3.6"));

        ServiceTest.tapItem(modes, "支付宝");
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        // Without the Alipay package a toast says so; once it is installed, the unfinished payment
        // gives 支付未完成.
        AppHost.waitUntil(() -> "您还未安装支付宝".equals(ShadowToast.getTextOfLatestToast()));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        AppHost.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

        ServiceTest.tapItem(modes, "微信支付");
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        AppHost.waitUntil(() -> "您还未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The order is still NO_PAY after all three attempts, and the pay screen stays open.
        assertEquals("NO_PAY", order.get("payState"));
        assertTrue(!pay.isFinishing());

        pay.findViewById(R.id.iv_back).performClick();
        // Back returns to the list with its items still there.
        AppHost.returnResult(pay, list);
        assertTrue(AppHost.rows(products(list)).contains("全麦面包"));
    }

    @Test
    public void anEmptyListOfPayModesSaysTheServerIsBusy() {
        Activity list = shopWithoutLock();
        // Cleared before 去支付, so the pay screen loads an empty list of modes.
        backend.state.table("payModes").clear();
        AppHost.textView(list, "去支付").performClick();
        Activity pay = AppHost.follow();
        // Waits until the order exists and the loading dialog has been shown and dismissed.
        AppHost.waitUntil(() -> backend.state.table("unmannedOrders").size() == 1 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        // With no modes, confirming only toasts that the server is busy and opens no dialog.
        assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShopWithALockOpensItsDoorAndLeavingOpensItAgain() {
        Activity map = openShop("1", "13402");
        // 13402 has a lock: its button reads 开门, and Bluetooth is still off at this point.
        assertEquals("开门", ((Button) map.findViewById(R.id.btn_open_the_door)).getText().toString());
        assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
        map.findViewById(R.id.btn_open_the_door).performClick();
        Activity list = AppHost.follow();
        assertTrue(list instanceof ShoppingListActivity);
        // Opening the door switches Bluetooth on and starts the list with the door's device name.
        assertEquals("SYJDOOR-13402", list.getIntent().getStringExtra("deviceName"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // the door is open: a later switch-on opens nothing
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size());
        // The list also opened the scanner, which is closed here without a code.
        Activity qr = AppHost.follow();
        qr.finish();
        AppHost.returnResult(qr, list);

        // The shopper takes a while in the shop; the door's own scan has long ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // 离开 finishes the list with a farewell toast.
        AppHost.textView(list, "离开").performClick();
        AppHost.waitUntil(list::isFinishing);
        assertEquals("欢迎下次光临", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDoorThatRefusesIsReported() {
        Activity map = openShop("1", "13402");
        // The backend's lock row 13701 is set to refuse; Bluetooth is switched on before the tap.
        backend.state.find("locks", "doorLockId", 13701).put("refuse", true);
        BluetoothAdapter.getDefaultAdapter().enable();
        map.findViewById(R.id.btn_open_the_door).performClick();
        AppHost.waitUntil(() -> "开门失败，请重新开门".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserNotRealNamedIsAskedToFirstAndThenTheShopOpens() {
        // User 2 is not real-named, so opening the shop first asks for it.
        Activity map = openShop("2", "13401");
        assertEquals("去购物", ((Button) map.findViewById(R.id.btn_open_the_door)).getText().toString());
        map.findViewById(R.id.btn_open_the_door).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask).contains("打开无人超市门需要实名认证，是否现在去实名认证？"));
        AppHost.textView(ask, "确定").performClick();
        Activity realName = AppHost.follow();
        assertTrue(realName instanceof RegisterToSinaActivity);
        AppHost.type(realName, R.id.et_name, "王新人");
        AppHost.type(realName, R.id.et_id, "110101199001011235");
        realName.findViewById(R.id.btn_finish).performClick();
        AppHost.waitUntil(realName::isFinishing);
        // The name form's result goes back to the map, which then opens the list.
        AppHost.returnResult(realName, map);
        // a shop with no lock: its list opens with no door and no Bluetooth
        Activity list = AppHost.follow();
        assertTrue(list instanceof ShoppingListActivity);
        assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The list then opens the scanner.
        assertTrue(AppHost.follow() instanceof QRActivity);
        // the refreshed user is real-named: the next tap doesn't ask again
        map.findViewById(R.id.btn_open_the_door).performClick();
        // A second tap goes straight to the list without asking again.
        assertTrue(AppHost.follow() instanceof ShoppingListActivity);
    }

    @Test
    public void aLoggedOutUserIsSentToLogIn() {
        Activity map = openShop(null, "13401");
        map.findViewById(R.id.btn_open_the_door).performClick();
        // With no signed-in user the tap opens the login screen.
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }
}
