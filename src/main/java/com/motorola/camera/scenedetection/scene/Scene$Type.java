package com.motorola.camera.scenedetection.scene;

/**
 * Scene kinds that can be detected; NONE stands for no scene.
 */
public enum Scene$Type {
    NONE,
    FOOD,
    TEXT,
    PET_STILL,
    PET_MOTION,
    TODDLER_STILL,
    TODDLER_MOTION,
    PORTRAIT,
    NIGHT,
    HOLIDAY_LIGHTS,
    SUNRISE_SUNSET,
    MOON,
    FIREWORKS,
    MACRO,
    BLUE_SKY,
    FOCUS_TOO_FAR,
    GROUPSHOT,
    MOTO_FLASH,
    MOTO_MOTION,
    FLOWER,
    GREENERY;

    Scene$Type() {
    }
}
