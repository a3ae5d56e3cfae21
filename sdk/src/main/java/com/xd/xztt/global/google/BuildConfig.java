package com.xd.xztt.global.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xd.xztt.global.google";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 467;
  public static final String VERSION_NAME = "1.0.7";
}
