package com.midalor.mylibrary;

public class Config_2 {
	/**
	 * The value equals the name; keep the spelling when matching stored keys.
	 */
	public static final String PROVINCE_JOSN = "PROVINCE_JOSN";

}
