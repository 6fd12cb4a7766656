package com.motorola.camera;

/**
 * Names must match the keys in the device config JSON, as looked up by name().
 */
public enum CMSConfigs$Feature {
    PIP_PHOTO,
    PIP_VIDEO,
    VIDEO_BOKEH,
    VIDEO_MIRROR
}
