package com.midalor.util.https;

/**
 * Just a callback-interface for reporting progress.
 */
public interface ProgressListener {

    /**
     * Update the progress.
     * @param transferedBytes
     */
    void transferred(long transferedBytes);
}
