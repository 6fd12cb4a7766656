/*
 * Photo-based mode whose session needs preview and full-size YUV surfaces from the current camera
 * and sets up no JPEG reader; its stream aspect ratio follows the picture size setting.
 */
package com.motorola.camera.fsm.camera.modes;

import android.util.Size;

import com.motorola.camera.StreamRequest;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;

import com.motorola.camera.utility.SizeUtility;

public final class CUDVideoMode extends PhotoMode {

    /**
     * Empty on purpose, so no JPEG image reader is set up for this mode.
     */
    @Override
    public final void setupJpegImageReader(final FsmContext context) {
        // not using the jpeg image reader in
        // cud mode
    }

    public final String getTag() {
        return "CUDVideoMode";
    }

    public final ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        final ArrayList<SurfaceKey> keys = new ArrayList<>();
        final String cameraId = SettingsManager.getCurrentCameraId();
        keys.add(new SurfaceKey(cameraId, SurfaceType.PREVIEW));
        // FULL_YUV is requested from the same camera id as the preview.
        keys.add(new SurfaceKey(cameraId, SurfaceType.FULL_YUV));
        return keys;
    }

    @Override
    public final StreamRequest getSessionStreamRequest() {
        // aspect ratio taken from the picture size setting
        return new StreamRequest(
                SizeUtility.getTrueAspectRatio((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue),
                null);
    }
}
