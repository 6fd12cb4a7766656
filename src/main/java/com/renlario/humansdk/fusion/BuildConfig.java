package com.renlario.humansdk.fusion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.renlario.humansdk.fusion";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  // Fields from product flavor: fusion
  public static final String FLAVOR = "fusion";
  public static final String BUILD_NUMBER = "1222";
  public static final int CurrentFlavor = 4;
}
