package com.solnerix.app;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solnerix.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.3.0";
  // Fields from product flavor: qq
  public static final String DOWNLOAD_URL = "http://android.myapp.com/myapp/detail.htm?apkName=com.solnerix.app";
}
