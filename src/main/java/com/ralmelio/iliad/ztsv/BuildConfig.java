package com.ralmelio.iliad.ztsv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
