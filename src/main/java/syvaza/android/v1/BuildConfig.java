package syvaza.android.v1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "syvaza.android.v1";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.0.12";
  public static final int VERSION_CODE = 83;
}
