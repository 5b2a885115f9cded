package com.prisaro.bodytemperature;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
