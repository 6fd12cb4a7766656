/*
 * initIfNot starts a background thread at most once per process, and that thread runs
 * loadAllModels(false). That pass fills modelDataMap from getModelData, then sets allModelsLoaded
 * and shadowRemovalModelLoaded and calls the listener's onAllModelsLoaded. The readers are
 * getModeFileDescriptor, getModelResourceFiles, getModelState and getBgServiceMlModels, and they
 * take the same class lock as the loader. They wait while a pass runs and only see the map between
 * passes. Until the first pass ends, getModelState reports NOT_LOADED and getModeFileDescriptor
 * returns null.
 */
package com.motorola.camera.shared.ai.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.shared.Util;

import java.lang.ref.Reference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the content AI provider, the app that delivers the ML models on the device. Each
 * model is read as an AssetFileDescriptor from the provider and kept open in modelDataMap; the
 * MCF and the background service get the descriptors as McfMlModelResourceFile entries.
 * modelDataMap and the loaded flags are guarded by the class lock.
 */
public abstract class ContentAiProviderHelper {
    private static final String TAG = "ContentAiProviderHelper";
    // Package of the content AI provider app, also the Play Store entry that updates the models.
    private static final String PROVIDER_PACKAGE = "com.motorola.camera3.contentai";
    /**
     * A model's URI is MODELS_URI with the model's enum name appended as one path segment, for
     * example models/CUD for Model.CUD and models/DOC_SCAN_MODEL for Model.DOC_SCAN_MODEL.
     */
    private static final Uri MODELS_URI = Uri.parse("content://" + PROVIDER_PACKAGE + "/models");

    /**
     * EnumMap iterates in Model declaration order, so the readers return models in that order; a
     * missing key means the model was never read successfully.
     */
    public static final EnumMap<Model, AssetFileDescriptor> modelDataMap = new EnumMap<>(Model.class);
    // The one listener told when models are loaded, held weakly.
    public static Reference<ContentAiProviderListener> listener;
    /**
     * Volatile so getModelState can check it without the lock; nothing in this class sets either
     * flag back to false, so the flags stay true while a reload runs.
     */
    public static volatile boolean allModelsLoaded;
    public static volatile boolean shadowRemovalModelLoaded;
    /**
     * Set under the class lock before the thread starts, so initIfNot never retries a failed load;
     * another attempt needs a direct loadAllModels call.
     */
    private static boolean sInitStarted;

    /**
     * Features that use models. MCF maps them by ordinal (McfCacheSerializer): keep the order.
     */
    public enum Feature {
        GESTURE_AUTO_CAPTURE,
        SCENE_DETECTION,
        SMILE_DETECTION,
        SMILE_DETECTION_QUANT,
        LOW_LIGHT_SELFIE,
        EYE_CONTOUR,
        DOC_SCAN,
        DOC_SHADOW_REMOVAL,
        LOW_LIGHT_SELFIE_PREVIEW,
        IMAGE_STABILIZATION,
        SLIDE_SCAN,
        SLIDE_AUTO_CAPTURE,
        CUD_PREVIEW_FULL,
        CUD_PREVIEW_STANDARD,
        CUD_PREVIEW_WIDESCREEN,
        CUD
    }

