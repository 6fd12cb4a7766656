/*
 * Keeps one shared registry, reached through LazyLoader.INSTANCE, of limiter handlers keyed by id,
 * and answers whether a feature is limited by combining their states. Handlers report through
 * limitFeatures, which stores the new state and notifies listeners only when it changes. start and
 * stop are reference counted, so the first caller starts the handlers and the last caller stops
 * them. The static methods synchronize on the class, so listener callbacks run while that lock is
 * held.
 */
package com.motorola.camera.limitfunctionality;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.Notifier;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public final class FeatureLimiter {

    /**
     * The set of listeners that are notified when the limitation status changes.
     */
    public final Set mListenerSet =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Number of start calls not yet matched by stop.
     */
    public static int mRefCnt;

    // Limitation Handlers
    public final HashMap mLimitHandlerMap = new HashMap<>();

    public FeatureLimiter() {
        mLimitHandlerMap.put("BatterySaverHandler", new BatterySaverHandler());
        mLimitHandlerMap.put("BatteryHandler", new BatteryHandler());
        mLimitHandlerMap.put("ThermalHandler", new ThermalHandler());
    }

    /**
     * A feature is limited if any handler whose current set contains it is limited; for example,
     * VIDEO_RECORD counts for BatteryHandler only while that handler returns its five percent set.
     */
    public static synchronized boolean isFeatureLimited(FeatureType feature) {
        FeatureLimiter instance = LazyLoader.INSTANCE;
        boolean isLimited = false;
        for (LimiterHandler limiter : (Collection<LimiterHandler>) instance.mLimitHandlerMap.values()) {
            if (limiter.getLimitedFeatures().contains(feature)) {
                isLimited |= limiter.mLimited;
            }
        }
        return isLimited;
    }

    /**
     * An app feature flag that the app switches itself (AppFeatures.set) counts as limited while
     * it is off.
     */
    public static boolean isFeatureLimited(AppFeatures.Feature feature) {
        return !AppFeatures.getInstance().supports(feature);
    }

    /**
     * Tells the user that a control was blocked because the battery is low.
     */
    public static void showBatteryLowToast(BatteryHandler.Action action) {
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                new ToastUIComponent.ToastFeatureBuilder(action.mMessageId).build());
    }

    public static synchronized boolean isHandlerLimited(String handlerId) {
        FeatureLimiter instance = LazyLoader.INSTANCE;
        // An unknown id reads as not limited.
        return instance.mLimitHandlerMap.containsKey(handlerId) && ((LimiterHandler) instance.mLimitHandlerMap.get(handlerId)).mLimited;
    }

    public static synchronized void limitFeatures(String handlerId, boolean limited) {
        FeatureLimiter instance = LazyLoader.INSTANCE;
        // Unknown ids and reports that match the stored state are ignored, so listeners hear only
        // real transitions.
        if (instance.mLimitHandlerMap.containsKey(handlerId) &&
                limited != isHandlerLimited(handlerId)) {
            LimiterHandler handler = (LimiterHandler) instance.mLimitHandlerMap.get(handlerId);
            handler.mLimited = limited;
            for (FeatureLimiterListener change : (Set<FeatureLimiterListener>) instance.mListenerSet) {
                change.onChange();
            }
        }
    }

    public static synchronized void registerListener(FeatureLimiterListener listener) {
        FeatureLimiter instance = LazyLoader.INSTANCE;
        instance.mListenerSet.add(listener);
    }

    public static synchronized void unregisterListener(FeatureLimiterListener listener) {
        FeatureLimiter instance = LazyLoader.INSTANCE;
        instance.mListenerSet.remove(listener);
    }

    public static synchronized void start() {
        if (++mRefCnt == 1) {
            FeatureLimiter instance = LazyLoader.INSTANCE;
            for (LimiterHandler limiter : (Collection<LimiterHandler>) instance.mLimitHandlerMap.values()) {
                limiter.start();
            }
        }
    }

    public static synchronized void stop() {
        if (--mRefCnt == 0) {
            FeatureLimiter instance = LazyLoader.INSTANCE;
            for (LimiterHandler limiter : (Collection<LimiterHandler>) instance.mLimitHandlerMap.values()) {
                limiter.stop();
            }
        }
        // An unmatched stop drives the count to -1, skips the handler loop, and is clamped back to
        // 0 here.
        mRefCnt = Math.max(mRefCnt, 0);
    }

public enum FeatureType {
    ALWAYS_AWARE,
    BRIGHTNESS,
    CAMERA_EXIT,
    CINEMAGRAPH,
    FACE_DETECTION,
    LONG_EXPOSURE_LIMITED,
    MOTION_PHOTOS,
    MULTI_SHOT_RATE,
    PREVIEW_RATE_LVL_1,
    PREVIEW_RATE_LVL_2,
    PREVIEW_RATE_DEPTH,
    SURFACE_SIZE,
    VIDEO_RECORD,
    VIDEO_SIZE,
    VIDEO_STABILIZATION,
    VIDEO_RESOLUTION,
}

public interface FeatureLimiterListener {

    void onChange();
}
}
