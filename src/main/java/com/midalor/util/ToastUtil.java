/*
 * Shows a short toast from any thread by posting to the main looper when called off it. One shared
 * Toast is kept, so each new message cancels the one still on screen instead of queuing behind it.
 */
package com.midalor.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.midalor.app.MainApplication;

/**
 * 全局Toast，可在任意线程调用
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(msg);
                }
            });
        }
    }

    private static void showNow(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
