/*
 * Signals a download interrupted by a stop request, prefixing the message with "file stop
 * exception :".
 */
package com.midalor.util.https;

public class StopDownloadException extends Exception{

    public StopDownloadException(String message) {
        super("file stop exception :" + message);
    }
}
