/*
 * Walks TenementComplainLayoutActivity through its checks in order and then through one successful
 * submit. Empty text is refused first, then a missing community. After 翠湖苑 is picked from the
 * dialog list and a category is tapped, submit adds exactly one complaint. That complaint carries
 * the picked community's ids, and its flow content puts the category in brackets before the text.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Job: the older complaint form (nothing in the app starts it; the manifest has it, started by
 * intent): house, category, text, submit.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplainFormTest {

    @Test
    public void aComplaintWithItsHouseAndCategoryIsKeptAndTheMistakesAreRefused() {
        Backend backend = AppHost.backend();
        Activity main = NoticeTest.home(backend);
        Activity form = AppHost.launch(TenementComplainLayoutActivity.class, new Intent(main, TenementComplainLayoutActivity.class));
        // The form opens showing the first community's name, yet the check below shows that no
        // community counts as chosen until one is picked from the dialog.
        assertTrue(AppHost.texts(form).contains("阳光花园"));

        form.findViewById(R.id.sumint_BTN).performClick();
        // The text check comes before the community check.
        assertEquals("请描述您的投诉类容", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, R.id.complain_describe_edt, "保安夜里不巡逻");
        form.findViewById(R.id.sumint_BTN).performClick();
        assertEquals("请选择您投诉的小区", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.select_house_layoutComplain).performClick();
        ListView houses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_listview);
        // The dialog's house list loads after the dialog opens, so the test waits for the row.
        AppHost.waitUntil(() -> AppHost.rows(houses).contains("翠湖苑"));
        int cuihu = AppHost.rows(houses).indexOf("翠湖苑");
        houses.performItemClick(houses.getAdapter().getView(cuihu, null, houses), cuihu, cuihu);
        assertEquals("翠湖苑", ((TextView) form.findViewById(R.id.ComplainHouseNameTV)).getText().toString());
        AppHost.textView(form, "服务态度").performClick();
        // Counting before the submit lets the wait spot the new row whatever the table already
        // held.
        int before = backend.state.table("complaints").size();
        form.findViewById(R.id.sumint_BTN).performClick();
        AppHost.waitUntil(() -> backend.state.table("complaints").size() == before + 1);

        List<Map<String, Object>> all = backend.state.table("complaints");
        // The newest complaint is the last row of the table.
        Map<String, Object> complaint = all.get(all.size() - 1);
        // nodeId 10002 and communityId 12 come from the picked 翠湖苑, not from the community the
        // form showed at first.
        assertEquals("10002", complaint.get("nodeId"));
        assertEquals("12", complaint.get("communityId"));
        assertEquals("服务态度", complaint.get("category"));
        // The flow content is the category in 【】 followed by the typed text.
        assertEquals("【服务态度】保安夜里不巡逻",
                backend.state.find("complainFlows", "complainId", complaint.get("complainId")).get("content"));
    }
}
