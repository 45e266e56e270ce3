/*
 * Starts the system camera so it writes a photo into a new file, and keeps that file in a static
 * field for the result handler to read; also shows short toasts.
 */
package com.midalor.home.selectimg.img;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 选图模块的工具：拍照取图和提示。
 */
public class NewUtil {

	/**
	 * 拍照请求码，调用方在 onActivityResult 里按 10002 取回照片。
	 */
	public static final int REQUEST_CODE_CAMERA = 10002;

	/**
	 * 最近一次拍照要写入的文件；拍照返回后由调用方读取。
	 */
	public static File cameraFile;

	/**
	 * 打开系统相机，照片写到应用外部图片目录下以时间命名的新文件里。
	 * 文件经 FileProvider（authority 为 包名.fileprovider，路径见 res/xml/new_util_file_paths）交给相机。
	 */
	public static void selectPicFromCamera(Activity activity) {
		// getExternalFilesDir returns null when external storage is unavailable; then the camera
		// is not started and cameraFile keeps its previous value.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Set before the camera starts, so the caller's onActivityResult for REQUEST_CODE_CAMERA
		// finds the file here; each call replaces the earlier file.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Grants the camera app read and write access to the content Uri, because it receives that
		// Uri rather than the app's private file path.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
