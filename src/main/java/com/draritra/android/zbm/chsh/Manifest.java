package com.draritra.android.zbm.chsh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is prefixed with the app package, matching Constants.QH_PACKAGE.
     */
    public static final String MIPUSH_RECEIVE="com.draritra.android.zbm.chsh.permission.MIPUSH_RECEIVE";
  }
}
