/*
 * Action for text scenes: when Lens is reported available, doAction posts an McfTask built with 21
 * to the main thread; otherwise it does nothing.
 */
package com.motorola.camera.scenedetection.scene;

import android.os.Handler;
import android.os.Looper;

import com.motorola.camera.EventListener;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera3.R;

import com.motorola.camera.utility.lens.LensApiHelper;

public final class OpenLensScene extends ActionScene {
    public final Handler handler;

    public OpenLensScene() {
        super(Scene.Type.TEXT, 1, R.string.ai_scene_suggestion_text);
        // Bound to the main looper, so the posted task runs on the main thread whichever thread
        // calls doAction.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void doAction(EventListener eventListener) {
        if (LensApiHelper.Companion.getInstance().isGoogleLensAvailable()) {
            this.handler.post(new McfTask(eventListener, 21));
        }
    }
}
