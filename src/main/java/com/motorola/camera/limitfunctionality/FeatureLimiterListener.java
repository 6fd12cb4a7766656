package com.motorola.camera.limitfunctionality;

/**
 * Notified by FeatureLimiter each time a handler's limited state changes.
 */
public interface FeatureLimiterListener {

    void onChange();
}
