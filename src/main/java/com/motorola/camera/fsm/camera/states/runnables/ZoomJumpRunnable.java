/*
 * Runs one of several camera request updates, chosen by classId, and then hands off to the
 * parent's run. The typed run switches on classId: zoom jump, auto-focus tracking mode,
 * touch-to-track region, tracking orientation, torch sync, forced torch, video auto frame rate,
 * star-trail reset, anti-banding and a default lux-flag path. Each case edits the current mode's
 * streaming request builders, its builders 1 and 2 or its capture builders, or it rebuilds the
 * streaming requests. The untyped run casts its arguments and calls the typed one. The
 * constructors only fix classId, and the token and Object forms never read their argument.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.util.Size;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.states.AutoFocusTrackingStates;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine.ExposureInfo;
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.utility.ZoomHelper;


import com.motorola.camera.fsm.camera.LongExposureCapture;

public class ZoomJumpRunnable extends SetRepeatingRequestRunnable {
    // Selects which behaviour this runnable performs.
    public int classId;

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Branches that return instead of break skip the final parent call.
        switch (this.classId) {
            case 0:
                // Without a Bundle holding ZOOM_JUMP_X the method returns at once, skipping even
                // the parent run.
                if ((data instanceof Bundle) && ((Bundle) data).containsKey("ZOOM_JUMP_X")) {
                    Bundle bundle = (Bundle) data;
                    float zoomJumpX = bundle.getFloat("ZOOM_JUMP_X");
                    CameraType cameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                    ZoomStateMachine zoomStateMachine = (ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM);
                    // The zoom state machine is put into ZOOMING for the given camera type, with
                    // its first-frame flag set, before the target is computed.
                    zoomStateMachine.mCameraType = cameraType;
                    zoomStateMachine.mZoomState = ZoomStateMachine.ZoomState.ZOOMING;
                    zoomStateMachine.mFirstFrame = true;
                    // The target comes from ZoomHelper.getReciprocal of the jump value and is
                    // stored on the state machine, so the settings update and the smooth zoom both
                    // use that one value.
                    zoomStateMachine.mZoomTarget = ZoomHelper.getReciprocal(zoomJumpX);
                    ZoomHelper.updateZoomToSettings(zoomStateMachine.mZoomTarget, cameraType);
                    ZoomStateMachine.smoothZoom(zoomStateMachine.mZoomTarget, cameraType, fsmContext);
                    break;
                } else {
                    return;
                }
            case 1:
                StateKey stateKey2 = AutoFocusTrackingStates.TRACKING_KEY;
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING);
                // Without the auto-mode feature flag every streaming request gets tracking mode 0,
                // and with it mode 1; the camera id is read once before the loop.
                if (!FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE) {
                    String cameraId = SettingsManager.getCurrentCameraId();
                    for (RequestWrapper requestWrapper : fsmContext.getModeSetup().getStreamingRequests()) {
                        RequestBuilderHelper.setAutoFocusTrackingMode(0, requestWrapper.mBuilder, cameraId);
                    }
                } else {
                    String cameraId = SettingsManager.getCurrentCameraId();
                    for (RequestWrapper requestWrapper2 : fsmContext.getModeSetup().getStreamingRequests()) {
                        RequestBuilderHelper.setAutoFocusTrackingMode(1, requestWrapper2.mBuilder, cameraId);
                    }
                }
                break;
            case 2:
                if (data instanceof Bundle) {
                    Bundle bundle2 = (Bundle) data;
                    StateKey stateKey3 = AutoFocusTrackingStates.TRACKING_KEY;
                    fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING);
                    // LOCATION must be present: a missing key gives null and the read of x throws
                    // a NullPointerException.
                    PointF pointF = (PointF) bundle2.getParcelable("LOCATION");
                    // Touch coordinates are truncated to whole pixels before mapping.
                    int touchX = (int) pointF.x;
                    int touchY = (int) pointF.y;
                    Point point = (Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue;
                    PreviewSize previewSize = new PreviewSize(point.x, point.y);
                    // preScale flips y first and the translate then applies, so (x, y) maps to (x
                    // - w/2, h/2 - y), with the origin at the surface centre and y pointing up.
                    // For a 1080 by 2400 surface, a touch at (540, 1200) maps to (0, 0) and a
                    // touch at (0, 0) maps to (-540, 1200).
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(((float) previewSize.width) / (-2.0f), ((float) previewSize.height) / 2.0f);
                    matrix.preScale(1.0f, -1.0f);
                    float[] centredPoint = new float[2];
                    matrix.mapPoints(centredPoint, new float[]{(float) touchX, (float) touchY});
                    PointF pointF2 = new PointF(centredPoint[0], centredPoint[1]);
                    int centredX = (int) pointF2.x;
                    int centredY = (int) pointF2.y;
                    boolean isCliDisplay = fsmContext.isCliDisplay();
                    Rect rect = CameraApp.sInstance.mPreviewRect;
                    // Preview rectangle expressed in coordinates centered on the surface
                    RectF previewRectF = new RectF(rect);
                    float halfWidth = ((float) previewSize.width) / 2.0f;
                    float surfaceHeight = (float) previewSize.height;
                    float halfHeight = surfaceHeight / 2.0f;
                    // Each preview edge goes through the same centring and y flip as the touch
                    // point, so both are in one coordinate space.
                    RectWrapper region = new RectWrapper(previewRectF.left - halfWidth, surfaceHeight - previewRectF.top - halfHeight,
                            previewRectF.right - halfWidth, surfaceHeight - previewRectF.bottom - halfHeight);
                    float centerX = region.centerX();
                    float centerY = region.centerY();
                    // Shifting the region by its own centre puts that centre on the origin; the
                    // touch is shifted by the same amounts, so offsetX and offsetY are measured
                    // from the preview centre.
                    region.mRectF.offset(-centerX, -centerY);
                    float offsetX = ((float) centredX) - centerX;
                    float offsetY = ((float) centredY) - centerY;
                    PointF trackPoint;
                    // The outside-preview marker (-1, -1) ends up in all four ROI entries.
                    if (!region.contains(offsetX, offsetY)) {
                        // Touch point lies outside the preview
                        trackPoint = new PointF(-1.0f, -1.0f);
                    } else {
                        Size size = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
                        Matrix matrix2 = new Matrix();
                        // Inside the preview, the offset is mirrored in x, rotated by the display
                        // orientation, scaled (preview-size width over region height, preview-size
                        // height over region width) and moved to the preview-size centre. For
                        // example, a touch at the preview centre has offset (0, 0) and lands at
                        // (960, 540) for a 1920 by 1080 preview size.
                        matrix2.setScale(-1.0f, 1.0f);
                        matrix2.postRotate(SettingsManager.getDisplayOrientation(SettingsManager.getCurrentCameraId(), isCliDisplay));
                        matrix2.postScale(size.getWidth() / region.height(), size.getHeight() / region.width());
                        matrix2.postTranslate(size.getWidth() / 2.0f, size.getHeight() / 2.0f);
                        float[] sensorPoint = new float[2];
                        matrix2.mapPoints(sensorPoint, new float[]{offsetX, offsetY});
                        trackPoint = new PointF(sensorPoint[0], sensorPoint[1]);
                    }
                    int relativeX = (int) trackPoint.x;
                    int relativeY = (int) trackPoint.y;
                    // All four entries hold the mapped point, as x, y, x, y, so the ROI has zero
                    // area.
                    int[] roi = new int[4];
                    roi[0] = relativeX;
                    roi[1] = relativeY;
                    roi[2] = relativeX;
                    roi[3] = relativeY;
                    String currentCameraId = SettingsManager.getCurrentCameraId();
                    // The current orientation is converted to a surface rotation once and then
                    // written alongside the ROI.
                    int surfaceRotation = BgServiceCompanion.getSurfaceRotation(OrientationEvent.mCurrentOrientation);
                    // Each streaming request is switched to tracking mode 2 and given the ROI and
                    // rotation; if data is not a Bundle none of this runs, but the parent run
                    // still happens.
                    for (RequestWrapper requestWrapper3 : fsmContext.getModeSetup().getStreamingRequests()) {
                        RequestBuilderHelper.setAutoFocusTrackingMode(2, requestWrapper3.mBuilder, currentCameraId);
                        CustomKeyHelper.AUTO_FOCUS_TRACKING_REGISTER_ROI_KEY.setValue(currentCameraId, requestWrapper3.mBuilder, roi);
                        CustomKeyHelper.AUTO_FOCUS_TRACKING_ORIENTATION_KEY.setValue(currentCameraId, requestWrapper3.mBuilder, surfaceRotation);
                    }
                }
                break;
            case 3:
                StateKey stateKey4 = AutoFocusTrackingStates.TRACKING_KEY;
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING);
                // Only the orientation key is refreshed here, leaving the tracking mode and ROI as
                // they were set earlier.
                int orientation = OrientationEvent.mCurrentOrientation;
                String currentCameraId3 = SettingsManager.getCurrentCameraId();
                int surfaceRotation2 = BgServiceCompanion.getSurfaceRotation(orientation);
                for (RequestWrapper requestWrapper5 : fsmContext.getModeSetup().getStreamingRequests()) {
                    CustomKeyHelper.AUTO_FOCUS_TRACKING_ORIENTATION_KEY.setValue(currentCameraId3, requestWrapper5.mBuilder, surfaceRotation2);
                }
                break;
            case 4:
                // Torch sync acts only when torch control is enabled for the current camera and
                // the exposure state machine reports a flash mode for it; otherwise it returns
                // without the parent run.
                if (SettingsHelper.isTorchControlEnabledForCurrentCamera()) {
                    ExposureInfo exposureInfo = ((ExposureStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE)).getExposureInfo(SettingsManager.getCurrentCameraId());
                    Integer flashMode = null;
                    if (exposureInfo != null) {
                        flashMode = exposureInfo.mFlashMode;
                    }
                    if (flashMode != null) {
                        // isTorchOn is what the exposure info reports; wantTorch holds if the
                        // torch state machine is on or the FLASH setting's value is 3. Equal
                        // values return early, so the parent run happens only on a mismatch. For
                        // example, reported OFF with the torch machine on sets TORCH on builders 1
                        // and 2.
                        boolean isTorchOn = flashMode.intValue() == CaptureRequest.FLASH_MODE_TORCH;
                        TorchControlStateMachine torchControlStateMachine = (TorchControlStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.TORCH_CONTROL);
                        // A missing torch state machine counts as off.
                        boolean torchMachineOn = torchControlStateMachine != null && torchControlStateMachine.mIsTorchOn;
                        Setting setting = SettingsManager.get(SettingsManager.FLASH);
                        // The FLASH setting value must be an Integer for this cast.
                        boolean wantTorch = torchMachineOn || ((Integer) setting.mValue).intValue() == 3;
                        if (isTorchOn != wantTorch) {
                            AbstractMode modeSetup = fsmContext.getModeSetup();
                            CaptureRequest.Builder builder = modeSetup.getBuilder(1);
                            CaptureRequest.Builder builder2 = modeSetup.getBuilder(2);
                            if (wantTorch) {
                                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                                builder2.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                                break;
                            } else {
                                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                                builder2.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                                break;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                AbstractMode modeSetup2 = fsmContext.getModeSetup();
                CaptureRequest.Builder builder3 = modeSetup2.getBuilder(1);
                CaptureRequest.Builder builder4 = modeSetup2.getBuilder(2);
                // data must be a Bundle; a missing TORCH_AUTO_TYPE reads as false and turns the
                // flash off.
                if (((Bundle) data).getBoolean("TORCH_AUTO_TYPE")) {
                    builder3.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    builder4.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
                } else {
                    builder3.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    builder4.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                }
            case 6:
                // Unlike the other cases, this uses the capture builders of the mode named by the
                // current mode setting rather than the streaming requests; the camera id is read
                // again on each pass.
                for (RequestWrapper requestWrapper4 : fsmContext.getModeSetup(SettingsHelper.getCurrentMode()).mRequestBuilders.getCaptureBuilders()) {
                    String currentCameraId2 = SettingsManager.getCurrentCameraId();
                    RequestBuilderHelper.setVideoAutoFps(requestWrapper4.mBuilder, fsmContext, currentCameraId2);
                }
                break;
            case 7:
                // Clearing first means the rebuild runs with CAPTURE_STAR_TRAIL false in the
                // single-shot bundle.
                if (LongExposureCapture.isStarTrailCapture(fsmContext)) {
                    fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("CAPTURE_STAR_TRAIL", false);
                }
                fsmContext.getModeSetup().setupStreamingRequests(fsmContext);
                break;
            case 8:
                // A null data keeps the earlier anti-banding value; a non-null one must be an
                // Integer.
                if (data != null) {
                    fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putInt("ANTI_BANDING_MODE", ((Integer) data).intValue());
                }
                fsmContext.getModeSetup().setupStreamingRequests(fsmContext);
                break;
            default:
                // The lux flag is copied into the mode bundle only when the key is present, so an
                // absent key keeps the earlier value; the streaming requests are rebuilt in every
                // case.
                if (data instanceof Bundle) {
                    Bundle bundle3 = (Bundle) data;
                    if (bundle3.containsKey("ISC_LUX_IDX_THRESH_MET")) {
                        fsmContext.getModeSetup().mBundle.putBoolean("ISC_LUX_IDX_THRESH_MET", bundle3.getBoolean("ISC_LUX_IDX_THRESH_MET"));
                    }
                }
                fsmContext.getModeSetup().setupStreamingRequests(fsmContext);
                break;
        }
        // Reached by every case that breaks; the early returns in cases 0 and 4 skip it.
        super.run(stateKey, fsmContext, data);
    }

    /**
     * The no-argument form selects the auto-focus tracking mode setup (case 1).
     */
    public ZoomJumpRunnable() {
        this(1);
    }

    public ZoomJumpRunnable(int classId) {
        super();
        this.classId = classId;
    }

    /**
     * The token is never read, so it may be null; a bare null argument does not compile, because
     * the two token overloads are equally specific.
     */
    public ZoomJumpRunnable(VideoAutoFpsToken token) {
        this(6);
    }

    public ZoomJumpRunnable(AutoTorchToken token) {
        this(5);
    }

    /**
     * An Integer argument lands here rather than on the int constructor, since Java prefers
     * overloads that need no unboxing, so it gives case 2.
     */
    public ZoomJumpRunnable(Object obj) {
        this(2);
    }

    @Override
    public void run(Object stateKey, Object fsmContext, Object data) {
        // Every branch casts the same way and calls the typed run, so classId changes nothing
        // here; arguments of other types throw ClassCastException.
        switch (this.classId) {
            case 0:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 1:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 2:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 3:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 4:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 5:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 6:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 7:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            case 8:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
            default:
                run((StateKey) stateKey, (FsmContext) fsmContext, data);
                return;
        }
    }
}
