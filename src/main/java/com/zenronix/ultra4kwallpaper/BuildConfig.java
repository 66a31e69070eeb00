package com.zenronix.ultra4kwallpaper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenronix.ultra4kwallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.1.20";
  public static final int VERSION_CODE = 20;
}
