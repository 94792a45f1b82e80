package com.welnobex.gridracer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
