/*
 * File system helpers: getPath picks the app's storage root, makeRootDirectory and createFile
 * create directories and files on demand, and createFile reports failures as FileCreateException.
 */
package util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import exception.FileCreateException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 应用存文件的根目录：外部存储可用时用应用的外部文件目录，否则用内部文件目录。
     * 结尾不带分隔符。
     */
    public static String getPath(Context context) {
        File dir = null;
        // External app storage is tried only when mounted; getExternalFilesDir can still return
        // null, which falls through to internal storage below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    /**
     * 创建目录（含上级目录），已存在时不做事；空路径不做事。
     */
    public static void makeRootDirectory(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so a failure here passes without notice.
            file.mkdirs();
        }
    }

    /**
     * 创建文件，先建好上级目录；文件已存在时保留。建不出来时抛 FileCreateException。
     */
    public static void createFile(File file) throws FileCreateException {
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        // A null parent, as for a bare file name, skips directory creation.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new FileCreateException("无法创建目录：" + parent.getPath());
        }
        try {
            // createNewFile returns false if the file appeared after the first check; the exists()
            // test accepts that case instead of throwing.
            if (!file.createNewFile() && !file.exists()) {
                throw new FileCreateException("无法创建文件：" + file.getPath());
            }
        } catch (IOException e) {
            throw new FileCreateException("无法创建文件：" + file.getPath(), e);
        }
    }
}
