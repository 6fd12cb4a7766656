/*
 * Animates a jump to a new zoom ratio when the event Bundle carries ZOOM_JUMP_X and has
 * SMOOTH_ZOOM_JUMP set to true. run works out the current ratio from settings and the camera's
 * supported range. It then posts a chain of messages, 24 ms apart, to a Handler on the FSM
 * handler's looper. Each step eases the ratio toward the target along a sigmoid curve, updates the
 * shared ZoomStateMachine and settings, and calls the base class run; after the last step a
 * ZOOM_EXIT trigger is sent. buildRequests leaves the FULL_YUV surface out of repeating requests
 * whose id is non-zero.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.util.Collections;
import java.util.List;

public final class ZoomSmoothJumpRunnable extends SetRepeatingRequestRunnable
{
    /**
     * The curve falls as value grows: sigmoid(0) ≈ 0.9526, sigmoid(6) = 0.5 and sigmoid(10) ≈
     * 0.1192.
     */
    public static float sigmoid(float value)
    {
        return 1f / ((float) Math.exp(value * 0.5f - 3f) + 1f);
    }

    /**
     * START and END are the curve's values at the two ends of the 0..10 step range, so normalising
     * by them maps step 0 to weight 0 and step 10 to weight 1 even though the curve falls.
     */
    public static final float START = sigmoid(0f);
    public static final float END = sigmoid(10f);

    /**
     * {@inheritDoc}
     */
    @Override
    public void run(StateKey state, final FsmContext context, Object data)
    {
        if ((data instanceof Bundle))
        {
            Bundle zoomBundle = (Bundle) data;
            // If the target key is missing or the smooth flag is absent or false, nothing is
            // scheduled and no ZOOM_EXIT trigger is sent.
            if (!zoomBundle.containsKey("ZOOM_JUMP_X"))
            {
                return;
            }
            if (!zoomBundle.getBoolean("SMOOTH_ZOOM_JUMP", false))
            {
                return;
            }
            final float finalZoomJump = zoomBundle.getFloat("ZOOM_JUMP_X");
            CameraType cameraType = (CameraType) zoomBundle.getParcelable("CAMERA_TYPE");
            float currentZoom;

            if (ZoomHelper.isContinuousKnifeSwitch())
            {
                float minZoomRatio;
                float maxZoomRatio;
                // For a back tele camera the real zoom range is multiplied by the tele segment's
                // minimum, so the clamp range is expressed on the same ratio scale as the target.
                if (SettingsManager.isBackTeleCameraType(cameraType))
                {
                    float minRealZoom = ZoomHelper.getMinRealZoomX(cameraType, false);
                    float maxRealZoom = ZoomHelper.getMaxSupportedZoomByCamera(cameraType);
                    float minZoomJumpSegment = ZoomHelper.getTeleSegmentMin();
                    minZoomRatio = minZoomJumpSegment * minRealZoom;
                    maxZoomRatio = minZoomJumpSegment * maxRealZoom;
                }
                else
                {
                    //minZoomRatio with wide camera for knife-switch usage
                    boolean isBackWide = SettingsManager.isBackWideCameraType(cameraType);
                    minZoomRatio = ZoomHelper.getMinRealZoomX(cameraType, isBackWide);
                    maxZoomRatio = ZoomHelper.getMaxSupportedZoomByCamera(cameraType);
                }

                // The settings zoom value holds the reciprocal of the ratio, so it is inverted
                // here and then clamped into [minZoomRatio, maxZoomRatio].
                float cameraZoomRatio = 1f / SettingsManager.getZoomValue(cameraType);
                currentZoom = Math.max(Math.min(cameraZoomRatio, maxZoomRatio), minZoomRatio);
            }
            else
            {
                float minRealZoom = ZoomHelper.getMinRealZoomX(cameraType, false);
                float maxRealZoom = ZoomHelper.getMaxSupportedZoomByCamera(cameraType);

                // Clamps in reciprocal form. For example, with real zoom 1..10 and a stored value
                // of 0.05: minZoomX = 0.05, maxZoomX = max(0.05, 0.1) = 0.1, so currentZoom = 10.
                // A stored value of 2 gives minZoomX = 1 and currentZoom = 1.
                float minZoomX = Math.min(1f / minRealZoom, SettingsManager.getZoomValue(cameraType));
                float maxZoomX = Math.max(minZoomX, 1f / maxRealZoom);
                currentZoom = 1f / maxZoomX;
            }

            // The cast truncates before the multiply, so the step count is 10 when the jump is
            // under 6x and 20 otherwise. A jump from 2x to 5x gives (int) 1.0 * 10 = 10; a jump
            // from 1x to 10x gives 3 * 10 = 30, clamped to 20.
            int zoomJumpCount = (int) Math.abs((finalZoomJump - currentZoom) / 3f) * 10;
            final int countInt = Math.max(10, Math.min(20, zoomJumpCount));

            final ZoomStateMachine zoomStateMachine = (ZoomStateMachine)
                    context.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM);

            final float finalCurrentZoomX = currentZoom;

            // Built on the FSM handler's looper, so every step runs on that thread; arg1 carries
            // the 1-based step number.
            Handler smoothZoomJumpHandler = new Handler(context.mHandler.getLooper())
            {
                @Override
                public void handleMessage(final Message msg)
                {
                    switch (msg.what)
                    {
                        case 0:
                            RequestBuilders requestBuilders = context.getModeSetup().mRequestBuilders;
                            boolean isPreviewFreezed;
                            synchronized (requestBuilders)
                            {
                                // An empty builder set counts as a frozen preview; that step and
                                // every later step are dropped without sending ZOOM_EXIT.
                                isPreviewFreezed = requestBuilders.mBuilders.size() == 0;
                            }
                            if (isPreviewFreezed)
                            {
                                break;
                            }
                            String cameraId = SettingsManager.getCurrentCameraId();
                            CameraStateManager.Status cameraStateManagerStatus = CameraService
                                    .getCameraStateManager().getCameraSession(cameraId);
                            // While the session is closing or closed, no request is built and the
                            // chain stops at this step.
                            boolean isInValidStatus =
                                cameraStateManagerStatus == CameraStateManager.Status.CLOSING
                                || cameraStateManagerStatus == CameraStateManager.Status.CLOSE;
                            if (!isInValidStatus)
                            {
                                // With countInt = 10 and arg1 = 6, rangeRatio = 6 and the weight
                                // is (0.5 − 0.9526) / (0.1192 − 0.9526) ≈ 0.543. A jump from 2x to
                                // 8x then yields 2 + 6 * 0.543 ≈ 5.26x.
                                float rangeRatio = msg.arg1 * 10f / countInt;

                                float zoomleft = finalCurrentZoomX;
                                float zoomRight = finalZoomJump;
                                // Eased interpolation from the current zoom towards the jump target
                                float finalZoom = (zoomRight - zoomleft)
                                        * ((sigmoid(rangeRatio) - START) / (END - START)) + zoomleft;
                                int value = -1;
                                if (SettingsManager.isCurrentZoomBlendingCamera())
                                {
                                    float switchRatioX = finalZoomJump;
                                    // The hint is computed only while the eased ratio is still
                                    // away from the target. At the last step the ratio lands on
                                    // the target, so -1 is written.
                                    boolean disableFixedZoomJump = Math.abs(switchRatioX - finalZoom)
                                            < 0.001f;
                                    if (!disableFixedZoomJump && ZoomHelper.hasValidBlendingConfig())
                                    {
                                        float[] zoomBlending =
                                                JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                                        float endX = zoomBlending[ZoomSegment.W.ordinal()];
                                        float startX = zoomBlending[ZoomSegment.T.ordinal()];
                                        // Hint: 0 wide, 1 normal, 2 tele
                                        if (SettingsManager.hasBackWideCamera()
                                                && switchRatioX < endX)
                                        {
                                            value = 0;
                                        }
                                        else if (SettingsManager.hasBackTeleCamera()
                                                && switchRatioX >= startX)
                                        {
                                            value = 2;
                                        }
                                        else
                                        {
                                            value = 1;
                                        }
                                    }
                                    // The hint is rewritten on every step, so the last step leaves
                                    // -1 in the ZOOM bundle.
                                    context.getBundle(FsmContext.BundleType.ZOOM).putInt("ZOOM_JUMP_HINT",
                                            value);
                                }
                                // These fields are shared with the zoom sub-state machine and are
                                // set again on every step before smoothZoom and the base run read
                                // them.
                                zoomStateMachine.mCameraType = cameraType;
                                zoomStateMachine.mZoomState = ZoomStateMachine.ZoomState.ZOOMING;
                                zoomStateMachine.mFirstFrame = true;

                                // The target is stored in the same reciprocal form that settings
                                // use.
                                zoomStateMachine.mZoomTarget = ZoomHelper.getReciprocal(finalZoom);
                                ZoomHelper.updateZoomToSettings(zoomStateMachine.mZoomTarget, cameraType);

                                ZoomStateMachine.smoothZoom(zoomStateMachine.mZoomTarget,
                                        cameraType, context);
                                ZoomSmoothJumpRunnable.super.run(state, context, data);

                                Message m = new Message();
                                m.arg1 = msg.arg1 + 1;
                                // Steps 1 through countInt post another step; after step countInt
                                // the next message is the exit message.
                                if (msg.arg1 < countInt)
                                {
                                    m.what = 0;
                                }
                                else
                                {
                                    m.what = 1;
                                }
                                this.sendMessageDelayed(m, 24);
                            }

                            break;
                        case 1:
                            // ZOOM_EXIT is sent only if the chain reached its final step.
                            context.sendTrigger(new Trigger(Trigger.Event.ZOOM_EXIT));
                            break;
                    }
                }
            };

            // The first step is posted without delay, with arg1 = 1.
            Message msg = new Message();
            msg.arg1 = 1;
            msg.what = 0;
            smoothZoomJumpHandler.sendMessage(msg);
        }
    }
    @Override
    public List<CaptureRequest> buildRequests(String cameraId, CaptureRequest.Builder builder,
                                              int requestId, boolean isRepeating)
    {
        SurfaceManager.SurfaceType videoRecordingSurfaceType = SurfaceManager.SurfaceType.FULL_YUV;
        // Request id 0, or any one-shot request, is built with all targets still attached.
        boolean isRepeatingRequest = requestId != 0 && isRepeating;

        if (isRepeatingRequest)
        {
            // The FULL_YUV target is removed only while this request is built and is then added
            // back, so the shared builder keeps it for later requests.
            RequestBuilderHelper.removeTarget(mFsmContext.mSurfaceManager,
                    cameraId, builder, videoRecordingSurfaceType);
            CaptureRequest request = builder.build();
            RequestBuilderHelper.addTarget(mFsmContext.mSurfaceManager, cameraId, builder,
                    videoRecordingSurfaceType);
            return Collections.singletonList(request);
        }

        return Collections.singletonList(builder.build());
    }
}
