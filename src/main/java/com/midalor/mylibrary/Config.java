/*
 * Holds the PROVINCE_JOSN key, a string constant whose value equals its name.
 */
package com.midalor.mylibrary;

public class Config {
	public static final String PROVINCE_JOSN = "PROVINCE_JOSN";

}
