/*
 * A macro button for the zoom row, or, for variant 1, an image-only toggle with no tap action.
 * Touch down and touch up do nothing, so it never passes a press on to the callback. A tap in
 * variant 0 asks the owning ZoomToggleTexture's callback to switch to the macro segment.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ZoomSegment;

public final class MacroToggleTexture extends ToggleTexture {
    // 0 the zoom row's macro toggle; 1 the dual capture preview's toggle, which only shows its image
    public final int mVariant;
    /**
     * Typed as Texture so either kind of owner fits; variant 0 casts it to ZoomToggleTexture, so
     * that variant needs one.
     */
    public final Texture mOwner;

    public MacroToggleTexture(Texture owner, iRenderer iRenderer, iGlComponent iGlComponent, String str, int variant) {
        super(iRenderer, iGlComponent, str);
        this.mVariant = variant;
        this.mOwner = owner;
    }

    @Override
    public final void handleTouchDown() {
    }

    @Override
    public final void handleTouchUp() {
    }

    @Override
    public final void handleSingleTap() {
        switch (this.mVariant) {
            case 0:
                ZoomToggleTexture owner = (ZoomToggleTexture) this.mOwner;
                if (owner.mCallback != null) {
                    // Tapping while already on the macro camera only switches in pro mode with the wide lens
                    boolean shouldSwitch = owner.mCameraType != CameraType.BACK_MACRO
                            || (SettingsHelper.isProPhotoMode() && SettingsHelper.isMacroCameraWithWideSupported()
                            && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_WIDE);
                    if (shouldSwitch) {
                        // Zoom 0 is passed because the row keeps no start zoom field for the macro
                        // segment.
                        owner.mCallback.toggleSingleTap(ZoomSegment.M, 0.0f, owner.mCameraType);
                    }
                }
                return;
            default:
                return;
        }
    }
}
