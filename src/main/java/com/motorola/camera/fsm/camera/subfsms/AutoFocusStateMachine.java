/*
 * Tracks Camera2 autofocus results per camera id and turns changes into listener callbacks; it
 * also writes the AF mode, the AF trigger and the manual focus distance into request builders.
 * Results enter through onCaptureCompleted, which keeps one FocusHolder per camera id in mFocusMap
 * to drop stale frames and repeated states. It then dispatches by AF state or, with AF off, by
 * lens state. mCurrentAfMode is the shared mode: setManualFocus sets it to OFF, while
 * updateCurrentFocusMode and triggerAutoFocus read it. Focus callbacks fire only for the current
 * camera id, but every camera's changes reach onFocusModeChanged.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class AutoFocusStateMachine extends SubStateMachine {
    /**
     * Set true on a passive-focused result and false on a passive-unfocused one; other states
     * leave it, and resetState does not clear it, so it holds the last passive outcome.
     */
    public boolean mIsPassiveFocusSuccessful;

    /**
     * Keyed by camera id string, each value a FocusHolder holding the last seen AF mode, AF state,
     * lens state and frame number; TreeMap keeps toString output in id order.
     */
    public final TreeMap mFocusMap;

    /**
     * -1 means not yet set and is never a Camera2 AF mode, so updateCurrentFocusMode writes
     * nothing for it and triggerAutoFocus logs an error.
     */
    public int mCurrentAfMode;
    public int mCacheAfMode;

    /**
     * Values outside the six Camera2 AF modes fall back to UNKNOWN(n), e.g. -1 gives UNKNOWN(-1).
     */
    public static String getAfModeAsString(int afModeAsInt) {
        switch(afModeAsInt) {
            case CaptureRequest.CONTROL_AF_MODE_OFF:
                return "CONTROL_AF_MODE_OFF";
            case CaptureRequest.CONTROL_AF_MODE_AUTO:
                return "CONTROL_AF_MODE_AUTO";
            case CaptureRequest.CONTROL_AF_MODE_MACRO:
                return "CONTROL_AF_MODE_MACRO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            case CaptureRequest.CONTROL_AF_MODE_EDOF:
                return "CONTROL_AF_MODE_EDOF";
            default:
                return "UNKNOWN(" + afModeAsInt + ")";
        }
    }

    public AutoFocusStateMachine() {
        mFocusMap = new TreeMap();
        mCurrentAfMode = -1;
        mCacheAfMode = -1;
    }

    /**
     * True only for the two continuous modes, where the camera focuses without a trigger.
     */
    public final synchronized boolean isPassiveFocus() {
        return mCurrentAfMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                || mCurrentAfMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    }

    /**
     * The mode check keeps a success left over from an earlier continuous mode from counting once
     * the mode is OFF or AUTO.
     */
    public final synchronized boolean isPassiveFocusEnabledAndSuccessful() {
        return isPassiveFocus() && mIsPassiveFocusSuccessful;
    }

    @Override
    public final synchronized void onCaptureCompleted(CaptureResult result, String cameraId) {
        // Full results pass isPartial false, so AF-off results that lack a lens state are treated
        // as stationary.
        onCaptureCompleted(cameraId, result, false);
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        // Partial results take the same path with isPartial true.
        onCaptureCompleted(cameraId, result, true);
    }

    @Override
    public final synchronized void resetState() {
        // Forgets every camera's last state, so the next result for each camera counts as a change
        // and re-notifies listeners; mCurrentAfMode is kept.
        mFocusMap.clear();
        mCacheAfMode = -1;
    }

    public final synchronized void setManualFocus(float focusDistance, CaptureRequest.Builder builder) {
        mCurrentAfMode = CaptureRequest.CONTROL_AF_MODE_OFF;
        mCacheAfMode = CaptureRequest.CONTROL_AF_MODE_OFF;
        // Camera2 focus distance is in diopters, so the minimum focus distance is the largest
        // allowed value and 0 means infinity.
        float minFocusDistance = (float)SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        float lowerLimit = Math.min(focusDistance, minFocusDistance);
        // Clamps to [0, minimum]: with a minimum of 10.0, a request of 12.5 becomes 10.0 and -1
        // becomes 0; a lens reporting 0 always gets 0.
        focusDistance = Math.max(0.0f, lowerLimit);

        // AF must be OFF for the lens to follow LENS_FOCUS_DISTANCE.
        builder.set(CaptureRequest.CONTROL_AF_MODE, mCurrentAfMode);
        builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
    }

    @Override
    public final String toString() {
        StringBuilder afEntryStringBuilder = new StringBuilder(128);
        for (Map.Entry<String, AutoFocusStateMachine.FocusHolder> tEntry
                : (Set<Map.Entry<String, AutoFocusStateMachine.FocusHolder>>) mFocusMap.entrySet()) {
            afEntryStringBuilder.append(" cid:");
            afEntryStringBuilder.append(tEntry.getKey());
            afEntryStringBuilder.append(" ");
            afEntryStringBuilder.append(tEntry.getValue().toString());
        }
        return " currentAfMode:" + getAfModeAsString(mCurrentAfMode) + afEntryStringBuilder;
    }

    public final void triggerAutoFocus(CaptureRequest.Builder previewBuilder,
            CaptureRequest.Builder triggerBuilder, boolean isShutterWaiting) {
        synchronized (this) {
            int afMode;
            // An unset mode is only logged; the trigger is still written.
            if (mCurrentAfMode == -1) {
                synchronized (this) {
                    Log.e("AutoFocusStateMachine", "handleAfModeUninitialized: AF mode was not enabled");
                }
            }
            // The repeating preview builder is reset to IDLE so the trigger fires once through
            // triggerBuilder instead of on every repeated frame.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            CaptureRequest.Builder builder = triggerBuilder;
            CaptureRequest.Key key = CaptureRequest.CONTROL_AF_TRIGGER;
            // 1 and 2 are the Camera2 START and CANCEL trigger values: a focus scan starts while
            // the shutter waits, otherwise any lock is cancelled.
            if (isShutterWaiting) {
                afMode = 1;
            } else {
                afMode = 2;
            }
            builder.set(key, afMode);
        }
    }

    public final synchronized void updateCurrentFocusMode(FsmContext context) {
        int currentAfMode = mCurrentAfMode;

        int[] supportedModes = (int[])SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // When the mode is -1 or not listed by the device, nothing is written and the streaming
        // requests keep their previous AF mode.
        boolean isModeSupported = SettingsHelper.isContainedInArray(supportedModes, currentAfMode);
        if (isModeSupported) {
            // Every streaming request of the current mode setup gets the same AF mode, so all
            // repeating streams agree.
            for (RequestWrapper request
                    : context.getModeSetup().getStreamingRequests()) {
                request.mBuilder.set(CaptureRequest.CONTROL_AF_MODE, mCurrentAfMode);
            }
        }
    }

    public final void onCaptureCompleted(String cameraId, CaptureResult result, boolean isPartial) {
        // Null results are logged and skipped without touching any state.
        if (result == null) {
            Log.w("AutoFocusStateMachine", "onCaptureCompleted - missing result, skipping AF update");
            return;
        }

        Integer afState = (Integer) result.get(CaptureResult.CONTROL_AF_STATE);
        Integer afMode = (Integer) result.get(CaptureResult.CONTROL_AF_MODE);
        Integer lensState = (Integer) result.get(CaptureResult.LENS_STATE);

        if (afMode == null) {
            Log.e("AutoFocusStateMachine", "onCaptureCompleted - missing afMode !");
            return;
        }

        // With AF off, progress is judged by lens state instead of AF state.
        if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
            if (lensState == null) {
                // A partial result may lack the lens state that the full one carries, so wait for
                // it; a full result without it is taken as stationary.
                if (isPartial) {
                    return;
                }
                lensState = CaptureRequest.LENS_STATE_STATIONARY;
            }
        } else if (afState == null) {
            // With AF on, a result without an AF state cannot be classified and is dropped.
            Log.w("AutoFocusStateMachine", "onCaptureCompleted - missing android.control.afState !");
            return;
        }

        AutoFocusStateMachine.FocusHolder focusHolder = (AutoFocusStateMachine.FocusHolder) mFocusMap.get(cameraId);
        // Holders are created on the first result per camera; their -1 defaults make that first
        // result always count as a change.
        if (focusHolder == null) {
            focusHolder = new AutoFocusStateMachine.FocusHolder();
            mFocusMap.put(cameraId, focusHolder);
        }

        long frameNumber = result.getFrameNumber();
        // Results with an older frame number are dropped, e.g. frame 9 after frame 11; an equal
        // number passes, so a full result can follow a partial of the same frame.
        if (focusHolder.mFrameNumber > frameNumber) {
            return;
        }

        // Same mode plus same AF state (or same lens state with AF off) returns here, so listeners
        // hear only transitions: continuous-picture frames 10 and 11 both in PASSIVE_SCAN notify
        // once.
        if (afMode == focusHolder.mLastAfMode) {
            if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                if (focusHolder.mLastLensState == lensState) {
                    return;
                }
            } else if (focusHolder.mLastAfState == afState) {
                return;
            }
        }

        // onFocusModeChanged fires on any mode or state change for every camera id, before the
        // current-camera filter below.
        Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr = mStateListeners.iterator();
        while (true) {
            if (!tListItr.hasNext()) {
                break;
            }
            tListItr.next().onFocusModeChanged(afMode);
        }

        // Any change ends a pending wait for unlock on this camera's holder.
        synchronized (this) {
            AutoFocusStateMachine.FocusHolder indexedFocusHolder =
                    (AutoFocusStateMachine.FocusHolder) mFocusMap.get(cameraId);
            if (indexedFocusHolder != null) {
                indexedFocusHolder.mWaitingUnlock = false;
            }
        }

        // State is recorded before the camera filter, so results from other cameras still update
        // their own holder.
        focusHolder.mLastAfMode = afMode;
        if (afState != null) {
            focusHolder.mLastAfState = afState;
        }
        if (lensState != null) {
            focusHolder.mLastLensState = lensState;
        }
        focusHolder.mFrameNumber = frameNumber;

        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }

        if (afMode != CaptureRequest.CONTROL_AF_MODE_OFF) {
            // Cases follow the Camera2 AF states named in FocusHolder.toString; the boolean passed
            // is true for the locked states 4 and 5 and false for the passive states 2 and 6.
            switch (afState) {
                case 0:
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr2 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr2.hasNext()) {
                            break;
                        }
                        tListItr2.next().onAutoFocusInactive(result);
                    }
                    break;
                // Passive and active scans both report a scan.
                case 1:
                case 3:
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr5 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr5.hasNext()) {
                            break;
                        }
                        tListItr5.next().onAutoFocusScan(result);
                    }
                    break;
                case 2:
                    mIsPassiveFocusSuccessful = true;
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr4 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr4.hasNext()) {
                            break;
                        }
                        tListItr4.next().onAutoFocusSuccess(result, false);
                    }
                    break;
                case 4:
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr3 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr3.hasNext()) {
                            break;
                        }
                        tListItr3.next().onAutoFocusSuccess(result, true);
                    }
                    break;
                case 5:
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr7 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr7.hasNext()) {
                            break;
                        }
                        tListItr7.next().onAutoFocusFail(result, true);
                    }
                    break;
                case 6:
                    mIsPassiveFocusSuccessful = false;
                    Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr6 = mStateListeners.iterator();
                    while (true) {
                        if (!tListItr6.hasNext()) {
                            break;
                        }
                        tListItr6.next().onAutoFocusFail(result, false);
                    }
                    break;
                default:
                    break;
            }
        } else if (lensState == CaptureRequest.LENS_STATE_STATIONARY) {
            Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr9 = mStateListeners.iterator();
            while (true) {
                if (!tListItr9.hasNext()) {
                    break;
                }
                tListItr9.next().onManualFocusCompleted();
            }
        } else {
            Iterator<AutoFocusStateMachine.AutoFocusStateListener> tListItr8 = mStateListeners.iterator();
            while (true) {
                if (!tListItr8.hasNext()) {
                    break;
                }
                tListItr8.next().onManualFocusStarted();
            }
        }
    }

