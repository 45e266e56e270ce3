/*
 * Drives the package screen for a signed-in user: it starts MyBagActivity by intent and waits for
 * the backend's packages to fill the list. It checks that one row shows as unclaimed and one as
 * claimed, then taps the sign-for button on one row. Because the same Backend object is seeded and
 * queried, the last check reads what the screen's request changed.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Job: my packages (MyBagActivity, started by intent: nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class MyBagTest {

    @Test
    public void packagesAreListedAndOneIsSignedFor() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        Activity bags = AppHost.start(new Intent(main, MyBagActivity.class));
        ListView list = ExpressTest.list(bags, R.id.myBagLV);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("YB2026121401"));
        assertTrue(AppHost.rows(list).contains("成都市邮政局") && AppHost.rows(list).contains("领取"));
        assertTrue(AppHost.rows(list).contains("YB2026120302") && AppHost.rows(list).contains("已领取"));

        AppHost.find(ExpressTest.rowView(list, "YB2026121401"), "领取").performClick();
        // Once no row carries the 领取 label the request has landed. Only then is package 11101
        // read, and the test expects its packageState to be 1.
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("领取"));
        assertEquals(1, ((Number) backend.state.find("packages", "packageId", "11101").get("packageState")).intValue());
    }
}
