/*
 * Sends a runnable to View.postOnAnimation so it runs on the next animation frame, a call that
 * needs API 16.
 */
package com.midalor.util.zoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 类名: SDK16  <br/> 
 * 功能说明：图片显示工具类<br/> 
 *
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable action)
	{
		view.postOnAnimation(action);
	}
}
