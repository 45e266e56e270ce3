/*
 * Streams an HTTP response body into a file and reports progress through EntityCallBack,
 * optionally appending to a partial file to resume a download. Another caller can interrupt either
 * every download or only the one writing to a given path, through a shared stop flag and a target
 * name. The copy loop checks that flag before each chunk, and a stopped download that is still
 * unfinished ends in StopDownloadException.
 */
package com.midalor.util.https;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import util.FileUtil;
import util.LogUtils;
import util.ToolUtils;

public class FileEntityHandler {


    private boolean mStop = false;//控制中断下载的标志符
    /**
     * The value "stop" makes the flag apply to every path; any other value names the one target
     * path to stop.
     */
    private String stopFile = "stop";

    public boolean isStop() {
        return mStop;
    }

    /**
     * 中断下载   文件 (不定)
     * @param stop
     */
    public void setStop(boolean stop,String stopFile) {
        this.mStop = stop;
        this.stopFile = stopFile;
    }

    /**
     * 中断下载   文件 (全部)
     */
    public void setStop() {
        this.mStop = true;
        this.stopFile = "stop";
    }


    /**
     * 处理下载流
     *
     * @param entity       Apache HTTP实体  请求后返回的实体
     * @param listener     监听器
     * @param target_path  文件缓存路径
     * @param resumeDown   是否支持断点续传
     * @throws IOException - if an input or output exception occurred
     */
    public Object handleEntity(HttpEntity entity,
                               EntityCallBack listener, String target_path,
                               boolean resumeDown) throws IOException,StopDownloadException {

        if (TextUtils.isEmpty(target_path) || target_path.trim().length() == 0)
            return null;

        File f = new File(target_path);
        // Without resume, any old file is discarded so the download starts from zero.
        if (f.exists() && !resumeDown) {
            f.delete();
        }

        FileUtil.makeRootDirectory(ToolUtils.getFilePathFromUrl(target_path));

        boolean boo = f.createNewFile();
        if(boo){
            LogUtils.e(f.getPath()+"创建成功");
        }
        FileOutputStream fos;
        LogUtils.e("mStop1="+stoped(target_path));
        // A stop requested before writing returns the file untouched, without an exception.
        if (stoped(target_path)) return f;

        long current = 0;//已下载文件大小
        if (resumeDown) {//是否支持断点续传
            // Bytes already on disk become the starting offset; with 300 bytes present and a
            // content length of 700, count below becomes 1000.
            current = f.length();
            fos = new FileOutputStream(f, true);
        } else {
            fos = new FileOutputStream(f);
        }
        LogUtils.e("mStop2="+stoped(target_path));

        if (stoped(target_path)) {
            fos.close();
            return f;
        }

        InputStream is = null;
        try {
        is = entity.getContent();//下载流


        // Total is bytes present plus content length. An unknown length (-1) reads on to the end
        // of the stream.
        long count = entity.getContentLength() < 0 ? Long.MAX_VALUE : current + entity.getContentLength();//文件总大小

        if (current < count && !stoped(target_path)) {
            byte[] buf = new byte[1024];
            int len = 0;
            LogUtils.e("mStop3="+stoped(target_path));
            while (!stoped(target_path) && current < count) {
                if ((len = is.read(buf, 0, 1024)) <= 0) {
                    break;
                }
                fos.write(buf, 0, len);
                current += len;
                // Each chunk of up to 1024 bytes reports false. The call after the loop reports
                // true exactly once, whether the stream ended or a stop interrupted it.
                listener.callBack(count, current, false);//回调数据
            }
            listener.callBack(count, current, true);//回调数据
            fos.close();
            // Only a stop that leaves bytes missing throws; a stop after the last chunk still
            // returns the file.
            if (stoped(target_path) && current < count) {
                throw new StopDownloadException("user stop download thread");
            }
            return f;
        } else {
            fos.close();
            return f;
        }
        } finally {
            if (is != null) is.close();
            fos.close();
        }
    }



    private boolean stoped(String path){

        // With a targeted stop such as setStop(true, "/a.apk"), only the call whose path is
        // "/a.apk" sees true.
        if (stopFile!=null && stopFile.equals("stop")){
            return mStop;
        }else{
            LogUtils.e("停止下载");
            return mStop && stopFile!=null && stopFile.equals(path);
        }
    }

}
