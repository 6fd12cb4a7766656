/*
 * Decides whether a camera state-machine transition may fire for a press on the preview. It reads
 * flags from an event Bundle and from global capture settings. The generic canTransition casts the
 * context and hands off to the typed overload. That overload sends single-tap guards to
 * canTransitionOnSingleTap and checks long-press guards itself, by mType. Two paths write to the
 * shared ROI bundle during the check: an allowed ROI_OUTER_SHUTTER press sets LOCK_FOCUS_STATE to
 * true, and condition 3 clears it while ROI lock is on.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.graphics.PointF;
import android.os.BaseBundle;
import android.os.Bundle;

import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.Trigger.TriggerType;
import com.motorola.camera.fsm.camera.states.runnables.guards.SingleTapGuardRunnable.SingleTapCondition;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

public final class LongPressGuardRunnable extends TapGuardTransitionRunnable {
    // 0 guards long presses (mType is a Type), any other value guards single taps (mType is a SingleTapCondition)
    public final int classId;
    /**
     * Holds a Type or a SingleTapCondition, matching classId; a mismatched pairing throws
     * ClassCastException at the casts below.
     */
    public final Enum mType;

    public enum Type {
        ROI_INNER,
        ROI_OUTER_ANYWHERE,
        ROI_OUTER_SHUTTER;

        private Type() {
        }
    }

    @Override
    public final boolean canTransition(Object obj, Object arg) {
        switch (this.classId) {
            case 0:
                return canTransition((FsmContext) obj, arg);
            default:
                return canTransition((FsmContext) obj, arg);
        }
    }

    public final boolean canTransition(FsmContext context, Object event) {
        if (this.classId != 0) {
            return canTransitionOnSingleTap(context, (Bundle) event);
        }
        boolean shutterRoiAllowed = false;
        Bundle eventBundle = (Bundle) event;
        // With no event bundle, the guard falls back to a stored bundle: ROI for the two ROI types
        // and MULTI_SHOT for ROI_OUTER_ANYWHERE.
        if (eventBundle == null) {
            switch ((Type) this.mType) {
                case ROI_INNER:
                    eventBundle = context.getBundle(BundleType.ROI);
                    break;
                case ROI_OUTER_ANYWHERE:
                    eventBundle = context.getBundle(BundleType.MULTI_SHOT);
                    break;
                case ROI_OUTER_SHUTTER:
                    eventBundle = context.getBundle(BundleType.ROI);
                    break;
                default:
                    break;
            }
        }
        // CAPTURE_ACTION 0 counts as zsl. The touch path of ROI_OUTER_ANYWHERE needs it, while
        // ROI_OUTER_SHUTTER needs a non-zero value.
        int mode = (Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue;
        boolean inOldPhotoMode = SettingsHelper.isCurrentPhotoTypeMode() || SettingsHelper.isProPhotoMode() || SettingsHelper.isCurrentMode(19);
        boolean zsl = mode == 0;
        // Missing keys read as false, and a missing CAPTURE_TRIGGER is null, which makes
        // triggeredByButton false.
        boolean longPressEvent = eventBundle.getBoolean("LONG_PRESS", false);
        boolean insideRoiEvent = eventBundle.getBoolean("ROI_INNER", false);
        boolean triggeredByButton = TriggerType.SHUTTER_BTN == (TriggerType) eventBundle.getSerializable("CAPTURE_TRIGGER");
        PointF point = (PointF) eventBundle.getParcelable("LOCATION");
        boolean validPreviewRegion = false;
        boolean allowedTouchArea = false;
        // Without a LOCATION, both area checks stay false. That blocks the touch path of
        // ROI_OUTER_ANYWHERE and all of ROI_OUTER_SHUTTER.
        if (point != null) {
            validPreviewRegion = TapGuardTransitionRunnable.isTapInPreview(point);
            allowedTouchArea = TapGuardTransitionRunnable.isInAllowedAreaForTapAnyWhere(point);
        }
        boolean allow = false;
        switch ((Type) this.mType) {
            case ROI_INNER:
                if (!SettingsHelper.isAutoFocusTrackingEnabled() && longPressEvent && insideRoiEvent) {
                    allow = true;
                    break;
                }
                break;
            case ROI_OUTER_ANYWHERE:
                boolean spotColor = SettingsHelper.isSpotColorMode();
                boolean ghostMode = SettingsHelper.isCurrentMode(6) || SettingsHelper.isCurrentMode(16);
                boolean mirrorMode = SettingsHelper.isMirrorMode();
                // A shutter-button long press passes on the ghost-mode test alone, with no
                // location or capture-action checks.
                if (!ghostMode && triggeredByButton && longPressEvent) {
                    allow = true;
                    break;
                } else if (!ghostMode && longPressEvent && !insideRoiEvent && inOldPhotoMode && zsl && allowedTouchArea && !SettingsHelper.isServiceMode() && (TapGuardTransitionRunnable.tapAllowed(eventBundle) || TriggerType.TOUCH != eventBundle.getSerializable("CAPTURE_TRIGGER")) && !spotColor && !mirrorMode) {
                    allow = true;
                    break;
                }
                break;
            case ROI_OUTER_SHUTTER:
                // The edge-margin test applies only to TOUCH triggers; other triggers skip it.
                if (!SettingsHelper.isAutoFocusTrackingEnabled() && SettingsHelper.isRoiSupported(context.isCliDisplay()) && validPreviewRegion && longPressEvent && !insideRoiEvent && !zsl && !SettingsHelper.isServiceMode() && !SettingsHelper.isTiltShiftMode() && (TapGuardTransitionRunnable.tapAllowed(eventBundle) || TriggerType.TOUCH != eventBundle.getSerializable("CAPTURE_TRIGGER"))) {
                    shutterRoiAllowed = true;
                }
                allow = shutterRoiAllowed;
                if (allow) {
                    // The lock is written during the check itself, so every passing evaluation
                    // sets it.
                    context.getBundle(BundleType.ROI).putBoolean("LOCK_FOCUS_STATE", true);
                    break;
                }
                break;
        }
        return allow;
    }

    private boolean canTransitionOnSingleTap(FsmContext context, Bundle event) {
        // Only TOUCH triggers clear of the surface margin can pass any single-tap condition.
        TriggerType trigger = (TriggerType) event.getSerializable("CAPTURE_TRIGGER");
        boolean touchTrigger = TriggerType.TOUCH.equals(trigger);
        if (!TapGuardTransitionRunnable.tapAllowed(event) || !touchTrigger) {
            return false;
        }
        // Any non-zero TIMER marks a timed capture; condition 0 excludes it and condition 2
        // requires it.
        boolean timerEnabledCapture = event.getInt("TIMER", 0) != 0;
        int captureAction = (Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue;
        boolean zsl = captureAction == 0;
        // Conditions 1 and 3 need capture action 1. Condition 2 needs 0, and condition 0 needs 0
        // unless the small CLI display is active.
        boolean tapToFocus = 1 == captureAction;
        BaseBundle roiBundle = context.getBundle(BundleType.ROI);
        boolean roiLock = (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;
        PointF point = (PointF) event.getParcelable("LOCATION");
        boolean validPreviewRegion = false;
        boolean allowedTouchArea = false;
        if (point != null) {
            validPreviewRegion = TapGuardTransitionRunnable.isTapInPreview(point);
            allowedTouchArea = TapGuardTransitionRunnable.isInAllowedAreaForTapAnyWhere(point);
        }
        // The switch is on the ordinal, so reordering the SingleTapCondition constants changes
        // which rule each one gets.
        switch (((SingleTapCondition) this.mType).ordinal()) {
            case 0:
                return ((FeaturesUtil.SUPPORT_SMALL_CLI && context.isCliDisplay()) || (zsl && allowedTouchArea))
                        && !timerEnabledCapture && SettingsHelper.isCaptureAllowed();
            case 1:
                // With tracking enabled, a zoom level at which ZoomHelper enables tracking blocks
                // the tap. Otherwise the usual focus-tap rules apply.
                if (SettingsHelper.isAutoFocusTrackingEnabled()) {
                    CameraType cameraType = SettingsManager.getCurrentCameraType();
                    if (ZoomHelper.shouldEnableAutoFocusTracking(SettingsManager.getZoomValue(cameraType), cameraType)) {
                        return false;
                    }
                }
                return SettingsHelper.isRoiSupported(context.isCliDisplay()) && validPreviewRegion && !roiLock && tapToFocus;
            case 2:
                return zsl && allowedTouchArea && timerEnabledCapture;
            case 3:
                if (SettingsHelper.isAutoFocusTrackingEnabled()) {
                    return false;
                }
                // Focus is unlocked before the remaining checks, so a locked tap clears it even
                // when the guard then returns false.
                if (roiLock) {
                    roiBundle.putBoolean("LOCK_FOCUS_STATE", false);
                }
                return SettingsHelper.isRoiSupported(context.isCliDisplay()) && validPreviewRegion && roiLock && tapToFocus;
            default:
                return false;
        }
    }

    public LongPressGuardRunnable(Enum type, int classId) {
        this.classId = classId;
        this.mType = type;
    }
}
