/*
 * String constant naming the custom permission for starting the keep-alive service.
 */
package com.ralmelio.iliad.ztsv;

public final class Manifest {
  public static final class permission {
    public static final String START_KEEP_ALIVE_SERVICE = "newiliad.permission.START_KEEP_ALIVE_SERVICE";
  }
}
