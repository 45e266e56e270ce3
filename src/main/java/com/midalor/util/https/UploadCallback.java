/*
 * Receives upload results: the parsed response map, bytes sent against the total, and failures.
 */
package com.midalor.util.https;

import java.util.Map;

public interface UploadCallback {
    void success(Map<String, Object> map);
    void progress(long progress,long totalSize);
    void onError(Exception e);
}
