/*
 * Runs as a background WorkManager task that builds an McfCacheSerializer from the shared
 * McfInitConfig instance and writes the cache into the app's cache directory, serializing models
 * before wrappers.
 */
package com.motorola.camera.mcfcache;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.motorola.camera.utility.McfInitConfig;
import com.motorola.camera.fsm.camera.states.runnables.McfJsonConfig;
import com.motorola.camera.mcf.Mcf;

public class McfCacheSerializerWorker extends Worker {
    private static final String TAG = McfCacheSerializerWorker.class.getSimpleName();

    public final String mCachePathDir;

    public McfCacheSerializerWorker(Context context, WorkerParameters params) {
        super(context, params);
        mCachePathDir = context.getCacheDir().getAbsolutePath();
    }

    @Override
    public final Result doWork() {
        try {
            Log.d(TAG, "Starting mcf cache serialization");

            // The JNI library must be loaded before the serializer's constructor calls its native
            // methods.
            Mcf.loadMcfJni();
            McfJsonConfig mcfJsonConfig = McfInitConfig.INSTANCE;
            McfCacheSerializer serializer = new McfCacheSerializer(mcfJsonConfig, mCachePathDir);
            serializer.serializeTFLiteModels();
            serializer.serializeWrappers(mcfJsonConfig);

            Log.d(TAG, "Mcf cache serialization completed");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return Result.failure();
        }
        return Result.success();
    }
}
