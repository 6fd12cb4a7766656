package com.motorola.camera.ui;

/**
 * The instance is created once, when this class is first used, through ordinary class
 * initialization.
 */
public abstract class SettingSoundPlayer$LazyLoader {
    public static final SettingSoundPlayer INSTANCE = new SettingSoundPlayer();
}
