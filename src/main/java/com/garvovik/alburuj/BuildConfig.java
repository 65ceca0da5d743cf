package com.garvovik.alburuj;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
