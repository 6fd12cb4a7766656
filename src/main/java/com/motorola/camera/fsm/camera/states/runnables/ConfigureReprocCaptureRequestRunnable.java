/*
 * Extends image-capture configuration with a reprocess path. onConfigureCaptureRequest takes a
 * complete ZSL capture out of the shared capture manager, feeds its image to the current camera's
 * reprocess writer, and asks the camera service for a reprocess request; the resulting builder
 * returns through onComplete. All reads and writes of the manager's maps happen under the
 * ImageCaptureManager class lock. If no capture can be used, it records a NORMAL capture type and
 * defers to the parent, and a failure to create the request becomes an ERROR trigger.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import com.motorola.camera.ShotType;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CreateCaptureRequestListener;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Finds the most recent complete ZSL capture and builds a reprocess capture request from it,
 * falling back to a normal capture request when none is available.
 * See {@link ConfigureImageCaptureRequestRunnable}.
 */
public final class ConfigureReprocCaptureRequestRunnable extends ConfigureImageCaptureRequestRunnable
        implements CreateCaptureRequestListener {

    public ConfigureReprocCaptureRequestRunnable(ShotType shotType) {
        super(shotType);
    }

    @Override
    public void onComplete(CaptureRequest.Builder builder) {
        FsmContext fsmContext = mFsmContext;

        // The mode setup configures the reprocess builder first; then the SEQ_ID parcelable from
        // this runnable's bundle becomes the tag on getBuilder(4), and post-configure runs last.
        fsmContext.getModeSetup().setupReprocCaptureRequest(fsmContext, mShotType, builder);

        fsmContext.getModeSetup().getBuilder(4)
                .setTag(fsmContext.getBundle(mBundleType).getParcelable("SEQ_ID"));
        onPostConfigureCaptureRequest(fsmContext);
    }

    @Override
    public void onConfigureCaptureRequest(FsmContext fsmContext) {
        TotalCaptureResult result = null;

        // The class lock keeps the ZSL map and the reprocess holder consistent while the capture
        // is chosen, removed and queued.
        synchronized (ImageCaptureManager.class) {
            ImageCaptureManager manager = ImageCaptureManager.LazyLoader.INSTANCE;
            if (!manager.mZslCaptureMap.isEmpty()) {
                // Walk back from the newest ZSL capture to the first complete one
                ListIterator<CaptureHolder> iterator = new ArrayList<CaptureHolder>(manager.mZslCaptureMap.values())
                        .listIterator(manager.mZslCaptureMap.size());
                // Values are copied into a list and the iterator starts past its last element, so
                // the search runs from the end of the map's value order; for example, holders [t1
                // complete, t2 complete, t3 without image] select t2.
                CaptureHolder found = null;
                while (iterator.hasPrevious()) {
                    CaptureHolder holder = iterator.previous();
                    // A capture counts as complete only when image, result and request are all
                    // present.
                    if (holder.mImage != null && holder.mResult != null && holder.mRequest != null) {
                        found = holder;
                        break;
                    }
                }

                if (found != null) {
                    // Removed by sensor timestamp so it cannot be picked again; if the removal
                    // returns null, the failure is logged, result stays null, and the code falls
                    // back to a normal capture.
                    manager.mReprocCaptureHolder =
                            (CaptureHolder) manager.mZslCaptureMap.remove(Long.valueOf(found.mSensorTimestamp));
                    if (manager.mReprocCaptureHolder == null) {
                        Log.e("ImageCaptureManager", "Attempting to remove recently found capture failed!");
                    } else {
                        ImageCaptureManager.ReprocWriterHolder writerHolder =
                                (ImageCaptureManager.ReprocWriterHolder) manager.mReprocWriterMap
                                        .get(SettingsManager.getCurrentCameraId());
                        // If the current camera has no writer, the image is not queued, but the
                        // capture's result is still used for the reprocess request.
                        if (writerHolder != null) {
                            // The writer lock is held while the input image is queued and the
                            // wrapper's after-close processing runs.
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

        // The camera service builds the request asynchronously and reports back through this
        // listener on the context handler.
        if (result != null) {
            CameraService.createReprocCaptureRequest(SettingsManager.getCurrentCameraId(), result,
                    this, fsmContext.mHandler);
        } else {
            // The single-shot bundle records a NORMAL capture before the parent configures an
            // ordinary request.
            fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putSerializable(
                    "CAPTURE_TYPE", SingleShotStates.CaptureType.NORMAL);
            super.onConfigureCaptureRequest(fsmContext);
        }
    }

    @Override
    public void onError(Exception e) {
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }
}
