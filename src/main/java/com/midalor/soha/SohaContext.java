/*
 * Navigation contract: pages call returnBack with a target key and a ready-built parameter map,
 * and set their page id.
 */
package com.midalor.soha;

import java.util.Map;

public interface SohaContext
{
	/**
	 * 跳转，第一个参数为fun_act_pagid中的json对象的key，如：fun_modinfo/fun_grpinfo/fun_opeinfo等，第二个参数为已经拼接好的跳转参数，结构类似于网址参数，直接传入即可。
	 */
	public void returnBack(String url, Map<String, String> param);
	
	
	public void setPageId(String pageId);
}
