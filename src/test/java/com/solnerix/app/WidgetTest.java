/*
 * Creates the home-screen widget through Robolectric's AppWidgetManager shadow after one run of
 * the app. The test checks that the widget's flipper shows the server's two news titles and that
 * the door button opens DialogActivityNew, which greets and then finishes once scans end. It also
 * checks that the share button opens LocAddActivity. Last, tapping a news item must start
 * WelcomeActivity or MainActivity with that item's newsId.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import com.midalor.receiver.MyAppWidgetProvider;

/** Job: the home-screen widget, run through Android's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Reads each flipper child's title in child order; a child without tv_listview_name would
     * throw NullPointerException.
     */
    private static List<String> news(ViewFlipper flipper) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            TextView title = (TextView) flipper.getChildAt(i).findViewById(R.id.tv_listview_name);
            out.add(title.getText().toString());
        }
        return out;
    }

    @Test
    public void theWidgetShowsTheServersNewsOpensTheDoorSharesAndStartsTheApp() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app has run once on this phone (it stores the user's door locks as it starts).
        AppHost.boot();
        AppHost.follow();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow builds the widget from MyAppWidgetProvider and the layout, and getViewFor
        // returns the view tree the test clicks on.
        int id = shadowOf(manager).createWidget(MyAppWidgetProvider.class, R.layout.app_widget_layout);
        final View widget = shadowOf(manager).getViewFor(id);
        final ViewFlipper flipper = (ViewFlipper) widget.findViewById(R.id.vf_appwidget);
        // The flipper fills after creation, so the test waits for exactly two children, one for
        // each title checked next.
        AppHost.waitUntil(() -> flipper.getChildCount() == 2);
        assertTrue(news(flipper).containsAll(Arrays.asList("冬季用电安全", "社区迎新年活动")));

        widget.findViewById(R.id.btn_opendoor).performClick();
        Activity door = AppHost.follow();
        assertTrue(door instanceof DialogActivityNew);
        final TextView status = (TextView) door.findViewById(R.id.openDoorTV);
        AppHost.waitUntil(() -> "欢迎回家".equals(status.getText().toString()));
        // The door screen is checked for finishing only after the scans are let end.
        DoorTest.letScansEnd();
        assertTrue(door.isFinishing());

        widget.findViewById(R.id.btn_share).performClick();
        assertTrue(AppHost.follow() instanceof LocAddActivity);

        View first = flipper.getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.tv_listview_name)).getText().toString();
        first.findViewById(R.id.ll_item).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String started = start.getComponent().getClassName();
        // Either start screen is accepted, and the started class name is the failure message.
        assertTrue(started, started.equals(WelcomeActivity.class.getName()) || started.equals(MainActivity.class.getName()));
        // The extra must equal the newsId of the server's news row titled like the tapped item, so
        // each item opens its own news.
        assertEquals(backend.state.find("news", "title", title).get("newsId"), start.getStringExtra("newsId"));
    }
}
