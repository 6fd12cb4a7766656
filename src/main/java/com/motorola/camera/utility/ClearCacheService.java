package com.motorola.camera.utility;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * onHandleWork does nothing, so enqueued work finishes at once.
 */
public class ClearCacheService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
