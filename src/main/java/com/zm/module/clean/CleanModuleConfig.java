/*
 * Compile-time build constants for the clean module: package name, release build type, debugging
 * off.
 */
package com.zm.module.clean;

public final class CleanModuleConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.zm.module.clean";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
