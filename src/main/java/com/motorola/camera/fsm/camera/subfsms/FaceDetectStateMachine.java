package com.motorola.camera.fsm.camera.subfsms;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import com.motorola.camera.settings.PictureSizeUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * State machine for face detection.
 */
public final class FaceDetectStateMachine extends SubStateMachine {

    /**
     * Gets the supported face detection mode
     * @return supported face detection mode
     *         (one of {@link CaptureResult#STATISTICS_FACE_DETECT_MODE_OFF},
     *          {@link CaptureResult#STATISTICS_FACE_DETECT_MODE_SIMPLE} or
     *          {@link CaptureResult#STATISTICS_FACE_DETECT_MODE_FULL})
     */
    public static int getSupportedMode() {
        // Stays OFF when the device lists neither FULL nor SIMPLE, so callers treat OFF as "face
        // detection unavailable".
        int supportedMode = CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF;

        // The hidden-feature flag forces FULL without consulting the camera characteristics at
        // all.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FULL_FACE_DETECT_HIDDEN)) {
            supportedMode = CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL;
        } else {
            // FULL is searched first so it wins over SIMPLE regardless of the order the modes are
            // listed in.
            int[] availableModes = (int[]) SettingsManager
                    .getCameraCharacteristic(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            for (int i : availableModes) {
                if (i == CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL) {
                    supportedMode = CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL;
                    break;
                }
            }
            // SIMPLE is only taken as a fallback when FULL was not found in the first pass.
            if (supportedMode == CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF) {
                for (int i : availableModes) {
                    if (i == CaptureResult.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                        supportedMode = CaptureResult.STATISTICS_FACE_DETECT_MODE_SIMPLE;
                        break;
                    }
                }
            }
        }
        return supportedMode;
    }

    /**
     * Determines whether face detection is allowed to be enabled
     * @param checkVideoCameraId true to check video face detection for camera facing 0 instead of
     *                           the current camera facing
     * @return true if face detection results should be collected and sent to listeners
     */
    public static boolean isFaceDetectionAllowed(boolean checkVideoCameraId) {
        // Scan mode vetoes every other case, and an OFF supported mode vetoes everything before
        // any mode check runs.
        return getSupportedMode() != CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF
            && ((SettingsHelper.isCurrentPhotoTypeMode() && !SettingsHelper.isSpotColorVideoMode())
            || (SettingsHelper.isSpotColorVideoMode() && SettingsHelper.hasCliDisplay())
            || SettingsHelper.isProPhotoMode()
            || (SettingsHelper.isVideoDepthMode()
            || (SettingsHelper.isCurrentVideoFamilyMode()
            && (SettingsHelper.isFaceBeautyVideoMode()
            || isVideoFaceDetectionEnabled(checkVideoCameraId))))
            || SettingsHelper.isDualCaptureMode())
            && (!SettingsHelper.isScanMode());
    }

    /**
     * Checks the video face detection feature values against the camera facing
     * @param checkVideoCameraId true to check camera facing 0 instead of the current camera facing
     * @return true if video face detection is enabled for that camera facing
     */
    private static boolean isVideoFaceDetectionEnabled(boolean checkVideoCameraId) {
        JSONArray enabledValues = AppFeatures.LazyLoader.INSTANCE.getArray(AppFeatures.Feature.VIDEO_FACE_DETECTION);
        ArrayList<Integer> enabledFacings = new ArrayList<>();
        if (enabledValues != null) {
            try {
                // Index 0 enables facing 1 and index 1 enables facing 0; a missing or non-boolean
                // entry throws and stops the scan, keeping only what was added so far.
                if (enabledValues.getBoolean(0)) {
                    enabledFacings.add(1);
                }
                if (enabledValues.getBoolean(1)) {
                    enabledFacings.add(0);
                }
            } catch (JSONException e) {
                Log.w("SettingsHelper", "Improperly formatted video face detection values array");
            }
        }
        // Returns false when the feature array is null or malformed before any entry, because the
        // list stays empty.
        return !enabledFacings.isEmpty()
                && enabledFacings.contains(checkVideoCameraId ? 0
                : ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue());
    }

    /**
     * Forces the first completed capture after a reset to be processed even if it matches the null
     * initial faces.
     */
    public boolean mFirstRun = true;
    public Face[] mFaces;
    // Last face detect mode reported by a capture result, used for logging.
    public Integer mFaceDetectMode;

    @Override
    public final void resetState() {
        mFaceDetectMode = null;
        mFaces = null;
        mFirstRun = true;
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        // Partial results are not used
    }

    @Override
    public final void onCaptureCompleted(CaptureResult result, String cameraId) {
        // Results from any camera other than the current one are ignored so faces from a
        // background stream never reach listeners.
        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }

        Face[] results = result.get(CaptureResult.STATISTICS_FACES);
        Face[] finalResults = null;

        // Filter out invalid faces.
        ArrayList<Face> filteredFaceInfo = new ArrayList<>();

