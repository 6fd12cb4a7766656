package com.motorola.camera.utility.lens;

import android.app.Activity;

import com.motorola.camera.Camera$$ExternalSyntheticLambda5;

/**
 * Shared contract for the SDK-based and intent-based Lens paths; a status of 0 means available.
 */
public interface LensApiWrapper {
    int getStatus();

    Object isAvailable(LensApiHelper$initialize$1 completion);

    void launch(Activity activity, Camera$$ExternalSyntheticLambda5 onLaunchStatus);

    /**
     * Returns true when the activity result should be treated as a launch failure.
     */
    boolean onLaunchResult(int i);
}
