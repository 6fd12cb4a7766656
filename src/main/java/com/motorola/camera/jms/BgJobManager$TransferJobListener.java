package com.motorola.camera.jms;

/**
 * Marker type; the transfer service casts listeners to the concrete class.
 */
public interface BgJobManager$TransferJobListener {}