        // As long as we have results available.
        if (results != null) {
            for (Face face : results) {
                Rect bounds = face.getBounds();

                /* Determine if this is a valid face we should use. Ignore any faces that are
                 * less than 2/3 inside the active array of the current camera. No face is
                 * used in dual capture mode.
                 */
                boolean inBounds = false;
                // In dual capture mode inBounds stays false, so every face is dropped and
                // listeners get null.
                if (!SettingsHelper.isDualCaptureMode()) {
                    Rect activeArray = PictureSizeUtils.getActiveArraySize();
                    // Copy because Rect.intersect below overwrites tmp with the intersection.
                    Rect tmp = new Rect(bounds);
                    float[] zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                    if ((SettingsHelper.isZoomBlendingSupported()
                            && SettingsManager.isCurrentZoomBlendingCamera()
                            && zoomBlendingSegments != null && zoomBlendingSegments[0] != 0F)
                            || activeArray.contains(tmp)) {
                        // bypass active array check for zoom blending - any open portion of a face is detected
                        inBounds = true;
                    } else if (tmp.intersect(activeArray)) {
                        // Example: a 90x90 face with a 60x90 visible part has area 5400 against
                        // 8100 * 2/3 = 5400, so it is kept.
                        int area = tmp.width() * tmp.height();
                        inBounds = area >= (bounds.width() * bounds.height() * 2f / 3f);
                    }
                }
                if (inBounds) {
                    filteredFaceInfo.add(face);
                }
            }

            // If we found valid objects
            if (filteredFaceInfo.size() > 0) {
                // Retrieve them accordingly
                finalResults = filteredFaceInfo.toArray(new Face[filteredFaceInfo.size()]);
            }
        }
        // Check if our current result is different than the last we saw.
        boolean resultsChanged = !Arrays.equals(mFaces, finalResults);

        // If this is the first time we're running or the results have changed
        if (mFirstRun || resultsChanged) {
            // Set our new results and log that we've run.
            mFaces = finalResults;
            // Cleared before the dump block, so !mFirstRun there is always true.
            mFirstRun = false;

            if ((Boolean) SettingsManager.get(SettingsManager.DUMP_FACE_DETECT_INFO_PER_FRAME).mValue) {
                // Debug output of the face detect mode reported by this frame and the faces detected in it.
                Integer faceDetectModeFromFrame = result.get(CaptureResult.STATISTICS_FACE_DETECT_MODE);
                // Starts true, so the mode line is logged unless the branches below clear it.
                boolean faceModelModeDetectModeChanged = !mFirstRun;
                String faceDetectModeString = "<null>";

                if (faceDetectModeFromFrame != null && !faceDetectModeFromFrame.equals(mFaceDetectMode)) {
                    faceModelModeDetectModeChanged = true;
                    switch (faceDetectModeFromFrame) {
                        case CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF:
                            faceDetectModeString = "CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF";
                            break;
                        case CaptureResult.STATISTICS_FACE_DETECT_MODE_SIMPLE:
                            faceDetectModeString = "CaptureResult.STATISTICS_FACE_DETECT_MODE_SIMPLE";
                            break;
                        case CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL:
                            faceDetectModeString = "CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL";
                            break;
                        default:
                            faceDetectModeString = faceDetectModeFromFrame + " <invalid>";
                            break;
                    }
                } else if (!mFirstRun) {
                    // A frame with no mode after a frame with a mode still logs, as "<null>".
                    if (faceDetectModeFromFrame != null || mFaceDetectMode == null) {
                        faceModelModeDetectModeChanged = false;
                    }
                }

                // Stored on every logged frame so the next comparison is against the latest
                // reported mode.
                mFaceDetectMode = faceDetectModeFromFrame;

                if (faceModelModeDetectModeChanged) {
                    Log.v(FaceDetectStateMachine.class.getSimpleName(),
                            CaptureResult.STATISTICS_FACE_DETECT_MODE.getName()
                            + " : " + faceDetectModeString);
                }

                Log.v(FaceDetectStateMachine.class.getSimpleName(),
                        CaptureResult.STATISTICS_FACES.getName() + " count : "
                        + (results != null ? results.length : 0));

                if (finalResults != null) {
                    // Walks the unfiltered results, so faces rejected by the bounds check are
                    // logged too.
                    for (Face face : results) {
                        Log.v(FaceDetectStateMachine.class.getSimpleName(), "  "
                                + CaptureResult.STATISTICS_FACES.getName() + " : " + face.toString());
                    }
                }
            }

            // The first run still reaches here; with unchanged null faces listeners are not
            // notified.
            if (!resultsChanged) {
                return; // No need to send alert if the results haven't changed
            }

            // All registered listeners need to get the new faces
            for (FaceDetectStateMachine.FaceDetectionListener listener
                    : (CopyOnWriteArraySet<FaceDetectStateMachine.FaceDetectionListener>) mStateListeners) {
                // mFaces may be null, meaning no valid faces in this frame.
                listener.onFaceDetected(mFaces);
            }
        }
    }

/**
 * Receives the filtered faces only when they differ from the previous frame; may be passed null.
 */
public interface FaceDetectionListener {
    void onFaceDetected(Face[] faces);
}
}
