package com.motorola.camera.scenedetection.scene;

/**
 * Common view of a detected scene: its op type, whether it survives a lens switch, its type, and
 * the string resource for its text.
 */
public interface Scene {
    int getOptType();

    boolean getPersistOnLensSwitch();

    Scene.Type getSceneType();

    int getTextResource();

/**
 * Values of getOptType, 1-based as the scenes store them. An opt-in scene is applied without
 * asking; an opt-out scene shows the pill and follows its own adjustment setting.
 */
final class OptType {
    public static final int OPT_IN = 1;
    public static final int OPT_OUT = 2;

    private OptType() {
    }
}

/**
 * Scene kinds that can be detected; NONE stands for no scene.
 */
public enum Type {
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

    Type() {
    }
}
}
