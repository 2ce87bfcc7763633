/*
 * Compile-time build constants for the resources library: package name, release build type,
 * debugging off.
 */
package com.zm.lib_res;

public final class LibResConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.zm.lib_res";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
