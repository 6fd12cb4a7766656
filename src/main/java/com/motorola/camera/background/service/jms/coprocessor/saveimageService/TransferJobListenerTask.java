/*
 * Runnable that acts on one job number of the SaveImageServiceHandler reached through a
 * TransferJobListener. A classId of 0 removes the job from the handler's processing map, and any
 * other value calls retryJob for it. After a removal, a pending processPendingJob for that job
 * does nothing.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService;

import com.motorola.camera.background.common.RegisteredProcDef;

/**
 * Runnable for job callbacks: removes a job from the processing map or retries it.
 */
public final class TransferJobListenerTask implements Runnable {

    public final int classId;

    public final SaveImageServiceHandler.TransferJobListener adapter;

    public final long jobNum;

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                SaveImageServiceHandler cont = (SaveImageServiceHandler)this.adapter.loader;

                // Long.valueOf makes the key match the Long keys the handler stores.
                cont.mBgProcessingJob.remove(Long.valueOf(this.jobNum));
                return;
            case 1:
            default:
                SaveImageServiceHandler callback = (SaveImageServiceHandler)this.adapter.loader;

                RegisteredProcDef mIdentity = SaveImageServiceHandler.mIdentity;
                callback.retryJob(this.jobNum);
        }
    }

    public TransferJobListenerTask(SaveImageServiceHandler.TransferJobListener adapter, long jobNum, int classId) {
        this.classId = classId;
        this.adapter = adapter;
        this.jobNum = jobNum;
    }

}
