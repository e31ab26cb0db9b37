package com.prirevia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name under the app's own package; the string must match the declaration in the app
   * manifest or the permission will not line up.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.prirevia.android.permission.C2D_MESSAGE";
  }
}
