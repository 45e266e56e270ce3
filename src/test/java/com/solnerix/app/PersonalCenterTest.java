/*
 * Checks the personal centre against a seeded Backend. The shared setup signs in user 1, gives
 * them a nickname on the server and waits until the name view shows it, so later steps start from
 * loaded data. One test edits the nickname through its dialog: a blank name is refused with a
 * toast and a real one is saved to the users table. The other picks a photo through the pop-up
 * menu and answers the pick intent with a PNG written to the cache. It then checks the upload
 * path, the stored bytes and the app's user.
 */
package com.solnerix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;

/** Job: the personal centre shows the user, edits the nickname and uploads a new head image. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private Backend backend;
    private Activity main;

    private TextView openPersonalCentre() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        // The stored name is changed before boot, so the wait below proves the screen read it from
        // the backend.
        backend.state.find("users", "cusId", "1").put("cusLogName", "服务器上的名字");
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        final TextView name = (TextView) main.findViewById(R.id.peraonalNameTV);
        AppHost.waitUntil(() -> "服务器上的名字".equals(name.getText().toString()));
        return name;
    }

    @Test
    public void nicknameIsSavedOnTheServerAndAnEmptyOneIsRefused() {
        final TextView name = openPersonalCentre();
        assertTrue(AppHost.texts(main).contains("积分：120"));

        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_nickname);
        // Whitespace alone counts as empty: the toast appears and the dialog stays open.
        field.setText("  ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        field.setText("小李");
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(() -> "小李".equals(name.getText().toString()));
        assertEquals("小李", backend.state.find("users", "cusId", "1").get("cusLogName"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aPickedHeadImageIsUploadedAndBecomesTheUsersHead() throws Exception {
        openPersonalCentre();
        main.findViewById(R.id.personalCenterPic).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppHost.find(menu.getContentView(), "从相册选择").performClick();
        // The menu item starts a pick intent, and the test answers that intent itself instead of
        // running a gallery.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 40 by 30 blue bitmap compressed to PNG gives real image bytes to compare after the
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's Uri as the pick result drives the screen's upload path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        final Map<String, Object> user = backend.state.find("users", "cusId", "1");
        AppHost.waitUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = (String) user.get("cusHeadImg");
        // The head path is /static/uploadImg/ plus a name ending in .png. That name keys the
        // backend's uploads map, whose bytes must equal the file's.
        assertTrue(head, head.startsWith("/static/uploadImg/") && head.endsWith(".png"));
        byte[] stored = backend.state.uploads.get(head.substring("/static/uploadImg/".length()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);
        // The app's held user gets the same path, so other screens show the new head.
        assertEquals(head, com.midalor.app.MainApplication.getInstance().getUser_2().getCusHeadImg());
    }
}
