/*
 * Keyguard dismiss callback that, once dismissal succeeds, runs one of two launch methods on the
 * given Camera, chosen by classId.
 */
package com.motorola.camera;

import android.app.KeyguardManager;

public final class DismissCallback extends KeyguardManager.KeyguardDismissCallback {
    public final int classId;
    public final Camera camera;

    public DismissCallback(Camera camera, int classId) {
        this.classId = classId;
        this.camera = camera;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzqw
    public final void onDismissSucceeded() {
        // classId 0 picks the first launcher; any other value takes the default branch.
        switch (this.classId) {
            case 0:
                camera.launchGoogleLens();
                return;
            default:
                camera.launchMicrosoftCopilot();
                return;
        }
    }
}
