package com.dalderio.wowo;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
