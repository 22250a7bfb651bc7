package com.game.good.canfield;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.game.good.canfield";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.43";
  public static final int VERSION_CODE = 20240701;
}
