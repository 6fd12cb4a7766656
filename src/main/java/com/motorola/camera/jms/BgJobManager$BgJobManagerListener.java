package com.motorola.camera.jms;

/**
 * Callbacks fired from removeJob and from transfer completion.
 */
public interface BgJobManager$BgJobManagerListener
{
  /**
   * seqId comes from the holder's sequence identifier.
   */
  void onJobTransferred(int seqId, boolean isForegroundService);
  /**
   * Fired every time removal leaves the registry empty.
   */
  void onQueueEmpty();
}
