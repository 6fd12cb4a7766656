/*
 * Turns zoom gestures into a zoom target and writes it into each streaming capture request. zoom()
 * reads a gesture bundle, picks a ratio range from the camera, lens-switch and dual-capture
 * settings, and maps the gesture value onto a ratio on an exponential curve. It then pins the
 * result at arc-bar ticks or snaps it to blending switch points, stores it to settings and hands
 * it to smoothZoom. Zoom values (nextZoom, mZoomTarget, mBaseZoom) are kept as reciprocals of
 * ratios, while limits, ticks and blending points are plain ratios. Drag state set by
 * resetDragData at gesture start carries across calls.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * ZoomStateMachine, processes the zooming gestures on the camera preview UI and passes the information to the FSM so
 * that changes can be made to the request builders based on the current zoom value.
 */
public final class ZoomStateMachine extends SubStateMachine {

    /**
     * Number of frames a drag must spend beside an arc tick or inside a magnetic window before the
     * zoom is held there.
     */
    private static final int MAX_SEGMENT_FRAME_COUNT = 8;

    /**
     * Set to true at the end of each zoom() call.
     */
    public boolean mFirstFrame;

    public boolean mZoomCompleted;

    public long mZoomCompleteFrameNum;

    /**
     * Reciprocal zoom value at gesture start, used as the divisor when converting gesture distance
     * to a ratio.
     */
    public float mBaseZoom;

    /**
     * Last clamped reciprocal zoom value; reused when a gesture carries no measurable movement.
     */
    public float mZoomTarget;

    public ZoomStateMachine.ZoomState mZoomState;

    /**
     * Filled once in the constructor; its density scales the gesture value in zoom().
     */
    public final DisplayMetrics mDisplayMetrics;

    public CameraType mCameraType;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that built this
     * object.
     */
    public final Handler mHandler = new Handler();

    // arc zoom UI
    public ArrayList<ZoomStateMachine.Segment> mSegments;

    /**
     * Ratio produced by the previous arc drag step, used to tell whether the ratio is growing or
     * shrinking.
     */
    public float mPreZoomRatio;

    /**
     * Raw gesture value at the last drag reset; subtracted from later values so the curve restarts
     * from mBaseZoom.
     */
    public float mDragOffset;

    /**
     * Set once a drag has held one magnetic window for MAX_SEGMENT_FRAME_COUNT frames; while set,
     * the zoom is pinned to the switch point.
     */
    public boolean mInMagneticRange;

    /**
     * Per-window frame counts for the four magnetic windows, indexed by mode - 1; dropped whenever
     * the zoom leaves all windows.
     */
    public int[] mMagneticValues;

    /**
     * Frames counted while inside magnetic windows; counting stops once it reaches
     * MAX_SEGMENT_FRAME_COUNT.
     */
    public int mDragNumber;

    /**
     * Lazily built window edges: [0] and [1] are 0.05 above and below the wide switch point, [2]
     * and [3] the same for tele. It stays null without a valid blending config.
     */
    public float[] mMagneticX;

