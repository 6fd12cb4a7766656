package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Button that shows the id of its camera type and switches to that camera when tapped
 */
public final class DebugIdTexture$DebugButton extends TextTexture {
    public final DebugIdTexture owner;
    public final CameraType mType;

    /**
     * Create an instance of DebugButton
     *
     * @param owner The owner of this button
     * @param renderer The renderer for this texture
     * @param appColor Current application theme color
     * @param type The camera type of this button
     */
    public DebugIdTexture$DebugButton(DebugIdTexture owner, iRenderer renderer, int appColor, CameraType type) {
        // Text starts empty and is filled by updateIdText below.
        super(renderer, "", 30, appColor, Color.WHITE);
        this.owner = owner;
        mType = type;
        updateIdText();
    }

    @Override
    public final void onSingleTap(PointF pos, long downTime, long upTime) {
        // BACK_TYPE is stored before the characteristics check, so it changes even when no switch
        // is dispatched.
        SettingsManager.set(SettingsManager.BACK_TYPE, mType);
        String cameraId = SettingsManager.getCameraId(mType);
        if (mType == CameraType.DEBUG_ID && SettingsManager.getCharacteristics(cameraId) == null) {
            // No characteristics for the debug camera, so don't switch to it.
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("CAMERA_TYPE", mType);
        Trigger trigger = new Trigger(Trigger$Event.SAME_FACING_SWITCH, args, false);
        ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
    }

    public final void updateIdText() {
        CameraType cameraType = mType;

        String cameraId = SettingsManager.getCameraId(cameraType);
        CameraType cameraUsed = SettingsManager.getCurrentCameraType();
        // The active camera's button uses inverted colours to show it is selected.
        if (cameraUsed == cameraType) {
            setBackgroundColor(owner.mAppColor);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            setTextColor(owner.mAppColor);
        }

        String camIdText = cameraId;
        setText(camIdText);
    }
}
