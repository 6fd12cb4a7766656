/*
 * Marker interface for the renderer each GL component holds; it adds nothing to EventListener.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.EventListener;

public interface iRenderer extends EventListener {

}
