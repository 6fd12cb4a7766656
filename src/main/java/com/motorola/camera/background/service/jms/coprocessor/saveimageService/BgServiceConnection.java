/*
 * Binds to the service component given by a ComponentName as soon as it is constructed, and
 * forwards job bundles to that service as Messenger messages. processJob sends only while the
 * connection is marked bound and holds a service Messenger. Whether or not it sent, it then
 * reports a send status for the job's number by posting a ScanImageRunnable to the response
 * handler passed in. isBound and service are public, and SaveImageServiceConnection.stop resets
 * them directly, so this state is shared with that class.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;


import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.detector.ScanImageRunnable;
import com.motorola.camera.shared.Util;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Binds to the background job service component and sends jobs to it through a Messenger.
 */
public final class BgServiceConnection  {

    public static final BgServiceCompanion Companion = new BgServiceCompanion(18, 0);

    public static final String TAG =
            Reflection.getOrCreateKotlinClass(BgServiceConnection.class).getSimpleName();

    public final Context connectionContext;

    /**
     * Handler that every send status is posted to; of the constructor arguments, only this one is
     * null-checked.
     */
    public final Handler responseHandler;
    public final SaveImageServiceHandler.TransferJobListener listener;
    public Messenger messenger;
    public HandlerThread handlerThread;
    /**
     * Built once with a reference to this connection; the same instance is used to unbind in stop
     * and to rebind in retryJob.
     */
    public final BgServiceBinding serviceConnection;
    public final ComponentName serviceComponentInfo;
    public Messenger service;
    public boolean isBound;


    public BgServiceConnection(Context context, ComponentName componentInfo,
            Handler responseCallback,
            SaveImageServiceHandler.TransferJobListener listener) {
        Intrinsics.checkNotNullParameter(
                responseCallback,
                "responseCallback");


        this.connectionContext = context;
        this.responseHandler = responseCallback;
        this.serviceComponentInfo = componentInfo;
        this.listener = listener;
        this.serviceConnection = (new BgServiceBinding(this));
        List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(this.serviceComponentInfo);
        // bindService connects asynchronously and nothing here sets service, so a processJob call
        // made right after construction can find service still null and report status 2.
        this.connectionContext.bindService(serviceIntent, this.serviceConnection, 1);
    }


    public final void processJob(Bundle bundle) throws RemoteException {
        // A bundle with no task_id parcelable is still sent while bound, but no status is posted
        // for it, because the job number comes from that TaskId.
        Message message = Message.obtain(null, 3);
        message.setData(bundle);
        // 1 when the job was sent to the service, 2 when the service was not bound
        int sendStatus = 1;

        if (this.isBound && this.service != null) {
            // Replies from the service are addressed to the messenger field.
            message.replyTo = this.messenger;
            Messenger boundService = this.service;
            if (boundService != null) {
                boundService.send(message);
            }
            List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
        } else {
            sendStatus = 2;
        }

        // Example: a bundle whose TaskId has job number 7 sent while unbound posts a
        // ScanImageRunnable with status 2 and job number 7; the same bundle sent while bound posts
        // status 1.
        TaskId taskId = (TaskId)message.getData().getParcelable("task_id");
        Long jobNum;
        if (taskId != null) {
            jobNum = taskId.getJobNum();
        } else {
            jobNum = null;
        }

        List carrierValues13 = Util.INDIA_PROPERTY_CARRIER_VALUES;
        if (jobNum != null) {
            long jobNumValue = jobNum;
            Bundle eventMessage = Bundle.EMPTY;
            Intrinsics.checkNotNullExpressionValue(eventMessage, "EMPTY");
            ScanImageRunnable statusTask =
                    new ScanImageRunnable(sendStatus, this, jobNumValue, eventMessage);

            // Posted rather than run inline, so the status is handled on the response handler's
            // thread after this call returns.
            this.responseHandler.post(statusTask);
        }

    }

    }
