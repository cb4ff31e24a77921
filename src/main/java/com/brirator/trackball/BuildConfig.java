package com.brirator.trackball;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
