/*
 * Runs each full YUV preview frame of a pro camera mode through the ArcSoft star-tracking library.
 * processPreview first blocks on the mode's parameter object until a result for the frame's
 * timestamp exists. Then, under the mode's lock, it updates the tracking parameters from this
 * frame and the stored copy of the previous one, and interpolates. It stores this frame for the
 * next call and fires a FRAME_COLLECTED trigger. The last-frame buffers, the frame counter and the
 * parameters live on the mode and are shared with it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.Image;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.arcsoft.ArcsoftStellarTrack;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.ProCameraMode;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;

import java.nio.ByteBuffer;

public final class CameraPreviewProcessing extends CameraPreviewProcessingTexture {
    public final ProCameraMode mode;

    public CameraPreviewProcessing(iRenderer renderer, iTextureManager manager, CameraPreview preview, ProCameraMode mode) {
        super(renderer, false, SurfaceManager.SurfaceType.FULL_YUV, manager, preview);
        this.mode = mode;
    }

    @Override
    public boolean processPreview(Image image, boolean overlay, long[] strokeContainer,
                                     boolean flip) {
        // Each wait of 100 ms releases the mParams monitor so another thread can add the result.
        // The map is re-checked after every wakeup, so timeouts and spurious wakeups just loop
        // again. An interrupt aborts the frame as a RuntimeException.
        synchronized (mode.mParams) {
            // Wait until results for this frame's timestamp are available
            while (!mode.mParams.mResults.containsKey(image.getTimestamp())) {
                try {
                    SystemClock.elapsedRealtime();
                    int WAIT_INTERVAL = 100;
                    mode.mParams.wait(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        synchronized (mode) {
            if (!ArcsoftStellarTrack.isInitialized()) {
                Log.w("ProCameraMode", "ArcsoftStellarTrack is not init.");
            } else {
                int captureIndex;
                long startTime = SystemClock.elapsedRealtime();
                // Buffers are allocated on first use and again only when the Y plane size changes.
                // The UV copy is sized from plane 2 at the same moment.
                if (mode.mLastFrameY == null || mode.mLastFrameY.capacity() != image.getPlanes()[0].getBuffer().capacity()) {
                    mode.mLastFrameY = ByteBuffer.allocateDirect(image.getPlanes()[0].getBuffer().capacity());
                    mode.mLastFrameUV = ByteBuffer.allocateDirect(image.getPlanes()[2].getBuffer().capacity());
                }

                mode.mFrameNum++;
                // Update tracking parameters from this frame
                mode.mParams.updateParams(image, mode.mLastFrameY, mode.mLastFrameUV);
                mode.mParams.updateGpsDateFovParams();
                captureIndex = ArcsoftStellarTrack.interpolateParams(image.getPlanes()[0].getBuffer(), image.getPlanes()[2].getBuffer(), mode.mParams, false);
                ProCameraMode.copyFrame(image, mode.mLastFrameY, mode.mLastFrameUV);

                // Zero from interpolateParams is the success case. Any other value is reported
                // only as a failure code in the debug toast.
                if (captureIndex == 0) {
                    ArcsoftStellarTrack.getPreviewSt(image.getPlanes()[0].getBuffer(), image.getPlanes()[2].getBuffer());
                    if (FeaturesUtil.ENABLE_LP_DEBUG) {
                        long costInterpolateSt = SystemClock.elapsedRealtime() - startTime;
                        ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder("interpolateSt:" + mode.mParams.mDebugInputIndex + " dur:" + costInterpolateSt);
                        builder.mAlignment = ToastUIComponent.Align.BOTTOM;
                        builder.mAutoHide = true;
                        builder.duration(3500);
                        ToastUIComponent.ToastFeature feature = builder.build();
                        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
                    }
                } else if (FeaturesUtil.ENABLE_LP_DEBUG) {
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder("getPreview fail:" + captureIndex);
                    builder.mAlignment = ToastUIComponent.Align.BOTTOM;
                    builder.mAutoHide = true;
                    builder.duration(3500);
                    ToastUIComponent.ToastFeature feature = builder.build();
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
                }

                // Sent for every frame processed while the library is initialized, whether or not
                // interpolation succeeded. It is tagged with the frame's timestamp.
                mode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.FRAME_COLLECTED, mode.mParams.getTag(image.getTimestamp()), false));
            }
        }
        // Reached even when the tracker is not initialized, so the texture is shown and the method
        // returns true in every non-exceptional path.
        setVisibility(true);
        return true;
    }
}
