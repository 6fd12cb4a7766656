/*
 * Scene that switches capture requests into a standard camera2 scene mode, together with the focus
 * and flash settings from VendorTagScene. The int-mask constructor turns its mask into the
 * flash-lock flag and an optional FocusMode, then forwards to the FocusMode constructor. The
 * per-mode applyTags delegates to the per-request overload for every streaming request. revertTags
 * restores each streaming request, then hands SceneDetectionManager's static scene state over to
 * whatever scene was queued.
 */
package com.motorola.camera.scenedetection.scene;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.scenedetection.SceneDetectionManager;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidSceneTag extends VendorTagScene {
    public final int sceneIndex;

    @Override
    public final void applyTags(RequestWrapper wrapper) {
        Intrinsics.checkNotNullParameter(wrapper, "wrapper");
        CaptureRequest.Builder mBuilder = wrapper.mBuilder;
        Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
        applyFocusAndFlash(mBuilder);
        // In camera2, CONTROL_SCENE_MODE is only honoured while CONTROL_MODE is USE_SCENE_MODE, so
        // both keys are set together.
        wrapper.mBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
        wrapper.mBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, sceneIndex);
    }

    @Override
    public final void applyTags(AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            Intrinsics.checkNotNullExpressionValue(wrapper, "wrapper");
            applyTags(wrapper);
        }
    }

    // Bits 0x10 and 0x20 of the mask select the defaults for the flash lock and the focus mode.
    public AndroidSceneTag(Scene.Type sceneType,
                           int textResource,
                           int sceneIndex,
                           boolean isFlashOffLocked,
                           int focusMode) {
        // Example: a mask of 0x10 with isFlashOffLocked true yields false and a null focus mode; a
        // mask of 0x20 keeps the flag and yields FocusMode.AUTO.
        this(sceneType, textResource, sceneIndex,
                (focusMode & 16) != 0 ? false : isFlashOffLocked,
                (focusMode & 32) != 0 ? FocusMode.AUTO : null);
    }

    public AndroidSceneTag(Scene.Type sceneType,
                            int textResource,
                            int sceneIndex,
                            boolean isFlashOffLocked,
                            FocusMode focusMode) {
        super(sceneType, textResource, isFlashOffLocked, focusMode);
        this.sceneIndex = sceneIndex;
    }

    /**
     * Resets CONTROL_MODE to AUTO and scene mode to 0 on each wrapper, then promotes the queued
     * scene once unless it is an ActionScene.
     */
    @Override
    public final void revertTags(AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            CaptureRequest.Builder mBuilder = wrapper.mBuilder;
            Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
            revertFocusAndFlash(mBuilder);
            wrapper.mBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            wrapper.mBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 0);
        }
        // If nothing is queued, currentScene also becomes null, so the reverted scene is not left
        // as current.
        Scene queuedScene = SceneDetectionManager.queuedScene;
        SceneDetectionManager.currentScene = queuedScene instanceof ActionScene ? null : queuedScene;
        SceneDetectionManager.queuedScene = null;
    }
}
