package com.motorola.camera.ui.widgets.gl.textures;

/**
 * Pairs one tick line with an optional value label; either may be null.
 */
public final class GaugeTexture$LineTextureWrapper {
    public final SmoothLineTexture mLineTexture;
    public final TextTexture mValueTexture;

    public GaugeTexture$LineTextureWrapper(SmoothLineTexture line, TextTexture text) {
        mLineTexture = line;
        mValueTexture = text;
    }
}
