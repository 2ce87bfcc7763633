/*
 * Compile-time constants for the settings library: a non-debug release build, a version code and
 * target SDK held as strings, a channel code and product name, and app keys or IDs for push,
 * statistics, sharing, payment and WeChat services, several of them empty.
 */
package com.zm.libSettings;

public final class LibSettingsConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.zm.libSettings";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  /**
   * VERSION_CODE and TARGET_SDK are strings, so numeric use needs parsing.
   */
  public static final String VERSION_CODE = "65";
  public static final String FLAVOR = "";
  public static final String FLAVOR_SUFFIX = "";
  public static final String CHANNEL = "";
  public static final String CHANNEL_SUFFIX = "";
  public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
  public static final String PUSH_APP_SECRET = "YOUR_PUSH_APP_SECRET";
  public static final String CHANNEL_CODE = "xq00001";
  public static final String TARGET_SDK = "22";
  public static final String SERVER_HOST = "";
  public static final String SERVER_PATH = "";
  public static final String AD_KEY = "";
  public static final String STAT_KEY = "";
  public static final String APPLICATION_ID_SUFFIX = "app_xjqlds";
  public static final String REPORT_KEY = "";
  public static final String SHARE_KEY = "";
  public static final String PAY_KEY = "";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
  public static final String PRODUCT_NAME = "xjqlds";
}
