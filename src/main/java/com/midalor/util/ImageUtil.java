/*
 * Draws the visitor password share card onto a new bitmap, resolves a gallery Uri to a file path,
 * and shrinks large photos into the app cache as JPEG before upload. The methods do not depend on
 * each other. scal takes a plain path, which getRealPathFromURI can supply from a content Uri.
 */
package com.midalor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.midalor.app.MainApplication;
import com.midalor.entity.HousesInfo;
import com.midalor.entity.TempPwdResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：访客密码图片合成、Uri转路径、上传前压缩
 */
public class ImageUtil {

    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;
    /** 小于该大小的图片不压缩 */
    private static final long MIN_COMPRESS_SIZE = 200 * 1024;

    /**
     * 生成访客密码分享图：小区、房间号、通行密码和有效期
     */
    public static Bitmap mergeBitmap(Context context, HousesInfo.HouseInfo houseInfo, TempPwdResponse.TempPwdInfo tempPwdInfo) {
        // Every position and size is a dp value times the density, e.g. density 3 gives a 960x660
        // px card.
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (320 * density);
        int height = (int) (220 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // With CENTER alignment, x is the middle of each line; each y value is a text baseline.
        float x = width / 2f;

        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(16 * density);
        // nullToEmpty turns a missing field into an empty string, so the card never prints "null".
        canvas.drawText("小区：" + nullToEmpty(houseInfo.getCommunityName()), x, 40 * density, paint);
        canvas.drawText("房间号：" + nullToEmpty(houseInfo.getNodeFullVal()), x, 70 * density, paint);

        paint.setColor(Color.parseColor("#ff4d64"));
        paint.setTextSize(36 * density);
        paint.setFakeBoldText(true);
        canvas.drawText(nullToEmpty(tempPwdInfo.getVisitorPwd()), x, 130 * density, paint);

        // One Paint is shared by all lines, so bold is switched off again before the footer is
        // drawn.
        paint.setFakeBoldText(false);
        paint.setColor(Color.parseColor("#999999"));
        paint.setTextSize(13 * density);
        canvas.drawText("通行密码，请在" + nullToEmpty(tempPwdInfo.getLoseEfficacyDate()) + "前使用",
                x, 175 * density, paint);
        return bitmap;
    }

    /**
     * 由相册返回的Uri取得图片的文件路径，取不到时返回null
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        if (contentUri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // If the provider has no DATA column, the index is -1 and the method falls through
                // to return null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return with the path;
            // exceptions thrown by query itself are not caught here.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 上传前压缩图片：小图原样返回，大图缩放到最长边MAX_SIDE并存为jpg
     */
    public static File scal(String path) {
        File file = new File(path);
        // A missing file, or one under 200 KB (204800 bytes), comes back unchanged as the same
        // File object.
        if (!file.exists() || file.length() < MIN_COMPRESS_SIZE) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the power-of-two sample while half of the sampled side is still at least 1280.
        // For example, a 4000 px side stops at sample 2, because 4000/4 = 1000 < 1280, and decodes
        // at about 2000 px. Sampled sides end between 1280 and just under 2560, and images under
        // 1280 keep sample 1.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the full decode returns null, for example for a file that cannot be decoded, the
        // original file is returned.
        if (bitmap == null) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole. photo.png becomes photo_scal.jpg, and a
        // later image with the same base name overwrites the earlier output.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File out = new File(MainApplication.getInstance().getCacheDir(), name + "_scal.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            // Recycled in finally, so the pixels are freed whether compress succeeded or threw; if
            // writing fails, the caller gets the original file.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    private static String nullToEmpty(String s) {
        // TextUtils.isEmpty is true for both null and "".
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
