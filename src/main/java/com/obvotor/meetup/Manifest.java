/*
 * Defines the app's custom JPush message permission name for use in code.
 */
package com.obvotor.meetup;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.obvotor.meetup.permission.JPUSH_MESSAGE";
  }
}
