/*
 * Robolectric tests of sending a parcel, driven through the app's screens against a Backend whose
 * stored state the tests read back. openSender signs user "1" in, boots the app and walks from
 * home to the parcels list to the sender form. On the way it sets the backend, main and express
 * fields that later steps rely on, so every test starts with it. The sender form is filled by
 * typing or from a ContentProvider the test registers for contacts. recipientForm then picks the
 * first community and opens the recipient form, and drawer picks type and company from the
 * server-filled drawer. The checks cover a full send with its price and stored record, the order
 * of validation messages, and how the weight field's add button behaves after it is cleared.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** Job: send a parcel (sender, then recipient, area, type, company, weight and price). */
@RunWith(RobolectricTestRunner.class)
public class SendExpressTest {

    /**
     * Set in openSender; tests later look up the saved parcel in backend.state.
     */
    private Backend backend;
    /**
     * The home screen reached after boot; the shown code uses it only inside openSender.
     */
    private Activity main;
    /**
     * The parcels list screen; at the end of the full send the sender form's result is returned to
     * it, after which its list must show the new parcel.
     */
    private Activity express;

    /** From the home shortcut to the parcels screen, then its send button: the sender form. */
    private Activity openSender() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("我的快递"));
        AppHost.textView(main, "我的快递").performClick();
        express = AppHost.follow();
        express.findViewById(R.id.iv_to_send).performClick();
        Activity sender = AppHost.follow();
        assertTrue(sender instanceof SenderMessageActivity);
        return sender;
    }

    /**
     * Clicks the button, then polls until the latest toast reads exactly the expected text; the
     * validation test uses it to step through the forms' messages one at a time.
     */
    private static void toast(Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The phone's contacts: one person, 李明, whose number is stored with dashes. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports the provider as ready; it keeps no state, and every answer is built fresh
            // for each query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-number queries are recognised by URI prefix, so any path under the phone
            // content URI comes here; every other URI is treated as a contact lookup.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The contact id comes from the first selection argument when one is given, else
                // from the selection text after '='. For a selection such as "contact_id = 7" the
                // substring is " 7", which the trim below turns into "7". With no '=', indexOf
                // gives -1 and the whole selection is used.
                String id = args != null ? args[0] : selection.substring(selection.indexOf('=') + 1);
                if ("7".equals(id.trim())) {
                    // Stored with dashes; the sender form is expected to show "13800000001", so
                    // the app must strip them.
                    phones.addRow(new Object[]{"138-0000-0001"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // Contact lookups match on the URI's last path segment, so only a URI ending in 7, the
            // one the pick result carries, yields a row; any other id gives an empty cursor.
            if ("7".equals(uri.getLastPathSegment())) {
                contact.addRow(new Object[]{7, "李明"});
            }
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user picks 李明 from the phone's contacts for the sender. */
    private static void pickSenderFromContacts(Activity sender) {
        // Registers the provider under the contacts authority before the tap, so the app's contact
        // and phone queries resolve to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        sender.findViewById(R.id.iv_get_phonenumber).performClick();
        // The tap must start an ACTION_PICK intent; the test answers it itself with a contact URI
        // ending in 7, as if the user had chosen that contact.
        Intent pick = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(sender).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The name comes from the contact row and the number from the phone row, so both queries
        // must have been made and joined.
        assertEquals("李明", ((TextView) sender.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13800000001", ((TextView) sender.findViewById(R.id.et_phone)).getText().toString());
    }

    /** Chooses 阳光花园 on the filled sender form and goes on to the recipient form. */
    private Activity recipientForm(Activity sender) {
        sender.findViewById(R.id.rl_area).performClick();
        AlertDialog communities = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = communities.getListView();
        // Exactly two communities are offered; clicking position 0 with id 0 selects the first
        // one.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals("阳光花园", ((TextView) sender.findViewById(R.id.tv_area_content)).getText().toString());
        // Submitting only passes when name, phone and community are all set, so callers must fill
        // name and phone before calling this helper.
        sender.findViewById(R.id.btn_submit).performClick();
        Activity receiver = AppHost.follow();
        assertTrue(receiver instanceof ReceiverMessageActivity);
        return receiver;
    }

    /** Picks the row of the right-hand drawer the server filled for type or company. */
    private static void drawer(Activity receiver, int row, String name) {
        // Opening the row fills the shared right-hand drawer list; the wait covers the server
        // reply, after which the loop is sure to find a row holding the name.
        receiver.findViewById(row).performClick();
        ListView list = (ListView) receiver.findViewById(R.id.lv_right_drawer);
        AppHost.waitUntil(() -> AppHost.rows(list).contains(name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (AppHost.find(view, name) != null) {
                list.performItemClick(view, i, i);
                return;
            }
        }
    }

    @Test
    public void aSentParcelIsPricedAndShowsInTheListAndOnTheHomeTab() {
        Activity sender = openSender();
        pickSenderFromContacts(sender);
        Activity receiver = recipientForm(sender);
        // Typing starts only once the drop-in row is visible, the point at which the test treats
        // the recipient screen as loaded.
        AppHost.waitUntil(() -> receiver.findViewById(R.id.rl_isdropin).getVisibility() == View.VISIBLE);
        AppHost.type(receiver, R.id.et_name, "周杰");
        AppHost.type(receiver, R.id.et_phone, "13600002222");
        AppHost.type(receiver, R.id.et_detail_address, "天府大道1000号");
        AppHost.type(receiver, R.id.et_remark, "请轻放");
        // One tap on the add button brings the weight to 2, which the stored packagesWeight and
        // the price below both reflect.
        receiver.findViewById(R.id.iv_add).performClick();
        receiver.findViewById(R.id.rl_area_choose).performClick();
        // The area picker is a popup window; confirming it unchanged accepts its starting
        // selection, shown as three names separated by two spaces and stored as countyCode 510107.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppHost.find(picker, "确定").performClick();
        assertEquals("四川省  成都市  武侯区", ((TextView) receiver.findViewById(R.id.tv_area_content)).getText().toString());
        drawer(receiver, R.id.rl_choose_express_type, "日用品");
        assertEquals("日用品", ((TextView) receiver.findViewById(R.id.tv_type)).getText().toString());
        drawer(receiver, R.id.rl_express_company, "顺丰速运");
        // The price is polled for rather than read at once, since it is not set in step with the
        // company click.
        TextView price = (TextView) receiver.findViewById(R.id.tv_price);
        AppHost.waitUntil(() -> "¥14.00".equals(price.getText().toString()));   // 12 + 2 for the second kilo

        receiver.findViewById(R.id.btn_next).performClick();
        // Sending finishes the recipient screen, and a toast asks the user to pay the fee soon.
        AppHost.waitUntil(receiver::isFinishing);
        assertEquals("寄件成功，请尽快支付快递费", ShadowToast.getTextOfLatestToast());
        // The stored parcel is found by recipient name and must carry the picked area's county
        // code, the weight 2 and the remark typed earlier.
        Map<String, Object> parcel = backend.state.find("parcels", "receiverName", "周杰");
        assertEquals("510107", parcel.get("countyCode"));
        assertEquals(2, parcel.get("packagesWeight"));
        assertEquals("请轻放", parcel.get("sendExpressRemarks"));
        // Results are handed back one screen at a time: the recipient form's result makes the
        // sender form finish, and the sender form's result makes the parcels list reload and show
        // the new recipient.
        AppHost.returnResult(receiver, sender);
        assertTrue(sender.isFinishing());
        AppHost.returnResult(sender, express);
        ListView list = ExpressTest.list(express, R.id.lv_express);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("收件人：周杰"));

        // Booting again reaches the home screen anew; its event list must also show the parcel,
        // and tapping that item opens the parcels screen listing it.
        AppHost.boot();
        Activity home = AppHost.follow();
        ListView events = ExpressTest.list(home, R.id.lv_main);
        AppHost.waitUntil(() -> AppHost.rows(events).contains("收件人：周杰"));
        ExpressTest.rowView(events, "收件人：周杰").findViewById(R.id.ll_item).performClick();
        Activity opened = AppHost.follow();
        assertTrue(opened instanceof MyExpressActivity);
        AppHost.waitUntil(() -> AppHost.rows(ExpressTest.list(opened, R.id.lv_express)).contains("收件人：周杰"));
    }

    @Test
    public void theFormsSayWhatIsMissingAndTheServerRefusesAParcelWithNoWeight() {
        Activity sender = openSender();
        // The sender form reports empty fields in a fixed order: name, phone, then community.
        // Filling one field moves submit on to the next message.
        toast(sender, R.id.btn_submit, "发件人不能为空");
        AppHost.type(sender, R.id.et_name, "李明");
        toast(sender, R.id.btn_submit, "发件人手机号不能为空");
        AppHost.type(sender, R.id.et_phone, "13800000001");
        toast(sender, R.id.btn_submit, "请选择小区");

        Activity receiver = recipientForm(sender);
        // The recipient form checks name, area, detail address, type and company in that order;
        // the phone is typed together with the name, so its own message is never reached here.
        toast(receiver, R.id.btn_next, "收件人姓名不能为空");
        AppHost.type(receiver, R.id.et_name, "周杰");
        AppHost.type(receiver, R.id.et_phone, "13600002222");
        toast(receiver, R.id.btn_next, "请选择收件人所在区域");
        receiver.findViewById(R.id.rl_area_choose).performClick();
        // Confirming the area popup unchanged is enough to clear the area check.
        AppHost.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        toast(receiver, R.id.btn_next, "收件人详细地址不能为空");
        AppHost.type(receiver, R.id.et_detail_address, "天府大道1000号");
        toast(receiver, R.id.btn_next, "请选择快递类型");
        drawer(receiver, R.id.rl_choose_express_type, "文件");
        toast(receiver, R.id.btn_next, "请选择快递公司");
        drawer(receiver, R.id.rl_express_company, "圆通速递");

        // With the weight cleared, the send is refused with a message asking for 1 to 50 kg; the
        // form stays open and no parcel is stored for the recipient.
        AppHost.type(receiver, R.id.et_express_weight, "");
        toast(receiver, R.id.btn_next, "请填写1到50公斤的快递重量");
        assertTrue(!receiver.isFinishing());
        assertEquals(null, backend.state.find("parcels", "receiverName", "周杰"));
    }

    @Test
    public void aClearedWeightCountsOnFromTheLastOne() {
        Activity sender = openSender();
        AppHost.type(sender, R.id.et_name, "李明");
        AppHost.type(sender, R.id.et_phone, "13800000001");
        Activity receiver = recipientForm(sender);
        // After the weight is cleared, one add tap must give "2", so the add button counts on from
        // the last weight rather than from the empty field.
        AppHost.type(receiver, R.id.et_express_weight, "");
        receiver.findViewById(R.id.iv_add).performClick();
        assertEquals("2", ((TextView) receiver.findViewById(R.id.et_express_weight)).getText().toString());
    }
}
