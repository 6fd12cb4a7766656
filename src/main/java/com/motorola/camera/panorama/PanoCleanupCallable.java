/*
 * Tears down the shared MorphoEngine under its lock. It frees native output data, finishes the
 * Morpho engine, unregisters sensor listeners and releases sensor fusion. It then nulls the Morpho
 * instance and settings, so a later PanoInitCallable will build a fresh engine. When no Morpho
 * instance exists, the call does nothing.
 */
package com.motorola.camera.panorama;

import android.util.Log;

import com.motorola.camera.panorama.morpho.MorphoEngine;

public final class PanoCleanupCallable extends PanoCallable
{
    public PanoCleanupCallable() {
        super(null);
    }

    public String getTag() {
        return "PanoCleanupCallable";
    }

    public PanoCallableReturn call() {
        MorphoEngine engine = MorphoEngine.getInstance();
        synchronized (engine) {
            if (engine.mMorphoPanoramaGP3 != null) {
                engine.mMorphoPanoramaGP3.deleteNativeOutputInfo();


                // A nonzero finish code is only logged, and the rest of the teardown still runs.
                int ret = engine.mMorphoPanoramaGP3.finish(true);
                if (ret != 0) {
                    Log.e("MorphoEngine", String.format(java.util.Locale.US, "MorphoPanoramaGP3.finish error ret:0x%08X", new Object[] { Integer.valueOf(ret) }));
                }
                // The engine itself is unregistered only when the gravity-sensor setting is on,
                // which means mSettings must still be set at this point.
                if ((engine.mSettings.use_gravity_sensor) && (engine.mSensorManager != null)) {
                    engine.mSensorManager.unregisterListener(engine);
                }
                if (engine.mSensorManager != null) {
                    engine.mSensorManager.unregisterListener(engine.mSensorFusion);
                    engine.mSensorManager.unregisterListener(engine.mRoundDetector);
                }
                engine.releaseSensorFusion();
                engine.mMorphoPanoramaGP3 = null;
                // Settings are cleared last because the gravity check above reads them.
                engine.mSettings = null;
            }
        }
        return new PanoCallableReturn((Object) null);
    }
}
