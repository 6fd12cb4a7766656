/*
 * Lists the capture kinds, each carrying the minimum free storage in bytes it needs. Predicates
 * group the kinds into AI-capable, panorama, cinemagraph and video sets.
 */
package com.motorola.camera;

import androidx.annotation.Keep;

@Keep
public enum ShotType {
    /**
     * Values are in bytes: 52428800 is 50 MiB and 209715200 is 200 MiB.
     */
    SINGLE(52428800L),
    MULTI (52428800L),
    VIDEO(209715200L),
    PANORAMA(104857600L),
    VIDEO_SLOW_MOTION(209715200L),
    VIDEO_SNAPSHOT(52428800L),
    VIDEO_ULTRA_HD(209715200L),
    SINGLE_RAW(78643200L),
    CINEMA_GRAPH(157286400L);


    private ShotType(long minimumFreeBytes) {
        this.mMinimumFreeBytes = minimumFreeBytes;
    }

    public long getMinimumFreeBytes() {
        return this.mMinimumFreeBytes;
    }

    public boolean isAiShotType() {
        return this == SINGLE || this == VIDEO || this == VIDEO_SNAPSHOT;
    }

    public boolean isPanorama() {
        return this == PANORAMA;
    }

    public boolean isCinemaGraph() {
        return this == CINEMA_GRAPH;
    }

    /**
     * VIDEO_SNAPSHOT does not count as video here, though isAiShotType includes it.
     */
    public boolean isVideo() {
        return this == VIDEO ||
               this == VIDEO_SLOW_MOTION || this == VIDEO_ULTRA_HD;
    }

    private final long mMinimumFreeBytes;
}
