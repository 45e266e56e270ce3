/*
 * Exercises the repair jobs: the repair list reached from home, the new-repair form, the details
 * screen and the comment screen, with each test inspecting the in-process backend's state. The
 * helpers chain together: repairs reaches the list through NoticeTest.home and waits for a known
 * row, newRepair opens the form and waits for the user's default address, and addPhoto taps the
 * grid's last tile and then a dialog button. Photos come from DeviceParts, which grants
 * permissions and fills the gallery and camera results. grid finds the first GridView in a view
 * tree.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.Backend;
import com.midalor.entity.RepairProptryListResponse;
import backend.PropertyEndpoints;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: reporting a repair with photos, its progress, and evaluating it once finished. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /** From the home shortcut to the repair list of the first community (阳光花园). */
    static Activity repairs(Backend backend) {
        Activity main = NoticeTest.home(backend);
        AppHost.textView(main, "报事报修").performClick();
        Activity repairs = AppHost.follow();
        assertTrue(repairs instanceof RepairProptryActivity);
        // list(repairs, 0, ...) is the first page's list. It can be null until the page is built,
        // so both the list and its row are waited on.
        AppHost.waitUntil(() -> NoticeTest.list(repairs, 0, R.id.lisView) != null
                && AppHost.rows(NoticeTest.list(repairs, 0, R.id.lisView).getRefreshableView()).contains("卫生间灯不亮"));
        return repairs;
    }

    static Activity newRepair(Activity repairs) {
        ((View) NoticeTest.list(repairs, 0, R.id.lisView).getParent()).findViewById(R.id.repairy_BTNwant).performClick();
        Activity form = AppHost.follow();
        assertTrue(form instanceof NewPepairOnlineActivity);
        // The form is ready once the address field shows the user's house.
        AppHost.waitUntil(() -> "阳光花园 3栋 2单元 302".equals(((TextView) form.findViewById(R.id.water_table_tv)).getText().toString()));
        return form;
    }

    /** Taps the grid's add tile and one of the dialog's ways. */
    static void addPhoto(Activity form, int way) {
        GridView grid = (GridView) form.findViewById(R.id.gd);
        // The add tile is the grid's last item, at index count minus one. For example, with one
        // photo the count is 2 and the tile sits at index 1.
        int last = grid.getAdapter().getCount() - 1;
        // performItemClick needs a view, so one is built from the adapter for that position.
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        // way is the view id of the dialog button, either choose_by_local or choose_by_camera.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
    }

    @Test
    public void aNewRepairWithPhotosFromThePickerAndTheCameraIsInTheList() throws Exception {
        Backend backend = AppHost.backend();
        DeviceParts.grant();
        File tap = DeviceParts.picture("tap.png", Color.BLUE);
        // The gallery holds two pictures, which is the count the picker grid is waited on to show.
        DeviceParts.gallery(tap, DeviceParts.picture("cat.png", Color.RED));
        Activity repairs = repairs(backend);
        Activity form = newRepair(repairs);
        assertEquals("报事报修", ((TextView) form.findViewById(R.id.title)).getText().toString());

        addPhoto(form, R.id.choose_by_local);
        Activity picker = AppHost.follow();
        // The picker's grid is found by searching the decor view for the first GridView.
        GridView pictures = grid(picker.getWindow().getDecorView());
        AppHost.waitUntil(() -> pictures.getAdapter().getCount() == 2);
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        // The done label carries the pick count, so after one pick it reads "完成(1/100)".
        AppHost.textView(picker, "完成(1/100)").performClick();
        // The picker's result is passed to the form before the camera way is used.
        AppHost.returnResult(picker, form);
        AppHost.destroy(picker);
        addPhoto(form, R.id.choose_by_camera);
        DeviceParts.camera(form, true);
        // Two photos plus the add tile make three grid items.
        assertEquals(3, ((GridView) form.findViewById(R.id.gd)).getAdapter().getCount());

        // The description is padded with spaces, but the backend row is found by the bare text, so
        // the form trims it before sending.
        AppHost.type(form, R.id.repair_describe_edtse, "  客厅插座冒火花  ");
        form.findViewById(R.id.repairy_BTNse).performClick();
        AppHost.waitUntil(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> repair = backend.state.find("repairs", "repairDiscription", "客厅插座冒火花");
        assertEquals("10001", repair.get("nodeId"));
        // The repair is filed on node 10001 and refers to two images, each of which must exist in
        // the backend's uploads.
        assertEquals(2, ((List<?>) repair.get("imgIds")).size());
        for (Object img : (List<?>) repair.get("imgIds")) {
            assertNotNull(backend.state.uploads.get(img));
        }
        // Returning the form's result to the list lets it reload, after which the new row shows
        // the pending state.
        AppHost.returnResult(form, repairs);
        ListView list = NoticeTest.list(repairs, 0, R.id.lisView).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("客厅插座冒火花"));
        assertTrue(AppHost.rows(list).contains("待受理"));
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndAFailedUploadSendsNothing() throws Exception {
        Backend backend = AppHost.backend();
        DeviceParts.grant();
        Activity form = newRepair(repairs(backend));
        // A description made only of spaces counts as empty, as the toast shows.
        AppHost.type(form, R.id.repair_describe_edtse, "   ");
        form.findViewById(R.id.repairy_BTNse).performClick();
        assertEquals("请描述您要报修的内容详情", ShadowToast.getTextOfLatestToast());

        addPhoto(form, R.id.choose_by_camera);
        DeviceParts.camera(form, false); // the camera saved nothing: the server refuses the empty file
        // The count taken before submitting lets the test show that no repair was added.
        int before = backend.state.table("repairs").size();
        AppHost.type(form, R.id.repair_describe_edtse, "楼道灯坏了");
        form.findViewById(R.id.repairy_BTNse).performClick();
        // After the tap, the latest dialog is the progress dialog; when it closes, the failed
        // upload has ended.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> !progress.isShowing());
        // The form stays open after the failure.
        assertFalse(form.isFinishing());
        assertEquals(before, backend.state.table("repairs").size());
    }

    @Test
    public void aFinishedRepairShowsItsProgressAndDetailsAndIsEvaluated() throws Exception {
        Backend backend = AppHost.backend();
        Activity repairs = repairs(backend);
        ListView list = NoticeTest.list(repairs, 0, R.id.lisView).getRefreshableView();
        // The search starts at row 1 and stops at the item whose repair id is 10001.
        int row = 1;
        while (!"10001".equals(((RepairProptryListResponse.RepairProptry) list.getAdapter().getItem(row)).getRepairId())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity order = AppHost.follow();
        assertTrue(order instanceof RepairStateAndDetaisActivity);
        AppHost.waitUntil(() -> AppHost.texts(order).contains("维修完成") && AppHost.texts(order).contains("已更换灯泡"));
        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager's second page shows the worker and the state, and is checked only after the
        // switch to it.
        AppHost.waitUntil(() -> AppHost.texts(order).contains("刘电工 13900010001"));
        assertTrue(AppHost.texts(order).contains("已完成，待评价"));

        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(0);
        AppHost.textView(order, "评价").performClick();
        Activity comment = AppHost.follow();
        assertTrue(comment instanceof CommentActivity);
        comment.findViewById(R.id.ll_neutral_comment).performClick();
        comment.findViewById(R.id.btn_confirm_comment).performClick();
        // Choosing a rating alone is refused, because the comment text must not be empty.
        assertEquals("意见不能为空，请填写您的意见", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppHost.type(comment, R.id.et_content, "修得很快，灯罩没装好");
        comment.findViewById(R.id.btn_confirm_comment).performClick();
        AppHost.waitUntil(comment::isFinishing);
        AppHost.returnResult(comment, order);
        // After the comment's result returns, the details page shows GENERAL, the same value the
        // backend stored for the neutral choice.
        AppHost.waitUntil(() -> AppHost.texts(order).contains("已评价:GENERAL"));
        assertTrue(AppHost.texts(order).contains("修得很快，灯罩没装好"));
        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("已评价", ((TextView) order.findViewById(R.id.tv_state)).getText().toString());
        // texts is matched by whole string. Rows reading "已评价" therefore do not count as the bare
        // "评价" button, which must be gone.
        assertFalse(AppHost.texts(order).contains("评价"));
        Map<String, Object> appraisal = backend.state.find("appraisals", "changId", "10001");
        assertEquals("GENERAL", appraisal.get("satisfaction"));
        // The page shows the appraisal's time exactly as the backend stored it.
        assertTrue(AppHost.texts(order).contains(appraisal.get("dateTime")));
    }

    @Test
    public void theHomeCardOpensTheWorkOrderTheStaffFinishedForEvaluation() {
        Backend backend = AppHost.backend();
        // The repair is finished on the backend before home loads, so the home card is there from
        // the first load.
        PropertyEndpoints.finishRepair(backend, "10002", "陈师傅", "门轨已清理");
        Activity main = NoticeTest.home(backend);
        ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        // settle lets pending backend work finish before the banner is paged.
        AppHost.settle(backend);
        ((ViewPager) main.findViewById(R.id.vp_banner)).setCurrentItem(1);
        AppHost.waitUntil(() -> AppHost.rows(events).contains("门轨已清理"));

        // card returns the home row of type REPAIR, whose click opens the work order.
        NoticeTest.card(events, "REPAIR").performClick();
        Activity order = AppHost.follow();
        assertTrue(order instanceof RepairStateAndDetaisActivity);
        AppHost.waitUntil(() -> AppHost.texts(order).contains("门轨已清理"));
        assertTrue(AppHost.texts(order).contains("评价"));
    }

    @Test
    public void aRepairTheStaffFinishIsPushedToTheOpenList() {
        Backend backend = AppHost.backend();
        Activity repairs = repairs(backend);
        // The pager's second list holds the repair that starts pending. The wait below shows that
        // the finished state arrives while the screen stays open.
        AppHost.waitUntil(() -> NoticeTest.list(repairs, 1, R.id.lisView) != null
                && AppHost.rows(NoticeTest.list(repairs, 1, R.id.lisView).getRefreshableView()).contains("待受理"));
        PropertyEndpoints.finishRepair(backend, "10002", "陈师傅", "门轨已清理");
        AppHost.waitUntil(() -> AppHost.rows(NoticeTest.list(repairs, 1, R.id.lisView).getRefreshableView()).contains("已完成，待评价"));
    }

    /**
     * A depth-first search that returns the first GridView, the view itself included, or null if
     * there is none.
     */
    static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
