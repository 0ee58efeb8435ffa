/*
 * Sets up the main activity: configure registers a FileActionHandler under the installer channel
 * name, then asks ServiceHelper to start the foreground service.
 */
package com.example.bezenginflow;

import unnamed.BaseActivity;
import unnamed.FileActionHandler;
import unnamed.ServiceHelper;

public final class MainActivity extends BaseActivity {
  public static final int RESERVED;
  public final String installerChannel;

  static {
    RESERVED = 0;
  }

  public MainActivity() {
    installerChannel = "com.bezengin.bezenginflow/app_installer";
  }

  @Override
  protected void configure() {
    setCallHandler(installerChannel, new FileActionHandler(this));
    ServiceHelper.ensureForegroundService(this);
  }
}
