package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import util.SharedPreferencesUtil;

/** Job: the start, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstBootShowsTheGuideThenMainAndLaterBootsGoStraightToMain() {
        AppHost.backend();
        assertTrue(AppHost.boot() instanceof WelcomeActivity);
        Activity guide = AppHost.follow();
        assertTrue(guide instanceof GuideActivity);

        // The guide's pager is found by walking the decor view, not by id.
        ViewPager pages = findPager(guide.getWindow().getDecorView());
        assertEquals(3, pages.getAdapter().getCount());
        // The pager is moved to index 2, the last of its three pages, before the button text is
        // looked up.
        pages.setCurrentItem(1);
        pages.setCurrentItem(2);
        TextView enter = AppHost.textView(guide, "立即体验");
        enter.performClick();
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(guide.isFinishing());

        // The guide is not shown again on this boot within the same test, so WelcomeActivity now
        // leads straight to MainActivity.
        assertTrue(AppHost.boot() instanceof WelcomeActivity);
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void storedUserIsRefreshedWithLocksAndCommunitiesBeforeMain() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        // The server row is renamed after sign-in, so the name assert below passes only if the
        // boot fetched the user again.
        backend.state.find("users", "cusId", "1").put("cusLogName", "李业主新名");

        AppHost.boot();
        assertTrue(AppHost.follow() instanceof MainActivity);

        MainApplication app = MainApplication.getInstance();
        assertEquals("李业主新名", app.getUser_2().getCusLogName());
        assertTrue(app.getUser_2().isLogin());
        assertEquals(2, app.getCommunityList().size());
        assertEquals("阳光花园", app.getCommunityInfo().getCommunityName());
        // The locks are read as one stored string, with "" when missing, and must contain both
        // addresses.
        String locks = (String) SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "doorLockList", "");
        assertTrue(locks, locks.contains("A4:C1:38:00:00:11") && locks.contains("A4:C1:38:00:00:12"));
    }

    @Test
    public void userTheServerNoLongerAcceptsIsLoggedOut() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        Map<String, Object> user = backend.state.find("users", "cusId", "1");
        // This overwrites the server's token, so it no longer matches the one from sign-in. The
        // app must still reach main, but logged out and with a null community list.
        user.put("loginToken", "a-newer-device");

        AppHost.boot();
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(!MainApplication.getInstance().getUser_2().isLogin());
        assertNull(MainApplication.getInstance().getCommunityList());
    }

    @Test
    public void aStartWhoseImagesCantBeHadStillSignsTheUserInAndGoesOn() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        // With no settings rows, the start must still sign the user in and make 阳光花园 the current
        // community.
        backend.state.table("settings").clear();

        AppHost.boot();
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(MainApplication.getInstance().getUser_2().isLogin());
        assertEquals("阳光花园", MainApplication.getInstance().getCommunityInfo().getCommunityName());
    }

    /**
     * Searches the view tree depth first and returns the first ViewPager in child order, or null
     * if there is none; on null, the caller's getAdapter call throws.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
