/*
 * Reaches the complaint list from the home shortcut, opens the complaint form from that list, and
 * checks what a submit stores and lists. complaints waits until the list shows order TS10011; form
 * presses the list page's complain button and waits for the default community name. One test picks
 * the first type row and checks that a suggestion with a JY order number reaches both the list and
 * an event. The other checks that empty text is refused and that submitting without choosing a
 * type files a COMPLAIN.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** Job: complaints and suggestions, listed per community and filed through the complaint form. */
@RunWith(RobolectricTestRunner.class)
public class ComplainTest {

    /** From the home shortcut to the complaints of the first community (阳光花园). */
    static Activity complaints(Backend backend) {
        // Signs in and boots to the main screen, where the 物业投诉 shortcut sits.
        Activity main = NoticeTest.home(backend);
        AppHost.textView(main, "物业投诉").performClick();
        Activity complaints = AppHost.follow();
        assertTrue(complaints instanceof TemenemtComplainActivity);
        // The list is the pull-to-refresh list on page 0; row TS10011 showing means the backend's
        // complaints have loaded.
        AppHost.waitUntil(() -> NoticeTest.list(complaints, 0, R.id.lisView) != null
                && AppHost.rows(NoticeTest.list(complaints, 0, R.id.lisView).getRefreshableView()).contains("TS10011"));
        // The returned screen is the parent that form and returnResult work against.
        return complaints;
    }

    static Activity form(Activity complaints) {
        ((View) NoticeTest.list(complaints, 0, R.id.lisView).getParent()).findViewById(R.id.complain_BTN).performClick();
        Activity form = AppHost.follow();
        // Complaints open NewPepairOnlineActivity, which the title 投诉建议 marks as the complaint
        // form.
        assertTrue(form instanceof NewPepairOnlineActivity);
        assertEquals("投诉建议", ((TextView) form.findViewById(R.id.title)).getText().toString());
        // The form loads the default community asynchronously, so the test waits for its name.
        AppHost.waitUntil(() -> "阳光花园".equals(((TextView) form.findViewById(R.id.repairHouseNameTVse)).getText().toString()));
        return form;
    }

    @Test
    public void aSuggestionIsFiledAndListed() {
        Backend backend = AppHost.backend();
        Activity complaints = complaints(backend);
        assertTrue(AppHost.rows(NoticeTest.list(complaints, 0, R.id.lisView).getRefreshableView()).contains("楼下晚上十点后还在施工"));
        Activity form = form(complaints);

        form.findViewById(R.id.ll_complain_advice).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose_house);
        // Row 1 is 投诉, so picking row 0 gives 建议.
        assertEquals("投诉", AppHost.rows(types).get(1));
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        assertEquals("建议", ((TextView) form.findViewById(R.id.tv_type)).getText().toString());
        AppHost.type(form, R.id.repair_describe_edtse, "希望小区增加快递柜");
        form.findViewById(R.id.repairy_BTNse).performClick();
        AppHost.waitUntil(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Passing the form's result back to the list screen is what makes the new order appear in
        // the list.
        AppHost.returnResult(form, complaints);

        Map<String, Object> advice = backend.state.find("complaints", "complainType", "ADVICE");
        String order = (String) advice.get("complainOrder");
        // Suggestions get order numbers that start with JY.
        assertTrue(order.startsWith("JY"));
        ListView list = NoticeTest.list(complaints, 0, R.id.lisView).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains(order));
        assertTrue(AppHost.rows(list).contains("希望小区增加快递柜"));
        // The event whose eventChangeId is the complaint id carries the order number as its param
        // title.
        assertEquals(order, ((Map<?, ?>) backend.state.find("events", "eventChangeId", advice.get("complainId")).get("param")).get("title"));
    }

    @Test
    public void anEmptyTextIsRefusedAndNoTypeChosenFilesAComplaint() {
        Backend backend = AppHost.backend();
        Activity form = form(complaints(backend));
        // Submitting with no text gives the toast below, and nothing is filed.
        form.findViewById(R.id.repairy_BTNse).performClick();
        assertEquals("请描述您要投诉或建议的内容详情", ShadowToast.getTextOfLatestToast());

        AppHost.type(form, R.id.repair_describe_edtse, "垃圾桶三天没清");
        form.findViewById(R.id.repairy_BTNse).performClick();
        AppHost.waitUntil(form::isFinishing);
        List<Map<String, Object>> all = backend.state.table("complaints");
        Map<String, Object> complaint = all.get(all.size() - 1);
        assertEquals("垃圾桶三天没清", backend.state.find("complainFlows", "complainId", complaint.get("complainId")).get("content"));
        // With no type picked, the complaint is stored with type COMPLAIN.
        assertEquals("COMPLAIN", complaint.get("complainType"));
    }
}
