/*
 * Drives a native cache serializer that writes MCF configuration, tuning data and TFLite models
 * into a cache blob file. The constructor gathers the platform, configuration, tuning data and a
 * face-beauty region, then calls native_init, which must report success through mInitialized.
 * serializeTFLiteModels and serializeWrappers then pass models and wrapper data to the same native
 * context, and finalize tears that context down. serializeCache does no serialization itself. It
 * enqueues McfCacheSerializerWorker through WorkManager, and that worker creates an instance and
 * runs both steps.
 */
package com.motorola.camera.mcfcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.states.runnables.McfJsonConfig;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.McfUtil;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera.shared.ai.model.McfMlModelResourceFile;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.collections.CollectionsKt;

@Keep
public class McfCacheSerializer {
    private static final String TAG = McfCacheSerializer.class.getSimpleName();

    /**
     * Only the native methods set and use this value; no Java code here reads or writes it.
     */
    private long mCacheSerializerNativeContext;
    /**
     * Only the native side can set this true. The constructor clears it before native_init and
     * throws if it is still false afterwards.
     */
    private boolean mInitialized;

    /**
     * Every native method is synchronized on the instance, so calls from different threads into
     * the shared native context run one at a time.
     */
    private synchronized native void native_init(String platform, String cacheBlobPath,
                                         byte[] configJson,
                                         byte[] tuningMcfJson,
                                         String sFaceBeautyRegion);
    private synchronized native void native_deinit();
    private synchronized native void native_serialize_wrappers(String platform, String regionStr);
    private synchronized native boolean native_serialize_tflite_models(int fd, int offset,
                                         int size, String modelName, String modelHash);

    public McfCacheSerializer(Mcf.InitConfigHolder configHolder, String cacheBlobPath) {
        McfJsonConfig config = (McfJsonConfig) configHolder;

        /* Get platform */
        String platform = config.getPlatform();

        /* Get configuration */
        byte[] configuration = config.getConfiguration();

        /* Get tuning configuration, reading it once and caching it on the config */
        byte [] tuningConfiguration;
        // Locking on the shared config makes concurrent constructors read the tuning file only
        // once and then reuse the stored bytes.
        synchronized (config) {
            tuningConfiguration = config.mTuningConfig;
            if (tuningConfiguration == null) {
                tuningConfiguration = McfUtil.readTuningMcfConfig(CameraApp.sInstance, config.getPlatform());
                config.mTuningConfig = tuningConfiguration;
            }
        }

        /* Get face beauty region */
        String region = (String) SettingsManager.get(SettingsManager.FACE_BEAUTY_REGION_CONFIG).mValue;
        // An empty or null setting falls back to the region that McfUtil derives from the app
        // context.
        if (TextUtils.isEmpty(region)) {
            region = McfUtil.getRegion(CameraApp.sInstance);
        }

        // Tuning data is not part of this check. When any checked input is null, the constructor
        // logs and returns without calling native_init and without throwing.
        if (platform == null || configuration == null ||
                cacheBlobPath == null || region == null) {
            Log.e(TAG, "Required input is null ");
            return;
        }

        mInitialized = false;

        native_init(platform, cacheBlobPath, configuration, tuningConfiguration, region);

        if (!mInitialized) {
            throw new RuntimeException("Failed to initialize McfCacheSerializer");
        }
    }

