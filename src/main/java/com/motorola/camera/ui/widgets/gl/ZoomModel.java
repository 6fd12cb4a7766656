/*
 * Keeps the zoom segments available for the current camera and routes zoom values to listeners.
 * setupZoomModel or setupZoomModelForAudioLensSwitch must run first: each clears the shared map
 * from segment to ZoomEntity and fills it from the portrait-lens, back-camera or front-camera
 * capabilities. setVideoRecording later swaps the T and T_E entities when the virtual tele
 * decision flips, then passes the recording state to every entity and listener. updateZoomX
 * narrows the map to candidate entries, picks the segment whose camera type or range matches the
 * zoom value, falls back to W, and reports the result to each listener.
 */
package com.motorola.camera.ui.widgets.gl;

import static com.motorola.camera.utility.ZoomSegment.M;
import static com.motorola.camera.utility.ZoomSegment.PC;
import static com.motorola.camera.utility.ZoomSegment.PO;
import static com.motorola.camera.utility.ZoomSegment.PS;
import static com.motorola.camera.utility.ZoomSegment.PW;
import static com.motorola.camera.utility.ZoomSegment.T;
import static com.motorola.camera.utility.ZoomSegment.T_E;
import static com.motorola.camera.utility.ZoomSegment.UW;
import static com.motorola.camera.utility.ZoomSegment.W;
import static com.motorola.camera.utility.ZoomSegment.W_2X;

