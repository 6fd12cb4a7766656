/*
 * Queues save-image jobs and pushes them to a background job service, with retries. processJob
 * stores a BgJobData under its job number in a synchronized map and posts processPendingJob to the
 * process thread. processPendingJob counts the attempt and either sends the bundle through
 * BgServiceConnection or calls retryJob, which tells the client about the retry, rebinds, and
 * re-posts the job after 5 seconds. Once the count passes 2, the job is reported complete with
 * FAILED_TRANSACTION and removed. BgServiceConnection posts send statuses to the callback thread's
 * handler, and TransferJobListenerTask removes or retries entries in the same map.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;
import androidx.media3.common.util.MessageCallback;


import com.motorola.camera.background.BgJobData;
import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.MsgProcessJobComplete$Companion$Params;
import com.motorola.camera.background.common.msg.MsgType;
import com.motorola.camera.fsm.camera.subfsms.BgServiceMsgIntf;
import com.motorola.camera.shared.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;

public final class SaveImageServiceHandler  {

    /**
     * Set in the static block; its id is the sender id in every message this class sends to the
     * client, and its fields are passed to registerClient.
     */
    public static final RegisteredProcDef mIdentity;

    public final Context mContext;

    /**
     * Every processPendingJob call in this class is posted to this handler's single thread, so
     * attempts run one at a time.
     */
    public Handler mJobProcessHandler;
    public Handler mJobCallbackHandler;

    public final BgServiceConnection mService;

    // Jobs being processed, keyed by job number
    public final Map mBgProcessingJob = Collections.synchronizedMap(new HashMap());

    /**
     * Stays null until SaveImageServiceConnection.start assigns it.
     */
    public IBgMsgIntf mServiceCallbackHandler = null;

    public final BgServiceMsgIntf saveImgSvcHndler;

    public final void processJob(TaskId taskId, int action, Bundle bundle) {
        // A second processJob call with the same job number replaces the stored data, resetting
        // the retry count to the BgJobData default, and posts another attempt that reads the new
        // data.
        long jobNum = taskId.getJobNum();
        BgJobData jobData = new BgJobData(taskId, action, bundle);
        this.mBgProcessingJob.put(jobNum, jobData);
        this.mJobProcessHandler.post(() -> processPendingJob(jobNum));
    }

    public final void retryJob(long jobNum) {
        // jobNum is autoboxed to Long, the same type processJob used for the key, so equal job
        // numbers match.
        BgJobData bgModelJobData = (BgJobData) this.mBgProcessingJob.get(jobNum);
        if (bgModelJobData == null) {
            Log.w("SaveImageServiceHandler", "Job not present or removed from queue");
            return;
        }
        TaskId taskId = bgModelJobData.taskId;
        try {
            IBgMsgIntf ss = this.mServiceCallbackHandler;
            if (ss != null) {
                int id = SaveImageServiceHandler.mIdentity.id;
                ReturnCode returnCode = ReturnCode.OK;
                MsgType msgType = MsgType.PROCESS_JOB_RETRY;
                String payload = "";
                ss.processMsg(id, returnCode, taskId, msgType, payload);
            }
        } catch (RemoteException e) {
            Log.e("SaveImageServiceHandler", "Error while sending Job Progress", e);
        }

        BgServiceConnection mService = this.mService;
        Context mContext = this.mContext;
        Intrinsics.checkNotNullParameter(
                mContext,
                "context");
        List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(mService.serviceComponentInfo);
        // The bind is repeated on every retry, even while an earlier bind is still pending.
        mContext.bindService(serviceIntent, mService.serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Try the job again after a delay
        this.mJobProcessHandler.postDelayed(
                () -> this.mJobProcessHandler.post(() -> processPendingJob(jobNum)), 5000L);
    }

    // Sends a stored job to the service; once its retry count exceeds two the job is reported
    // complete and dropped.
    private void processPendingJob(long jobNum) {
        BgServiceConnection mService = this.mService;
        Map mBgProcessingJob = this.mBgProcessingJob;
        // The job may have been removed, by the failure path or by TransferJobListenerTask, before
        // this post runs; in that case nothing happens.
        if (mBgProcessingJob.containsKey(jobNum)) {
            BgJobData jobData = (BgJobData) mBgProcessingJob.get(jobNum);
            Bundle eventMessage = jobData.bundle;
            // Example: if the count starts at 0, the job is tried with counts 0, 1 and 2, and the
            // fourth run fails it.
            int processingCount = jobData.retryCount;
            // The action is stored apart from the bundle and written into it on each attempt,
            // under the "action" key.
            eventMessage.putInt("action", jobData.action);
            // retryCount starts at the BgJobData default. Once it is above 2, the job is reported
            // complete with FAILED_TRANSACTION and then removed.
            if (processingCount > 2) {
                TaskId taskId = jobData.taskId;
                Log.e("SaveImageServiceHandler", "Maximum try reach for Job:" + taskId);
                handleJobComplete(taskId, ReturnCode.FAILED_TRANSACTION);
                mBgProcessingJob.remove(jobNum);
            } else {
                try {
                    // The count is raised before sending, so an attempt that throws
                    // RemoteException still uses up a try.
                    jobData.retryCount = processingCount + 1;
                    mBgProcessingJob.put(jobNum, jobData);
                    boolean isServiceAlive = false;
                    // This repeats the check in BgServiceConnection.processJob, so an unbound
                    // service goes straight to retryJob instead of posting status 2.
                    if (mService.isBound && mService.service != null) {
                        isServiceAlive = true;
                    }
                    if (isServiceAlive) {
                        mService.processJob(eventMessage);
                    } else {
                        retryJob(jobNum);
                    }
                } catch (RemoteException ex) {
                    retryJob(jobNum);
                }
            }
        }
    }

    public final void handleJobComplete(TaskId taskId, ReturnCode returnCode) {
        try {
            // The payload is JSON for Params holding the return code, which is also passed as its
            // own argument.
            String msgPayload = Json.Default.encodeToString(
                    MsgProcessJobComplete$Companion$Params.Companion.serializer(),
                    new MsgProcessJobComplete$Companion$Params(returnCode));
            IBgMsgIntf clientHandler = this.mServiceCallbackHandler;
            if (clientHandler != null) {
                clientHandler.processMsg(SaveImageServiceHandler.mIdentity.id, returnCode, taskId, MsgType.PROCESS_JOB_COMPLETE, msgPayload);
            }
        } catch (RemoteException e) {
            Log.e("SaveImageServiceHandler", "JobMgrService processJobComplete() exception: " + e);
        }
    }

    public SaveImageServiceHandler(Context mContext) {
        this.saveImgSvcHndler= new BgServiceMsgIntf(this, 2);
        this.mContext = mContext;
        HandlerThread callbackHandlerThread = new HandlerThread("bg_job_callback_handler");
        callbackHandlerThread.start();
        // The callback handler must exist before mService is built, because BgServiceConnection
        // keeps it as the target for send statuses.
        this.mJobCallbackHandler = new Handler(callbackHandlerThread.getLooper(), new MessageCallback(this, 1));
        HandlerThread processJobHandlerThread = new HandlerThread("bg_job_process_handler");
        processJobHandlerThread.start();
        this.mJobProcessHandler = new Handler(processJobHandlerThread.getLooper());
        // Constructing BgServiceConnection binds at once, so binding begins before start has set
        // mServiceCallbackHandler.
        this.mService = new BgServiceConnection((mContext),
                (new ComponentName(mContext.getPackageName(),
                        "com.motorola.camera.service.BgJobService")),
                this.mJobCallbackHandler, (new TransferJobListener(this)));
    }

    static {
        mIdentity = RegisteredProcDef.SAVE_IMAGE_SERVICE;
    }

    /**
     * Hears the send status of each job from BgServiceConnection (see ScanImageRunnable); loader is
     * the handler whose jobs they are.
     */
    public static final class TransferJobListener {
        /**
         * The handler whose processing map and retryJob TransferJobListenerTask works on.
         */
        public final SaveImageServiceHandler loader;

        public TransferJobListener(SaveImageServiceHandler handler) {
            loader = handler;
        }
    }
}
