/*
 * Holds the shared CMSConfigs instance, built once when this class first loads.
 */
package com.motorola.camera;

public abstract class CMSConfigs$Companion$LazyLoader {
    public static final CMSConfigs INSTANCE = new CMSConfigs();
}
