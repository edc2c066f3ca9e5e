package com.qualerix.citrus.citrusfacesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.qualerix.citrus.citrusfacesdk";
  public static final String LIBRARY_PACKAGE_NAME = "com.qualerix.citrus.citrusfacesdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cpu";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-cpu";

  public static final String GIT_SHA = "07e5260f";
  public static final String BUILD_TIME = "2020-10-13T08:25:20Z";
}
