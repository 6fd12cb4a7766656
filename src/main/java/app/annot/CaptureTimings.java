/*
 * A value type with no fields, whose equals, hashCode and toString all give fixed results. Every
 * instance equals every other and shares one hash. toString names the same timing values that
 * hashCode folds in, so the three methods stay consistent as the equals/hashCode contract
 * requires.
 */
package app.annot;

import app.pdf.HashCodes;

public final class CaptureTimings {
    /**
     * Static slot for a shared instance; nothing in this class assigns it, so it stays null until
     * set from outside.
     */
    public static CaptureTimings instance;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureTimings)) {
            return false;
        }
        // There are no fields to compare, so any two instances count as equal.
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from the two false flags, then adds each timing value in the order
        // toString lists them, multiplying by 31 between steps. All inputs are constants, so every
        // instance gets the same number, which matches equals.
        int hash = HashCodes.mixBoolean(Boolean.hashCode(false) * 31, false);
        hash = (Long.hashCode(1500L) + hash) * 31;
        hash = (Long.hashCode(750L) + hash) * 31;
        hash = (Long.hashCode(3000L) + hash) * 31;
        hash = (Long.hashCode(3000L) + hash) * 31;
        hash = (Long.hashCode(1000L) + hash) * 31;
        hash = (Long.hashCode(3000L) + hash) * 31;
        hash = (Long.hashCode(250L) + hash) * 31;
        hash = (Long.hashCode(6000L) + hash) * 31;
        hash = (Long.hashCode(2000L) + hash) * 31;
        hash = (Long.hashCode(1000L) + hash) * 31;
        hash = (Long.hashCode(5000L) + hash) * 31;
        hash = (Long.hashCode(5000L) + hash) * 31;
        hash = (Long.hashCode(500L) + hash) * 31;
        hash = (Long.hashCode(100L) + hash) * 31;
        return Long.hashCode(2000L) + hash;
    }

    @Override
    public final String toString() {
        return "CaptureTimings(disableLiveEdgeDetection=false, disablePostCaptureAnimation=false, magicCleanLatency=1500, animationTime=750, accessibilityAnimationTime=3000, liveEdgeDetectionDelayAfterDeviceMove=3000, resumeShutterButtonDelay=1000, accessibilityLiveEdgeDetectionDelay=3000, liveEdgeDetectionDelay=250, liveEdgeDetectionTimeout=6000, whiteboardAutoCaptureTimeout=2000, deviceStabilityTimeMillis=1000, qrcodeFirstUsageDelayMillis=5000, clearQRCodeTimeMillis=5000, sensorChangedIntervalMillis=500, startCameraDelay=100, liveEdgeDetectionDelayWithoutCIC=2000)";
    }
}
