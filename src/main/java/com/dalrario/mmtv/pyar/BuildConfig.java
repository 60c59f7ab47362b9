package com.dalrario.mmtv.pyar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