import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.PortraitLensUtil;
import com.motorola.camera.utility.PortraitLensUtil.FocalSegment;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ZoomModel {
    /**
     * Static, so one virtual tele decision is shared by every ZoomModel instance; setupZoomModel
     * recomputes it for back cameras, and setVideoRecording flips it when
     * shouldTeleUIMapToMainCamera changes its answer.
     */
    public static boolean mVirtualTeleEnabled = false;

    public CameraType mCurrentCameraType;
    /**
     * Rebuilt from scratch by the setup methods and read by every query below; each lookup
     * tolerates a missing segment.
     */
    public final ConcurrentHashMap<ZoomSegment, ZoomEntity> mZoomEntityMap;
    public final Set<Listener> mListeners;

    public final boolean mIsCliDisplay;

    public ZoomModel(boolean isCliDisplay) {
        // The set is backed by a WeakHashMap, so a listener no longer referenced elsewhere drops
        // out without explicit removal.
        mListeners = Collections.newSetFromMap(new WeakHashMap<>());
        mZoomEntityMap = new ConcurrentHashMap<>();
        mIsCliDisplay = isCliDisplay;
    }

    public static boolean isVirtualTeleEnabled() {
        return mVirtualTeleEnabled;
    }

    /**
     * Builds the candidate set that updateZoomX searches. In pro photo, arc long exposure, motion
     * capture or sample apk runs it keeps only entities whose camera type equals the current one,
     * ignoring the enabled and limited flags. Otherwise it keeps entities that are enabled and not
     * limited. M is removed in both cases, so the result can be empty.
     */
    public HashMap<ZoomSegment, ZoomEntity> getActiveUnLimitedZoomEntityMap() {
        HashMap<ZoomSegment, ZoomEntity> activeUnLimitedZoomEntityMap = new HashMap<>();
        boolean useCurrentType = SettingsHelper.isProPhotoMode()
                || SettingsHelper.isArcLongExposureMode() || SettingsHelper.isMotionCaptureOn()
                || Util.isSampleApk();
        for (Map.Entry<ZoomSegment, ZoomEntity> entry : mZoomEntityMap.entrySet()) {
            if (useCurrentType) {
                if (entry.getValue().mCameraType.equals(mCurrentCameraType)) {
                    activeUnLimitedZoomEntityMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                if (entry.getValue().mEnabled
                        && !entry.getValue().mLimited) {
                    activeUnLimitedZoomEntityMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        activeUnLimitedZoomEntityMap.remove(ZoomSegment.M);
        return activeUnLimitedZoomEntityMap;
    }

    public HashMap<ZoomSegment, ZoomEntity> getActiveZoomEntityMap() {
        HashMap<ZoomSegment, ZoomEntity> activeZoomEntityMap = new HashMap<>();
        for (Map.Entry<ZoomSegment, ZoomEntity> entry : mZoomEntityMap.entrySet()) {
            if (entry.getValue().mEnabled) {
                activeZoomEntityMap.put(entry.getKey(), entry.getValue());
            }
        }
        return activeZoomEntityMap;
    }

    /**
     * Returns null when the segment is not in the map.
     */
    public CameraType getCameraTypeBySegment(ZoomSegment segment) {
        ZoomEntity entity = mZoomEntityMap.get(segment);
        return entity == null ? null : entity.mCameraType;
    }

    /**
     * Returns the first segment whose entity has exactly this camera type. Iteration order of the
     * concurrent map is unspecified, so if several segments share a type, which one is returned is
     * not fixed. Returns W when nothing matches, including when the map is empty.
     */
    public ZoomSegment getSegmentByCameraType(CameraType cameraType) {
        for (Map.Entry<ZoomSegment, ZoomEntity> entry : mZoomEntityMap.entrySet()) {
            if (entry.getValue().mCameraType == cameraType) {
                return entry.getKey();
            }
        }
        return W;
    }

    public float getZoomMaxX(ZoomSegment segment) {
        ZoomEntity entity = mZoomEntityMap.get(segment);
        // A value of -1 marks an absent segment, and callers have to tell it apart from a real
        // range bound.
        return entity == null ? -1 : entity.getMaxZoomX();
    }

    public float getZoomMinX(ZoomSegment segment) {
        ZoomEntity entity = mZoomEntityMap.get(segment);
        return entity == null ? -1 : entity.getMinZoomX();
    }

    public boolean isZoomEnabled(ZoomSegment segment) {
        ZoomEntity entity = mZoomEntityMap.get(segment);
        return entity != null && entity.mEnabled;
    }

    public boolean isZoomLimited(ZoomSegment segment) {
        ZoomEntity entity = mZoomEntityMap.get(segment);
        return entity != null && entity.mLimited;
    }

    /**
     * Recomputes the virtual tele decision for the new recording state. The T entry is replaced by
     * the virtual or the real tele entity only when the decision changes, and T_E is replaced by a
     * tele extra entity carrying the new flag. replace does nothing when the key is absent, so a
     * model without T keeps its map as it is.
     */
    public void setVideoRecording(boolean recording) {
        boolean shouldVirtualTeleEnabled = shouldTeleUIMapToMainCamera(recording);
        if (mVirtualTeleEnabled != shouldVirtualTeleEnabled) {
            mVirtualTeleEnabled = !mVirtualTeleEnabled;
            mZoomEntityMap.replace(T, mVirtualTeleEnabled ?
                    new ZoomVirtualTeleEntity(mCurrentCameraType, T, mIsCliDisplay) :
                    new ZoomTeleEntity(mCurrentCameraType, T, mIsCliDisplay));
            if (ZoomHelper.showTeleExtra()) {
                mZoomEntityMap.replace(T_E,
                        new ZoomTeleExtraEntity(T_E,
                                mCurrentCameraType, mIsCliDisplay, mVirtualTeleEnabled));
            }
        }
        // Runs after any replacement, so newly created entities also receive the recording state
        // before listeners hear about it.
        for (Map.Entry<ZoomSegment, ZoomEntity> entry : mZoomEntityMap.entrySet()) {
            entry.getValue().setVideoRecording(recording);
        }
        for (Listener listener : mListeners) {
            listener.onVideoStateChanged(recording);
        }
    }

    /**
     * Clears the map and rebuilds it for the given camera type, discarding all previous entities.
     * In portrait lens mode it adds one portrait entity per focal segment present. For back
     * cameras it always adds W, plus optional segments depending on the hardware. For other
     * cameras it adds W and possibly UW.
     */
    public void setupZoomModel(CameraType cameraType) {
        mZoomEntityMap.clear();
        mCurrentCameraType = cameraType;
        if (SettingsHelper.isPortraitLensMode()) {
            if (PortraitLensUtil.hasSegment(FocalSegment.ORIGINAL)) {
                mZoomEntityMap.put(PO, new ZoomPortraitEntity(mCurrentCameraType, PO, mIsCliDisplay));
            }
            if (PortraitLensUtil.hasSegment(FocalSegment.WIDE)) {
                mZoomEntityMap.put(PW, new ZoomPortraitEntity(mCurrentCameraType, PW, mIsCliDisplay));
            }
            if (PortraitLensUtil.hasSegment(FocalSegment.STANDARD)) {
                mZoomEntityMap.put(PS, new ZoomPortraitEntity(mCurrentCameraType, PS, mIsCliDisplay));
            }
            if (PortraitLensUtil.hasSegment(FocalSegment.CLOSE_UP)) {
                mZoomEntityMap.put(PC, new ZoomPortraitEntity(mCurrentCameraType, PC, mIsCliDisplay));
            }
        } else if (SettingsHelper.isBackCameraType(cameraType)) {
            // Computed before T is created so that the matching tele entity class is chosen,
            // passing false as the recording state.
            mVirtualTeleEnabled = shouldTeleUIMapToMainCamera(false);
            if(SettingsManager.hasBackMacroCamera()) {
                mZoomEntityMap.put(M, new ZoomMacroEntity(mCurrentCameraType, M, mIsCliDisplay));
            }
            if(SettingsManager.hasBackWideCamera()) {
                mZoomEntityMap.put(UW, new ZoomUWEntity(mCurrentCameraType, UW, mIsCliDisplay));
            }
            mZoomEntityMap.put(W, new ZoomMainEntity(mCurrentCameraType, W, mIsCliDisplay));
            if (SettingsManager.hasBackTeleCamera()) {
                mZoomEntityMap.put(T, mVirtualTeleEnabled ?
                        new ZoomVirtualTeleEntity(mCurrentCameraType, T, mIsCliDisplay) :
                        new ZoomTeleEntity(mCurrentCameraType, T, mIsCliDisplay));
                // T_E is only ever added together with T, so the later replace of T_E in
                // setVideoRecording finds a key only in that case.
                if (ZoomHelper.showTeleExtra()) {
                    mZoomEntityMap.put(T_E,
                            new ZoomTeleExtraEntity(T_E,
                                    mCurrentCameraType, mIsCliDisplay, mVirtualTeleEnabled));
                }
            }
            if (ZoomHelper.showMain2x()) {
                mZoomEntityMap.put(W_2X, new ZoomMain2XEntity(mCurrentCameraType, W_2X, mIsCliDisplay));
            }
        } else {
            if (SettingsHelper.isSelfieFovSwitchMode()) {
                mZoomEntityMap.put(W, new FovSwitchZoomMainEntity(mCurrentCameraType, W, mIsCliDisplay));
                mZoomEntityMap.put(UW, new FovSwitchZoomUWEntity(mCurrentCameraType, UW, mIsCliDisplay));
            } else {
                mZoomEntityMap.put(W, new ZoomMainEntity(mCurrentCameraType, W, mIsCliDisplay));
                // UW is also added in desktop mode with the lid closed when a cli UW camera
                // exists, and in that case the entity's cli display flag is forced to true.
                final boolean cliCamera = Util.isDesktopModeWithLidClosed()
                        && SettingsManager.hasCliUwCamera();
                if (SettingsManager.hasFrontUwCamera() || cliCamera) {
                    mZoomEntityMap.put(UW, new ZoomUWEntity(mCurrentCameraType, UW,
                            mIsCliDisplay || cliCamera));
                }
            }
        }
    }

    /**
     * When dual capture audio lens switch is enabled, the map holds only W and mVirtualTeleEnabled
     * is left untouched. Otherwise it behaves exactly like setupZoomModel.
     */
    public void setupZoomModelForAudioLensSwitch(CameraType cameraType) {
        if (SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
            mZoomEntityMap.clear();
            mCurrentCameraType = cameraType;
            mZoomEntityMap.put(W, new ZoomMainEntity(mCurrentCameraType, W, mIsCliDisplay));
        } else {
            setupZoomModel(cameraType);
        }
    }

    /**
     * Decides whether T is served virtually through the main camera. Four preconditions must all
     * hold: a back tele camera exists, zoom is supported, the mode is not main-camera-only video
     * or it shows main 2x or tele extra, and zoom blending video mode is on. It then returns true
     * when zoom is limited by video size with a limited range, or when a main-camera-only video
     * mode shows 2x or tele extra. While recording, the result follows whether the back main
     * camera is current; when idle, it is true only for a limited range without the knife switch
     * tele case.
     */
    public boolean shouldTeleUIMapToMainCamera(boolean recording) {
        boolean ret = SettingsManager.hasBackTeleCamera()
                && SettingsHelper.isZoomSupported(
                        SettingsManager.getCurrentCameraType(), mIsCliDisplay)
                && ((!ZoomHelper.isMainCameraOnlyVideoModes()
                        || ZoomHelper.showMain2x() || ZoomHelper.showTeleExtra()))
                && (SettingsHelper.isZoomBlendingVideoMode());
        if (ret) {
            boolean isLimited = SettingsHelper.isZoomRangeLimited();
            if ((SettingsHelper.shouldLimitZoomByVideoSize() && isLimited)
                    || (ZoomHelper.isMainCameraOnlyVideoModes()
                            && (ZoomHelper.showMain2x() || ZoomHelper.showTeleExtra()))) {
                return true;
            } else if (recording) {
                if (SettingsManager.isCurrentBackMainCamera()) {
                    return true;
                } else {
                    SettingsManager.isCurrentBackWideCamera();
                    return false;
                }
            } else {
                return isLimited && !SettingsHelper.isBackKnifeSwitchCaseWithTele();
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "ZoomModel{" +
                "mCurrentCameraType=" + mCurrentCameraType +
                ", mZoomEntityMap=" + mZoomEntityMap +
                '}';
    }

    /**
     * Finds the segment a zoom value belongs to and reports it to each listener with the idle
     * flag, returning at once when there are no listeners. A BACK_MACRO camera always reports M, a
     * segment that is never among the searched candidates. The idle flag is cleared whenever the
     * value lies outside the chosen entity's range.
     */
    public void updateZoomX(float zoom, boolean startFromIdle) {
        if (mListeners.isEmpty()){
            return;
        }

        if (mCurrentCameraType == CameraType.BACK_MACRO) {
            for (Listener listener : mListeners) {
                listener.onZoomChanged(M, zoom, startFromIdle);
            }
            return;
        }
        //only update active ZoomEntity
        HashMap<ZoomSegment, ZoomEntity> activeZoomEntityMap = getActiveUnLimitedZoomEntityMap();
        boolean hasMain2x = activeZoomEntityMap.containsKey(W_2X);
        boolean hasExtraTele = activeZoomEntityMap.containsKey(T_E);

        ZoomSegment targetSegment = null;
        // A single candidate wins without any range or camera type check.
        if (activeZoomEntityMap.size() == 1) {
            targetSegment = (ZoomSegment) activeZoomEntityMap.keySet().toArray()[0];
        } else {
            for (Map.Entry<ZoomSegment, ZoomEntity> entry : activeZoomEntityMap.entrySet()) {
                final ZoomEntity entity = entry.getValue();
                // The camera-type path applies only when the current camera is not a blending type
                // and no continuous knife switch or selfie FOV switch is active. Main 2x, tele
                // extra or virtual tele must also not apply to the back main camera, and tele
                // extra must not apply to the back tele camera. On that path the entity must use
                // the current camera type; on the other path the entity is matched by zoom range
                // alone.
                if (!SettingsManager.isZoomBlendingCameraType(mCurrentCameraType)
                        && !ZoomHelper.isContinuousKnifeSwitch()
                        && !SettingsHelper.isSelfieFovSwitchMode()
                        && ((!hasMain2x && !hasExtraTele && !mVirtualTeleEnabled)
                                || !SettingsManager.isBackMainCameraType(mCurrentCameraType))
                        && (!hasExtraTele
                                || !SettingsManager.isBackTeleCameraType(mCurrentCameraType))) {
                    // In portrait lens mode both the camera type and the range must match. The
                    // negated comparisons also skip every entity when zoom is NaN.
                    if (SettingsHelper.isPortraitLensMode()){
                        if (mCurrentCameraType != entity.mCameraType
                                || !(zoom >= entity.getMinZoomX())
                                || !(zoom <= entity.getMaxZoomX())) {
                            continue;
                        }
                    } else {
                        if (mCurrentCameraType != entity.mCameraType) {
                            continue;
                        }else if (zoom < entity.getMinZoomX() || zoom > entity.getMaxZoomX()) {
                            startFromIdle = false;
                        }
                    }
                } else {
                    // The range is inclusive at both ends: zoom 2.0 matches an entity spanning 1.0
                    // to 2.0. With overlapping ranges, the first entry in hash iteration order
                    // wins.
                    if (!(zoom >= entity.getMinZoomX())
                            || !(zoom <= entity.getMaxZoomX())) {
                        continue;
                    }
                }
                targetSegment = entry.getKey();
                break;
            }
        }
        // With no match the value is reported on W. If W is not a candidate, the idle flag is
        // passed on unchanged.
        if (targetSegment == null) {
            Log.w("ZoomModel", "updateZoomX: not found the targetSegment, cameraType:"
                    + mCurrentCameraType + ", zoom:" + zoom);
            targetSegment = W;
            ZoomEntity entity = activeZoomEntityMap.get(targetSegment);
            if (entity != null && (zoom < entity.getMinZoomX() || zoom > entity.getMaxZoomX())) {
                startFromIdle = false;
            }
        }
        for (Listener listener : mListeners) {
            listener.onZoomChanged(targetSegment, zoom, startFromIdle);
        }
    }

    /**
     * Callbacks run synchronously on the thread that calls updateZoomX or setVideoRecording.
     */
    public interface Listener {

        void onZoomChanged(ZoomSegment targetSegment, float zoom, boolean isStartFromIdle);

        void onVideoStateChanged(boolean recording);
    }

}
