/*
 * Maps each live-boundary hint's ordinal to a switch case number: ready-for-capture to 1,
 * hold-for-capture to 2, and every other hint to 0.
 */
package app.live;

import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;

public abstract class LiveBoundaryHintSwitchMap {
    public static final int[] $SwitchMap$com$adobe$magic_clean$CameraCleanLiveEdgeDetectionAndroidShim$LiveBoundaryHint;

    static {
        int[] switchMap = new int[CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.values().length];
        // If a constant is missing from the enum at run time, the NoSuchFieldError is caught and
        // that slot stays 0.
        try {
            switchMap[CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintReadyForCapture.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintHoldForCapture.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$adobe$magic_clean$CameraCleanLiveEdgeDetectionAndroidShim$LiveBoundaryHint = switchMap;
    }
}
