package com.motorola.camera;

/**
 * Scene mode values applied for skin tone detection, NONE meaning no skin tone scene.
 */
public enum SkinToneDetection$SkinTone {
    /**
     * The value is written straight into CONTROL_SCENE_MODE; NONE is never applied.
     */
    NONE(0),
    SOUTH_ASIA(106),
    AMERICAS(107);

    public final int value;

    SkinToneDetection$SkinTone(int value) {
        this.value = value;
    }
}
