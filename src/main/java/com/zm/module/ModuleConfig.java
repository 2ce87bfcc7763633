/*
 * Compile-time build constants for the module library: package name, release build type, debugging
 * off.
 */
package com.zm.module;

public final class ModuleConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.zm.module";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
