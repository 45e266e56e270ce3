/*
 * Holds the QQ app id constant, plus one Tencent instance that callers store and read back through
 * the setter and getter.
 */
package com.midalor.util;

import com.tencent.tauth.Tencent;

/**
 * @des QQShareUtil
 */
public class QQShareUtil {
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    public static String getQqAppid(){
        return QQ_APPID;
    }

    private Tencent tencent;

    public Tencent getTencent() {
        return tencent;
    }

    public void setTencent(Tencent tencent) {
        this.tencent = tencent;
    }

}
