package com.midalor.util.photo;

/**
 * 类名: ImageItem  <br/>
 * 功能说明：相册里的一张图片，归在某个 ImageBucket 下<br/>
 */
public class ImageItem {
}
