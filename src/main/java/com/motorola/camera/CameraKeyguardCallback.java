/*
 * Keyguard dismiss callback used to launch an activity for a result once the lock screen is
 * cleared. A cancelled or failed dismiss is reported to the app through Notifier events, and a
 * successful one starts the stored intent from the camera.
 */
package com.motorola.camera;

import android.app.KeyguardManager;

public final class CameraKeyguardCallback extends KeyguardManager.KeyguardDismissCallback {
   public final Camera camera;
   public final Util.ActivityLaunchRequestInfo launch;

   public CameraKeyguardCallback(Camera camera, Util.ActivityLaunchRequestInfo activityLaunchRequestInfo) {
    super();
    this.camera = camera;
    this.launch = activityLaunchRequestInfo;
   }


    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzqw
    public final void onDismissCancelled() {
        // A null payload is posted; listeners get only the event type.
        Notifier.sNotifier.postNotify(Notifier.TYPE.KEYGUARD_DISMISS_CANCELLED, null);
    }


    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzqw
    public final void onDismissError() {
        Notifier.sNotifier.postNotify(Notifier.TYPE.KEYGUARD_DISMISS_FAILED, null);
    }


    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzqw
    public final void onDismissSucceeded() {
        Util.ActivityLaunchRequestInfo activityLaunchRequestInfo = this.launch;
        // Request code 0 and the request's own bundle are used, so any result comes back to the
        // camera's onActivityResult with code 0.
        camera.startActivityForResult(activityLaunchRequestInfo.intent, 0, activityLaunchRequestInfo.bundle);
    }
}
