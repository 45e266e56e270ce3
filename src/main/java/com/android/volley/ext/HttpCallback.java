/*
 * Listener for an HTTP request's lifecycle: start, progress as count and current, result text,
 * error, cancellation, finish and any cookie received.
 */
package com.android.volley.ext;

public abstract interface HttpCallback {
	public abstract void onStart();
	public abstract void onLoading(long count, long current);
	public abstract void onResult(String result);
	public abstract void onError(Exception e);
	public abstract void onCancelled();
	public abstract void onFinish();
	public abstract void getCookie(String cookie);
}
