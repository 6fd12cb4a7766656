/*
 * Handles three camera action intents. While the activity runs, the intent goes to MEDIA_CONTROL
 * listeners. Once it has stopped, the intent is tagged with a caller extra before the superclass
 * handles it.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;

public class MediaControlReceiver extends CameraIntentReceiver {
    public static boolean isMediaAction(String action) {
        return "motorola.camera.intent.action.TAKE_PICTURE".equals(action)
                || "motorola.camera.intent.action.TAKE_SELFIE".equals(action)
                || "motorola.camera.intent.action.SWITCH_CAMERA".equals(action);
    }

    @Override
    public final void onActivityRunning(Intent intent) {
        // Posted to the main looper, so listeners run after this method returns.
        Notifier.getInstance().postNotify(Notifier.TYPE.MEDIA_CONTROL, intent);
    }

    @Override
    public final void onActivityStopped(Context context, Intent intent) {
        // Set Motorola caller
        intent.putExtra("motorola.intent.extra.CALLER", "moto-voice");
        super.onActivityStopped(context, intent);
    }
}