    public ZoomStateMachine() {
        mFirstFrame = false;
        mBaseZoom = 1.0f;
        mZoomTarget = 1.0f;
        mZoomCompleted = true;
        mDisplayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) CameraApp.sInstance.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // resetState may return early in a knife switch state, so the field values set above are
        // the defaults in that case.
        resetState();
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        // ignore
    }

    @Override
    public final void onCaptureCompleted(final CaptureResult result, final String cameraId) {
        // Only results from the camera id currently mapped to mCameraType are handled. Results
        // from other cameras in a multi-camera session are dropped here.
        if (Objects.equals(SettingsManager.getCameraId(mCameraType), cameraId)) {
            // process the result on the handler
            mHandler.post(new BgJobRunnable(11, this, result));
        }
    }

    @Override
    public final void resetState() {
        // In this knife switch state the current zoom values are kept rather than reset.
        if (ZoomHelper.isKnifeSwitchState(2)) {
            return;
        }

        mZoomState = ZoomStateMachine.ZoomState.NOT_ZOOMED;
        mZoomTarget = 1.0f;
        mBaseZoom = 1.0f;
        mZoomCompleted = true;
        mZoomCompleteFrameNum = 0;
    }

    public final void zoom(FsmContext context, final CameraType camera, final Bundle b) {
        mCameraType = camera;
        // An explicit bundle wins over the one stored in the context; if both are null, only the
        // clamp and smoothZoom below run, using the zoom value already in settings.
        Bundle bundle = b != null ? b : context.getBundle(FsmContext.BundleType.ZOOM);
        float nextZoom = SettingsManager.getZoomValue(mCameraType);
        if (bundle != null) {
            boolean isVideoRecording = bundle.getBoolean("VIDEO_RECORDING", false);
            if (SettingsHelper.isDualCaptureVideoMode()) {
                // audio lens switch is handled like recording
                isVideoRecording = isVideoRecording || SettingsHelper.isDualCaptureAudioLensSwitchEnabled();
            }
            int zoomType = bundle.getInt("TYPE");
            float value = bundle.getFloat("VALUE");
            int scaleFactor = bundle.getInt("ZOOM_SEG_UNIT");
            // A zero or missing unit falls back to 135, which keeps the exponent's divisor
            // non-zero.
            if (scaleFactor == 0) scaleFactor = 135;
            if (bundle.getBoolean("START_ZOOM", false)) {
                // Gesture start: the classic UI just records the base zoom; the arc UI also
                // rebuilds ticks and clears the drag offset.
                if (!ZoomHelper.isArcZoomUI()) mBaseZoom = nextZoom;
                else resetDragData(nextZoom, 0.0f, true);
                // Cleared in place so later calls with the same bundle are not treated as a new
                // start.
                bundle.putBoolean("START_ZOOM", false);

            }

            if (zoomType != 0) {
                // remove the offset added previously by the drag
                if (ZoomHelper.isArcZoomUI()) {
                    value -= zoomType == 1 ? mDragOffset : 0.0f;
                }
                boolean isQuad = context.isCliDisplay();
                float minZoomRatio = ZoomHelper.getMinRealZoomX(mCameraType, false);
                float maxZoomRatio = ZoomHelper.getMaxSupportedZoomByCamera(mCameraType);

                // Range widening applies only when not recording, or when lens switching is
                // allowed while recording.
                if (!isVideoRecording || SettingsHelper.isKnifeSwitchAllowedWhileRecording(isQuad)) {
                    if (ZoomHelper.isContinuousKnifeSwitch()) {
                        minZoomRatio = ZoomHelper.getMinRealZoomX(mCameraType, SettingsHelper.isBackKnifeSwitchCaseWithUw());
                        if (SettingsHelper.isBackKnifeSwitchCaseWithTele()) {
                            maxZoomRatio = ZoomHelper.getMaxSupportedZoomXByBlendingCamera(CameraType.BACK_TELE);
                        } else {
                            maxZoomRatio = ZoomHelper.getMaxSupportedZoomByCamera(CameraType.BACK_MAIN);
                        }
                    } else if (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRR()) {
                        // extend the zoom range for the rear camera pair
                        if (SettingsManager.hasBackTeleCamera()) {
                            boolean isRearMaster = SettingsManager.isDualCaptureRearMasterCameraType(camera);
                            CameraType rearMaster = SettingsManager.getDualCaptureRearMasterCameraType();
                            CameraType rearSlave = SettingsManager.getDualCaptureRearSlaveCameraType();
                            boolean hasTele = isRearMaster ? SettingsManager.isBackTeleCameraType(rearSlave) : SettingsManager.isBackTeleCameraType(rearMaster);
                            boolean hasTeleWithUW = hasTele && SettingsManager.hasBackUltraWideCamera();
                            boolean hasUW = SettingsManager.hasBackUltraWideCamera();
                            if (SettingsManager.isBackTeleCameraType(camera) && hasUW || SettingsManager.isBackMainCameraType(camera) && hasTeleWithUW) {
                                // Lowers the floor by 0.1 so the range reaches past this camera's
                                // own minimum into the ultra-wide side of the pair.
                                minZoomRatio -= 0.1f;
                            }
                            boolean hasWide = isRearMaster ? SettingsManager.isBackWideCameraType(rearSlave) : SettingsManager.isBackWideCameraType(rearMaster);
                            if (SettingsManager.isBackWideCameraType(camera) || SettingsManager.isBackMainCameraType(camera) && hasWide) {
                                // Raises the ceiling by one whole step so zooming can continue
                                // past this camera's own maximum.
                                maxZoomRatio += 1.0f;
                            }
                        }
                    } else {
                        if (camera == CameraType.BACK_MAIN && SettingsHelper.isBackKnifeSwitchCaseWithUw() || camera == CameraType.BACK_TELE && SettingsHelper.isBackKnifeSwitchCase()) {
                            minZoomRatio -= 0.1f;
                        }
                        boolean isBackKnifeSwitchCaseWithUwTele = SettingsManager.isBackWideCameraType(camera) && SettingsHelper.isBackKnifeSwitchCaseWithUw();
                        if (SettingsHelper.isDualCaptureMode()) {
                            HashMap sensors = SettingsHelper.getDualCaptureSensorCombination();
                            if (sensors != null) {
                                // With dual capture, the wide-camera extension also requires the
                                // active sensor combination to include the main camera.
                                isBackKnifeSwitchCaseWithUwTele = isBackKnifeSwitchCaseWithUwTele & ((String) sensors.get(SettingsManager.getDualCaptureCameraGroupType())).contains(CameraType.BACK_MAIN.name());
                            }
                        }
                        boolean isBackKnifeSwitchCaseWithMainTele = SettingsManager.isBackMainCameraType(camera) && SettingsHelper.isBackKnifeSwitchCaseWithTele();
                        if (isBackKnifeSwitchCaseWithUwTele || isBackKnifeSwitchCaseWithMainTele) {
                            maxZoomRatio += 1.0f;
                        }
                    }
                }

                // While recording without lens switching, each lens keeps its own range. Tele
                // limits are scaled by the tele segment minimum, and wide stops 0.01 below its
                // blending point, or at 0.99 without a valid config.
                if (isVideoRecording && ZoomHelper.isContinuousKnifeSwitch() && !SettingsHelper.isKnifeSwitchAllowedWhileRecording(isQuad)) {
                    if (SettingsManager.isBackTeleCameraType(camera)) {
                        // get realAdjustedZoom by coefficient relative to tele switch value
                        float coefficient = ZoomHelper.getTeleSegmentMin();
                        minZoomRatio *= coefficient;
                        maxZoomRatio *= coefficient;
                    } else if (SettingsManager.isBackWideCameraType(camera)) {
                        minZoomRatio = ZoomHelper.getMinRealZoomX(camera, SettingsHelper.isBackKnifeSwitchCaseWithUw());
                        maxZoomRatio = (ZoomHelper.hasValidBlendingConfig() ? JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()] : 1.0f) - 0.01f;
                    }
                }

                // 0.0f keeps the current zoom target
                float zoomRatio = 0.0f;
                // Movements of 0.001 or less leave zoomRatio at 0, so the previous target is kept.
                if (Math.abs(value) > 0.001f) {
                    // the zoom ratio grows exponentially with the scaled gesture value
                    double exponent = -value / (scaleFactor * mDisplayMetrics.density) - 1.0f;
                    float promotedValue = (float) (Math.exp(Math.log(2.0) * exponent) * 2.0 / mBaseZoom);
                    // The ratio is clamped to the range chosen above before it becomes nextZoom.
                    zoomRatio = Math.max(Math.min(maxZoomRatio, promotedValue), minZoomRatio);
                }
                nextZoom = zoomRatio == 0.0f ? mZoomTarget : ZoomHelper.getReciprocal(zoomRatio);

                if (ZoomHelper.isArcZoomUI()) {
                    if (zoomType == 1) {
                        float crtZoom = ZoomHelper.getReciprocal(nextZoom);
                        // 2: ratio grew, 3: ratio shrank, 1: unchanged
                        int direction = crtZoom > mPreZoomRatio ? 2 : crtZoom < mPreZoomRatio ? 3
                                : 1;
                        // 4: just above a major tick, 2: just below it, 3: on it, 1: not near any
                        int nearByRatio = 1;
                        int i = 0;
                        // see if the crtZoom close to any one of the major ticks
                        for (; i < mSegments.size(); i++) {
                            // A ratio counts as near a tick when it is within 5% of it; for a 2.0
                            // tick that means 1.9 to 2.1. Only the first matching tick is used.
                            float val = 0.05f * mSegments.get(i).mZoomRatio;
                            float delta = crtZoom - mSegments.get(i).mZoomRatio;
                            if (Math.abs(delta) < val) {
                                if (delta > 0.0f) {
                                    nearByRatio = 4;
                                } else if (delta < 0.0f) {
                                    nearByRatio = 2;
                                } else {
                                    nearByRatio = 3;
                                }
                                break;
                            }
                        }
                        if (i < mSegments.size()) {
                            if (nearByRatio == 2) {
                                // Counts frames spent just below or just above the tick, so
                                // blocking needs a drag that lingered on one side first.
                                mSegments.get(i).mLeftCnt++;
                            } else if (nearByRatio == 4) {
                                mSegments.get(i).mRightCnt++;
                            }

                            // The zoom is held at the tick when it crosses upward after at least 8
                            // frames below, crosses downward after 8 frames above, or the tick is
                            // already blocked.
                            if ((direction == 2 && nearByRatio == 4
                                    && mSegments.get(i).mLeftCnt >= MAX_SEGMENT_FRAME_COUNT) || (direction
                                    == 3 && nearByRatio == 2
                                    && mSegments.get(i).mRightCnt >= MAX_SEGMENT_FRAME_COUNT)
                                    || mSegments.get(i).mBlocked) {
                                // need to block
                                mSegments.get(i).mBlocked = true;
                                nextZoom = ZoomHelper.getReciprocal(mSegments.get(i).mZoomRatio);
                            }
                        } else {
                            // clear left, right count and the blocked flag
                            for (ZoomStateMachine.Segment segment : mSegments) {
                                // Leaving every tick window clears all counters.
                                segment.mLeftCnt = 0;
                                segment.mRightCnt = 0;
                                if (segment.mBlocked) {
                                    segment.mBlocked = false;
                                    nextZoom = ZoomHelper.getReciprocal(segment.mZoomRatio);
                                    // A tick that was blocked releases at its own ratio. The drag
                                    // restarts from there, with the offset set to the raw gesture
                                    // value (value already had mDragOffset removed).
                                    resetDragData(nextZoom, mDragOffset + value, false);
                                }
                            }
                        }

                        crtZoom = nextZoom;
                        // The ratio actually applied, after any blocking, becomes the reference
                        // for the next direction test.
                        mPreZoomRatio = 1.0f / crtZoom;
                    }
                    if (SettingsManager.isZoomBlendingCameraType(mCameraType) && ZoomHelper.hasValidBlendingConfig()) {
                        // snap to a blending switch point just above the current ratio
                        float nextValue = 1.0f / nextZoom;
                        float[] zoomBlendingValues = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                        float wideValue = zoomBlendingValues[ZoomSegment.W.ordinal()];
                        float teleValue = zoomBlendingValues[ZoomSegment.T.ordinal()];

                        if (SettingsManager.hasBackWideCamera()
                                && nextValue < wideValue && isEqual(nextValue, wideValue)) {
                            nextZoom = 1.0f / wideValue;
                        } else if (SettingsManager.hasBackTeleCamera()
                                && nextValue < teleValue && isEqual(nextValue, teleValue)) {
                            nextZoom = 1.0f / teleValue;
                        }
                    }
                } else {
                    // magnetic effect around the blending switch points
                    int mode = 0;
                    if (SettingsManager.isZoomBlendingCameraType(mCameraType)) {
                        float[] zoomBlendingValues = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                        // The windows are built once and then reused, so blending values that
                        // change later are not picked up here.
                        if (mMagneticX == null) {
                            float[] segments = null;
                            if (ZoomHelper.hasValidBlendingConfig()) {
                                segments = new float[4];
                                int wideIndex = ZoomSegment.W.ordinal();
                                int teleIndex = ZoomSegment.T.ordinal();
                                segments[1] = zoomBlendingValues[wideIndex] - 0.05f;
                                segments[0] = zoomBlendingValues[wideIndex] + 0.05f;
                                segments[3] = zoomBlendingValues[teleIndex] - 0.05f;
                                segments[2] = zoomBlendingValues[teleIndex] + 0.05f;
                            }
                            mMagneticX = segments;
                        }
                        if (zoomBlendingValues != null && mMagneticX != null) {
                            float tempNextZoom = 1.0f / nextZoom;
                            float wideValue = zoomBlendingValues[ZoomSegment.W.ordinal()];
                            float teleValue = zoomBlendingValues[ZoomSegment.T.ordinal()];
                            // Mode 1 is just below wide, 2 just above wide, 3 just below tele, 4
                            // just above tele; for a wide value of 2.0, a ratio of 1.97 gives mode
                            // 1.
                            if (zoomBlendingValues[0] != 0
                                    && tempNextZoom > mMagneticX[1]
                                    && tempNextZoom < wideValue) {
                                mode = 1;
                            } else if (zoomBlendingValues[0] != 0
                                    && tempNextZoom > wideValue
                                    && tempNextZoom < mMagneticX[0]) {
                                mode = 2;
                            } else if (zoomBlendingValues[2] != 0
                                    && tempNextZoom > mMagneticX[3]
                                    && tempNextZoom < teleValue) {
                                mode = 3;
                            } else if (zoomBlendingValues[2] != 0
                                    && tempNextZoom > teleValue
                                    && tempNextZoom < mMagneticX[2]) {
                                mode = 4;
                            }
                        }
                    }

                    if (mode != 0) {
                        // Counting stops after 8 frames in any windows, and the zoom is captured
                        // only if one window received all 8 of them. A drag that wanders between
                        // windows is never pinned until it leaves them all.
                        if (!mInMagneticRange && mDragNumber != MAX_SEGMENT_FRAME_COUNT) {
                            if (mMagneticValues == null) {
                                mMagneticValues = new int[4];
                            }
                            mMagneticValues[mode - 1]++;
                            mInMagneticRange =
                                    ++mDragNumber == MAX_SEGMENT_FRAME_COUNT && Arrays.stream(mMagneticValues).anyMatch(i -> i == MAX_SEGMENT_FRAME_COUNT);
                        }

                        // Once captured, every later frame inside either window of a switch point
                        // is pinned to that point.
                        if (mInMagneticRange) {
                            float[] zoomBlendingValues = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                            if (Objects.equals(1, mode) || Objects.equals(2, mode)) {
                                float wideValue = zoomBlendingValues[ZoomSegment.W.ordinal()];
                                nextZoom = 1.0f / wideValue;
                            } else if (Objects.equals(3, mode) || Objects.equals(4, mode)) {
                                float teleValue = zoomBlendingValues[ZoomSegment.T.ordinal()];
                                nextZoom = 1.0f / teleValue;
                            }
                        }

                    } else {
                        // Leaving all windows clears every piece of magnetic state, so the next
                        // approach starts counting from zero.
                        if (mInMagneticRange) mInMagneticRange = false;
                        if (mMagneticValues != null) mMagneticValues = null;
                        if (mDragNumber != 0) mDragNumber = 0;
                    }
                }
                // Stores the unclamped nextZoom to settings; the clamped value is what reaches the
                // capture requests below.
                ZoomHelper.updateZoomToSettings(nextZoom, mCameraType);
            }
        }

        // clamp nextZoom
        mZoomTarget = Math.max(Math.min(ZoomHelper.getReciprocal(ZoomHelper.getMinRealZoomX(mCameraType, false)), nextZoom),
                ZoomHelper.getReciprocal(ZoomHelper.getMaxSupportedZoomByCamera(mCameraType)));

        smoothZoom(mZoomTarget, mCameraType, context);
        mZoomState = ZoomStateMachine.ZoomState.ZOOMING;
        mFirstFrame = true;
    }

    public static void smoothZoom(float zoomValue, CameraType camera, FsmContext context) {
        // Nothing is written to the requests in the continuous knife switch state.
        if (ZoomHelper.isContinuousKnifeSwitchState()) {
            return;
        }

        Rect rect = ZoomHelper.getZoomRect(zoomValue, camera);
        // Acts as a flag: 1 only when auto focus tracking is enabled and the device supports it in
        // auto mode.
        int nextScaleFactor = SettingsHelper.isAutoFocusTrackingEnabled() && FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE ? 1 : 0;
        // Read once before the loop, so every request sees the tracking mode from before this
        // call.
        int mode = (Integer) SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING_MODE).mValue;
        ArrayList<RequestWrapper> requests = context.getModeSetup().getStreamingRequests();
        for (RequestWrapper rw : requests) {
            CaptureRequest.Builder builder = rw.mBuilder;
            // Requests without a builder get no zoom settings.
            if (builder == null) {
                continue;
            }

            RequestBuilderHelper.setZoomRect(camera, builder, rect);
            if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                // The per-camera HQ preview flag picks MCF mode 2; otherwise mode 1 is used.
                int mcfMode = JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(rw.mCameraType)] ? 2 : 1;
                RequestBuilderHelper.processMcfSceneMode(rw.mId, builder, context, mcfMode, rw.mCameraId);
            }

            if (SettingsHelper.isSuperZoomMode()) {
                boolean superZoomSurfaceEnabled = RequestBuilderHelper.containsTarget(context.mSurfaceManager, SettingsManager.getCameraId(camera), builder, SurfaceManager.SurfaceType.SUB_PREVIEW);
                // Adds or removes the sub-preview output so it matches whether super zoom should
                // be active at this zoom value.
                if (!ZoomHelper.shouldEnableSuperZoomSurface(zoomValue) && superZoomSurfaceEnabled) {
                    RequestBuilderHelper.removeTarget(context.mSurfaceManager, rw.mCameraId, rw.mBuilder, SurfaceManager.SurfaceType.SUB_PREVIEW);
                } else if (ZoomHelper.shouldEnableSuperZoomSurface(zoomValue) && !superZoomSurfaceEnabled) {
                    RequestBuilderHelper.addTarget(context.mSurfaceManager, rw.mCameraId, rw.mBuilder, SurfaceManager.SurfaceType.SUB_PREVIEW);
                }
            }
            if (nextScaleFactor != 0) {
                // Tracking is switched off in both the setting and the request when this zoom does
                // not allow it; it is switched on only if it was off before the loop.
                if (!ZoomHelper.shouldEnableAutoFocusTracking(zoomValue, rw.mCameraType)) {
                    SettingsManager.set(SettingsManager.AUTO_FOCUS_TRACKING_MODE, Integer.valueOf(0));
                    RequestBuilderHelper.setAutoFocusTrackingMode(0, rw.mBuilder, rw.mCameraId);
                } else if (mode == 0) {
                    SettingsManager.set(SettingsManager.AUTO_FOCUS_TRACKING_MODE, Integer.valueOf(1));
                    RequestBuilderHelper.setAutoFocusTrackingMode(1, rw.mBuilder, rw.mCameraId);
                }
            }

            Bundle b = context.getBundle(FsmContext.BundleType.ZOOM);
            // A jump hint in the zoom bundle is copied into each builder's custom key.
            if(b.containsKey("ZOOM_JUMP_HINT")) {
                int type = b.getInt("ZOOM_JUMP_HINT");
                CustomKeyHelper.MOT_CONTROL_ZOOM_BUTTON_FLAG_KEY.setValue(rw.mCameraId, builder, type);
            }
        }
    }

    public static boolean isEqual(float a, float b) {
        // Two floats count as equal when they differ by less than 0.001.
        return Math.abs(a - b) < 0.001f;
    }

    /***
     * to set up zoom data based on the current dragging x
     * @param crtZoom
     * @param curX
     */
    public final void resetDragData(float crtZoom, float curX, boolean start) {
        // The current zoom becomes the new base, and its reciprocal starts the direction test.
        mBaseZoom = crtZoom;
        mPreZoomRatio = 1.0f / mBaseZoom;
        if (start) {
            mDragOffset = 0.0f;
        } else {
            mDragOffset = curX;
        }

        mSegments = new ArrayList<>();
        float segmentsRatios[] = JsonConfig.mDeviceConfigHolder.mArcZoomBarSegments;
        // Ticks come from the config without its first and last entries; a 5-entry array gives 3
        // ticks, and a missing array or one of 2 or fewer entries gives none.
        if (segmentsRatios != null && segmentsRatios.length > 1) {
            // ignore first and last values
            for (int ii = 1; ii < segmentsRatios.length - 1; ii++) {
                float zoom = segmentsRatios[ii];
                // Without continuous switching, each tick is mapped into the current lens's own
                // zoom scale; tele ticks are divided by the tele segment minimum.
                if (!ZoomHelper.isContinuousKnifeSwitch()) {
                    if (SettingsManager.isBackWideCameraType(mCameraType)) {
                        zoom = ZoomHelper.getUIZoomXMappingManualUw(zoom);
                    } else if (SettingsManager.isBackTeleCameraType(mCameraType)) {
                        zoom = zoom / ZoomHelper.getTeleSegmentMin();
                    } else if (ZoomHelper.shouldDoBackMainZoomMapping(mCameraType)) {
                        zoom = ZoomHelper.getUIZoomXMappingManualWide(zoom);
                    }
                }
                mSegments.add(new ZoomStateMachine.Segment(zoom));
            }
        }
    }

/**
 * Arc-bar tick with per-drag state: frames seen just below (mLeftCnt) and just above (mRightCnt)
 * the tick, and whether the zoom is currently held at it.
 */
public static final class Segment {

    public final float mZoomRatio;
    public int mLeftCnt;
    public int mRightCnt;
    public boolean mBlocked;

    public Segment(float zoomRatio) {
        this.mZoomRatio = zoomRatio;
    }

    @Override
    public final String toString() {
        return "Segment { mZoomRatio " + this.mZoomRatio + ", mLeftCnt " + this.mLeftCnt + ", mRightCnt " + this.mRightCnt + ", mBlocked " + this.mBlocked + "}";
    }
}

/**
 * Callback for zoom value changes and for the end of a zoom.
 */
public interface ZoomListener {
    void onZoomStateChange(float zoom, CameraType cameraType);

    void onZoomCompleted();
}

/**
 * zoom() sets ZOOMING and resetState sets NOT_ZOOMED.
 */
public enum ZoomState {
    NOT_ZOOMED,
    ZOOMING,
    ZOOMED;

}
}
