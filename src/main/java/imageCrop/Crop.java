/*
 * Launches the platform crop activity and reads its result back. A caller builds a request with
 * of(), may call asSquare(), then calls start(); the calling activity later passes the returned
 * Intent to getOutput() or getError(). start() records the destination in a static field that all
 * instances share, so the fallback in getOutput() is always the destination of the most recent
 * start() call.
 */
package imageCrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪：交给系统的裁剪页面（com.android.camera.action.CROP），
 * 裁好的图写到 of() 给的输出地址，结果回到调用页面的 onActivityResult(REQUEST_CROP, ...)。
 */
public class Crop {
    /**
     * 裁剪的请求码
     */
    public static final int REQUEST_CROP = 6709;
    /**
     * 裁剪出错时的结果码
     */
    public static final int RESULT_ERROR = 404;
    private static final String EXTRA_ERROR = "error";

    /**
     * 最近一次请求的输出地址：系统裁剪页面往往只写文件、不在结果里带地址
     */
    private static Uri pendingOutput;

    private final Uri source;
    private final Uri output;
    /**
     * Set only by asSquare(); when false, no aspect extras are sent and the crop screen chooses
     * the ratio freely.
     */
    private boolean square;

    private Crop(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }

    /**
     * @param source      要裁剪的图片
     * @param destination 裁剪结果写到这里
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * 裁成正方形（宽高比 1:1）
     */
    public Crop asSquare() {
        square = true;
        return this;
    }

    /**
     * 打开裁剪页面
     */
    public void start(Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (square) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        // With return-data false, the image is expected in the EXTRA_OUTPUT Uri rather than as a
        // bitmap inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        // The grant flags apply to the source Uri set as the Intent's data, so a content Uri can
        // be read by the receiving activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored before launching, so getOutput() still has a Uri when the crop screen returns no
        // address; a later start() overwrites it.
        pendingOutput = output;
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 裁剪结果的地址：结果里带了就用结果里的，否则是请求时给的输出地址
     */
    public static Uri getOutput(Intent result) {
        if (result != null) {
            // Order of preference is the EXTRA_OUTPUT extra, then the result's data Uri; a result
            // carrying only setData(u) returns u.
            Uri uri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (uri == null) {
                uri = result.getData();
            }
            if (uri != null) {
                return uri;
            }
        }
        // Also reached when result is null; gives null if start() has not run in this process.
        return pendingOutput;
    }

    /**
     * 裁剪出错的原因
     */
    public static Throwable getError(Intent result) {
        // A null result and a missing "error" extra both lead to a generic Throwable, so callers
        // never receive null.
        Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
        return error != null ? error : new Throwable("图片裁剪失败");
    }
}
