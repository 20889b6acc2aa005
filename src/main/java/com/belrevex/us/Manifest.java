package com.belrevex.us;

public final class Manifest {
  /**
   * Permission name starts with the application id com.belrevex.us.
   */
  public static final class permission {
    public static final String MIPUSH_RECEIVE_PERMISSION="com.belrevex.us.permission.MIPUSH_RECEIVE";
  }
}
