/*
 * Declares an empty interface that requires no methods from implementers.
 */
package com.motorola.camera.ui.widgets.gl;

public interface FaceUiCompCallback {
}
