/*
 * Holds the single FeatureLimiter, built when this class is first initialized.
 */
package com.motorola.camera.limitfunctionality;

public abstract class LazyLoader {
    public static final FeatureLimiter INSTANCE = new FeatureLimiter();
}
