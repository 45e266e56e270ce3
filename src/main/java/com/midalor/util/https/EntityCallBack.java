/*
 * Reports download progress as total and current bytes, plus a final-call flag.
 */
package com.midalor.util.https;

public interface EntityCallBack {

    void callBack(long total,long current,boolean forceUpdate);

}
