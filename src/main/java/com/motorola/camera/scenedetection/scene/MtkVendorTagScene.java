/*
 * Scene that writes its scene index into the MTK_CONTROL_AI_SCENE_MODE_KEY vendor key of each
 * streaming request, after the focus and flash handling from VendorTagScene. The key is set for
 * the camera id carried by each request wrapper. revertTags undoes the focus and flash changes and
 * writes a default into the key. It then moves SceneDetectionManager's queued scene into
 * currentScene, discarding a queued ActionScene.
 */
package com.motorola.camera.scenedetection.scene;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.scenedetection.SceneDetectionManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class MtkVendorTagScene extends VendorTagScene {
    public final int sceneIndex;

    @Override
    public final void applyTags(final RequestWrapper wrapper) {
        CaptureRequest.Builder mBuilder = wrapper.mBuilder;
        Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
        applyFocusAndFlash(mBuilder);
        CustomKeyHelper.MTK_CONTROL_AI_SCENE_MODE_KEY.setValue(wrapper.mCameraId, wrapper.mBuilder, sceneIndex);
    }

    @Override
    public final void applyTags(final AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            Intrinsics.checkNotNullExpressionValue(wrapper, "wrapper");
            applyTags(wrapper);
        }
    }

    // Bits 0x10 and 0x20 of the mask select the defaults for the flash lock and the focus mode.
    public MtkVendorTagScene(Scene.Type sceneType,
                              int textResource,
                              int sceneIndex,
                              boolean isFlashOffLocked,
                              int focusMode) {
        // Example: a mask of 0x30 gives isFlashOffLocked false and FocusMode.AUTO whatever flag
        // was passed; a mask of 0 keeps the flag and leaves focusMode null.
        super(sceneType, textResource,
                (focusMode & 16) != 0 ? false : isFlashOffLocked,
                (focusMode & 32) != 0 ? FocusMode.AUTO : null);
        this.sceneIndex = sceneIndex;
    }

    @Override
    public final void revertTags(final AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            CaptureRequest.Builder mBuilder = wrapper.mBuilder;
            Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
            revertFocusAndFlash(mBuilder);
            // In photo mode the key is reset to 0; in any other mode, null is passed to setValue
            // instead of a number.
            Integer defaultSceneMode = SettingsHelper.isPhotoMode() ? 0 : null;
            CustomKeyHelper.MTK_CONTROL_AI_SCENE_MODE_KEY.setValue(wrapper.mCameraId, wrapper.mBuilder, defaultSceneMode);
        }
        // An empty queue sets currentScene to null, and the queue is cleared after the loop in
        // every case.
        Scene queuedScene = SceneDetectionManager.queuedScene;
        SceneDetectionManager.currentScene = queuedScene instanceof ActionScene ? null : queuedScene;
        SceneDetectionManager.queuedScene = null;
    }
}
