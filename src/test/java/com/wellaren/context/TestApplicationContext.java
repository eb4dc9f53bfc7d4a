/*
 * Runs the normal startup after switching SoLoader to test mode.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric, which has no native libraries for the image library to load. */
public class TestApplicationContext extends ApplicationContext
{
  @Override
  public void onCreate()
  {
    // Must precede super.onCreate, which calls Fresco.initialize.
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
