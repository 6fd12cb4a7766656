/*
 * Photo-mode variant for a mirror view: a single preview surface on the current camera, with the
 * session aspect ratio taken from the surface size held in fast settings. Each setup resets zoom
 * to 1x after the parent setup runs.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.Point;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;

public final class MirrorMode extends PhotoMode {

    @Override
    public final StreamRequest getSessionStreamRequest() {
        // SURFACE_SIZE must hold a Point; any other value type throws ClassCastException here.
        return new StreamRequest(new PreviewSize((Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE)
                .mValue).getAspectRatio(), null);
    }

    /**
     * Adds no session surfaces of its own.
     */
    @Override
    public final void onCreateSessionSurfaces(FsmContext context) {

    }

    @Override
    public final void onSetup(FsmContext context) {
        // The parent runs first, so the 1x zoom reset is the last write to ZOOM during setup.
        super.onSetup(context);
        // Making sure the zoom is reset to 1x
        SettingsManager.set(SettingsManager.ZOOM, 1.0f);
    }

    @Override
    public final ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        ArrayList<SurfaceKey> keys = new ArrayList<>();
        keys.add(new SurfaceKey(SettingsManager.getCurrentCameraId(), SurfaceType.PREVIEW));
        return keys;
    }
}
