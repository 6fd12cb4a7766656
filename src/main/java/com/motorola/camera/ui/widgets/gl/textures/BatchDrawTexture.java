package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Minimal Texture class to make it more suitable for batch drawing.
 */
public abstract class BatchDrawTexture extends Texture {

    /**
     * For batch items with no renderer of their own; these cannot use renderer-based shader
     * lookups.
     */
    protected BatchDrawTexture() {
        super((iRenderer) null);
    }

    protected BatchDrawTexture(iRenderer renderer) {
        super(renderer);
    }

    /**
     * Pre-draw hook.
     * @return true if the draw should proceed.
     */
    public abstract boolean onPreDraw();

    /**
     * Application state to be set up for rendering. Returns the shader
     * to execute.
     */
    public abstract Shader onProgramSetup();

    /**
     * Rendering callback.
     */
    public abstract void onRender(final Shader shader,
                                  final float[] viewMatrix, final float[] projMatrix);

    /**
     * Post-draw callback.
     */
    public abstract void onPostDraw();

    /**
     * Final so every subclass follows the same sequence: pre-draw gate, program setup, render,
     * post-draw. Post-draw runs only when pre-draw returns true.
     */
    @Override
    public final void onDraw(final float[] viewMatrix, final float[] projMatrix) {
        if (onPreDraw()) {
            onRender(onProgramSetup(), viewMatrix, projMatrix);
            onPostDraw();
        }
    }
}
