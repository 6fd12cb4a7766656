package com.motorola.camera.ui.widgets.gl;

/**
 * Loading-state bits. They are all cleared by unloadTextures.
 */
public enum TextureManager$Flag {
    WAIT_LOADING_FLG,
    SESSION_CREATED_FLG,
    SURFACE_READY,
    CONTEXT_VALID,
    SURFACE_VALID,
    FIRST_FRAME,
    LOAD_MAIN_UI_COMPONENT,
    LOAD_DEFERRED_COMPONENT;

    TextureManager$Flag() {
    }
}
