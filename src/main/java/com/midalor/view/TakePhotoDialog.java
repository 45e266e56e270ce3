/*
 * Shows a bottom dialog for choosing an avatar from the album or the camera, and launches the
 * chosen activity through whichever host was passed to the constructor: a platform Fragment, a
 * support Fragment or an Activity. That host's onActivityResult must forward its arguments into
 * result(). result() resolves the image file. It either hands a Drawable and path straight to the
 * callback, or, when cropping is on and the image exceeds the size limit, starts a square crop
 * whose result comes back through result() under Crop.REQUEST_CROP. fullPhotoPath links
 * getTakePhoto to the TAKE_RESULT branch, and the callback must be set before any result arrives.
 */
package com.midalor.view;

import Config.BasePathConstants;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.app.R;

import exception.FileCreateException;

import imageCrop.Crop;
import imageCrop.CropUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import util.BitmapUtil;
import util.DialogUtil;
import util.FileUtil;
import util.LogUtils;

/**
 * 拍照选择对话框 头像逻辑
 */
public class TakePhotoDialog {
    /**
     * Request codes that select the branch in result(), so they must stay distinct from each other
     * and from Crop.REQUEST_CROP.
     */
    public final int ALBUM_RESULT = 0xc9;
    public final int TAKE_RESULT = 0xca;

    /**
     * Kept untyped so startAFR can send startActivityForResult to the same host that will receive
     * the result; context is that host's Activity.
     */
    private Object  parent;
    private Activity context;
    private Dialog dialog;
    private TakePhotoCallback callback;
    /**
     * Capture names are appended directly to this string with no separator, so any value given
     * here or via setPath must end with a path separator for files to land inside the directory.
     */
    private String filePath; //原始图片目录
    private String fullPhotoPath;//拍照，原图path
    private String cutPhotoPath;//拍照，剪完图path
    public interface TakePhotoCallback{
        void setShowViewCallBack(Drawable drawable,String path);
    }

    /**
     * Pixel limits used by isNeedCut; an image larger than 80 by 80 on either side is cropped by
     * default.
     */
    private int MAX_WIDTH = 80;
    private int MAX_HIGHT = 80;
    /**
     * Set by the two build methods just before create(), and read only when results come back.
     */
    private boolean needCut = true;//是否需要裁剪


    /**
     * If obj is none of the three host types, context stays null, and both the default directory
     * lookup and every later dialog and query use that null.
     */
    public TakePhotoDialog(Object obj){
        parent=obj;
        if (obj instanceof Fragment) {
            Fragment mFragment = (Fragment) obj;
            context = mFragment.getActivity();
        }else if(obj instanceof android.support.v4.app.Fragment){
            android.support.v4.app.Fragment mFragment =(android.support.v4.app.Fragment) obj;
            context = mFragment.getActivity();
        }else if(obj instanceof Activity){
            context=(Activity)obj;
        }
        filePath = BasePathConstants.getImagePath(context);
    }

    public void setCallback(TakePhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * Call after the constructor, which overwrites filePath with the default image directory.
     */
    public void setPath(String path){
        this.filePath=path;
    }

    public void buildSettingDialogNoZoom(){
        needCut = false;
        create();
    }

    public void buildSettingDialog(){
        needCut = true;
        create();
    }

    public void setlimitsize(int width, int hight){
        this.MAX_WIDTH = width;
        this.MAX_HIGHT = hight;
    }

    /**
     * The dialog field is assigned before show(), so each listener can dismiss it; both picker
     * rows start their activity first and then close the dialog.
     */
    private void create(){
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_take_photo, null);
        RelativeLayout pictures = (RelativeLayout)view.findViewById(R.id.pictures);
        RelativeLayout takePhoto = (RelativeLayout)view.findViewById(R.id.takePhoto);
        TextView cancel = (TextView)view.findViewById(R.id.cancel);
        pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlbumPhoto();
                dialog.dismiss();
            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTakePhoto();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = DialogUtil.buildSettingDialog(context, "设置头像", view, false,
                DialogUtil.LocationType.BOTTOM, 0, true);
        dialog.show();
    }

    /**
     * 图库获取图片
     */
    public void getAlbumPhoto() {
        // Opens the picker over external image content restricted to JPEG; the chosen item returns
        // as a content URI in the result intent.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startAFR(intent, ALBUM_RESULT);
    }

