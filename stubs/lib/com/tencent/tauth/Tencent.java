/*
 * Stand-in for the QQ open SDK's Tencent entry class (com.tencent.tauth), which no registry
 * serves. Only the members the tree calls. No QQ app can be reached here, so a share fails at
 * once with an error, and no activity result belongs to QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** No QQ app is installed: the listener hears an error. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }

    /** False: the result is not a QQ share's, and no listener is called. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
