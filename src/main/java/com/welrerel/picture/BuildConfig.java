package com.welrerel.picture;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrerel.picture";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kantushiwudaquan";
  public static final int VERSION_CODE = 999;
  public static final String VERSION_NAME = "111";
}
