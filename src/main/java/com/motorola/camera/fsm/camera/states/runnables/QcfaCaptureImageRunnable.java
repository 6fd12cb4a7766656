/*
 * Issues one of two capture actions, chosen by the classId given at construction. With classId 0
 * it sends a single capture from builder 4. When QCFA mode and the session check both hold, it
 * first copies the held raw image into a reprocess input image and queues that image on the
 * camera's image writer. Any other classId sets a repeating request from builder 1 with AE and AWB
 * locked, then clears those locks on the builder. Failures become ERROR triggers whose form
 * depends on classId.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.media.Image;

import com.motorola.camera.device.callables.CaptureRequestListener;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.AndroidImageUtils;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class QcfaCaptureImageRunnable extends CameraRunnable implements CameraListener<Void> {
    /**
     * Listener for the capture or repeating request; the constructor fixes its concrete type from
     * classId.
     */
    public final CaptureRequestListener mCaptureRequestListener;
    /**
     * Selects the behaviour of run and onError: 0 means a single capture, and any other value
     * means a locked repeating request.
     */
    public final int classId;

    @Override
    public void run(StateKey key, FsmContext context, Object token) {
        switch (classId) {
            case 0:
                {
                    super.run(key, context, token);

                    CaptureRequest.Builder builder = context.getModeSetup().getBuilder(4);

                    // If QCFA mode is off or session check 2 fails, the raw-copy step is skipped
                    // and the capture goes out with builder 4 as it is.
                    if (SettingsHelper.isQcfaMode()) {
                        boolean process = SettingsHelper.isQcfaSession(2);

                        if (process) {
                            ImageCaptureManager imageCaptureManager =
                                    ImageCaptureManager.LazyLoader.INSTANCE;
                            String camId = SettingsManager.getCurrentCameraId();
                            // The map must hold an entry for the current camera id, because its
                            // writer is dereferenced to dequeue the input image.
                            ImageCaptureManager.ReprocWriterHolder writerHolder =
                                    (ImageCaptureManager.ReprocWriterHolder)
                                            imageCaptureManager.mReprocWriterMap.get(camId);
                            ImageReaderWrapper.ImageWrapper rawImageWrapper =
                                    imageCaptureManager.mReprocCaptureHolder.mRawImage;

                            // copy the raw image into a reprocess input image
                            Image inputImage = writerHolder.mImageWriter.dequeueInputImage();
                            // mImageCopy is a reflected Method; when it is null, run stops with a
                            // RuntimeException before any image is copied or queued.
                            Method imageCopy = AndroidImageUtils.mImageCopy;
                            if (imageCopy == null) {
                                throw new RuntimeException(
                                        "Reflected class AndroidImageUtils was not initialized.");
                            }
                            Image rawImage = rawImageWrapper.mImage;
                            // The input image takes the raw frame's timestamp and crop rectangle
                            // as well as its pixels.
                            inputImage.setTimestamp(rawImage.getTimestamp());
                            inputImage.setCropRect(rawImage.getCropRect());
                            try {
                                // The reflected method is invoked with a null receiver, so it is
                                // called as a static method with the raw image and the input image
                                // as arguments.
                                imageCopy.invoke(null, rawImage, inputImage);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                // A failure inside the reflected method is unwrapped and rethrown
                                // as its cause, cast to RuntimeException.
                                throw (RuntimeException) e.getCause();
                            }
                            // The raw image is closed once its data has been copied. Only then is
                            // the input queued to the writer, ahead of the capture sent below.
                            rawImageWrapper.close();
                            writerHolder.mImageWriter.queueInputImage(inputImage);
                        }
                    }

                    // Both the QCFA and the plain path send builder 4 as it stands at this point,
                    // with results going to this object and mCaptureRequestListener.
                    CameraService.capture(
                            SettingsManager.getCurrentCameraId(),
                            builder.build(),
                            this,
                            mCaptureRequestListener,
                            context.mHandler);
                    return;
                }
            default:
                {
                    super.run(key, context, token);

                    // turn on AE and AWB lock for the repeating request
                    CaptureRequest.Builder stillRequestBuilder = context.getModeSetup().getBuilder(1);
                    stillRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE);
                    stillRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.TRUE);

                    // build() makes a request from the builder's current settings, so the
                    // repeating request keeps AE and AWB locked after the builder is reset below.
                    CameraService.setRepeatingRequest(
                            SettingsManager.getCurrentCameraId(),
                            stillRequestBuilder.build(),
                            this,
                            (SetRepeatingRequestListener) mCaptureRequestListener,
                            context.mHandler);

                    // turn off AE and AWB lock on the builder again
                    stillRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.FALSE);
                    stillRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                    return;
                }
        }
    }

    @Override
    public void onError(Exception e) {
        switch (this.classId) {
            case 0:
                // For classId 0 the trigger is a plain ERROR. Other values add mState and false,
                // like the repeating-request runnables.
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
                return;
            default:
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
                return;
        }
    }

    @Override
    public void onComplete(Void result) {}

    /**
     * Listener choice pairs with run: classId 1 gets a RepeatingBurstListener, which the default
     * branch passes to setRepeatingRequest. Any other value, including 0, gets a
     * ShotCaptureListener.
     */
    public QcfaCaptureImageRunnable(int classId) {
        super();
        this.classId = classId;
        switch (classId) {
            case 1:
                this.mCaptureRequestListener = new RepeatingBurstListener(this, 2);
                return;
            default:
                this.mCaptureRequestListener = new ShotCaptureListener(this, 2);
                return;
        }
    }
}
