/*
 * Wraps a Bitmap in a BitmapDrawable that uses the context's resources, so it is scaled for the
 * display density.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * Bitmap 转 Drawable，按当前屏幕密度显示。
     */
    public static Drawable bitmap2Drawble(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
