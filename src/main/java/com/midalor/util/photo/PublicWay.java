package com.midalor.util.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: PublicWay  <br/> 
 * 功能说明：工具类<br/> 
 *
 */
public class PublicWay {
	
	/**
	 * 选择图片的最大数量
	 */
	public static int num = 9;
	/**
	 * 活动整合
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();


}
