/*
 * Base for handlers; FeatureLimiter sets mLimited and calls start and stop.
 */
package com.motorola.camera.limitfunctionality;

import java.util.EnumSet;

public abstract class LimiterHandler {
    public boolean mLimited;

    abstract void start();

    abstract void stop();

    public abstract EnumSet getLimitedFeatures();
}
