/*
 * Stand-in for the QQ open SDK's Tencent entry class (com.tencent.tauth), which no registry
 * serves. Only the member the tree calls: LocAddActivity hands activity results to it. No QQ app
 * can be reached here, so no share was ever started and no result belongs to it.
 */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    /** False: the result is not a QQ share's, and no listener is called. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
