package com.neusoft.si.base.core;

public final class R {
  private R() {}

  public static final class string {
    public static final int si_base_core_app_name = 0x7f0f06fd;

    private string() {}
  }
}
