/*
 * Stand-in for BitmapTools of the volley "ext" add-on library, which no registry serves: shows a
 * network image in an ImageView through Volley's ImageLoader (com.mcxiaoke.volley 1.0.19) with an
 * in-memory cache; a local file path is decoded from disk instead. Written from the app's callers;
 * only the members they use.
 */
package com.android.volley.ext.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载工具。所有实例共用一个请求队列和一块内存缓存（最大内存的 1/8）。
 * 同一个 ImageView 再次 display 时，上一次未完成的加载被取消，列表复用不会串图。
 */
public class BitmapTools {

    /** 本地图片解码后的最长边 */
    private static final int LOCAL_MAX_SIZE = 1024;

    private static RequestQueue sQueue;
    private static ImageLoader sImageLoader;
    private static LruCache<String, Bitmap> sCache;
    private static ExecutorService sLocalExecutor;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 当前要显示的地址，以及它正在进行的网络加载 */
    private static final Map<ImageView, String> sViewUrls = new WeakHashMap<ImageView, String>();
    private static final Map<ImageView, ImageLoader.ImageContainer> sViewRequests =
            new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

    public BitmapTools(Context context) {
        init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static synchronized void init(Context appContext) {
        if (sQueue != null) {
            return;
        }
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        sCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        sQueue = Volley.newRequestQueue(appContext);
        sImageLoader = new ImageLoader(sQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return sCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                sCache.put(url, bitmap);
            }
        });
        sLocalExecutor = Executors.newFixedThreadPool(2);
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, 0);
    }

    /**
     * 显示 url 指向的图片；加载中和失败时显示 defaultImageResId（为 0 时不换图）。
     * url 以 http:// 或 https:// 开头时走网络，否则当作本地文件路径。
     */
    public void display(final ImageView imageView, final String url, final int defaultImageResId) {
        ImageLoader.ImageContainer old = sViewRequests.remove(imageView);
        if (old != null) {
            old.cancelRequest();
        }
        sViewUrls.put(imageView, url);
        if (defaultImageResId != 0) {
            imageView.setImageResource(defaultImageResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ImageLoader.ImageContainer container = sImageLoader.get(url,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null && url.equals(sViewUrls.get(imageView))) {
                                sViewRequests.remove(imageView);
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (url.equals(sViewUrls.get(imageView))) {
                                sViewRequests.remove(imageView);
                            }
                        }
                    });
            if (container.getBitmap() == null) {
                sViewRequests.put(imageView, container);
            }
        } else {
            displayLocal(imageView, url);
        }
    }

    private void displayLocal(final ImageView imageView, final String path) {
        Bitmap cached = sCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        sLocalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                sCache.put(path, bitmap);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(sViewUrls.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** 按 2 的幂缩小，使最长边不超过 LOCAL_MAX_SIZE */
    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > LOCAL_MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
