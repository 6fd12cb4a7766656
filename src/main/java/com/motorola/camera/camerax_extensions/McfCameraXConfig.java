package com.motorola.camera.camerax_extensions;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class McfCameraXConfig
{
    /**
     * Lock object guarding the one-time parsing of the configuration.
     */
    public static final Object Companion = new Object();

    /**
     * MCF JSON configuration object.
     */
    public final JSONObject mcfJson;

    /**
     * Flag to indicate if the camerax extensions configuration still needs to be parsed
     */
    public static volatile boolean initialize = true;

    /**
     * Value of the "align-512" entry of the camerax configuration
     */
    public static volatile boolean align512;

    /**
     * Value of the "swap-chroma" entry of the camerax configuration
     */
    public static volatile boolean swapChroma;

    public McfCameraXConfig(final JSONObject mcfJson)
    {
        Intrinsics.checkNotNullParameter(mcfJson, "mcfJson");
        this.mcfJson = mcfJson;
    }

    /**
     * Parses the "camerax" section at most once per process with double-checked locking; later
     * calls return at the first check because the flags are volatile.
     */
    public final void cacheConfig()
    {
        if (initialize)
        {
            Object lock = Companion;
            JSONObject mcfJson = this.mcfJson;
            synchronized (lock)
            {
                if (initialize)
                {
                    // With no "camerax" section both flags keep their default of false, and
                    // initialize is still cleared so parsing is not retried.
                    JSONObject cameraxJson = (JSONObject) JsonUtils.parse("camerax", mcfJson, -1);
                    if (cameraxJson != null)
                    {
                        Boolean align512Value = (Boolean) JsonUtils.parse("align-512", cameraxJson, -1);
                        // A missing entry counts as false.
                        align512 = align512Value != null && align512Value;

                        Boolean swapChromaValue = (Boolean) JsonUtils.parse("swap-chroma", cameraxJson, -1);
                        swapChroma = swapChromaValue != null && swapChromaValue;
                    }

                    initialize = false;
                }
            }
        }
    }
}
