/*
 * Makes the GL preview component an EventListener, adding no members.
 */
package com.motorola.camera.ui.uicomponents;

import com.motorola.camera.EventListener;

public interface IglCameraPreviewComponent extends EventListener {
}
