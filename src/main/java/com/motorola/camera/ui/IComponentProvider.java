/*
 * Declares two operations: building a compose component tied to an event listener, and processing
 * an image frame with its encoded feature flags.
 */
package com.motorola.camera.ui;

import android.content.Context;
import android.media.Image;

import com.motorola.camera.EventListener;
import com.motorola.camera.ui.compose.component.ComposeComponent;

public interface IComponentProvider {
    ComposeComponent getComposeComponent(Context context, EventListener eventListener);

    boolean processFrame(int encodedFeatures, Image jpegImage);
}
