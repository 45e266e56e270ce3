/*
 * Tracks live activities in creation order through Application lifecycle callbacks: a created
 * activity is appended, a destroyed one is removed, and top() reads the newest. Every access to
 * the shared static list is synchronized on the class. Nothing is recorded until init has run,
 * since only the callbacks fill the list. finishAllActivity empties the list and finishes every
 * activity it held.
 */
package com.midalor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用内activity栈：init后随activity的创建/销毁自动入栈/出栈
 */
public class ActivityStack {

    private static final LinkedList<Activity> stack = new LinkedList<Activity>();
    private static Application inited;

    /**
     * 在Application.onCreate中调用，注册生命周期回调（每个Application一次；换了Application时栈从空开始）
     */
    public static synchronized void init(Application application) {
        // Calling init again with the same Application does nothing, so the callbacks are not
        // registered twice on it.
        if (inited == application) {
            return;
        }
        inited = application;
        // A different Application starts from an empty list.
        stack.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                pop(activity);
            }
        });
    }

    private static synchronized void push(Activity activity) {
        // Removing first keeps each activity in the list at most once; if an instance is already
        // there, it moves to the end.
        stack.remove(activity);
        stack.addLast(activity);
    }

    private static synchronized void pop(Activity activity) {
        // Removes the activity wherever it sits, not only from the top.
        stack.remove(activity);
    }

    /**
     * 栈顶（最近创建且未销毁）的activity，栈空时为null
     */
    public static synchronized Activity top() {
        return stack.isEmpty() ? null : stack.getLast();
    }

    public static synchronized int size() {
        return stack.size();
    }

    /**
     * 结束所有activity
     */
    public static void finishAllActivity() {
        List<Activity> all;
        synchronized (ActivityStack.class) {
            // The list is copied and cleared under the lock, and the activities are finished
            // outside it, so later destroy callbacks find nothing left to remove.
            all = new ArrayList<Activity>(stack);
            stack.clear();
        }
        // Walks from the newest activity to the oldest and skips any that are already finishing.
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
