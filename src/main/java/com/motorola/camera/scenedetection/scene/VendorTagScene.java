/*
 * Base for scenes that act by writing keys into camera2 capture requests. Subclasses implement
 * applyTags per request and per mode, and revertTags per mode. Around their own keys they call
 * applyFocusAndFlash and revertFocusAndFlash on each request builder. The opt type is fixed at 2
 * (OPT_OUT), and these scenes never persist across a lens switch. Flash locking goes through
 * SettingsManager, which is shared state: applyFocusAndFlash may lock FLASH to off and
 * revertFocusAndFlash always unlocks it, so the two calls must be paired.
 */
package com.motorola.camera.scenedetection.scene;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.SettingsManager;

public abstract class VendorTagScene implements Scene {
    public final FocusMode focusMode;
    public final boolean isFlashOffLocked;
    public final int optType;
    public final Scene.Type sceneType;
    public final int textResource;

    public abstract void applyTags(RequestWrapper wrapper);

    public abstract void applyTags(AbstractMode mode);

    public VendorTagScene(final Scene.Type sceneType,
                             final int textResource,
                             final boolean isFlashOffLocked,
                             final FocusMode focusMode) {
        this.sceneType = sceneType;
        this.optType = 2;
        this.textResource = textResource;
        this.isFlashOffLocked = isFlashOffLocked;
        this.focusMode = focusMode;
    }

    public final void applyFocusAndFlash(CaptureRequest.Builder requestBuilder) {
        if (isFlashOffLocked) {
            // In camera2, FLASH_MODE is only honoured when AE mode is ON or OFF, so AE is set to
            // ON before the flash is turned off.
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            SettingsManager.setLocked(SettingsManager.FLASH, CaptureRequest.FLASH_MODE_OFF, true);
        }
        // focusMode is null when mask bit 0x20 is clear, so it is only applied when present.
        if (this.focusMode != null) {
            this.focusMode.apply(requestBuilder);
        }
    }

    @Override
    public final int getOptType() {
        return this.optType;
    }

    @Override
    public final boolean getPersistOnLensSwitch() {
        return false;
    }

    @Override
    public final Scene.Type getSceneType() {
        return this.sceneType;
    }

    @Override
    public final int getTextResource() {
        return this.textResource;
    }

    public final void revertFocusAndFlash(CaptureRequest.Builder requestBuilder) {
        // The unlock runs even when this scene never locked the flash.
        SettingsManager.setLocked(SettingsManager.FLASH, null, false);
        if (isFlashOffLocked) {
            // The stored flash setting is written back into the request. A value of 2 sets AE to
            // ON_AUTO_FLASH and 1 sets it to ON_ALWAYS_FLASH; 3 sets FLASH_MODE to TORCH and 0
            // sets it to OFF. A null or any other value leaves the request as it is.
            Object flash = SettingsManager.get(SettingsManager.FLASH).mValue;
            if (flash != null && ((Integer) flash).intValue() == 2) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            } else if (flash != null && ((Integer) flash).intValue() == 1) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            } else if (flash != null && ((Integer) flash).intValue() == 3) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else if (flash != null && ((Integer) flash).intValue() == 0) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
        }
        // As in applyFocusAndFlash, focusMode is only reverted when present.
        if (this.focusMode != null) {
            this.focusMode.revert(requestBuilder);
        }
    }

    public abstract void revertTags(AbstractMode mode);
}
