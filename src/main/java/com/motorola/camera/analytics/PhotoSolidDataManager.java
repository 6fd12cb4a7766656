/*
 * Only a holder: callers put and take entries in the public map themselves. As a plain HashMap, it
 * accepts null keys and values.
 */
package com.motorola.camera.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per capture sequence id, the time a low light photo became solid, until the capture's
 * analytics read it back.
 */
public final class PhotoSolidDataManager {
    public final Map<Integer, Long> mSolidTimestamps = new HashMap<>();
}
