package com.solnerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import Config.BasePathConstants;
import backend.Backend;
import com.midalor.app.MainApplication;
import util.SharedPreferencesUtil;

/**
 * Does the host's part for the tests and the start: the server stand-in, the main looper while
 * the app's background work answers, and starting each activity the app asks for.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * The server stand-in, back at its seed. Answers to an earlier test's requests that were still
     * on their way land first, in this test's new app; what they set there goes again, so each
     * test starts as a fresh install.
     */
    public static Backend backend() {
        Backend backend = Backend.start();
        settle(backend);
        MainApplication app = MainApplication.getInstance();
        app.setUser(null);
        app.setCommunityList(null);
        app.setCommunityInfo(null);
        SharedPreferencesUtil.removeDate(app, "doorLockList");
        backend.reset();
        return backend;
    }

    /** Waits until the stand-in has answered the requests on their way and the app has taken the answers. */
    public static void settle(Backend backend) {
        try {
            backend.awaitQuiet();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does. */
    public static Activity boot() {
        live.clear();
        intents.clear();
        top = null;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /**
     * Leaves the device as an earlier session's log-in does: the server has issued the user a
     * token, and the app has stored the user, the token and the guide as seen.
     */
    public static void signedIn(Backend backend, String cusId) {
        Map<String, Object> user = backend.state.find("users", "cusId", cusId);
        user.put("loginToken", "token-" + cusId);
        Map<String, Object> stored = new HashMap<>(user);
        stored.put("isLogin", true);
        stored.remove("password");
        stored.remove("payPassword");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.saveData(app, BasePathConstants.USER_INFO_SP_PATH, new Gson().toJson(stored));
        SharedPreferencesUtil.saveData(app, "loginToken", "token-" + cusId);
        SharedPreferencesUtil.saveData(app, "cusId", cusId);
        SharedPreferencesUtil.saveData(app, BasePathConstants.FIRST_BOOT, false);
    }

    /** The app started for a signed-in user: its main screen, once on the user's first community. */
    public static Activity main(Backend backend, String cusId) {
        signedIn(backend, cusId);
        boot();
        Activity main = follow();
        waitUntil(() -> MainApplication.getInstance().getCommunityInfo() != null);
        return main;
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (slow machines). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activities the host has started, with the intents that started them. */
    private static final Map<Class<?>, ActivityController<?>> live = new HashMap<>();
    private static final Map<Activity, Intent> intents = new HashMap<>();
    private static ActivityController<?> top;

    /**
     * Starts the activity as Android does: the one on top is paused and stopped; a singleTask or
     * singleTop activity that is already running gets the intent through onNewIntent and comes
     * back to the front.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<?> running = live.get(type);
        boolean reuse = running != null && !running.get().isFinishing() && reusedFor(type);
        if (top != null && top != running && !top.get().isFinishing()) {
            top.pause().stop();
        }
        if (reuse) {
            if (top != running) {
                running.restart();
            }
            running.newIntent(intent).resume();
            top = running;
            return type.cast(running.get());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        live.put(type, controller);
        top = controller;
        T activity = controller.setup().get();
        intents.put(activity, intent);
        return activity;
    }

    private static boolean reusedFor(Class<?> type) {
        try {
            int mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
            return mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The user leaves the screen for another app and comes back to it. */
    public static void leaveAndReturn(Activity activity) {
        live.get(activity.getClass()).pause().stop().restart().resume();
    }

    /**
     * The finished activity's screen goes; the one that started it comes back to the front with
     * the result it set, as Android hands it over before onResume.
     */
    public static void returnResult(Activity finished, Activity caller) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        ActivityController<?> back = live.get(caller.getClass());
        back.restart();
        shadowOf(caller).receiveResult(intents.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        back.resume();
        top = back;
    }

    /** Waits for the app to start an activity, then starts it as Android would. */
    public static Activity follow() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the screen's field, as the user does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The shown text view of the screen whose text is the given one. */
    public static TextView textView(Activity activity, String text) {
        return textView(activity.getWindow(), text);
    }

    public static TextView textView(Dialog dialog, String text) {
        return textView(dialog.getWindow(), text);
    }

    private static TextView textView(Window window, String text) {
        TextView found = find(window.getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(window));
        }
        return found;
    }

    /** The shown text view under the view whose text is the given one, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow());
    }

    private static List<String> texts(Window window) {
        List<String> out = new ArrayList<>();
        collect(window.getDecorView(), out);
        return out;
    }

    /** The texts of every row of a list, as the user sees them scrolling through it. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Android destroys a finished activity once the one below it is back in front (after
     * returnResult); the app's activity stack (push routing) sees it go.
     */
    public static void destroy(Activity finished) {
        ActivityController<?> controller = live.get(finished.getClass());
        if (controller != null && controller.get() == finished) {
            controller.pause().stop().destroy();
            live.remove(finished.getClass());
        }
    }
}
