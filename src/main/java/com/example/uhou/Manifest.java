/*
 * Declares two custom permission name strings, each prefixed with the app's package.
 */
package com.example.uhou;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.uhou.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.example.uhou.permission.MIPUSH_RECEIVE";
  }
}
