package com.solnerix.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the server stand-in, then the app from its manifest's launcher, following
 * each screen it opens until it settles, printing each screen's class and visible texts. Kept out
 * of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** A first boot, then a later one in the same process. */
    @Test
    public void start() {
        AppHost.backend();
        run();
        run();
    }

    private static void run() {
        Activity screen = AppHost.boot();
        print(screen);
        while (true) {
            try {
                screen = AppHost.follow();
            } catch (AssertionError settled) {
                break;
            }
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName() + " " + AppHost.texts(screen));
    }
}