    /**
     * Releases the native context when the object is collected. A failure from native_deinit is
     * logged and rethrown, and super.finalize runs in either case.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            native_deinit();
        } catch(Throwable t) {
            Log.e(TAG, "finalize() thrown : " + t);
            throw t;
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns as soon as the request is enqueued; the worker runs later on WorkManager's
     * background thread, so serialization is asynchronous to the caller.
     */
    public static void serializeCache(Context context) {
        WorkRequest.Builder request = new OneTimeWorkRequest.
                Builder(McfCacheSerializerWorker.class);
        // The only constraint set is that no network is required.
        Constraints contraints = new Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.NOT_REQUIRED).build();
        request.setConstraints(contraints);
        WorkManagerImpl.getInstance(context).enqueue(Collections.singletonList(request.build()));
    }

    /**
     * Loads every model first, then for each feature serializes only the first entry its map
     * yields and skips features with no resource files. The MCF model is chosen from the entry's
     * own feature, which can differ from the loop's feature.
     */
    public void serializeTFLiteModels() {
        ContentAiProviderHelper.loadAllModels(false);
        for (ContentAiProviderHelper.Feature feature : ContentAiProviderHelper.Feature.values()) {
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> fileToModels =
                    ContentAiProviderHelper.getModelResourceFiles(feature);
            if (fileToModels.isEmpty()) {
                continue;
            }
            Map.Entry<ContentAiProviderHelper.Model, McfMlModelResourceFile> fileToModel =
                    fileToModels.entrySet().iterator().next();
            ContentAiProviderHelper.Feature modelFeature = fileToModel.getKey().modelFeature;
            McfMlModelResourceFile resource = fileToModel.getValue();
            /* Map the model's feature to its MCF model */
            McfMlModel model;
            // Maps by enum ordinal, so reordering Feature changes the result. For example,
            // ordinals 12 to 14 all map to CUD_PREVIEW, while ordinal 7 and any ordinal above 15
            // fall to UNDEFINED.
            switch (modelFeature.ordinal()) {
                case 0:
                    model = McfMlModel.GESTURE_MV1;
                    break;
                case 1:
                    model = McfMlModel.SCENE_DETECTION;
                    break;
                case 2:
                case 3:
                    model = McfMlModel.SMILE_DETECTION;
                    break;
                case 4:
                    model = McfMlModel.LOW_LIGHT_SELFIE;
                    break;
                case 5:
                    model = McfMlModel.EYE_CONTOUR;
                    break;
                case 6:
                    model = McfMlModel.DOC_SCAN;
                    break;
                case 8:
                    model = McfMlModel.LOW_LIGHT_SELFIE_PREVIEW;
                    break;
                case 9:
                    model = McfMlModel.IMAGE_STABILIZATION;
                    break;
                case 10:
                    model = McfMlModel.SLIDE_SCAN;
                    break;
                case 11:
                    model = McfMlModel.SLIDE_AUTO_CAPTURE;
                    break;
                case 12:
                case 13:
                case 14:
                    model = McfMlModel.CUD_PREVIEW;
                    break;
                case 15:
                    model = McfMlModel.CUD;
                    break;
                default:
                    model = McfMlModel.UNDEFINED;
                    break;
            }
            String modelName = model.getJsonValue();
            String modelHash = resource.modelHash;
            // A native failure is only logged; the loop moves on to the next feature and the
            // method returns nothing to signal it.
            if (native_serialize_tflite_models(resource.modelFd, resource.modelOffset,
                    resource.modelSize, modelName, modelHash)) {
                Log.d(TAG, "Successfully serialized model " + modelName + ", hash: " + modelHash);
            } else {
                Log.e(TAG, "Error serializing model: " + modelName + ", hash: " + modelHash);
            }
        }
    }

    /**
     * Repeats the constructor's platform and region lookup, so a region setting changed since
     * construction is picked up here. A null platform or region logs and skips the native call.
     */
    public void serializeWrappers(Mcf.InitConfigHolder configHolder) {

        /* Get platform */
        String platform = ((McfJsonConfig) configHolder).getPlatform();

        /* Get face beauty region */
        String region = (String) SettingsManager.get(SettingsManager.FACE_BEAUTY_REGION_CONFIG).mValue;
        if (TextUtils.isEmpty(region)) {
            region = McfUtil.getRegion(CameraApp.sInstance);
        }

        if (platform == null || region == null) {
            Log.e(TAG, "Required input is null ");
            return;
        }

        native_serialize_wrappers(platform, region);
    }
}
