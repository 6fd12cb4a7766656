/*
 * Scene that applies a fixed auto-white-balance mode to capture requests, on top of the focus and
 * flash handling from VendorTagScene. The per-mode applyTags walks every streaming request of the
 * mode and delegates to the per-request overload. revertTags undoes the focus and flash changes on
 * each streaming request and resets white balance to CONTROL_AWB_MODE_AUTO.
 */
package com.motorola.camera.scenedetection.scene;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.AbstractMode;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidAWBTag extends VendorTagScene {
    public final int awbMode;

    @Override
    public final void applyTags(final RequestWrapper wrapper) {
        CaptureRequest.Builder mBuilder = wrapper.mBuilder;
        Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
        applyFocusAndFlash(mBuilder);
        wrapper.mBuilder.set(CaptureRequest.CONTROL_AWB_MODE, awbMode);
    }

    @Override
    public final void applyTags(final AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            Intrinsics.checkNotNullExpressionValue(wrapper, "wrapper");
            applyTags(wrapper);
        }
    }

    // Bits 0x10 and 0x20 of the mask select the defaults for the flash lock and the focus mode.
    public AndroidAWBTag(Scene.Type sceneType,
                          int textResource,
                          int awbMode,
                          boolean isFlashOffLocked,
                          int focusMode) {
        // For example, a mask of 0x30 gives no flash lock and FocusMode.AUTO, while a mask of 0x00
        // keeps the flag as passed and leaves focus untouched.
        super(sceneType, textResource,
                (focusMode & 16) != 0 ? false : isFlashOffLocked,
                (focusMode & 32) != 0 ? FocusMode.AUTO : null);
        this.awbMode = awbMode;
    }

    @Override
    public final void revertTags(final AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            CaptureRequest.Builder mBuilder = wrapper.mBuilder;
            Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
            revertFocusAndFlash(mBuilder);
            // Reverting always sets AUTO, not whatever AWB mode the request held before applyTags
            // ran.
            wrapper.mBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }
    }
}
