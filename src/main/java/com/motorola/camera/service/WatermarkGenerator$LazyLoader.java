package com.motorola.camera.service;

/**
 * Holder class that creates the shared generator on first use of INSTANCE.
 */
public abstract class WatermarkGenerator$LazyLoader {
    public static final WatermarkGenerator INSTANCE = new WatermarkGenerator();
}
