/*
 * Activity that rewrites its intent to the mirror-capture action before each lifecycle step
 * reaches the superclass. The mirror flag is set true on create, start, resume and new intents,
 * and false on pause.
 */
package com.motorola.camera;

import android.content.Intent;
import android.os.Bundle;

import com.motorola.camera.cli.camera.CliCameraActivity;
import com.motorola.camera.settings.SettingsHelper;

public class MirrorCameraActivity extends CliCameraActivity {
    /**
     * Does nothing for monkey test runs or when there is no CLI display; the intent then keeps its
     * own action and extras.
     */
    public static void setMirrorAction(Intent intent, boolean mirroring) {
        if (!CameraApp.sInstance.isUserAMonkey() && SettingsHelper.hasCliDisplay()) {
            intent.setAction("motorola.camera.intent.action.MIRROR_CAPTURE");
            intent.putExtra("android.intent.extra.EXTRA_IS_MIRROR_MODE", mirroring);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Done before super.onCreate so the superclass reads the rewritten action and flag.
        setMirrorAction(intent, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStart() {
        Intent intent = getIntent();
        setMirrorAction(intent, true);

        super.onStart();
    }

    @Override
    public final void onResume() {
        Intent intent = getIntent();
        setMirrorAction(intent, true);

        super.onResume();
    }

    @Override
    public final void onPause() {
        Intent intent = getIntent();
        // Pause clears the mirror flag and the next resume sets it again.
        setMirrorAction(intent, false);

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Rewrites the delivered intent rather than getIntent(), so the superclass receives the
        // mirror action.
        setMirrorAction(intent, true);

        super.onNewIntent(intent);
    }
}
