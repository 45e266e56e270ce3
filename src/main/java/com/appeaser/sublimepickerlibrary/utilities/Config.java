/*
 * Holds static debug settings: debug output is switched off and the debug version is 2.
 */
package com.appeaser.sublimepickerlibrary.utilities;

public class Config {
    public final static int DEBUG_VERSION = 2;
    public static final boolean DEBUG = false;
}
