package com.midalor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 选择头像,可以从相册调用,也可以从相机拍摄
 */
public class ChooseImageUtil {
	
    public final static int CODE_GALLERY_REQUEST = 160;
    public final static int CODE_CAMERA_REQUEST = 161;
    public final static String IMAGE_FILE_NAME = "temp_head_image.jpg";

	// 从相机拍摄选取头像
	public static void choseHeadImageFromCameraCapture(Activity activity) {
		PackageManager pkManager = activity.getPackageManager();
		// Permission is checked against the package named here. If it is not granted, only a toast
		// is shown and no camera is started.
		int result = pkManager.checkPermission(Manifest.permission.CAMERA,
				"com.solnerix.app");// 此处是你的应用程序名
		if (result == PackageManager.PERMISSION_GRANTED) {
		    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    // The camera writes the full image to this fixed file on external storage. Each
		    // capture overwrites it, and the result handler must read the same path.
		    // Handed over through the FileProvider (as NewUtil does): a file Uri may not leave the app.
		    intentFromCapture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
		            FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
		                    new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		    intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		    activity.startActivityForResult(intentFromCapture,
		            CODE_CAMERA_REQUEST);
		} else {
			Toast.makeText(activity,"相机不可用", Toast.LENGTH_SHORT).show();
		}
	}

	public static void selectPicFromLocal(Activity activity) {
		Intent intent;
		// Below API 19 this uses a generic content picker filtered to images. From 19 on, it picks
		// directly from the MediaStore image collection.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		activity.startActivityForResult(intent, CODE_GALLERY_REQUEST);

	}

}
