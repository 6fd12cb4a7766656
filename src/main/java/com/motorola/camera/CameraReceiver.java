/*
 * Broadcast receiver bound to the camera activity, and classId picks the reaction. With classId 0,
 * the camera is allowed to show over the lock screen when the motorola START action arrives. Any
 * other classId finishes the activity on any broadcast it receives.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CameraReceiver extends BroadcastReceiver {
   public final int classId;
   public final Camera camera;

   public CameraReceiver(Camera camera, int classId) {
    super();
    this.classId = classId;
    this.camera = camera;
   }


    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int id = this.classId;
        Camera camera = this.camera;
        switch (id) {
            case 0:
                // A null intent or any other action is ignored.
                if (intent != null && "motorola.camera.intent.action.START".equals(intent.getAction())) {
                    camera.setShowWhenLocked(true);
                    return;
                }
                return;
            default:
                // The intent is not inspected here; the registered filter alone decides which
                // broadcasts end the activity.
                camera.finish();
                return;
        }
    }
}
