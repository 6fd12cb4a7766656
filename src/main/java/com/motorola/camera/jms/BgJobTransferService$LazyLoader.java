package com.motorola.camera.jms;

// Initialization on demand holder class
public abstract class BgJobTransferService$LazyLoader
{
  /**
   * Created on first use; constructing it starts the handler thread.
   */
  public static final BgJobTransferService INSTANCE = new BgJobTransferService();
}
