/*
 * Abstract GL component base that gives each instance its own AnimationTracker, created with the
 * object and never reassigned.
 */
package com.motorola.camera.ui.widgets.gl;

/**
 * Base of the GL components shown while a capture is under way (the focus indicator); it keeps
 * their running animations.
 */
public abstract class CaptureComponent extends iGlComponent {
    public final AnimationTracker mAnimationTracker = new AnimationTracker();

    public CaptureComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }
}
