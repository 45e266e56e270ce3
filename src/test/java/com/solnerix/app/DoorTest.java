/*
 * Drives the one-tap door screen with Bluetooth on or off, and with the backend's locks allowing,
 * refusing or missing, while recording the status line as it changes. door signs user 1 in, boots,
 * and taps the home shortcut. shown collects every status text from then on, so tests can check
 * order, such as 欢迎回家 appearing after 点击开门. letScansEnd advances the main looper past the scan, so
 * the status returns to 点击开门 before the next step. The last test builds the guide dialog and
 * follows it to a three-page guide.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import com.midalor.view.OneKeyOpenDoorDialog;

/** Job: the one-tap door, over Bluetooth, to the door-lock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    /** Lets the app's five-second Bluetooth scan run out, as it does on a phone. */
    static void letScansEnd() {
        // Six seconds is one more than the scan's length, so its timeout has run by the time this
        // returns; idleFor runs every main-looper task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static void bluetooth(boolean on) {
        // Sets only the default adapter's enabled state in its shadow.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Signs in user 1, boots and taps the home shortcut; returns the door screen. */
    private static Activity door(Backend backend) {
        // Signing in before boot makes boot start on the main screen, which follow then returns.
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        final Activity main = AppHost.follow();
        // The shortcut appears only after the main screen has loaded its content.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("一键开门"));
        AppHost.textView(main, "一键开门").performClick();
        return AppHost.follow();
    }

    /** The texts the door screen's status line shows, in order, from now on. */
    private static List<String> shown(Activity door) {
        final List<String> seen = new ArrayList<>();
        final TextView status = (TextView) door.findViewById(R.id.openDoorTV);
        // The first entry is the text at the time of the call; each later change adds one entry
        // through afterTextChanged.
        seen.add(status.getText().toString());
        status.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(android.text.Editable s) {
                seen.add(s.toString());
            }
        });
        // The list keeps growing as the status changes, so tests read it after waiting.
        return seen;
    }

    @Test
    public void opensTheStoredLockAndShowsWelcomeUntilTheScanEnds() {
        Backend backend = AppHost.backend();
        bluetooth(true);
        Activity door = door(backend);
        List<String> seen = shown(door);
        // The screen starts opening as soon as it shows, with no tap, and shows 欢迎回家 once a lock
        // in the backend accepts.
        AppHost.waitUntil(() -> seen.contains("欢迎回家"));
        letScansEnd();
        assertEquals("点击开门", ((TextView) door.findViewById(R.id.openDoorTV)).getText().toString());

        // A second tap opens again.
        door.findViewById(R.id.rl_bg_btn).performClick();
        // A lastIndexOf after the first 点击开门 proves a new welcome came after the reset, not the
        // first one.
        AppHost.waitUntil(() -> seen.lastIndexOf("欢迎回家") > seen.indexOf("点击开门"));
        letScansEnd();
    }

    @Test
    public void aLockThatRefusesLeavesTheDoorShut() {
        Backend backend = AppHost.backend();
        for (java.util.Map<String, Object> lock : backend.state.table("locks")) {
            // Every lock is flagged to refuse, so the scan ends with no welcome.
            lock.put("refuse", true);
        }
        bluetooth(true);
        Activity door = door(backend);
        List<String> seen = shown(door);
        letScansEnd();
        assertEquals("点击开门", ((TextView) door.findViewById(R.id.openDoorTV)).getText().toString());
        assertFalse(seen.contains("欢迎回家"));
    }

    @Test
    public void aLockTheStandInDoesNotHoldNeverOpens() {
        Backend backend = AppHost.backend();
        // With the locks table empty, nothing the scan finds can open.
        backend.state.table("locks").clear();
        bluetooth(true);
        Activity door = door(backend);
        List<String> seen = shown(door);
        letScansEnd();
        assertFalse(seen.contains("欢迎回家"));
        assertEquals("点击开门", ((TextView) door.findViewById(R.id.openDoorTV)).getText().toString());
    }

    @Test
    public void withBluetoothOffItTurnsItOnAndOpensOnceItIsOn() {
        Backend backend = AppHost.backend();
        bluetooth(false);
        Activity door = door(backend);
        List<String> seen = shown(door);
        // The screen turns the adapter on itself as it starts.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        AppHost.waitUntil(() -> seen.contains("欢迎回家"));
        letScansEnd();
    }

    @Test
    public void turningBluetoothOnAgainFromTheScreenListensForItOnce() {
        Backend backend = AppHost.backend();
        bluetooth(false);
        Activity door = door(backend);
        List<String> seen = shown(door);
        AppHost.waitUntil(() -> seen.contains("欢迎回家"));
        letScansEnd();

        // Bluetooth is turned off again before the second tap, so the screen has to turn it on a
        // second time.
        bluetooth(false);
        door.findViewById(R.id.rl_bg_btn).performClick();
        AppHost.waitUntil(() -> seen.lastIndexOf("欢迎回家") > seen.indexOf("点击开门"));
        letScansEnd();
        // After two rounds of turning Bluetooth on, only one receiver for state changes is
        // registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size());
    }

    @Test
    public void theGuideDialogLeadsToTheThreePageGuide() {
        Backend backend = AppHost.backend();
        bluetooth(true);
        Activity door = door(backend);
        letScansEnd();
        // Nothing in the app shows this dialog; it is built here as its builder builds it.
        OneKeyOpenDoorDialog dialog = new OneKeyOpenDoorDialog.Builder(door).create();
        // The dialog's button closes it and starts the guide screen.
        dialog.show();
        dialog.findViewById(R.id.btn_immediately_view).performClick();
        assertFalse(dialog.isShowing());
        Activity guide = AppHost.follow();
        assertTrue(guide instanceof OperationDescriptionActivity);
        assertTrue(AppHost.texts(guide).contains("操作指南"));
        com.midalor.view.SimpleGuideBanner pages = (com.midalor.view.SimpleGuideBanner) guide.findViewById(R.id.simple_guide_banner);
        // The guide banner holds three pages.
        assertEquals(3, pages.getViewPager().getAdapter().getCount());
        // Passing true as the default means a missing value would fail, so opening the guide must
        // have stored false.
        assertEquals(Boolean.FALSE, util.SharedPreferencesUtil.getData(guide, "isShowInstructions", true));
    }
}
