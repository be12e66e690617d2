package com.branelin.aifitfinder_type_b;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branelin.aifitfinder_type_b";
  public static final String BUILD_TYPE = "release";
}
