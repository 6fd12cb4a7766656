package com.motorola.camera.utility;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * onHandleWork does nothing, so enqueued work finishes at once.
 */
public class ClearCacheService extends JobIntentService {
    /**
     * Job id the work is queued under; any id unique in the app works.
     */
    public static final int JOB_ID = 1000;

    @Override
    protected void onHandleWork(Intent intent) {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