    /**
     * The model files, each belonging to one feature. The name is the file's name at the provider.
     */
    public enum Model {
        GESTURE_AUTO_CAPTURE_MODEL(Feature.GESTURE_AUTO_CAPTURE),
        SCENE_DETECTION_MODEL(Feature.SCENE_DETECTION),
        SMILE_DETECTION_MODEL(Feature.SMILE_DETECTION),
        SMILE_DETECTION_QUANT_MODEL(Feature.SMILE_DETECTION_QUANT),
        LOW_LIGHT_SELFIE_MODEL(Feature.LOW_LIGHT_SELFIE),
        EYE_CONTOUR_MODEL(Feature.EYE_CONTOUR),
        DOC_SCAN_MODEL(Feature.DOC_SCAN),
        DOC_SHADOW_REMOVAL_MODEL(Feature.DOC_SHADOW_REMOVAL),
        LOW_LIGHT_SELFIE_PREVIEW_MODEL(Feature.LOW_LIGHT_SELFIE_PREVIEW),
        IMAGE_STABILIZATION_4PATCH_MODEL(Feature.IMAGE_STABILIZATION),
        SLIDE_SCAN_MODEL(Feature.SLIDE_SCAN),
        SLIDE_AUTO_CAPTURE_MODEL(Feature.SLIDE_AUTO_CAPTURE),
        CUD_PREVIEW_FULL_MODEL(Feature.CUD_PREVIEW_FULL),
        CUD_PREVIEW_STANDARD_MODEL(Feature.CUD_PREVIEW_STANDARD),
        CUD_PREVIEW_WIDESCREEN_MODEL(Feature.CUD_PREVIEW_WIDESCREEN),
        /**
         * This entry has no _MODEL suffix, so its provider path ends in CUD. Each Feature has
         * exactly one Model in this table, so getModelState counts a total of 1 for every feature.
         */
        CUD(Feature.CUD);

        public final Feature modelFeature;

        Model(Feature feature) {
            this.modelFeature = feature;
        }
    }

    /**
     * A feature's model state, as the update dialogs read it: AVAILABLE and UPDATE_AVAILABLE re-arm
     * the dialog flags, UPDATE_REQUIRED shows the update popup.
     */
    public enum State {
        // every model of the feature is loaded
        AVAILABLE,
        // the models are still loading
        NOT_LOADED,
        // the device runs without AI models
        NOT_SUPPORTED,
        // some of the feature's models are loaded, not all
        UPDATE_AVAILABLE,
        // none of the feature's models could be loaded
        UPDATE_REQUIRED
    }

    public interface ContentAiProviderListener {
        void onModelLoaded();

        void onAllModelsLoaded();
    }

    /**
     * Loads the models once, off the calling thread.
     */
    public static void initIfNot(Context context) {
        // The check and the set happen under one lock, so two concurrent first calls start only
        // one loader thread.
        synchronized (ContentAiProviderHelper.class) {
            if (sInitStarted) {
                return;
            }
            sInitStarted = true;
        }
        new Thread(() -> loadAllModels(false), TAG).start();
    }

    /**
     * Opens every model the provider has. With reload, models already open are read again. The
     * listener hears onAllModelsLoaded at the end, whether or not all models could be read.
     */
    public static void loadAllModels(boolean reload) {
        // The lock is held across every provider read, so all readers block until the whole pass
        // ends.
        synchronized (ContentAiProviderHelper.class) {
            for (Model model : Model.values()) {
                // Without reload only absent models are tried, so a later pass retries the models
                // that failed and leaves open descriptors as they are.
                if (!reload && modelDataMap.containsKey(model)) {
                    continue;
                }
                try {
                    // When getModelData throws, put is skipped, so during a reload a model that
                    // fails to reopen keeps its previous descriptor in the map.
                    modelDataMap.put(model, getModelData(model));
                } catch (Exception e) {
                    // a model that fails to load is left out of the map
                    Log.w(TAG, "Could not load " + model + ": " + e.getMessage());
                }
            }
            // Both flags turn true after the pass even if DOC_SHADOW_REMOVAL_MODEL failed;
            // getModeFileDescriptor then returns the map's null for that model.
            shadowRemovalModelLoaded = true;
            allModelsLoaded = true;
            // The listener is held weakly, so a collected listener is skipped; onAllModelsLoaded
            // runs on the loading thread while the class lock is held.
            ContentAiProviderListener modelListener = listener != null ? listener.get() : null;
            if (modelListener != null) {
                modelListener.onAllModelsLoaded();
            }
        }
    }

