/*
 * Keeps one lazily created, process-wide stack of weak Activity references that callers push and
 * remove. All access goes through synchronized methods on that single instance.
 */
package util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈管理：各个页面 onCreate 时入栈，onDestroy 时出栈。
 * 存的是弱引用，页面被回收后不会被这里拉住。
 */
public class AppManagers {
    private static AppManagers instance;
    private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

    private AppManagers() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManagers getAppManager() {
        if (instance == null) {
            instance = new AppManagers();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void pushTask(WeakReference<Activity> task) {
        activityStack.push(task);
    }

    /**
     * 从栈里移除；同时清掉已被回收的引用。
     */
    public synchronized void removeTask(WeakReference<Activity> task) {
        // WeakReference keeps Object's identity equals, so removal works only with the same
        // reference object that was pushed.
        activityStack.remove(task);
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            // After that, every entry whose Activity has been collected is dropped as well, so
            // cleared references leave only during a remove call.
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
