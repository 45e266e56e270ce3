/*
 * Scales a bitmap to a given width while keeping its aspect ratio, and returns the same instance
 * when no scaling is needed.
 */
package com.midalor.home.selectimg.img;

import android.graphics.Bitmap;

/**
 * 选图模块的图片处理。
 */
public class NewImageUtils {

	/**
	 * 按目标宽度等比缩放；宽度已相同或目标宽度无效时原样返回。
	 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int targetWidth) {
		int width = bitmap.getWidth();
		if (targetWidth <= 0 || width == targetWidth || width == 0) {
			return bitmap;
		}
		// Height follows the width ratio, e.g. 1000x750 scaled to 500 wide gives
		// round(750*500/1000) = 375; Math.max keeps very flat images at least 1 px tall.
		int targetHeight = Math.max(1, Math.round(bitmap.getHeight() * (float) targetWidth / width));
		return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
	}
}
