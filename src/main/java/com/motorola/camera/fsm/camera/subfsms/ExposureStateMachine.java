/*
 * Folds each capture result, partial or full, into a per-camera ExposureInfo under the object's
 * lock, and works out the change flags against the old values in the same step. After the lock is
 * released, the flags drive listener callbacks, but only for the current camera. resetState
 * empties the map, so the next result for a camera starts from a fresh ExposureInfo whose sev and
 * maxSev are zero. setExposureCompensation is a separate static helper that writes into the mode
 * setup's streaming requests.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.util.Range;

import com.motorola.camera.IqConfigManager;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsManager;

import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Tracks auto-exposure and flash state per camera id from capture results and fans changes out to
 * the registered {@link ExposureListener}s.
 */
public final class ExposureStateMachine extends SubStateMachine {

    /**
     * Keyed by camera id, each value the ExposureInfo built from the last result of that camera.
     */
    public final TreeMap mExposureMap = new TreeMap();

    /**
     * Writes the exposure compensation step into every streaming request, clamped to the range
     * the current camera reports. For example, with a range of [-12, 12], a step of 20 becomes 12.
     */
    public static void setExposureCompensation(FsmContext context, int step) {
        // The range comes from the current camera's characteristics; when it is null, the step is
        // written unclamped.
        Range<Integer> range = (Range<Integer>) SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (range != null) {
            step = range.clamp(step);
        }
        // Only the builders of the streaming requests are changed here; this method submits
        // nothing itself.
        for (RequestWrapper request
                : context.getModeSetup().getStreamingRequests()) {
            request.mBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, step);
        }
    }

    /**
     * Null until a result for this camera id has been seen.
     */
    public final synchronized ExposureInfo getExposureInfo(String cameraId) {
        return (ExposureInfo) mExposureMap.get(cameraId);
    }

    @Override
    public final void onCaptureCompleted(CaptureResult result, String cameraId) {
        onResult(result, cameraId, false);
    }

    /**
     * Partial results update the state the same way, but listeners are only told about a completed
     * capture for full results.
     */
    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        onResult(result, cameraId, true);
    }

    @Override
    public final synchronized void resetState() {
        // Clearing also drops the maxSev history, so each camera's maxSev restarts at max(0, first
        // sev) after a reset.
        mExposureMap.clear();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        // Iterates in TreeMap key order, which for the String camera ids stored here is
        // lexicographic.
        for (Object cameraId : mExposureMap.keySet()) {
            builder.append(" cid:");
            builder.append(cameraId);
            builder.append(" ");
            builder.append(mExposureMap.get(cameraId));
        }
        return builder.toString();
    }

    /**
     * The per-camera info is updated for every camera, but listeners hear only about the current
     * camera id.
     */
    public final void onResult(CaptureResult result, String cameraId, boolean isPartial) {
        if (result == null) {
            Log.w("ExposureStateMachine", "onCaptureCompleted - missing result, skipping AE update");
            return;
        }
        // Any of these keys may be absent from a result, so each is read as a nullable box and
        // checked before use.
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
        Boolean aeLock = result.get(CaptureResult.CONTROL_AE_LOCK);
        Integer flashMode = result.get(CaptureResult.FLASH_MODE);
        Integer flashState = result.get(CaptureResult.FLASH_STATE);
        Integer antibandingMode = result.get(CaptureResult.CONTROL_AE_ANTIBANDING_MODE);
        // Lux is computed only for full results; leaving it null for partial ones means sev and
        // maxSev stay untouched and onExposureChange is not called.
        Float lux = isPartial ? null
                : IqConfigManager.getLuxStdForCaptureResult(result, SettingsManager.getCurrentCameraType());

        boolean stateChanged;
        boolean modeChanged;
        boolean lockChanged;
        boolean flashChanged;
        Integer previousState;
        ExposureInfo info;
        // The read-compare-write on the shared ExposureInfo uses the same lock as getExposureInfo
        // and resetState, so two results for one camera cannot interleave their updates.
        synchronized (this) {
            info = (ExposureInfo) mExposureMap.get(cameraId);
            if (info == null) {
                info = new ExposureInfo();
                mExposureMap.put(cameraId, info);
            }
            // Taken before the update so onExposureStateChange can report both the old and the new
            // state; it is null for a camera's first result.
            previousState = info.mState;
            // A key missing from this result keeps the value of the previous one.
            stateChanged = aeState != null && !aeState.equals(info.mState);
            modeChanged = aeMode != null && !aeMode.equals(info.mMode);
            lockChanged = aeLock != null && !aeLock.equals(info.mLock);
            // Flash counts as changed when either its mode or its state differs; an antibanding
            // change sets no flag and triggers no callback.
            flashChanged = (flashMode != null && !flashMode.equals(info.mFlashMode))
                    || (flashState != null && !flashState.equals(info.mFlashState));
            if (aeState != null) {
                info.mState = aeState;
            }
            if (aeMode != null) {
                info.mMode = aeMode;
            }
            if (aeLock != null) {
                info.mLock = aeLock;
            }
            if (flashMode != null) {
                info.mFlashMode = flashMode;
            }
            if (flashState != null) {
                info.mFlashState = flashState;
            }
            if (antibandingMode != null) {
                info.mAntibandingMode = antibandingMode;
            }
            if (lux != null) {
                // For example, lux 19.6 rounds to sev 20; if maxSev was 35, it stays 35, and if it
                // was 12, it becomes 20.
                info.sev = Math.round(lux);
                info.maxSev = Math.max(info.maxSev, info.sev);
            }
        }

        if (!Objects.equals(cameraId, SettingsManager.getCurrentCameraId())) {
            return;
        }
        // Listeners run outside the lock. Each listener gets all of its callbacks for this result,
        // in the order mode, lock, flash, state, exposure, completed, before the next listener is
        // visited.
        Iterator it = mStateListeners.iterator();
        while (it.hasNext()) {
            ExposureListener listener = (ExposureListener) it.next();
            if (modeChanged) {
                listener.onExposureModeChange();
            }
            if (lockChanged) {
                listener.onExposureLockChange();
            }
            if (flashChanged) {
                listener.onExposureFlashStateChange();
            }
            if (stateChanged) {
                // info.mState holds the value just stored here, because stateChanged is true only
                // when aeState was non-null.
                listener.onExposureStateChange(previousState, info.mState);
            }
            if (lux != null) {
                listener.onExposureChange(info);
            }
            // A partial result skips this even when other callbacks above have fired for it.
            if (!isPartial) {
                listener.onCaptureCompleted();
            }
        }
    }

    /**
     * The exposure values last reported for one camera. A field stays null until a result carried
     * its key.
     */
    public static final class ExposureInfo {
        /**
         * Scene lux below which the scene counts as low light.
         */
        public static final int LUX_THRESHOLD_0 = 20;

        public Integer mState;
        public Integer mMode;
        public Boolean mLock;
        public Integer mFlashMode;
        public Integer mFlashState;
        public Integer mAntibandingMode;
        /**
         * Scene lux of the last full result, rounded.
         */
        public int sev;
        /**
         * Highest sev seen since the last reset.
         */
        public int maxSev;

        @Override
        public final String toString() {
            return "state:" + mState + " mode:" + mMode + " lock:" + mLock + " flashMode:" + mFlashMode
                    + " flashState:" + mFlashState + " antibanding:" + mAntibandingMode + " sev:" + sev
                    + " maxSev:" + maxSev;
        }
    }

    /**
     * Told about exposure changes of the current camera.
     */
    public interface ExposureListener {
        void onCaptureCompleted();

        void onExposureChange(ExposureInfo exposureInfo);

        void onExposureFlashStateChange();

        void onExposureLockChange();

        void onExposureModeChange();

        /**
         * @param currentState the AE state held before this result, null if none yet
         * @param newState the AE state this result reports
         */
        void onExposureStateChange(Integer currentState, Integer newState);
    }
}
