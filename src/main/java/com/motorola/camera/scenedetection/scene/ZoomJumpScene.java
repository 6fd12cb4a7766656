/*
 * Turns a detected scene into camera events. doAction either dispatches a zoom jump to a fixed
 * ratio on the target camera, or stores a back physical camera type and dispatches a same-facing
 * lens switch. All values are fixed at construction, so repeated calls send the same events.
 */
package com.motorola.camera.scenedetection.scene;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

public final class ZoomJumpScene extends ActionScene {
    public final CameraType cameraType;
    public final CameraType originCameraType;
    public final boolean zoomJump;
    public final float zoomRatio;
    public final ZoomSegment zoomSegment;

    public final boolean persistOnLensSwitch;

    public ZoomJumpScene(Scene.Type type, int optType, int label, float zoomRatio, boolean zoomJump, @NonNull CameraType originCameraType, @NonNull CameraType cameraType, final ZoomSegment zoomSegment, boolean persistOnLensSwitch) {
        super(type, optType, label);
        this.zoomRatio = zoomRatio;
        this.zoomJump = zoomJump;
        this.originCameraType = originCameraType;
        this.cameraType = cameraType;
        this.zoomSegment = zoomSegment;

        this.persistOnLensSwitch = persistOnLensSwitch;
    }

    @Override
    public boolean getPersistOnLensSwitch() {
        return this.persistOnLensSwitch;
    }

    @Override
    public void doAction(@NonNull EventListener eventListener) {
        Trigger trigger;
        // This first bundle holds the lens-switch data and goes with whichever SAME_FACING_SWITCH
        // trigger is sent; IS_MANUAL_JUMP is always true here.
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("ZOOM_SEGMENT", this.zoomSegment);
        dataBundle.putParcelable("CAMERA_TYPE", this.cameraType);
        dataBundle.putParcelable("ORIGIN_CAMERA_TYPE", this.originCameraType);
        dataBundle.putBoolean("IS_MANUAL_JUMP", true);
        if (this.zoomJump) {
            // For a group shot on a device without a back zoom blending camera, or in a mode
            // without blending support, two events go out: a lens switch first, then the zoom jump
            // below.
            if (!(SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.isZoomBlendingSupportedMode()) && this.sceneType == Scene.Type.GROUPSHOT) {
                eventListener.dispatchEvent(new Trigger(Trigger.Event.SAME_FACING_SWITCH, dataBundle, false));
            }
            // A new bundle is built rather than reusing the one just handed to the switch trigger;
            // the ZOOM_JUMP data holds only the ratio and the target camera.
            dataBundle = new Bundle();
            dataBundle.putFloat("ZOOM_JUMP_X", this.zoomRatio);
            dataBundle.putParcelable("CAMERA_TYPE", this.cameraType);
            trigger = new Trigger(Trigger.Event.ZOOM_JUMP, dataBundle, false);
        } else {
            // Only MACRO and FOCUS_TOO_FAR change the stored back camera before the switch; other
            // scene types switch with the setting as it stands.
            if (this.sceneType == Scene.Type.MACRO) {
                SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, CameraType.BACK_MACRO);
            } else if (this.sceneType == Scene.Type.FOCUS_TOO_FAR) {
                SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN);
            }
            trigger = new Trigger(Trigger.Event.SAME_FACING_SWITCH, dataBundle, false);
        }
        eventListener.dispatchEvent(trigger);
    }
}
