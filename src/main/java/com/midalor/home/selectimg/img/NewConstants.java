package com.midalor.home.selectimg.img;

/**
 * 选图模块的常量。
 */
public class NewConstants {
	/**
	 * 图片缓存目录（相对外部存储根目录）。
	 */
	public static final String BASE_IMAGE_CACHE = "solnerix/imageCache";
}
