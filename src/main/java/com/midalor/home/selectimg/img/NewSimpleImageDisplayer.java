/*
 * Plugs into Universal Image Loader as a BitmapDisplayer, so each bitmap the loader delivers goes
 * through NewImageUtils.resizeImageByWidth before it is set.
 */
package com.midalor.home.selectimg.img;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 把接收到的位图按目标宽度缩放后显示在ImageView上面。
 */
public class NewSimpleImageDisplayer implements BitmapDisplayer {
	
	private int targetWidth;
	
	public NewSimpleImageDisplayer(int targetWidth){
		this.targetWidth = targetWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// A null bitmap skips the resizing and reaches the view as null.
		imageAware.setImageBitmap(bitmap != null ? NewImageUtils.resizeImageByWidth(bitmap, targetWidth) : bitmap);
	}
}
