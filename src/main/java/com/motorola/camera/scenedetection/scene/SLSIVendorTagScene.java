/*
 * Scene that packs a scene type into a seven-element Long array and writes it to the
 * CONTROL_SLSI_SCENE_MODE_INFO_KEY vendor key of each streaming request. It also applies the focus
 * and flash handling of VendorTagScene. The key is read from CustomKeyHelper at each call and may
 * be null; in that case only the focus and flash part is applied or reverted. The int-mask
 * constructor resolves the mask and forwards to the FocusMode constructor, which builds the array
 * once.
 */
package com.motorola.camera.scenedetection.scene;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.CustomKeyHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SLSIVendorTagScene extends VendorTagScene {
    public final Long[] value;

    @Override
    public final void applyTags(RequestWrapper wrapper) {
        CaptureRequest.Builder mBuilder = wrapper.mBuilder;
        Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
        applyFocusAndFlash(mBuilder);
        CustomKeyHelper.CaptureResultKey sldkSlsiSceneInfoKey = CustomKeyHelper.CONTROL_SLSI_SCENE_MODE_INFO_KEY;
        if (sldkSlsiSceneInfoKey != null) {
            sldkSlsiSceneInfoKey.setValue(wrapper.mCameraId, wrapper.mBuilder, value);
        }
    }

    @Override
    public final void applyTags(AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            Intrinsics.checkNotNullExpressionValue(wrapper, "wrapper");
            applyTags(wrapper);
        }
    }

    // Bits 0x10 and 0x20 of the mask select the defaults for the flash lock and the focus mode.
    public SLSIVendorTagScene(Scene.Type sceneType,
                              int textResource,
                              long type,
                              boolean isFlashOffLocked,
                              int focusMode) {
        // Example: a mask of 0x20 keeps isFlashOffLocked and adds FocusMode.AUTO; a mask of 0x30
        // also forces the flag to false.
        this(sceneType, textResource, type,
                (focusMode & 16) != 0 ? false : isFlashOffLocked,
                (focusMode & 32) != 0 ? FocusMode.AUTO : null);
    }

    public SLSIVendorTagScene(Scene.Type sceneType,
                               int textResource,
                               long type,
                               boolean isFlashOffLocked,
                               FocusMode focusMode) {
        super(sceneType, textResource, isFlashOffLocked, focusMode);
        // Layout: slot 1 holds the scene type and slot 2 holds 999; every other slot is 0.
        long[] longs = new long[7];
        longs[0] = 0;
        longs[1] = type;
        longs[2] =
                999;
        longs[3] = 0;
        longs[4] = 0;
        longs[5] = 0;
        longs[6] = 0;

        // The primitives are boxed one by one into a Long[], the form stored in value and passed
        // to setValue.
        Long[] longArray = new Long[7];
        for (int i = 0; i < 7; i++) {
            longArray[i] = longs[i];
        }
        this.value = longArray;
    }

    @Override
    public final void revertTags(AbstractMode mode) {
        for (RequestWrapper wrapper : mode.getStreamingRequests()) {
            CaptureRequest.Builder mBuilder = wrapper.mBuilder;
            Intrinsics.checkNotNullExpressionValue(mBuilder, "wrapper.mBuilder");
            revertFocusAndFlash(mBuilder);
            CustomKeyHelper.CaptureResultKey sldkSlsiSceneInfoKey =
                    CustomKeyHelper.CONTROL_SLSI_SCENE_MODE_INFO_KEY;
            if (sldkSlsiSceneInfoKey != null) {
                // Revert writes null to the key rather than a default array.
                sldkSlsiSceneInfoKey.setValue(wrapper.mCameraId, wrapper.mBuilder, null);
            }
        }
    }
}
