/*
 * Sets up the global universal-image-loader once: the first call builds display options and a
 * configuration around a disk cache in cacheDir, and later calls return at once. It has to run
 * before any displayImage call, such as those in NewGdAdapter.
 */
package com.midalor.home.selectimg.img;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * universal-image-loader 的全局配置：缩略图缓存在 cacheDir 下，已初始化时不重复初始化。
 */
public class NewImageLoaderConfig {

	public static void initImageLoader(Context context, String cacheDir) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// 外部存储不可用时 StorageUtils 退回应用自己的缓存目录
		File cacheFile = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), cacheDir);
		// Memory and disk caching become the default for every display, and RGB_565 uses two bytes
		// per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Three loading threads, one memory copy per image whatever the target size, and a disk
		// cache with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cacheFile))
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
