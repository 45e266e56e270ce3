/*
 * Drives the house screens end to end against a scripted backend. The tests cover listing and
 * unbinding houses, binding a room as owner or tenant, the checks that stop a wrong bind, the
 * real-name gate, tenant management and a push that updates the home screen. Each test signs a
 * seeded user in and walks the UI through helpers that click and pick as a user would. It then
 * checks both the screens and the rows held in backend.state. chooseRoom returns the chain of
 * screens it opened, and backToPlaces replays their results backwards, so a bind has to end with
 * the last screen finishing before the chain is unwound.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: my houses, binding a house, tenants. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

    /**
     * Signs the given user in, boots the app and waits for the main screen's 一键开门 (one-tap door)
     * label. Callers therefore start from a home tab whose content has loaded.
     */
    private static Activity home(Backend backend, String cusId) {
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        final Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("一键开门"));
        return main;
    }

    /** The personal centre's "my houses" row. */
    private static Activity myHouses(Activity main) {
        // The my-houses row sits on the personal centre tab, so that tab is clicked first.
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.myAddressRL).performClick();
        return AppHost.follow();
    }

    private static void confirm() {
        // Clicks the 确定 (OK) text of the dialog shown last, so it must come right after the click
        // that opened a confirm dialog.
        AppHost.textView(ShadowDialog.getLatestDialog(), "确定").performClick();
    }

    /** Picks the option in the latest picker dialog. */
    private static void pick(String option) {
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_listview);
        // The index among the row texts is used as the list position. That only holds while each
        // option row carries a single text.
        int at = AppHost.rows(options).indexOf(option);
        // The error lists the options on offer, so a missing building, unit or room shows what the
        // picker actually held.
        if (at < 0) throw new AssertionError(option + " not in " + AppHost.rows(options));
        // The clicked view is built fresh from the adapter rather than taken from the screen.
        options.performItemClick(options.getAdapter().getView(at, null, options), at, at);
    }

    /**
     * From my houses: add, the community, building, unit and room; returns the screens opened,
     * the identity screen last.
     */
    private static List<Activity> chooseRoom(Activity places, String community, String building, String unit, String room) {
        // The top-right button is the add action of the my-houses screen.
        places.findViewById(R.id.right_top_button).performClick();
        final Activity communities = AppHost.follow();
        final ListView list = ((PullToRefreshListView) communities.findViewById(R.id.getAddressLV)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains(community));
        // Scans adapter positions rather than row texts, because the click needs the adapter
        // position and the adapter can hold rows that are not Maps. Only a Map whose communityName
        // matches is clicked.
        for (int at = 0; at < list.getAdapter().getCount(); at++) {
            Object row = list.getAdapter().getItem(at);
            if (row instanceof Map && community.equals(((Map<?, ?>) row).get("communityName"))) {
                list.performItemClick(null, at, at);
            }
        }
        Activity select = AppHost.follow();
        // The select screen shows its first picker without any click. Waiting for it to be showing
        // keeps the first pick from reading an older dialog.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Building, unit and room are picked in this order, and each pick reads whichever dialog
        // is latest.
        pick(building);
        pick(unit);
        pick(room);
        select.findViewById(R.id.complateBTNNext).performClick();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the owner test appends
        // the validation screen. The screen returned by the last follow, the identity screen, sits
        // at index 3.
        return new ArrayList<>(Arrays.asList(places, communities, select, AppHost.follow()));
    }

    /** Each screen of the bind, once finished, hands its result back to the one before it. */
    private static void backToPlaces(List<Activity> chain) {
        // Walks from the last screen down to index 1, waiting for each screen to finish and then
        // handing its result to the screen before it. Places, at index 0, only receives. With five
        // screens the order is: validate to identity, identity to select, select to communities,
        // communities to places.
        for (int i = chain.size() - 1; i > 0; i--) {
            AppHost.waitUntil(chain.get(i)::isFinishing);
            AppHost.returnResult(chain.get(i), chain.get(i - 1));
        }
    }

    @Test
    public void myHousesListsTheBoundHousesAndUnbindingTheLastLeavesTheHomeUnbound() {
        Backend backend = AppHost.backend();
        Activity main = home(backend, "1");
        Activity places = myHouses(main);
        final TextView count = (TextView) places.findViewById(R.id.house_num_tv);
        final ListView list = (ListView) places.findViewById(R.id.place_list);
        // User 1 is seeded with two houses, and the count reads "the current account has bound 2
        // properties".
        AppHost.waitUntil(() -> "当前账户已绑定2套房产".equals(count.getText().toString()));
        // Row texts are flattened in row order: each house gives its address, then its unbind
        // label 解绑.
        assertEquals(Arrays.asList("阳光花园1栋 1单元 101", "解绑", "翠湖苑2栋 1单元 201", "解绑"), AppHost.rows(list));

        // Position 1 is the second house, 翠湖苑 2栋 1单元 201, which is why only 阳光花园 remains
        // afterwards.
        list.getAdapter().getView(1, null, list).findViewById(R.id.unbundling_button).performClick();
        confirm();
        AppHost.waitUntil(() -> "当前账户已绑定1套房产".equals(count.getText().toString()));
        assertEquals(Arrays.asList("阳光花园1栋 1单元 101", "解绑"), AppHost.rows(list));
        // After the unbind the backend holds exactly one binding row for user 1.
        assertEquals(1, backend.state.where("bindings", "cusId", "1").size());
        // The unbind also refreshes the app's community list, in its own request.
        AppHost.waitUntil(() -> com.midalor.app.MainApplication.getInstance().getCommunityList().size() == 1);

        // Going back does not deliver the result by itself. returnResult hands it to main, after
        // which the banner and title are checked.
        places.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(places, main);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
        // One banner page is expected for the one remaining house.
        AppHost.waitUntil(() -> banner.getAdapter().getCount() == 1);
        assertEquals("阳光花园", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());

        // The screen is reopened so a fresh list is read; count2 and list2 belong to this new
        // screen.
        places = myHouses(main);
        final TextView count2 = (TextView) places.findViewById(R.id.house_num_tv);
        final ListView list2 = (ListView) places.findViewById(R.id.place_list);
        AppHost.waitUntil(() -> "当前账户已绑定1套房产".equals(count2.getText().toString()));
        // Position 0 is now the only house left.
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.unbundling_button).performClick();
        confirm();
        AppHost.waitUntil(() -> "当前账户已绑定0套房产".equals(count2.getText().toString()));
        // With no house left, the application holds no current community.
        AppHost.waitUntil(() -> com.midalor.app.MainApplication.getInstance().getCommunityInfo() == null);
        places.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(places, main);
        main.findViewById(R.id.main_tab_property).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("一键开门"));
        // 幸福社区 is the title shown while no house is bound; the push test starts from the same
        // title.
        assertEquals("幸福社区", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());
        AppHost.textView(main, "一键开门").performClick();
        // With nothing bound, the door button now asks whether to bind a room instead of opening
        // the door screen.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("您还未绑定房间，是否现在绑定?"));
    }

    @Test
    public void anOwnerBindsAHouseWithTheCodeSentToThePhoneOnRecord() {
        Backend backend = AppHost.backend();
        // User 902 starts with no bound house, so the door button offers binding.
        Activity main = home(backend, "902");
        AppHost.textView(main, "一键开门").performClick();
        confirm();
        // Confirming that offer opens my houses directly, the same screen the personal centre row
        // opens.
        Activity places = AppHost.follow();
        List<Activity> chain = chooseRoom(places, "枫林湾", "1栋", "1单元", "101");
        Activity identity = chain.get(3);
        identity.findViewById(R.id.ownerBTN).performClick();
        Activity validate = AppHost.follow();
        assertTrue(validate instanceof OwnerValidateActivity);
        // Added to the chain so that backToPlaces also hands this screen's result back to the
        // identity screen.
        chain.add(validate);

        // 13800000902 is the phone the backend holds as the owner's for 枫林湾 1栋 1单元 101.
        AppHost.type(validate, R.id.et_phone, "13800000902");
        validate.findViewById(R.id.btn_sms_codevaild).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800000902"));
        // The code is read from backend.state, so the test types exactly the code the backend
        // issued.
        AppHost.type(validate, R.id.enter_vailcodevaild, backend.state.smsCodes.get("13800000902"));
        validate.findViewById(R.id.completeBTN).performClick();
        AppHost.waitUntil(validate::isFinishing);
        Map<String, Object> binding = backend.state.find("bindings", "cusId", "902");
        // The binding points at node 901, the room chosen above, and PROPRIETOR marks it as an
        // owner binding.
        assertEquals("901", binding.get("nodeId"));
        assertEquals("PROPRIETOR", binding.get("identity"));

        backToPlaces(chain);
        final TextView count = (TextView) places.findViewById(R.id.house_num_tv);
        AppHost.waitUntil(() -> "当前账户已绑定1套房产".equals(count.getText().toString()));
        assertEquals("枫林湾1栋 1单元 101", AppHost.rows((ListView) places.findViewById(R.id.place_list)).get(0));

        places.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(places, main);
        // After the bind, the home title follows the newly bound community.
        assertEquals("枫林湾", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());
        AppHost.textView(main, "一键开门").performClick();
        assertTrue(AppHost.follow() instanceof OneKeyOpenDoorActivityNew);
        // The door lock list stored in preferences now includes the lock of the bound room.
        assertTrue(String.valueOf(util.SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "doorLockList", ""))
                .contains("A4:C1:38:00:09:01"));
        DoorTest.letScansEnd();
    }

    @Test
    public void aTenantBindsAHouseWithNoOwnerOnRecordDirectlyAndTheShortcutsNoLongerAsk() {
        Backend backend = AppHost.backend();
        Activity main = home(backend, "902");
        Activity places = myHouses(main);
        // 2单元 201 has no owner on record, so choosing tenant binds at once, with no code step.
        List<Activity> chain = chooseRoom(places, "枫林湾", "1栋", "2单元", "201");
        Activity identity = chain.get(3);
        identity.findViewById(R.id.tenantBTN).performClick();
        AppHost.waitUntil(identity::isFinishing);
        // 绑定成功 is the bind-succeeded toast.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("RENTER", backend.state.find("bindings", "cusId", "902").get("identity"));
        backToPlaces(chain);
        final TextView count = (TextView) places.findViewById(R.id.house_num_tv);
        // Both the count on screen and the application's community list must show the new house
        // before going back to main.
        AppHost.waitUntil(() -> "当前账户已绑定1套房产".equals(count.getText().toString())
                && com.midalor.app.MainApplication.getInstance().getCommunityList().size() == 1);
        places.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(places, main);
        // myHouses left the personal centre tab selected, so the property tab is clicked to bring
        // back the home content with the door button.
        main.findViewById(R.id.main_tab_property).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("一键开门"));
        assertEquals("枫林湾", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());
        AppHost.textView(main, "一键开门").performClick();
        assertTrue(AppHost.follow() instanceof OneKeyOpenDoorActivityNew);
        DoorTest.letScansEnd();
    }

    @Test
    public void bindingMistakesAreCaughtOnTheScreensAndByTheServer() {
        Backend backend = AppHost.backend();
        Activity main = home(backend, "902");
        Activity places = myHouses(main);
        places.findViewById(R.id.right_top_button).performClick();
        final Activity communities = AppHost.follow();
        final ListView list = ((PullToRefreshListView) communities.findViewById(R.id.getAddressLV)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("枫林湾"));
        // A fixed position selects 枫林湾 here, so this depends on the order the communities are
        // listed in; chooseRoom matches by name instead.
        list.performItemClick(null, 3, 3);
        Activity select = AppHost.follow();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Pressing next before any room is chosen gives the "please choose your room number"
        // toast.
        select.findViewById(R.id.complateBTNNext).performClick();
        assertEquals("请选择您的房号", ShadowToast.getTextOfLatestToast());
        pick("1栋");
        pick("1单元");
        pick("101");
        select.findViewById(R.id.complateBTNNext).performClick();
        Activity identity = AppHost.follow();
        identity.findViewById(R.id.ownerBTN).performClick();
        final Activity validate = AppHost.follow();
        final TextView getCode = (TextView) validate.findViewById(R.id.btn_sms_codevaild);

        // Asking for a code with the phone field empty is refused on the screen with a prompt for
        // the owner's phone.
        getCode.performClick();
        assertEquals("请输入业主手机号码", ShadowToast.getTextOfLatestToast());
        // A seven-digit number fails the format check as soon as complete is pressed, before any
        // code is looked at.
        AppHost.type(validate, R.id.et_phone, "1380000");
        validate.findViewById(R.id.completeBTN).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A phone that is not the owner's on record gets no code, and the button comes back.
        AppHost.type(validate, R.id.et_phone, "13800000901");
        // The server's refusal text is awaited. The button must then read 获取验证码 (get code) again,
        // and no code may be recorded for that phone.
        getCode.performClick();
        AppHost.waitUntil(() -> "该手机号不是该房间登记的业主手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", getCode.getText().toString());
        assertNull(backend.state.smsCodes.get("13800000901"));
        // The right phone with a wrong code binds nothing.
        AppHost.type(validate, R.id.et_phone, "13800000902");
        // With the right phone but an empty code, complete is refused on the screen with a request
        // for the code.
        validate.findViewById(R.id.completeBTN).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        getCode.performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800000902"));
        // Types a code that cannot match the issued one: if the issued code is 000000 it types
        // 111111, otherwise 000000.
        AppHost.type(validate, R.id.enter_vailcodevaild, "000000".equals(backend.state.smsCodes.get("13800000902")) ? "111111" : "000000");
        validate.findViewById(R.id.completeBTN).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the validation screen open and adds no binding for user 902.
        assertFalse(validate.isFinishing());
        assertNull(backend.state.find("bindings", "cusId", "902"));
    }

    @Test
    public void aUserNotYetRealNamedIsAskedToVerifyBeforeBinding() {
        Backend backend = AppHost.backend();
        // User 2 is seeded as not yet real-named.
        Activity main = home(backend, "2");
        Activity places = myHouses(main);
        places.findViewById(R.id.right_top_button).performClick();
        final Activity communities = AppHost.follow();
        final ListView list = ((PullToRefreshListView) communities.findViewById(R.id.getAddressLV)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("阳光花园"));
        // Tapping 阳光花园 at position 1 raises the real-name prompt instead of opening room
        // selection.
        list.performItemClick(null, 1, 1);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("绑定房间需要实名认证，是否现在去实名认证？"));
        confirm();
        Activity verify = AppHost.follow();
        assertTrue(verify instanceof RegisterToSinaActivity);
        AppHost.type(verify, R.id.et_name, "王新");
        AppHost.type(verify, R.id.et_id, "110101199505056789");
        verify.findViewById(R.id.btn_finish).performClick();
        // The verify screen finishes once the name and ID are accepted, and its result goes back
        // to the community list it was opened from.
        AppHost.waitUntil(verify::isFinishing);
        AppHost.returnResult(verify, communities);
        // The refreshed user is still logged in and may now choose a room.
        AppHost.waitUntil(() -> !"NOT_REAL_NAME".equals(com.midalor.app.MainApplication.getInstance().getUser_2().getCusState()));
        // Refreshing the user after verification must not drop the login state.
        assertTrue(com.midalor.app.MainApplication.getInstance().getUser_2().isLogin());
        // The same row now leads on to room selection.
        list.performItemClick(null, 1, 1);
        assertTrue(AppHost.follow() instanceof SelectHomeAddressActivity);
    }

    @Test
    public void anOwnerSeesTheTenantsOfEachHouseAddsOneByPhoneAndRemovesOne() {
        Backend backend = AppHost.backend();
        Activity main = home(backend, "1");
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        // This is the tenant management row of the personal centre.
        main.findViewById(R.id.rl_renter_manage).performClick();
        Activity renters = AppHost.follow();
        final ExpandableListView houses = (ExpandableListView) renters.findViewById(R.id.elv_renter);
        // The adapter is only present once the houses have loaded, so waiting for it marks the
        // data as ready.
        AppHost.waitUntil(() -> houses.getExpandableListAdapter() != null);
        // Child -1 makes texts read the group row, which shows the community followed by the
        // building, unit and room.
        assertEquals(Arrays.asList("阳光花园   1栋 1单元 101"), texts(houses, 0, -1));
        // A tenant row shows the account's name with the alias in brackets, then the phone. Group
        // 1 has a tenant while group 0 has none.
        assertEquals(Arrays.asList("周宁(小周)", "13800000904"), texts(houses, 1, 0));
        assertEquals(0, houses.getExpandableListAdapter().getChildrenCount(0));

        // The add icon on house 0's group row opens the add-tenant form in a popup window.
        houses.getExpandableListAdapter().getGroupView(0, true, null, houses).findViewById(R.id.iv_add_renter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        // The form checks the name before the phone: an empty name, then an empty phone, then a
        // ten-digit phone, each with its own toast.
        form.findViewById(R.id.btn_add_renter).performClick();
        assertEquals("租客的姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_name)).setText("小张");
        form.findViewById(R.id.btn_add_renter).performClick();
        assertEquals("租客的联系电话不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_phone)).setText("1380000090");
        form.findViewById(R.id.btn_add_renter).performClick();
        assertEquals("租客的联系电话不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_phone)).setText("13900000000");
        form.findViewById(R.id.btn_add_renter).performClick();
        // A well-formed but unregistered phone passes the screen checks and is refused by the
        // server, and the popup stays open.
        AppHost.waitUntil(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup.isShowing());
        ((TextView) form.findViewById(R.id.et_phone)).setText("13800000901");
        form.findViewById(R.id.btn_add_renter).performClick();
        // The popup closes, and house 0 gains its first tenant, only after the server accepts the
        // phone.
        AppHost.waitUntil(() -> !popup.isShowing() && houses.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("添加租客成功", ShadowToast.getTextOfLatestToast());
        // The alias typed in the form appears in brackets after the name the server holds for that
        // phone.
        assertEquals(Arrays.asList("张伟(小张)", "13800000901"), texts(houses, 0, 0));

        // Removes the first tenant of house 1 through its delete icon and the confirm dialog.
        houses.getExpandableListAdapter().getChildView(1, 0, true, null, houses).findViewById(R.id.iv_delete).performClick();
        confirm();
        AppHost.waitUntil(() -> houses.getExpandableListAdapter().getChildrenCount(1) == 0);
        // The tenant's binding row is gone from the backend as well.
        assertNull(backend.state.find("bindings", "nodeCusId", "951"));
    }

    /** The texts of a house (child -1) or of one of its tenants. */
    private static List<String> texts(ExpandableListView list, int group, int child) {
        // A negative child index selects the group row. Either view is built fresh from the
        // adapter with no recycled view.
        View row = child < 0 ? list.getExpandableListAdapter().getGroupView(group, true, null, list)
                : list.getExpandableListAdapter().getChildView(group, child, true, null, list);
        List<String> out = new ArrayList<>();
        collect(row, out);
        return out;
    }

    /**
     * Walks the view tree depth-first in child order and adds each TextView whose text is not
     * empty. The result follows layout order and skips blank labels.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void afterLogInTheBindNowOfferOpensTheCommunities() {
        Backend backend = AppHost.backend();
        // FIRST_BOOT is stored as false before boot, and follow then returns the main screen.
        util.SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), Config.BasePathConstants.FIRST_BOOT, false);
        AppHost.boot();
        Activity main = AppHost.follow();
        // With no one signed in, the personal centre tab opens the login screen.
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        Activity login = AppHost.follow();
        AppHost.type(login, R.id.enter_account, "13800000902");
        login.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800000902"));
        AppHost.type(login, R.id.enter_password, backend.state.smsCodes.get("13800000902"));
        login.findViewById(R.id.login_BTN).performClick();
        // This user has no house, so login leads to the bind offer screen.
        Activity offer = AppHost.follow();
        offer.findViewById(R.id.bing_addressBTN).performClick();
        Activity communities = AppHost.follow();
        assertTrue(communities instanceof GetHomeAddressActivity);
        final ListView list = ((PullToRefreshListView) communities.findViewById(R.id.getAddressLV)).getRefreshableView();
        // All three seeded communities must appear in the list.
        AppHost.waitUntil(() -> AppHost.rows(list).containsAll(Arrays.asList("阳光花园", "翠湖苑", "枫林湾")));
    }

    @Test
    public void aHousePushBringsTheHomeUpToDate() {
        Backend backend = AppHost.backend();
        // User 901 has no house, so the home starts with the unbound title.
        Activity main = home(backend, "901");
        assertEquals("幸福社区", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());
        // The owner of 阳光花园 1-1-101, on another device, adds this user as a tenant; the server pushes "node".
        Gateway.post("https://www.community-service.example/interface/community/renter-bind-node",
                "cusId=1&nodeId=1101&communityId=11&cusPhone=13800000901&anotherName=小张");

        // No tap follows the post: the title change and the door button opening the door screen
        // both come from the update pushed to this device.
        final TextView title = (TextView) main.findViewById(R.id.titleTV);
        AppHost.waitUntil(() -> "阳光花园".equals(title.getText().toString()));
        AppHost.textView(main, "一键开门").performClick();
        assertTrue(AppHost.follow() instanceof OneKeyOpenDoorActivityNew);
        DoorTest.letScansEnd();
    }
}
