package com.midalor.util.photo;

import java.util.List;

/**
 * 类名: ImageBucket  <br/> 
 * 功能说明：图片分组<br/> 
 *
 */
public class ImageBucket {
	
	/**
	 * 图片数量
	 */
  public int count = 0;
  /**
   * 组名
   */
  public String bucketName;
  /**
   * 组内图片
   */
  public List<ImageItem> imageList;
}
