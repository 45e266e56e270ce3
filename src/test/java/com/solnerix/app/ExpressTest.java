/*
 * Drives the app's parcel screens under Robolectric for a signed-in user, checking both what the
 * screens show and what the backend's state tables hold afterwards. Each test starts with
 * openMyExpress, directly or through openDetail or menu. From there, taps lead into the pickup,
 * bound-phone, parcel-detail, pay-choice and send-history screens. The helpers find list rows by
 * their text and click them as a user would, skipping the pull header row. A screen a tap opens is
 * taken with AppHost.follow, and its result is handed back with AppHost.returnResult before the
 * earlier screen is checked again.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.ExpressEndpoints;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: waiting parcels and picking one up, pickup phones, parcel detail, history. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {

    /**
     * Set by openMyExpress; tests change its state tables to steer the app (a refusing lock, a new
     * or copied parcel) and read them to see what the app changed.
     */
    private Backend backend;
    private Activity main;

    /** User 1 taps the home shortcut 我的快递; returns the parcels screen once its list is in. */
    private Activity openMyExpress() {
        backend = AppHost.backend();
        // The sign-in must be stored before boot, because the home screen's shortcuts only lead on
        // for a signed-in user.
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        // The shortcut text can appear after the home screen loads, so the test waits for it
        // before tapping.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("我的快递"));
        AppHost.textView(main, "我的快递").performClick();
        Activity express = AppHost.follow();
        assertTrue(express instanceof MyExpressActivity);
        // Waiting on a known row means every caller starts with the list already filled, so row
        // lookups never race the first load.
        AppHost.waitUntil(() -> AppHost.rows(list(express, R.id.lv_express)).contains("顺丰速运:SF1234567890..."));
        return express;
    }

    static ListView list(Activity activity, int id) {
        // The screens wrap their lists in a PullToRefreshListView; the inner ListView holds the
        // adapter, whose position 0 is the pull header.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The list position (after the pull header) of the first row showing the text. */
    static int rowWith(ListView list, String text) {
        // Starts at 1 to skip the pull header, and builds each row fresh through getView with no
        // recycled view, so rows not laid out on screen are found too.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (AppHost.find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        // The message lists every row text, so a failed lookup shows what the list held instead.
        throw new AssertionError("no row \"" + text + "\" in " + AppHost.rows(list));
    }

    static View rowView(ListView list, String text) {
        return list.getAdapter().getView(rowWith(list, text), null, list);
    }

    static void clickRow(ListView list, String text) {
        // The position doubles as the item id; the clicked view is built fresh because the row may
        // not be laid out.
        int position = rowWith(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the entry of the parcels screen's top-right menu. */
    private static Activity menu(Activity express, String entry) {
        // The top-right icon opens a PopupWindow rather than a screen, so the entry is found in
        // the latest popup that Robolectric's application shadow recorded.
        express.findViewById(R.id.iv_history).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppHost.find(menu.getContentView(), entry).performClick();
        return AppHost.follow();
    }

    private Activity openDetail(String row) {
        Activity express = openMyExpress();
        // The row must be one whose tap opens the detail screen, which the check below enforces.
        clickRow(list(express, R.id.lv_express), row);
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof ExpressDetailActivity);
        return detail;
    }

    /** The phone's vibrator, which the parcels screen runs for a second when a locker opens. */
    private static Vibrator vibrator() {
        // Robolectric's shadow vibrator records the length of the last vibrate request, which the
        // tests compare with 1000 or 0 ms.
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Lets the app's five-second Bluetooth scan run out, as it does on a phone. */
    private static void letScanEnd() {
        // Robolectric's paused main looper runs delayed posts only when idled forward; six seconds
        // clears the scan's end with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void waitingParcelsShowPerCommunityAndOnePickedUpLeavesTheList() {
        // Bluetooth is turned on through the shadow before the pickup screen opens, since that
        // screen scans for the locker.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity express = openMyExpress();
        ListView list = list(express, R.id.lv_express);
        TextView community = (TextView) express.findViewById(R.id.tv_community_name);
        List<String> rows = AppHost.rows(list);
        assertEquals("阳光花园", community.getText().toString());
        assertTrue(rows.contains("待签收") && rows.contains("收件人：李明") && rows.contains("物流状态：已到站，请取件"));
        assertTrue(rows.contains("中通快递:ZT7700112233") && rows.contains("待付款") && rows.contains("待揽件"));
        assertFalse(rows.contains("中通快递:ZT0000001108"));   // another phone's parcel
        assertFalse(rows.contains("圆通速递:YT5550001106"));   // already picked up

        // One page per community; moving to page 1 reloads the list and community title for the
        // second community, and moving back reloads the first.
        ViewPager pages = (ViewPager) express.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("圆通速递:YT9876543210"));   // for the bound phone
        assertEquals("翠湖苑", community.getText().toString());
        pages.setCurrentItem(0);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("顺丰速运:SF1234567890..."));

        // Tapping a waiting parcel opens the pickup screen, which names the parcel's locker.
        clickRow(list, "顺丰速运:SF1234567890...");
        Activity receive = AppHost.follow();
        assertTrue(receive instanceof ReceiveExpressActivity);
        assertTrue(AppHost.texts(receive).contains("A柜-03"));
        AppHost.waitUntil(() -> shadowOf(vibrator()).getMilliseconds() == 1000);   // the locker opened
        // The scan's remaining delayed work is run before the help button is tapped.
        letScanEnd();
        receive.findViewById(R.id.btn_question).performClick();
        // The dial intent is only recorded by the activity shadow, not launched, so its action and
        // number can be read.
        Intent dial = shadowOf(receive).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02885551101", dial.getDataString());

        // Confirming pickup finishes the screen with a toast; only after returnResult does the
        // parcels screen reload and drop the row, and the backend record reads FINISH.
        receive.findViewById(R.id.btn_receive).performClick();
        AppHost.waitUntil(receive::isFinishing);
        assertEquals("取件成功", ShadowToast.getTextOfLatestToast());
        AppHost.returnResult(receive, express);
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("顺丰速运:SF1234567890..."));
        assertEquals("FINISH", backend.state.find("parcels", "warehouseRecordId", "11001").get("warehouseState"));
    }

    @Test
    public void aLockerThatRefusesStaysShutAndThePickUpScreenStillOffersTheStation() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity express = openMyExpress();
        // Marked after the list has loaded but before the tap, so the pickup attempt meets a lock
        // that refuses to open.
        backend.state.find("locks", "doorLockId", "11001").put("refuse", true);
        clickRow(list(express, R.id.lv_express), "顺丰速运:SF1234567890...");
        Activity receive = AppHost.follow();
        assertTrue(receive instanceof ReceiveExpressActivity);
        letScanEnd();
        // Zero milliseconds means no vibrate request was made, so the screen never treated the
        // locker as open.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        receive.findViewById(R.id.btn_question).performClick();
        assertEquals("tel:02885551101", shadowOf(receive).getNextStartedActivity().getDataString());
        // Closing the pickup screen without confirming leaves the row listed and the record in
        // WAREHOUSING.
        receive.findViewById(R.id.iv_cancel).performClick();
        AppHost.returnResult(receive, express);
        assertTrue(AppHost.rows(list(express, R.id.lv_express)).contains("顺丰速运:SF1234567890..."));
        assertEquals("WAREHOUSING", backend.state.find("parcels", "warehouseRecordId", "11001").get("warehouseState"));
    }

    @Test
    public void anExpressPushRefreshesTheOpenList() {
        Activity express = openMyExpress();
        // A parcel for community "11" and a bound phone is added straight into the backend state;
        // the list must show it with no tap, so the app has to react to the backend's push.
        ExpressEndpoints.arrive(backend.state, "11", "13900001101", "李娜", "YTO", "YT2026121699");
        AppHost.waitUntil(() -> AppHost.rows(list(express, R.id.lv_express)).contains("圆通速递:YT2026121699"));
    }

    @Test
    public void pickupPhonesAreListedAndAnotherIsBoundWithAnSmsCode() {
        Activity phones = menu(openMyExpress(), "绑定手机号");
        assertTrue(phones instanceof ExpressBindPhoneActivity);
        ListView list = (ListView) phones.findViewById(R.id.lv_phone);
        // Both phones bound to user "1" must be listed once the request answers.
        AppHost.waitUntil(() -> AppHost.rows(list).contains("13900001101"));
        assertTrue(AppHost.rows(list).contains("13800000001"));

        // The bind button opens a popup whose add button checks the phone field first, then the
        // code field, toasting for each before any request.
        phones.findViewById(R.id.btn_bind_new_phone).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppHost.find(popup, "添加电话").performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) popup.findViewById(R.id.et_phone)).setText("13600001234");
        AppHost.find(popup, "添加电话").performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // Asking for a code makes the backend store it in smsCodes under the phone number.
        popup.findViewById(R.id.btn_code).performClick();
        AppHost.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) popup.findViewById(R.id.et_code)).setText("000000".equals(backend.state.smsCodes.get("13600001234")) ? "111111" : "000000");
        AppHost.find(popup, "添加电话").performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) popup.findViewById(R.id.et_code)).setText(backend.state.smsCodes.get("13600001234"));
        AppHost.find(popup, "添加电话").performClick();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("13600001234"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aSentParcelInTransitShowsItsTrackingLog() {
        Activity detail = openDetail("中通快递:ZT7700112233");
        ListView log = (ListView) detail.findViewById(R.id.lsv_express_date);
        AppHost.waitUntil(() -> AppHost.rows(log).contains("【上海】快件已到达浦东新区网点"));
        assertEquals("待签收", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        // Three log entries, with the later arrival entry listed above the earlier pickup entry.
        assertEquals(3, log.getAdapter().getCount());
        List<String> rows = AppHost.rows(log);
        assertTrue(rows.indexOf("【上海】快件已到达浦东新区网点") < rows.indexOf("【成都】快递员已揽件"));
        assertEquals("成都市", ((TextView) detail.findViewById(R.id.tv_start_city)).getText().toString());
        assertEquals("上海市", ((TextView) detail.findViewById(R.id.tv_end_city)).getText().toString());
        // This in-transit parcel keeps the ll_content block hidden.
        assertFalse(detail.findViewById(R.id.ll_content).isShown());
    }

    @Test
    public void aFeeToPayOpensChoosingHowToPayAndStaysOwedWhenNotPaid() {
        // Opens the first row showing that text, whose detail loads a fee of 23.00.
        Activity detail = openDetail("顺丰速运");
        TextView price = (TextView) detail.findViewById(R.id.tv_price);
        AppHost.waitUntil(() -> "¥23.00".equals(price.getText().toString()));
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.contains("待付款") && texts.contains("张伟") && texts.contains("136****1103")
                && texts.contains("建国路88号") && texts.contains("日用品") && texts.contains("2kg")
                && texts.contains("备注信息：易碎"));
        assertTrue(detail.findViewById(R.id.rl_bottom).isShown());

        // Submitting creates a pay record in the backend (money 23.0, state NO_PAY) and opens the
        // pay choice with that record's id and payType EXPRESS as extras.
        detail.findViewById(R.id.btn_submit).performClick();
        Activity pay = AppHost.follow();
        assertTrue(pay instanceof ChoosePayTypeActivity);
        Map<String, Object> record = backend.state.find("payRecords", "payRecordId", pay.getIntent().getStringExtra("payRecordId"));
        assertEquals("EXPRESS", pay.getIntent().getStringExtra("payType"));
        assertEquals(23.0, ((Number) record.get("money")).doubleValue(), 0.001);
        assertEquals("NO_PAY", record.get("state"));

        // Clearing the price first lets the wait below prove that the detail loaded again, rather
        // than still showing the old text.
        price.setText("");
        pay.onBackPressed();   // not paid: the detail is loaded again and still asks for the fee
        AppHost.returnResult(pay, detail);
        AppHost.waitUntil(() -> price.getText().length() > 0);
        assertTrue(AppHost.texts(detail).contains("待付款") && price.isShown());
        // Backing out of the pay choice without paying leaves the parcel in WAIT_PAY.
        assertEquals("WAIT_PAY", backend.state.find("parcels", "warehouseRecordId", "11003").get("expressStateByAPP"));
    }

    @Test
    public void aSentParcelNotYetCollectedIsCancelledAfterConfirming() {
        Activity express = openMyExpress();
        ListView list = list(express, R.id.lv_express);
        clickRow(list, "圆通速递");
        Activity detail = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(detail).contains("待揽件"));
        assertTrue(AppHost.texts(detail).contains("赵强"));
        // A parcel awaiting collection has no fee, so the bottom pay bar stays hidden.
        assertFalse(detail.findViewById(R.id.rl_bottom).isShown());

        // The top-right button only opens a confirm dialog; the cancel request goes out on its
        // confirm button.
        detail.findViewById(R.id.right_top_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("确定删除该快递订单？"));
        AppHost.textView(confirm, "确定").performClick();
        AppHost.waitUntil(detail::isFinishing);
        assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());
        // The detail's result makes the parcels screen reload without the row, while the backend
        // record now reads CANCEL.
        AppHost.returnResult(detail, express);
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("圆通速递"));
        assertEquals("CANCEL", backend.state.find("parcels", "warehouseRecordId", "11005").get("expressStateByAPP"));
    }

    @Test
    public void historyListsFinishedParcelsOpensOneAndDeletesOneAfterConfirming() {
        Activity express = openMyExpress();
        Activity history = menu(express, "寄件历史");
        assertTrue(history instanceof ExpressHistoryActivity);
        ListView list = list(history, R.id.lv_express_history);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("顺丰速运:SF0000001107"));
        List<String> rows = AppHost.rows(list);
        assertTrue(rows.contains("圆通速递:YT5550001106") && rows.contains("已收件") && rows.contains("已寄出"));
        // A parcel still in transit is not part of the history.
        assertFalse(rows.contains("中通快递:ZT7700112233"));

        clickRow(list, "顺丰速运:SF0000001107");
        Activity detail = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(detail).contains("已签收"));
        assertTrue(AppHost.texts(detail).contains("陈静"));
        assertEquals("重庆市", ((TextView) detail.findViewById(R.id.tv_end_city)).getText().toString());
        // The test backs out of the detail and hands its result to the history screen so that
        // screen is current again before the long presses.
        detail.onBackPressed();
        AppHost.returnResult(detail, history);

        // A long press only opens a confirm dialog; choosing cancel leaves the record in place.
        longPress(list, "圆通速递:YT5550001106");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("是否确定删除该快递记录？"));
        AppHost.textView(confirm, "取消").performClick();
        longPress(list, "顺丰速运:SF0000001107");
        assertEquals(null, shadowOf(history).getNextStartedActivity());   // the press only asks
        confirm = ShadowDialog.getLatestDialog();
        // Confirming deletes just the pressed record; the other stays listed.
        AppHost.textView(confirm, "确定").performClick();
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("顺丰速运:SF0000001107"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.rows(list).contains("圆通速递:YT5550001106"));
    }

    @Test
    public void historyShowsTheCommunityOfThePageTheUserIsOn() {
        Activity express = openMyExpress();
        // Copies a sent record into a new map, leaving the original row as it was, and gives the
        // copy its own id, community "12" and waybill, so the second community has a history of
        // its own.
        Map<String, Object> sent = new java.util.LinkedHashMap<>(backend.state.find("parcels", "warehouseRecordId", "11007"));
        sent.put("warehouseRecordId", "11099");
        sent.put("communityId", "12");
        sent.put("waybillNum", "SF0000001299");
        backend.state.table("parcels").add(sent);
        ViewPager pages = (ViewPager) express.findViewById(R.id.viewPager);
        // The test waits for page 1's list so the app's current community is the second one before
        // history opens.
        pages.setCurrentItem(1);
        AppHost.waitUntil(() -> AppHost.rows(list(express, R.id.lv_express)).contains("圆通速递:YT9876543210"));
        ListView list = list(menu(express, "寄件历史"), R.id.lv_express_history);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("顺丰速运:SF0000001299"));
        // The first community's sent record must not appear for the second community.
        assertFalse(AppHost.rows(list).contains("顺丰速运:SF0000001107"));
    }

    /** Holds a finger on the shown row until the long press, then lifts it. */
    private static void longPress(ListView list, String text) {
        // Only laid-out children are searched, unlike rowWith, since a touch can land only on a
        // row that is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.find(row, text) != null) {
                long down = android.os.SystemClock.uptimeMillis();
                // The touch lands at the row's centre in the list's coordinates.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                // Idling past the long-press timeout, plus 200 ms, while the finger is down lets
                // the list's pending long-press check fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
                long up = android.os.SystemClock.uptimeMillis();
                // The up event shares the down time so it ends the same gesture; idling afterwards
                // runs whatever the up event posted.
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message says no row on screen matched, as rows off screen are never searched here.
        throw new AssertionError("no shown row \"" + text + "\"");
    }
}
