/*
 * Stand-in for CommonUtils of the "photoselector" image-picker library (package
 * com.photoselector), which no registry serves. Written from the app's callers; only the members
 * they use.
 */
package com.photoselector.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {

    /** 启动 activity，bundle 作为 extras 传过去（可为 null） */
    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
