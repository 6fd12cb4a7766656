package com.motorola.camera.ui.widgets.gl;

/**
 * ENABLE_DRAW needs FACE_ENABLED, and ALLOW_UPDATES needs ENABLE_DRAW, when set on idle.
 */
public enum FaceUiComponent$Flag {
   ENABLE_DRAW,
   FACE_ENABLED,
   ALLOW_UPDATES,
   IN_LONG_PRESS;
}
