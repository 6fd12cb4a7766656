/*
 * Holds one shared, mutable IqTuningLuxStdStore slot, null until assigned elsewhere.
 */
package com.motorola.camera.camerax_extensions;

import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;

public abstract class IqConfigManager {
    public static IqTuningLuxStdStore iqTuningLuxStdStore = null;
}
