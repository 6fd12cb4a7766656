package com.motorola.camera.jms;

// Initialization on demand holder class
public abstract class BgJobManager$LazyLoader
{
  /**
   * Built on first access of this holder class.
   */
  public static final BgJobManager INSTANCE = new BgJobManager();
}