    /**
     * Opens one model file at the provider; throws when the provider or the model is missing.
     */
    public static AssetFileDescriptor getModelData(Model model) throws Exception {
        ContentResolver resolver = CameraApp.sInstance.getContentResolver();
        // The file is opened read-only; a missing provider or file makes the resolver throw
        // FileNotFoundException, which loadAllModels catches and logs.
        AssetFileDescriptor fd = resolver.openAssetFileDescriptor(Uri.withAppendedPath(MODELS_URI, model.name()), "r");
        if (fd == null) {
            throw new IllegalStateException("No data for " + model);
        }
        return fd;
    }

    // The shadow removal model, or null until it is loaded.
    public static AssetFileDescriptor getModeFileDescriptor() {
        synchronized (ContentAiProviderHelper.class) {
            if (!shadowRemovalModelLoaded) {
                return null;
            }
            return modelDataMap.get(Model.DOC_SHADOW_REMOVAL_MODEL);
        }
    }

    /**
     * The loaded files of a feature's models; empty when none is loaded.
     */
    public static Map<Model, McfMlModelResourceFile> getModelResourceFiles(Feature feature) {
        HashMap<Model, McfMlModelResourceFile> files = new HashMap<>();
        synchronized (ContentAiProviderHelper.class) {
            for (Map.Entry<Model, AssetFileDescriptor> entry : modelDataMap.entrySet()) {
                Model model = entry.getKey();
                if (model.modelFeature != feature) {
                    continue;
                }
                AssetFileDescriptor fd = entry.getValue();
                // The raw fd number is passed without duplication, so it stays valid only while
                // the descriptor in modelDataMap is open. Offset and length are narrowed from long
                // to int, and an UNKNOWN_LENGTH of -1 stays -1.
                files.put(model, new McfMlModelResourceFile(fd.getParcelFileDescriptor().getFd(),
                        (int) fd.getStartOffset(), (int) fd.getLength(), 0, model.name(), null));
            }
        }
        return files;
    }

    public static State getModelState(Feature feature) {
        // This is checked before the loaded flag, so a device without AI support always gets
        // NOT_SUPPORTED.
        if (!FeaturesUtil.SUPPORT_AI) {
            return State.NOT_SUPPORTED;
        }
        if (!allModelsLoaded) {
            return State.NOT_LOADED;
        }
        int total = 0;
        int loaded = 0;
        synchronized (ContentAiProviderHelper.class) {
            for (Model model : Model.values()) {
                if (model.modelFeature == feature) {
                    total++;
                    if (modelDataMap.containsKey(model)) {
                        loaded++;
                    }
                }
            }
        }
        // For example, a feature whose only model failed gives total 1 and loaded 0, so it gets
        // UPDATE_REQUIRED; a feature with no Model at all would also land here with 0 of 0.
        if (loaded == 0) {
            return State.UPDATE_REQUIRED;
        }
        // Two models with one loaded would give UPDATE_AVAILABLE; with one model per feature, only
        // AVAILABLE or UPDATE_REQUIRED can come out.
        return loaded < total ? State.UPDATE_AVAILABLE : State.AVAILABLE;
    }

    /**
     * The loaded models for the background service: one bundle per model name, holding the
     * descriptor under "fd" (BgServiceCompanion.createModelResourcesList reads it).
     */
    public static Bundle getBgServiceMlModels() {
        Bundle models = new Bundle();
        synchronized (ContentAiProviderHelper.class) {
            for (Map.Entry<Model, AssetFileDescriptor> entry : modelDataMap.entrySet()) {
                Bundle model = new Bundle();
                // AssetFileDescriptor is Parcelable, so the bundle can carry the open descriptor
                // to another process; each model sits in its own bundle, keyed by its enum name.
                model.putParcelable("fd", entry.getValue());
                models.putBundle(entry.getKey().name(), model);
            }
        }
        return models;
    }

    // Opens the provider's Play Store page, where its models are updated.
    public static Intent createGooglePlayStoreIntent() {
        return Util.createGooglePlayStoreIntent(PROVIDER_PACKAGE);
    }
}
