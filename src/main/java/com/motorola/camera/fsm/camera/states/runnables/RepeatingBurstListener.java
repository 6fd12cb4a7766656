/*
 * Capture callback whose caseId selects both the behaviour and the type of owner it casts to. Case
 * 0 serves long-exposure shots of a CaptureRequestRunnable: it records ISO and start time in the
 * capture record, finds the first frame, and sends CAPTURE_COMPLETE when a set number of frames
 * remain. Case 1 serves a PanoPreviewRequestRunnable: on each preview result it drains the
 * gain-detect ImageReader and smooths exposure over an 8-slot ring. It then picks an exposure time
 * and ISO from a brightness ladder, aligns them to detected flicker, and reissues the repeating
 * request with auto exposure. Any other case in onCaptureCompleted serves a
 * QcfaCaptureImageRunnable: it sends SET_REPEATING_COMPLETE and stores face rectangles scaled to
 * the wide-selfie picture size in the mode bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.util.Rational;
import android.util.Size;


import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;

import com.motorola.camera.fsm.camera.LongExposureCapture;

public final class RepeatingBurstListener extends SetRepeatingRequestListener {
    /**
     * The owner must match the case: 0 is a CaptureRequestRunnable and 1 is a
     * PanoPreviewRequestRunnable; onCaptureCompleted treats any other value as a
     * QcfaCaptureImageRunnable. A mismatch fails on the cast.
     */
    public final int caseId;
    public final CameraRunnable owner;

    public RepeatingBurstListener(CameraRunnable cameraRunnable, int caseId) {
        this.caseId = caseId;
        this.owner = cameraRunnable;
    }

    @Override
    public final void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
        CaptureRecord captureRecord;
        switch (this.caseId) {
            case 0:
                // The frame-collected KPI is ended only if a record for it is open.
                if (Util.KPI && CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.FRAME_COLLECTED)) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.FRAME_COLLECTED);
                }
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) this.owner;
                if (LongExposureCapture.isStarTrailCapture(captureRequestRunnable.mFsmContext)) {
                    captureRequestRunnable.mFsmContext.getModeSetup(49).onCaptureCompleted(result);
                }
                Byte rawResult = (Byte) CustomKeyHelper.CONTROL_RAW_PT_ALG_RESULT.getValue(result, captureRequestRunnable.mCameraId);
                // While the first frame is still being sought, the capture record for the shot's
                // SEQ_ID gets the effective ISO, which is sensitivity times boost/100 in integer
                // math. For example, 800 with boost 200 stores 1600.
                if (!captureRequestRunnable.mFirstFrame) {
                    captureRecord = null;
                } else {
                    captureRecord = ImageCaptureManager.getCaptureRecord((SequenceIdentifier) captureRequestRunnable.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getParcelable("SEQ_ID"));
                    Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
                    if (iso != null) {
                        Integer boost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
                        if (boost != null) {
                            iso = Integer.valueOf((boost.intValue() * iso.intValue()) / 100);
                        }
                        captureRecord.mLongExposureIso = iso;
                    }
                }
                if (rawResult != null) {
                    // The first frame with a raw result of 0 fixes the frame count: the shutter
                    // value times 1,000,000 divided by the frame exposure time in ns. For example,
                    // 2000 with frames of 50,000,000 ns gives 40 frames.
                    if (rawResult.byteValue() == 0 && captureRequestRunnable.mFirstFrame) {
                        captureRequestRunnable.mFirstFrame = false;
                        captureRequestRunnable.mFirstFrameNumber = result.getFrameNumber();
                        captureRequestRunnable.mRequestNumber = (SettingsHelper.getArcLongExposureShutterSpeed() * 1000000L) / result.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
                    }
                    // Remaining frames are mRequestNumber minus (frames since the first, plus 1).
                    // With 40 expected, the frame 31 numbers after the first leaves 40-32=8, and
                    // CAPTURE_COMPLETE is sent. The test is for equality, so it matches one frame
                    // number.
                    if (captureRequestRunnable.mRequestNumber > 0 && captureRequestRunnable.mRequestNumber - ((((int) (result.getFrameNumber() - captureRequestRunnable.mFirstFrameNumber)) + 1)) == 8) {
                        captureRequestRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
                    }
                    Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                    if (timestamp != null) {
                        timestamp.longValue();
                    }
                } else {
                    Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                }
                // With APP_INFO on, only the environment-info sub state machine sees the result
                // here.
                if (((Boolean) SettingsManager.get(SettingsManager.APP_INFO).mValue).booleanValue()) {
                    ((EnvInfoStateMachine) captureRequestRunnable.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)).onCaptureCompleted(result, captureRequestRunnable.mCameraId);
                    return;
                }
                return;
            case 1:
                // Gain detection runs only for the camera PanoHelper treats as rear, and only in
                // mode id 2.
                if (!PanoHelper.isRearCamera(((PanoPreviewRequestRunnable) this.owner).mFsmContext.isCliDisplay()) || !SettingsHelper.isCurrentMode(2)) {
                    return;
                }
                ImageReader imageReader = ((PanoramaMode) ((PanoPreviewRequestRunnable) this.owner).mFsmContext.getModeSetup()).mGainDetectImageReader;
                if (imageReader == null) {
                    return;
                }
                // Drains every queued image until acquireNextImage returns null. Each image is
                // closed on both branches so the reader's buffers are released, and the reader is
                // re-read from the mode setup on every pass.
                while (true) {
                    Image acquireNextImage = imageReader.acquireNextImage();
                    if (acquireNextImage == null) {
                        return;
                    }
                    if (((PanoPreviewRequestRunnable) this.owner).mFsmContext.getModeSetup().mBundle.getBoolean("PANO_GAIN_DETECT")) {
                        // The gain is read before close(), since the image's data can't be used
                        // after it is closed.
                        double previewGain = MorphoPanoramaGP3.getGain(acquireNextImage);
                        acquireNextImage.close();
                        PanoPreviewRequestRunnable panoPreviewRequestRunnable = (PanoPreviewRequestRunnable) this.owner;
                        RepeatingBurstListener.PanoExposure exposure = null;
                        Integer sensitivity = result.get(TotalCaptureResult.SENSOR_SENSITIVITY);
                        Long exposureTime = result.get(TotalCaptureResult.SENSOR_EXPOSURE_TIME);
                        // The frame's EV is the product of gain, ISO and exposure, so a missing or
                        // zero input leaves exposure null and nothing is changed.
                        if (exposureTime != null && sensitivity != null && exposureTime.longValue() != 0 && sensitivity.intValue() != 0 && previewGain != 0.0d) {
                            Range<Integer> sensorInfoSensitivityRange = (Range) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                            Range<Long> sensorInfoExposureTimeRange = (Range) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                            Rational aeCompensationStep = (Rational) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                            // The usable ISO range keeps the sensor minimum and caps the maximum
                            // at 1600. For example, a 100-6400 sensor gives 100-1600.
                            Range<Integer> sensitivityRange = sensorInfoSensitivityRange.intersect(sensorInfoSensitivityRange.getLower(), 1600);
                            MorphoEngine instance = MorphoEngine.getInstance();
                            boolean engineReady;
                            synchronized (instance) {
                                engineReady = instance.mMorphoPanoramaGP3 != null;
                            }
                            double gainFactor;
                            if (engineReady) {
                                // 2 raised to one compensation step, times the preview gain,
                                // clamped to PREVIEW_GAIN_RANGE. For example, step 1/3 and gain 2
                                // give about 2.52 before clamping. Without a panorama engine the
                                // factor is 1.
                                gainFactor = (Double) panoPreviewRequestRunnable.PREVIEW_GAIN_RANGE.clamp(Math.exp(Math.log(2.0d) * aeCompensationStep.doubleValue() * 1) * previewGain);
                            } else {
                                gainFactor = 1.0d;
                            }
                            // For example, factor 1.0, ISO 100 and 10,000,000 ns give 1e9.
                            double evValue = gainFactor * sensitivity.intValue() * exposureTime.longValue();
                            // Writes into an 8-slot ring (index masked with 7). After the
                            // post-increment, weights 7,6,5,4,3 fall on the newest five slots in
                            // order, and the weights sum to 25.
                            int bufIndex = panoPreviewRequestRunnable.mEVBufIndex++ & 7;
                            double[] evBuf = panoPreviewRequestRunnable.mEVBuf;
                            evBuf[bufIndex] = evValue;
                            double weightedSum = 0.0d;
                            for (int weight = 3; weight < 8; weight++) {
                                weightedSum += weight * evBuf[(panoPreviewRequestRunnable.mEVBufIndex + weight) & 7];
                            }
                            // Multiplying by 0.04, which is 1/25, turns the weighted sum into a
                            // weighted mean. For example, five equal values of 1e9 give 1e9.
                            double targetEv = weightedSum * 0.04d;
                            // The exposure time is in ns.
                            exposure = new RepeatingBurstListener.PanoExposure();
                            Size sOptimalPreviewSize = PanoHelper.sSurfaceSize;
                            int panoAntiFlickerMode = ((Integer) SettingsManager.get(SettingsManager.PANO_ANTI_FLICKER_MODE).mValue).intValue();
                            // Fix either the exposure time or the ISO for the target value and derive the other one from it
                            boolean isoFirst = true;
                            int targetIso = 0;
                            double targetExposureTime = 0.0d;
                            // The first five bands apply only when anti-flicker mode is 0. For
                            // example, 1e9 at mode 0 lands in the 4e9 band: ISO 400 and exposure
                            // 1e9/400 = 2,500,000 ns. At a nonzero mode it lands in the 6e9 band:
                            // exposure 10,000,000 ns and ISO 100.
                            if (targetEv <= 6.25E06 && panoAntiFlickerMode == 0) {
                                // The lowest band sets an exposure here, but with isoFirst still
                                // true the ISO step below recomputes it. For example, 5e6 gives
                                // ISO 40, clamped up to a sensor minimum of 100, then exposure
                                // 5e6/100 = 50,000 ns.
                                exposure.mExposureTime = sensorInfoExposureTimeRange.clamp((long) Math.rint(125000.0d));
                                targetIso = (int) Math.rint(targetEv / exposure.mExposureTime);
                            } else if (targetEv <= 2.5E07 && panoAntiFlickerMode == 0) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(250000.0d);
                            } else if (targetEv <= 1E08 && panoAntiFlickerMode == 0) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(500000.0d);
                            } else if (targetEv <= 4E08 && panoAntiFlickerMode == 0) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(1E06);
                            } else if (targetEv <= 4E09 && panoAntiFlickerMode == 0) {
                                targetIso = 400;
                            } else if (targetEv <= 6E09) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(1E07);
                            } else if (targetEv <= 7.5E09) {
                                targetIso = 600;
                            } else if (targetEv <= 4E10) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(1.6666666666666666E07);
                            } else if (targetEv <= 1.0666666666666667E11) {
                                targetIso = 3200;
                            } else if (targetEv <= sensitivityRange.getUpper().intValue() * 1E09 / 30.0d) {
                                isoFirst = false;
                                targetExposureTime = Math.rint(3.3333333333333332E07);
                            } else if (targetEv <= sensitivityRange.getUpper().intValue() * 1E09 / 10.0d) {
                                targetIso = sensitivityRange.getUpper().intValue();
                            } else {
                                isoFirst = false;
                                targetExposureTime = Math.rint(1E08);
                            }
                            // Either ISO or exposure is fixed and clamped, and the other is
                            // derived from targetEv and then clamped. When a clamp bites, the
                            // product no longer equals targetEv.
                            if (isoFirst) {
                                exposure.mIso = sensitivityRange.clamp(targetIso);
                                exposure.mExposureTime = sensorInfoExposureTimeRange.clamp((long) Math.rint(targetEv / exposure.mIso));
                            } else {
                                exposure.mExposureTime = sensorInfoExposureTimeRange.clamp((long) targetExposureTime);
                                exposure.mIso = sensitivityRange.clamp((int) Math.rint(targetEv / exposure.mExposureTime));
                            }
                            Integer sceneFlicker = result.get(CaptureResult.STATISTICS_SCENE_FLICKER);
                            if (sceneFlicker != null && sceneFlicker.intValue() != 0) {
                                // Align the exposure time to the detected flicker period
                                double flickerPeriod = 1E07;
                                // Camera2 reports 1 for 50 Hz and 2 for 60 Hz flicker, giving
                                // periods of 10 ms and 8.33 ms. An exposure from 0.2 of a period
                                // up to one period is raised to a full period; a longer one is
                                // rounded to the nearest whole number of periods; a shorter one is
                                // kept. ISO is then re-derived from targetEv.
                                if (sceneFlicker.intValue() == 2) {
                                    flickerPeriod = 8.333333333333333E06;
                                } else if (sceneFlicker.intValue() != 1) {
                                    flickerPeriod = 0.0d;
                                }
                                double minExposure = 0.2d * flickerPeriod;
                                double currentExposure = exposure.mExposureTime;
                                // For example, at 60 Hz an exposure of 5,000,000 ns lies between
                                // 1,666,667 and 8,333,333, so it becomes 8,333,333 ns. At 50 Hz,
                                // 22,000,000 ns rounds to 2 periods, which is 20,000,000 ns.
                                if (minExposure <= currentExposure && currentExposure < flickerPeriod) {
                                    exposure.mExposureTime = sensorInfoExposureTimeRange.clamp((long) Math.rint(flickerPeriod));
                                    exposure.mIso = sensitivityRange.clamp((int) Math.rint(targetEv / exposure.mExposureTime));
                                } else if (currentExposure >= flickerPeriod) {
                                    exposure.mExposureTime = sensorInfoExposureTimeRange.clamp((long) Math.rint(Math.rint(currentExposure / flickerPeriod) * flickerPeriod));
                                    exposure.mIso = sensitivityRange.clamp((int) Math.rint(targetEv / exposure.mExposureTime));
                                }
                            }
                        }
                        if (exposure != null) {
                            // Nothing is written or requested while the camera session is closing
                            // or closed. The bundle gets the exposure before the 60,000,000 ns cap
                            // on the next line.
                            CameraStateManager.Status cameraSession = CameraService.getCameraStateManager().getCameraSession(SettingsManager.getCurrentCameraId());
                            if (cameraSession != CameraStateManager.Status.CLOSING && cameraSession != CameraStateManager.Status.CLOSE) {
                                BaseBundle baseBundle = panoPreviewRequestRunnable.mFsmContext.getModeSetup().mBundle;
                                baseBundle.putLong("PANO_SENSOR_EXPOSURE_TIME", exposure.mExposureTime);
                                baseBundle.putInt("PANO_SENSOR_SENSITIVITY", exposure.mIso);
                                exposure.mExposureTime = Math.min(exposure.mExposureTime, 60000000L);
                                // Only when AE is not locked in this result: builder 1 is reset to
                                // auto AE and auto control with AE and AWB unlocked.
                                // PANO_GAIN_DETECT is checked again under the mode bundle's lock
                                // right before the repeating request is reissued, since it may
                                // have changed since the loop's check.
                                if (!((Boolean) result.get(TotalCaptureResult.CONTROL_AE_LOCK)).booleanValue()) {
                                    CaptureRequest.Builder builder = panoPreviewRequestRunnable.mFsmContext.getModeSetup().getBuilder(1);
                                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                                    builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                                    CaptureRequest.Key key = CaptureRequest.CONTROL_AE_LOCK;
                                    Boolean bool = Boolean.FALSE;
                                    builder.set(key, bool);
                                    builder.set(CaptureRequest.CONTROL_AWB_LOCK, bool);
                                    synchronized (panoPreviewRequestRunnable.mFsmContext.getModeSetup().mBundle) {
                                        if (panoPreviewRequestRunnable.mFsmContext.getModeSetup().mBundle.getBoolean("PANO_GAIN_DETECT")) {
                                            CameraService.setRepeatingRequest(SettingsManager.getCurrentCameraId(), panoPreviewRequestRunnable.mFsmContext.getModeSetup().getBuilder(1).build(), panoPreviewRequestRunnable, panoPreviewRequestRunnable.mSetRepeatingRequestListener, panoPreviewRequestRunnable.mFsmContext.mHandler);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        acquireNextImage.close();
                    }
                    imageReader = ((PanoramaMode) ((PanoPreviewRequestRunnable) this.owner).mFsmContext.getModeSetup()).mGainDetectImageReader;
                }
            // Sends SET_REPEATING_COMPLETE for every completed frame, then rebuilds the face list.
            // With no faces, length is -1 or 0 and null is stored.
            default:
                QcfaCaptureImageRunnable qcfaCaptureImageRunnable = (QcfaCaptureImageRunnable) this.owner;
                qcfaCaptureImageRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.SET_REPEATING_COMPLETE, qcfaCaptureImageRunnable.mState, false));
                Face[] faces = (Face[]) result.get(CaptureResult.STATISTICS_FACES);
                Bundle bundle = qcfaCaptureImageRunnable.mFsmContext.getModeSetup().mBundle;
                boolean isCliDisplay = qcfaCaptureImageRunnable.mFsmContext.isCliDisplay();
                Size surfaceSize = PanoHelper.sSurfaceSize;
                int length = faces != null ? faces.length : -1;
                Rect[] rects;
                if (length <= 0) {
                    rects = null;
                } else {
                    Rect sensorInfoActiveArraySize = (Rect) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    int currentOrientation = OrientationEvent.mCurrentOrientation;
                    Size pictureSize = PanoHelper.getWideSelfiePictureSize(isCliDisplay);
                    int pictureWidth = pictureSize.getWidth();
                    int pictureHeight = pictureSize.getHeight();
                    // The scales map active-array coordinates to the wide-selfie picture size.
                    // Each scaled coordinate is ANDed with -2, which clears its low bit and makes
                    // it even; for example, 1001 becomes 1000.
                    float scaleX = ((float) pictureWidth) / ((float) sensorInfoActiveArraySize.width());
                    float scaleY = ((float) pictureHeight) / ((float) sensorInfoActiveArraySize.height());
                    rects = new Rect[length];
                    for (int i = 0; i < length; i++) {
                        Rect rect = faces[i].getBounds();
                        // Orientation 0 swaps the axes and mirrors horizontally, 90 mirrors both
                        // axes, 180 swaps the axes without mirroring, and 270 only scales. Any
                        // other value stores null and returns, dropping every face. For example,
                        // at 90 with width 4000, left 1000 and right 1500 become 2500 and 3000
                        // before scaling.
                        if (currentOrientation != 0) {
                            if (currentOrientation != 90) {
                                if (currentOrientation != 180) {
                                    if (currentOrientation == 270) {
                                        int left = rect.left;
                                        int right = rect.right;
                                        int top = rect.top;
                                        int bottom = rect.bottom;
                                        rects[i] = new Rect(Math.round(left * scaleX) & -2, Math.round(top * scaleY) & -2, Math.round(right * scaleX) & -2, Math.round(bottom * scaleY) & -2);
                                    } else {
                                        bundle.putParcelableArray("WIDE_SELFIE_FACE_RECT", null);
                                        return;
                                    }
                                } else {
                                    int top = rect.top;
                                    int left = rect.left;
                                    int bottom = rect.bottom;
                                    int right = rect.right;
                                    rects[i] = new Rect(Math.round(top * scaleY) & -2, Math.round(left * scaleX) & -2, Math.round(bottom * scaleY) & -2, Math.round(right * scaleX) & -2);
                                }
                            } else {
                                int mirroredLeft = sensorInfoActiveArraySize.width() - rect.right;
                                int mirroredRight = sensorInfoActiveArraySize.width() - rect.left;
                                int mirroredTop = sensorInfoActiveArraySize.height() - rect.bottom;
                                int mirroredBottom = sensorInfoActiveArraySize.height() - rect.top;
                                rects[i] = new Rect(Math.round(mirroredLeft * scaleX) & -2, Math.round(mirroredTop * scaleY) & -2, Math.round(mirroredRight * scaleX) & -2, Math.round(mirroredBottom * scaleY) & -2);
                            }
                        } else {
                            int top = rect.top;
                            int mirroredLeft = sensorInfoActiveArraySize.width() - rect.right;
                            int bottom = rect.bottom;
                            int mirroredRight = sensorInfoActiveArraySize.width() - rect.left;
                            rects[i] = new Rect(Math.round(top * scaleY) & -2, Math.round(mirroredLeft * scaleX) & -2, Math.round(bottom * scaleY) & -2, Math.round(mirroredRight * scaleX) & -2);
                        }
                    }
                }
                bundle.putParcelableArray("WIDE_SELFIE_FACE_RECT", rects);
                return;
        }
    }

    @Override
    public final void onCaptureStarted(CaptureRequest request, long timestamp) {
        switch (this.caseId) {
            case 0:
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) this.owner;
                if (captureRequestRunnable.mFirstFrame) {
                    ImageCaptureManager.getCaptureRecord((SequenceIdentifier) captureRequestRunnable.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getParcelable("SEQ_ID")).mLongExposureStartTime = SystemClock.elapsedRealtime();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
        int caseId = this.caseId;
        CameraRunnable cameraRunnable = this.owner;
        switch (caseId) {
            case 0:
                // Reason 1 is camera2's REASON_FLUSHED. Only other failures are acted on: case 0
                // shows a toast in userdebug builds and sends LP_CAPTURE_FAIL, and case 1 sends
                // ERROR and stops the repeating request.
                if (failure.getReason() != 1) {
                    if (Util.USERDEBUG_BUILD) {
                        Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                        ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder("Capture Fail.");
                        toastFeatureBuilder.mAlignment = ToastUIComponent.Align.CENTER;
                        toastFeatureBuilder.mAutoHide = true;
                        toastFeatureBuilder.duration(6000);
                        ToastUIComponent.ToastFeature feature = toastFeatureBuilder.build();
                        Notifier.sNotifier.notify(type, feature);
                    }
                    CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) cameraRunnable;
                    captureRequestRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.LP_CAPTURE_FAIL));
                    return;
                }
                return;
            case 1:
                PanoPreviewRequestRunnable panoPreviewRequestRunnable = (PanoPreviewRequestRunnable) cameraRunnable;
                if (1 != failure.getReason()) {
                    panoPreviewRequestRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, panoPreviewRequestRunnable.mState, false));
                    CameraService.stopRepeatingRequest(SettingsManager.getCurrentCameraId(), null, null, panoPreviewRequestRunnable.mFsmContext.mHandler);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sequence completion, abort and progress need no handling in any case.
     */
    @Override
    public final void onCaptureSequenceCompleted() {
        switch (this.caseId) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureSequenceAborted() {
        switch (this.caseId) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureProgressed(CaptureRequest request, CaptureResult result) {
        switch (this.caseId) {
            case 0:
                return;
            default:
                return;
        }
    }

    /**
     * The exposure time (ns) and ISO worked out for the next panorama preview frames.
     */
    public static final class PanoExposure {
        public long mExposureTime;
        /**
         * Clamped to the sensor's sensitivity range with the upper limit capped at 1600.
         */
        public int mIso;
    }
}