/**
 * Reduces the AF callbacks to one moving flag: a scan reports true, success or failure reports
 * false, and inactive and manual events report nothing; subclasses implement only
 * onAutoFocusMoving and may override onFocusModeChanged.
 */
public static abstract class AutoFocusMovingCallback
        implements AutoFocusStateMachine.AutoFocusStateListener {
    @Override
    public final void onAutoFocusScan(CaptureResult result) {
        onAutoFocusMoving(true);
    }

    @Override
    public final void onAutoFocusInactive(CaptureResult result) { }

    @Override
    public void onFocusModeChanged(int afMode) { }

    @Override
    public final void onAutoFocusFail(CaptureResult result, boolean isLockMatched) {
        onAutoFocusMoving(false);
    }

    @Override
    public final void onAutoFocusSuccess(CaptureResult result, boolean isLockMatched) {
        onAutoFocusMoving(false);
    }

    @Override
    public final void onManualFocusStarted() { }

    @Override
    public final void onManualFocusCompleted() { }

    public abstract void onAutoFocusMoving(boolean isMoving);
}

/**
 * Callbacks dispatched by onCaptureCompleted; all but onFocusModeChanged arrive only for the
 * current camera id.
 */
public interface AutoFocusStateListener {
    void onAutoFocusInactive(CaptureResult captureResult);
    void onAutoFocusScan(CaptureResult captureResult);
    /**
     * isLockMatched is true for the locked states and false for the passive ones.
     */
    void onAutoFocusSuccess(CaptureResult captureResult, boolean isLockMatched);
    void onAutoFocusFail(CaptureResult captureResult, boolean isLockMatched);

