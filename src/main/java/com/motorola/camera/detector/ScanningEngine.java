/*
 * Runs one shared barcode scanning engine driven by camera state changes, and hands scan results
 * to listeners on the main thread. On entering mode loading, stateChanged builds a detector when
 * the always-aware feature is supported, not limited, switched on and enabled for the current
 * camera. The detector scans only while photo idle is active and is disposed on mode teardown or
 * app closing. Results posted to mUiHandler as message 0 go to the callbacks in mCallbacks, which
 * every mode load empties. mEngineStatus is 1 once a detector is built and returns to 0 in
 * disposeDetectors.
 */
package com.motorola.camera.detector;

import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ScanningEngine extends StateChangeListener {

    /**
     * Created lazily by the synchronized getInstance, so only one engine is ever made through it.
     */
    public static ScanningEngine sInstance;

    public MLKitBarcodeDetector mBarcodeDetector;

    public Tidbit mLastResult;
    public int mEngineStatus;

    public final Handler mUiHandler;
    /**
     * Backed by a WeakHashMap, so holding a callback here does not keep it alive, and collected
     * callbacks drop out. The set is not thread-safe, so each access shown locks on it.
     */
    public final Set<DetectorCallback> mCallbacks;

    public ScanningEngine() {
        mEngineStatus = 0;
        mCallbacks = Collections.newSetFromMap(new WeakHashMap<>());

        // Message 0 carries a new scan result to hand to the registered callbacks
        mUiHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 0) {
                Tidbit result = (Tidbit)msg.obj;
                if (result != null) {
                    synchronized (mCallbacks) {
                        // Results without data, or arriving while no callbacks are held, are
                        // dropped without touching mLastResult.
                        if (result.mData != null && mCallbacks.size() != 0) {
                            // A result judged the same as the previous one is reported as an
                            // update; anything else is remembered and reported as new. For
                            // example, two matching scans in a row give onNewTidbit, then
                            // onUpdatedTidbit.
                            if (!Tidbit.isSameTidbit(mLastResult, result)) {
                                mLastResult = result;
                                for (DetectorCallback cb : mCallbacks) {
                                    if (cb != null) {
                                        cb.onNewTidbit(result);
                                    }
                                }
                            } else {
                                for (DetectorCallback cb : mCallbacks) {
                                    if (cb != null) {
                                        cb.onUpdatedTidbit(result);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                // Returning false leaves other message codes to the Handler's own handleMessage.
                return false;
            }
        });
    }

    public static synchronized ScanningEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ScanningEngine();
        }
        return sInstance;
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        Set<StateKey> keys = new ArraySet<>();
        keys.addAll(StateHelper.STATE_KEYS_APP_INIT);
        keys.addAll(StateHelper.STATE_KEYS_MODE_INIT);
        keys.addAll(Arrays.asList(CameraModeSwitch.MODE_WAIT_LOADING_KEY));
        keys.addAll(Arrays.asList(CameraModeSwitch.MODE_TEARDOWN_KEY));
        keys.addAll(Arrays.asList(PhotoStates.PHOTO_IDLE_KEY));
        keys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        return Collections.unmodifiableCollection(keys);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        final FeatureLimiter.FeatureType featureType = FeatureLimiter.FeatureType.ALWAYS_AWARE;
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            if (SettingsHelper.isAlwaysAwareSupported() && !FeatureLimiter.isFeatureLimited(featureType)) {
                synchronized (mCallbacks) {
                    // Callbacks from the previous mode are discarded on each mode load.
                    mCallbacks.clear();
                }
                // A detector is built only while status is 0; once it is 1, later mode loads keep
                // the existing detector until disposeDetectors resets it.
                if (mEngineStatus == 0) {
                    Setting alwaysAwareSetting = SettingsManager.get(SettingsManager.ALWAYS_AWARE);
                    alwaysAwareSetting.mPersistBehavior.performRead(alwaysAwareSetting);
                    int awareValue = (Integer) alwaysAwareSetting.mValue;
                    // Setting values 1 and 2 both turn scanning on. Any other value, such as 0,
                    // disposes a leftover detector and leaves status at 0.
                    boolean enabled = awareValue == 1 || awareValue == 2;
                    boolean isBarcodeEnabled =
                        JsonConfig.mDeviceConfigHolder.mBarcodeDetectionEnabled[
                            JsonConfig.getJsonIndex(SettingsManager.getCurrentCameraType())];
                    if (isBarcodeEnabled && enabled) {
                        // Any earlier detector is disposed first, so two never scan at once.
                        if (mBarcodeDetector != null) {
                            mBarcodeDetector.dispose();
                            mBarcodeDetector = null;
                        }
                        mBarcodeDetector = new MLKitBarcodeDetector(
                            new MLKitBarcodeDetector.IMLKitBarcodeListener() {
                                @Override
                                public ScanningEngine getScanningEngine() {
                                    return ScanningEngine.this;
                                }
                            },
                            JsonConfig.mDeviceConfigHolder.mBarcodeTimeBetweenScans[
                                JsonConfig.getJsonIndex(SettingsManager.getCurrentCameraType())],
                            JsonConfig.mDeviceConfigHolder.mBarcodeDetectionBackoff);
                        mBarcodeDetector.setScanAllowed(true);
                        // Cleared so the first result from the new detector counts as new.
                        mLastResult = null;
                        mEngineStatus = 1;
                    } else {
                        if (mBarcodeDetector != null) {
                            mBarcodeDetector.dispose();
                            mBarcodeDetector = null;
                        }
                    }
                }
            } else {
                disposeDetectors();
            }
        } else {
            if (event.isEntering(PhotoStates.PHOTO_IDLE_KEY)) {
                // Forgetting the last result means a code still in view when idle resumes is
                // reported through onNewTidbit again.
                mLastResult = null;
                boolean enabled2 =
                    (SettingsHelper.isAlwaysAwareSupported()
                        && !FeatureLimiter.isFeatureLimited(featureType));
                if (enabled2) {
                    // Scanning resumes only if a detector was built earlier; entering idle never
                    // creates one.
                    if (mEngineStatus != 0 && mBarcodeDetector != null) {
                        mBarcodeDetector.setScanAllowed(true);
                    }
                }
            } else if (event.isExiting(PhotoStates.PHOTO_IDLE_KEY)) {
                if (mBarcodeDetector != null) {
                    // Leaving photo idle pauses scanning but keeps the detector for the next
                    // return to idle.
                    mBarcodeDetector.setScanAllowed(false);
                }
            } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) ||
                event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
                disposeDetectors();
            }
        }
    }

    /**
     * Empties the callbacks, disposes the detector and resets status to 0, so the next mode load
     * may build a fresh detector.
     */
    public void disposeDetectors() {
        synchronized (mCallbacks) {
            mCallbacks.clear();
        }
        if (mBarcodeDetector != null) {
            mBarcodeDetector.dispose();
            mBarcodeDetector = null;
        }
        mEngineStatus = 0;
    }

    public interface DetectorCallback {

        void onNewTidbit(Tidbit result);

        void onUpdatedTidbit(Tidbit result);
    }
}
