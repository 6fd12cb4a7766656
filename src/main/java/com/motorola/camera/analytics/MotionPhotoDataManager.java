/*
 * Only a holder: callers put and remove entries in the public map themselves.
 */
package com.motorola.camera.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per MCF job id, the duration of a motion photo's saved clip until the capture's analytics
 * read it back (the muxer thread writes it, the saving thread takes it out).
 */
public final class MotionPhotoDataManager {
    /**
     * ConcurrentHashMap rejects null keys and null values.
     */
    public final Map<Integer, Long> migrations = new ConcurrentHashMap<>();
}