    /**
     * 相机拍照
     */
    public void getTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp name gives each capture its own file, e.g. photo1700000000000.jpg, so
        // earlier captures are not overwritten.
        fullPhotoPath = filePath + "photo"+ System.currentTimeMillis() + ".jpg";
        File f= new File(fullPhotoPath);
        if (!f.exists()){
            f.getParentFile().mkdirs();
        }
        Uri u = Uri.fromFile(f);
        // With EXTRA_OUTPUT the camera writes to this file, so TAKE_RESULT reads fullPhotoPath
        // instead of the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        startAFR(intent, TAKE_RESULT);
    }

    /**
     * If parent matches none of the three types, nothing is launched and result() is never reached
     * for this request.
     */
    private void startAFR(Intent intent, int requestCode){
        if(parent instanceof Fragment){
            Fragment mFragment = (Fragment) parent;
            mFragment.startActivityForResult(intent, requestCode);
        }else if(parent instanceof android.support.v4.app.Fragment){
            android.support.v4.app.Fragment mFragment =(android.support.v4.app.Fragment) parent;
            mFragment.startActivityForResult(intent, requestCode);
        }else if(parent instanceof Activity){
            Activity mActivity=(Activity)parent;
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * 拍照/打开相册回调结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void result(int requestCode,int resultCode,Intent data) {
        // Any non-OK result, including a cancelled pick, capture or crop, is ignored without
        // calling the callback.
        if ( resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ALBUM_RESULT:
                    if(data != null){
                        // Queries the DATA column of the picked content URI and reads the first
                        // row to get a file path for decoding and size checking.
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = context.getContentResolver().query(data.getData(), proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        cursor.close();
                        Drawable icon_new = Drawable.createFromPath(path);
                        // With cropping off, the full-size image is passed on with no dimension
                        // check.
                        if(!needCut) {
                            callback.setShowViewCallBack(icon_new,path);
                            return;
                        }
                        // The crop uses the original content URI, not the resolved path; e.g. a
                        // 1080×1920 pick with 80×80 limits is cropped, while a 64×64 one goes
                        // straight to the callback.
                        if(isNeedCut(path)){
                            beginCrop(data.getData());
                        }else{
                            callback.setShowViewCallBack(icon_new,path);
                            return;
                        }
                    }
                    break;
                case TAKE_RESULT:
                    Drawable icon_newTv_name = Drawable.createFromPath(fullPhotoPath);
                    LogUtils.e("TAKE_RESULT");
                    if(!needCut) {
                        callback.setShowViewCallBack(icon_newTv_name,fullPhotoPath);
                        return;
                    }
                    // Checks that the capture directory exists, not the photo file itself; if it
                    // is missing, neither the crop nor the callback happens.
                    File file = new File(filePath);
                    if(file.exists()) {
                        if (isNeedCut(fullPhotoPath)) {
                            beginCrop(Uri.fromFile(new File(fullPhotoPath)));
                        }else{
                            callback.setShowViewCallBack(icon_newTv_name,fullPhotoPath);
                        }
                    }
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
            }
        }
    }

    /**
     * 裁切图片
     * @param sourceImageUri
     */
    private void beginCrop(Uri sourceImageUri) {
        try {
            // The crop output goes to a timestamped cut file in the default image directory, even
            // when setPath changed filePath. If creating it throws FileCreateException, no crop
            // starts and the callback is never called.
            File tempFile = new File(BasePathConstants.getImagePath(context) + "/cut" +System.currentTimeMillis()+ ".jpg");
            FileUtil.createFile(tempFile);
            Uri outputUri = Uri.fromFile(tempFile);
            Crop.of(sourceImageUri, outputUri).asSquare().start(context);
        } catch (FileCreateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理剪切成功的返回值
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Turns the crop output URI back into a File, then decodes it so the callback gets
            // both a Drawable and the path of the cropped image.
            File file = CropUtil.getFromMediaUri(context,context.getContentResolver(),Crop.getOutput(result));
            LogUtils.e("file:" +file.getPath() + ";file.size:" + file.length());
            callback.setShowViewCallBack(buildDrawable(file.getPath()),file.getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decodes through a file descriptor and closes the stream in finally. It returns null if
     * opening or reading throws an IOException.
     */
    private Drawable buildDrawable(String cutPath){
        File file =new File(cutPath);
        Drawable drawable=null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeFileDescriptor(fis.getFD());
            LogUtils.e("设置图片=" + bmp.getWidth());
            drawable=BitmapUtil.bitmap2Drawble(context, bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if (fis != null){
                try {
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    private boolean isNeedCut(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so width and height are read without allocating pixels; on a
        // decode failure they come back as -1 and the image is treated as small enough.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width=options.outWidth;
        int height=options.outHeight;
        LogUtils.e("宽:"+width+"  高："+height);
        // Either side over its limit triggers a crop; e.g. 100×50 against 80×80 returns true
        // because the width exceeds 80.
        return width > MAX_WIDTH || height > MAX_HIGHT;
    }

}
