/*
 * A single lens button in the zoom toggle row; mLensId picks its lens, and it reads all its state
 * from the owning ZoomToggleTexture: the shared callback, the toggle fields, the current zoom and
 * each lens's start zoom. A touch down reaches the callback only when this lens's toggle is
 * selected and the current zoom equals that lens's start zoom exactly. The result is stored, so a
 * touch up is passed on only after a touch down was. A single tap asks the callback to jump to the
 * lens, after checking for a zoom limit on tele and ultra wide and for the high resolution knife
 * switch case on wide, tele and ultra wide.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ZoomSegment;

public final class LensToggleTexture extends ToggleTexture {
    // 0 wide, 1 wide 2x, 2 tele extra, 3 tele, otherwise ultra wide
    public final int mLensId;
    public final ZoomToggleTexture mOwner;
    /**
     * Every handleTouchDown writes this, true or false, and the next handleTouchUp reads it, so
     * touch up reaches the callback only after a touch down that reached it.
     */
    public boolean mTouchDownHandled = false;

    public LensToggleTexture(ZoomToggleTexture zoomToggleTexture, iRenderer iRenderer, iGlComponent iGlComponent, String str, int lensId) {
        super(iRenderer, iGlComponent, str);
        this.mLensId = lensId;
        this.mOwner = zoomToggleTexture;
    }

    @Override
    public final void handleTouchDown() {
        // Each case compares mCurrentValueX, which ZoomToggleTexture.onZoomChanged keeps current,
        // with the lens's start zoom by exact float equality. For example, with the wide toggle
        // selected and the zoom at mWideZoomValue the press reaches onTouchDown, but any other
        // zoom or a different selected toggle leaves handled false.
        ZoomToggleTexture owner = this.mOwner;
        boolean handled = false;
        switch (this.mLensId) {
            case 0:
                if (owner.mCallback != null && owner.mWideToggle.isSelected() && owner.mCurrentValueX == owner.mWideZoomValue) {
                    handled = owner.mCallback.onTouchDown(owner.mCameraType);
                }
                this.mTouchDownHandled = handled;
                return;
            case 1:
                if (owner.mCallback != null && owner.mWide2XToggle.isSelected() && owner.mCurrentValueX == owner.mMain2XZoomValue) {
                    handled = owner.mCallback.onTouchDown(owner.mCameraType);
                }
                this.mTouchDownHandled = handled;
                return;
            case 2:
                if (owner.mCallback != null && owner.mTeleExtraToggle.isSelected() && owner.mCurrentValueX == owner.mTeleExtraZoomValue) {
                    handled = owner.mCallback.onTouchDown(owner.mCameraType);
                }
                this.mTouchDownHandled = handled;
                return;
            case 3:
                if (owner.mCallback != null && owner.mTeleToggle.isSelected() && owner.mCurrentValueX == owner.mTeleZoomValue) {
                    handled = owner.mCallback.onTouchDown(owner.mCameraType);
                }
                this.mTouchDownHandled = handled;
                return;
            default:
                if (owner.mCallback != null && owner.mUWideToggle.isSelected() && owner.mCurrentValueX == owner.mUwZoomValue) {
                    handled = owner.mCallback.onTouchDown(owner.mCameraType);
                }
                this.mTouchDownHandled = handled;
                return;
        }
    }

    @Override
    public final void handleTouchUp() {
        // All branches behave the same: onTouchUp runs only when a callback exists and the
        // matching touch down was passed on.
        BooleanAttribute callback = this.mOwner.mCallback;
        switch (this.mLensId) {
            case 0:
                if (callback != null && this.mTouchDownHandled) {
                    callback.onTouchUp();
                    return;
                }
                return;
            case 1:
                if (callback != null && this.mTouchDownHandled) {
                    callback.onTouchUp();
                    return;
                }
                return;
            case 2:
                if (callback != null && this.mTouchDownHandled) {
                    callback.onTouchUp();
                    return;
                }
                return;
            case 3:
                if (callback != null && this.mTouchDownHandled) {
                    callback.onTouchUp();
                    return;
                }
                return;
            default:
                if (callback != null && this.mTouchDownHandled) {
                    callback.onTouchUp();
                    return;
                }
                return;
        }
    }

    @Override
    public final void handleSingleTap() {
        // The wide, tele and ultra wide cases hand the switch to PhotoMode when the high
        // resolution knife switch setting applies, instead of calling toggleSingleTap. The wide 2x
        // and tele extra cases go straight to toggleSingleTap with their segment and start zoom.
        iRenderer iRenderer = this.mRenderer;
        ZoomToggleTexture owner = this.mOwner;
        switch (this.mLensId) {
            case 0:
                if (owner.mCallback != null) {
                    if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, iRenderer, ZoomSegment.W);
                        return;
                    } else {
                        owner.mCallback.toggleSingleTap(ZoomSegment.W, owner.mWideZoomValue, owner.mCameraType);
                        return;
                    }
                }
                return;
            case 1:
                if (owner.mCallback != null) {
                    owner.mCallback.toggleSingleTap(ZoomSegment.W_2X, owner.mMain2XZoomValue, owner.mCameraType);
                    return;
                }
                return;
            case 2:
                if (owner.mCallback != null) {
                    owner.mCallback.toggleSingleTap(ZoomSegment.T_E, owner.mTeleExtraZoomValue, owner.mCameraType);
                    return;
                }
                return;
            case 3:
                if (owner.mCallback != null) {
                    // A limited tele lens only shows a hint, where 2 selects the tele wording in
                    // showZoomLimitedHint, and does not switch.
                    if (owner.mZoomModel.isZoomLimited(ZoomSegment.T)) {
                        owner.showZoomLimitedHint(2);
                        return;
                    } else if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, iRenderer, ZoomSegment.T);
                        return;
                    } else {
                        owner.mCallback.toggleSingleTap(ZoomSegment.T, owner.mTeleZoomValue, owner.mCameraType);
                        return;
                    }
                }
                return;
            default:
                if (owner.mCallback != null) {
                    // Any lens id other than 0 to 3 lands here as ultra wide. The value 3 is not
                    // 2, so showZoomLimitedHint shows the ultra wide hint.
                    if (owner.mZoomModel.isZoomLimited(ZoomSegment.UW)) {
                        owner.showZoomLimitedHint(3);
                        return;
                    } else if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, iRenderer, ZoomSegment.UW);
                        return;
                    } else {
                        owner.mCallback.toggleSingleTap(ZoomSegment.UW, owner.mUwZoomValue, owner.mCameraType);
                        return;
                    }
                }
                return;
        }
    }
}
