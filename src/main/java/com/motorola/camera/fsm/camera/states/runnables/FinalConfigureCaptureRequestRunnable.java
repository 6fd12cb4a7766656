/*
 * Configures the final still-capture request, choosing between a normal capture and reprocessing a
 * stored ZSL capture. With a nonzero variant, onConfigureCaptureRequest takes the newest complete
 * capture out of the shared ImageCaptureManager and queues its image to the current camera's
 * reprocess writer. It then asks the camera service to build a reprocess request from that
 * capture's result, and onComplete finishes the request and continues with
 * onPostConfigureCaptureRequest. With a zero variant, or with no usable capture, it marks the
 * capture NORMAL and falls back to the parent's configuration. An error reported by request
 * creation sends an ERROR trigger.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.ShotType;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CreateCaptureRequestListener;
import com.motorola.camera.device.callables.CreateReprocCaptureRequestCallable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.util.ArrayList;
import java.util.ListIterator;

public final class FinalConfigureCaptureRequestRunnable extends ConfigureImageCaptureRequestRunnable implements CreateCaptureRequestListener {
        // 0: normal capture; any other value: reprocess the latest complete ZSL capture if there is one
        public final int mVariant;

        public FinalConfigureCaptureRequestRunnable(ShotType shotType, int variant){
            super(shotType);
            mVariant = variant;
        }

        @Override
        public void onComplete(CaptureRequest.Builder builder) {
            FsmContext fsmContext = mFsmContext;
            fsmContext.getModeSetup().setupReprocCaptureRequest(fsmContext, mShotType, builder);
            fsmContext.getModeSetup().getBuilder(4)
                    .setTag(fsmContext.getBundle(mBundleType).getParcelable("SEQ_ID"));
            onPostConfigureCaptureRequest(fsmContext);
        }

        @Override
        public void onConfigureCaptureRequest(FsmContext fsmContext) {
            if (mVariant == 0) {
                fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT)
                        .putSerializable("CAPTURE_TYPE", SingleShotStates.CaptureType.NORMAL);
                super.onConfigureCaptureRequest(fsmContext);
                return;
            }

            TotalCaptureResult result = null;
            // Locking the ImageCaptureManager class guards the ZSL map and the reprocess holder
            // while a capture is chosen and removed.
            synchronized (ImageCaptureManager.class) {
                ImageCaptureManager manager = ImageCaptureManager.LazyLoader.INSTANCE;
                if (!manager.mZslCaptureMap.isEmpty()) {
                    // Search from the newest capture for one with image, result and request present
                    ListIterator iterator = new ArrayList<>(manager.mZslCaptureMap.values())
                            .listIterator(manager.mZslCaptureMap.size());
                    CaptureHolder latest = null;
                    while (iterator.hasPrevious()) {
                        CaptureHolder holder = (CaptureHolder) iterator.previous();
                        if (holder.mImage != null && holder.mResult != null && holder.mRequest != null) {
                            latest = holder;
                            break;
                        }
                    }
                    if (latest != null) {
                        // The chosen capture is removed from the map by its sensor timestamp, so
                        // it cannot be picked again. If remove returns null, result stays null and
                        // the code falls back to a normal capture.
                        manager.mReprocCaptureHolder =
                                (CaptureHolder) manager.mZslCaptureMap.remove(Long.valueOf(latest.mSensorTimestamp));
                        if (manager.mReprocCaptureHolder == null) {
                            Log.e("ImageCaptureManager", "Attempting to remove recently found capture failed!");
                        } else {
                            ImageCaptureManager.ReprocWriterHolder writerHolder =
                                    (ImageCaptureManager.ReprocWriterHolder) manager.mReprocWriterMap
                                            .get(SettingsManager.getCurrentCameraId());
                            // With no writer for the current camera, no image is queued, but the
                            // result is still used to request the reprocess.
                            if (writerHolder != null) {
                                synchronized (writerHolder.mImageWriterLock) {
                                    ImageReaderWrapper.ImageWrapper image = manager.mReprocCaptureHolder.mImage;
                                    writerHolder.mImageWriter.queueInputImage(image.mImage);
                                    image.processAfterClose();
                                }
                            }
                            result = manager.mReprocCaptureHolder.mResult;
                        }
                    }
                }
            }

            // A non-null result means a capture was claimed. Request creation runs on the camera
            // service, which is given the FSM handler, and reports back through onComplete or
            // onError.
            if (result != null) {
                String currentCameraId = SettingsManager.getCurrentCameraId();
                Handler handler = fsmContext.mHandler;
                CameraService.LazyLoader.INSTANCE.addCallable(
                        new CreateReprocCaptureRequestCallable(currentCameraId, result, this, handler));
            } else {
                fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT)
                        .putSerializable("CAPTURE_TYPE", SingleShotStates.CaptureType.NORMAL);
                super.onConfigureCaptureRequest(fsmContext);
            }
        }

        @Override
        public void onCreateCaptureRecord(FsmContext fsmContext) {
            // Capture records are created only for the reprocess variant; the normal variant skips
            // the parent's record creation.
            if (mVariant != 0) {
                super.onCreateCaptureRecord(fsmContext);
            }
        }

        @Override
        public void onError(Exception e) {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
        }
}
