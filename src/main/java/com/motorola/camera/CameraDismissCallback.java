/*
 * When the lock screen is dismissed successfully, starts the pending activity from the camera with
 * the launch request's intent and the separately supplied options bundle. Cancel and error use the
 * framework callback's defaults, which do nothing.
 */
package com.motorola.camera;

import android.content.Intent;
import android.os.Bundle;

import android.app.KeyguardManager;

public final class CameraDismissCallback extends KeyguardManager.KeyguardDismissCallback {
   public final Camera camera;
   public final Util.ActivityLaunchRequestInfo launch;
   /**
    * Options handed to startActivity; they are used in place of the launch request's own bundle.
    */
   public final Bundle finalBundle;

   public CameraDismissCallback(Camera camera, Util.ActivityLaunchRequestInfo activityLaunchRequestInfo, Bundle bundle) {
    super();
    this.camera = camera;
    this.launch = activityLaunchRequestInfo;
    this.finalBundle = bundle;
   }


    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzqw
    public final void onDismissSucceeded() {
        Intent intent = this.launch.intent;
        Bundle bundle = this.finalBundle;
        camera.startActivity(intent, bundle);
    }
}
