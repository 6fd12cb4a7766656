/*
 * Prepares a reprocess capture request for a QCFA shot. run first asks the camera service to
 * create the mode's streaming requests, with a RequestErrorListener for failures. It then searches
 * the image capture manager's holders for the first one whose raw image has the QCFA raw format
 * and hands that holder's capture result to a CreateReprocCaptureRequestCallable. When the
 * callable completes, onComplete gives the builder to the mode setup as a single-shot reprocess
 * request and fires QCFA_CREATE_REPROC_REQUEST_COMPLETE; errors fire ERROR.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import com.motorola.camera.ShotType;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CreateCaptureRequestListener;
import com.motorola.camera.device.callables.CreateReprocCaptureRequestCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.util.ArrayList;
import java.util.List;

public final class QcfaReprocCaptureRequestRunnable extends CameraRunnable implements CreateCaptureRequestListener {
    @Override
    public final void onError(Exception e) {
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
    }

    @Override
    public final void onComplete(CaptureRequest.Builder result) {
        FsmContext fsmContext = mFsmContext;
        // The request is set up before the trigger is sent, so whatever handles
        // QCFA_CREATE_REPROC_REQUEST_COMPLETE finds the reprocess request already configured.
        fsmContext
                .getModeSetup()
                .setupReprocCaptureRequest(fsmContext, ShotType.SINGLE, result);

        fsmContext.sendTrigger(new Trigger(Trigger.Event.QCFA_CREATE_REPROC_REQUEST_COMPLETE));
    }

    @Override
    public final void run(StateKey key, FsmContext context, Object token) {
        super.run(key, context, token);

        RequestErrorListener callback = new RequestErrorListener(context);

        // Failures while creating these streaming requests go to the RequestErrorListener, not to
        // this object's onError.
        ArrayList streamingRequests = context.getModeSetup().getStreamingRequests();

        CameraService.createCaptureRequests(
                SettingsManager.getCurrentCameraId(),
                streamingRequests,
                callback,
                context.mHandler);

        // find the first capture holder whose raw image has the QCFA raw format
        CaptureHolder reprocCaptureHolder = null;
        // The labeled break leaves both loops at the first match. Holders are scanned in the map's
        // iteration order, and holders with no raw image are skipped.
        searchHolders:
        for (Object holders : ImageCaptureManager.LazyLoader.INSTANCE.mCaptureHolderMap.values()) {
            for (Object item : (List) holders) {
                CaptureHolder holder = (CaptureHolder) item;
                ImageReaderWrapper.ImageWrapper rawImage = holder.mRawImage;
                if (rawImage != null
                        && rawImage.getFormat() == SettingsHelper.getQcfaRawImageFormat()) {
                    reprocCaptureHolder = holder;
                    break searchHolders;
                }
            }
        }

        // Finding no matching holder and finding a holder without a capture result both end the
        // run with an ERROR trigger, and no reprocess callable is queued.
        if (reprocCaptureHolder == null || reprocCaptureHolder.mResult == null) {
            Log.e(
                    QcfaReprocCaptureRequestRunnable.class.getSimpleName(),
                            "Missing capture result for reproc request");
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
            return;
        }

        TotalCaptureResult result = reprocCaptureHolder.mResult;
        // The stored result is the basis for the reprocess request; the built builder arrives in
        // onComplete, and a failure arrives in onError.
        CameraService.LazyLoader.INSTANCE.addCallable(new CreateReprocCaptureRequestCallable(
                SettingsManager.getCurrentCameraId(),
                result,
                this,
                context.mHandler));
    }
}
