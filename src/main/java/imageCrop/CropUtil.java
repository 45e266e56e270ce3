/*
 * Turns an image Uri into a local File for the cropping code. getFromMediaUri chooses a route by
 * scheme. File Uris map straight to their path. Content Uris first try the media DATA column
 * through queryDataPath; if that path is empty or the file is absent, copyToCache streams the
 * content into a new file in the app cache directory. Every failure along these routes ends as a
 * null return rather than a thrown exception.
 */
package imageCrop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪用到的文件工具
 */
public class CropUtil {

    /**
     * 把图片地址转成文件：file 地址直接取路径；content 地址先查媒体库的文件路径，
     * 查不到时把内容复制到缓存目录里的文件。取不到时返回 null。
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // Unlike the content branch, no existence check is made, so the File may name a
            // missing file.
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = queryDataPath(resolver, uri);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    return file;
                }
            }
            return copyToCache(context, resolver, uri);
        }
        // Any other scheme, or a Uri with no scheme, gives null.
        return null;
    }

    private static String queryDataPath(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested; a provider that lacks it may throw, and the catch
            // below turns that into null.
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    // Only the first row is read; a null column value falls back to copying.
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // 提供方没有 DATA 列
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static File copyToCache(Context context, ContentResolver resolver, Uri uri) {
        // Each call makes a new crop_<millis>.jpg that is not deleted here; two calls within the
        // same millisecond share the name, and the later copy overwrites the earlier one.
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            // The output stream is opened only after this check, so no cache file is created when
            // the provider returns no stream.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (IOException e) {
            // A partly written file can remain in the cache; the caller learns of the failure only
            // through null.
            return null;
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    /**
     * Close errors are swallowed, so cleanup in finally cannot replace the method's return value.
     */
    private static void closeSilently(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