    void onManualFocusStarted();
    void onManualFocusCompleted();
    void onFocusModeChanged(int afMode);
}

/**
 * Per-camera memory that onCaptureCompleted uses to detect stale frames and unchanged states.
 */
public static final class FocusHolder {
    public int mLastAfState = -1;
    public int mLastAfMode = -1;
    public int mLastLensState = CaptureResult.LENS_STATE_STATIONARY;
    public boolean mWaitingUnlock = false;
    /**
     * -1 lets any first frame number through the staleness check.
     */
    public long mFrameNumber = -1;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder().append("FocusHolder{")
                .append("lastAfMode:").append(AutoFocusStateMachine.getAfModeAsString(mLastAfMode))
                .append(" lastAfState:");
        switch (mLastAfState) {
            case 0:
                sb.append("CONTROL_AF_STATE_INACTIVE");
                break;
            case 1:
                sb.append("CONTROL_AF_STATE_PASSIVE_SCAN");
                break;
            case 2:
                sb.append("CONTROL_AF_STATE_PASSIVE_FOCUSED");
                break;
            case 3:
                sb.append("CONTROL_AF_STATE_ACTIVE_SCAN");
                break;
            case 4:
                sb.append("CONTROL_AF_STATE_FOCUSED_LOCKED");
                break;
            case 5:
                sb.append("CONTROL_AF_STATE_NOT_FOCUSED_LOCKED");
                break;
            case 6:
                sb.append("CONTROL_AF_STATE_PASSIVE_UNFOCUSED");
                break;
            default:
                sb.append("UNKNOWN(").append(mLastAfState).append(")");
                break;
        }
        sb.append("}");
        return sb.toString();
    }
}

public enum Lib3A {
    MOTO,
    QCOM_MTK,
    SAMSUNG,
    MTK_ISP_6S;

    Lib3A() {
    }
}
}
