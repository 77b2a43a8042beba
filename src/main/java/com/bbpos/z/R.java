package com.bbpos.z;

public final class R {

  public final native int a(int pm, int n);

  public final native int a(String path, int option);

  public final native int a();

  public final native int b();

  static{ System.loadLibrary("pos"); }
}
