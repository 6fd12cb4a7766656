/*
 * Base for mode components that follow the texture atlas DPI: loadTextures caches the atlas's
 * current DPI, and each onPreDraw compares it with the atlas again, updating the cache and calling
 * the subclass's dirty() when they differ. loadTextures returns true only for a
 * MotionPhotosComponent.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.textureatlas.TextureAtlasComponent;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;

public abstract class ModesBaseComponent extends iGlComponent {
    public final float mDensity;

    public ResourceTexture.DPI mCachedDpi;

    public ModesBaseComponent(final iRenderer renderer, final iTextureManager texMgr) {
        super(renderer, texMgr);
        mDensity = ((SurfaceTextureRenderer)renderer).getSurfaceDensity();
    }

    @Override
    public boolean loadTextures() {
        mCachedDpi = ((TextureAtlasComponent) ((SurfaceTextureRenderer) mRenderer).
                getTextureAtlas()).mAtlasDpi;
        return ((Object) this) instanceof MotionPhotosComponent;
    }

    @Override
    public boolean onPreDraw(
            float[] view, float[] proj, float[] viewProj) {
        // Mark dirty when the texture atlas DPI has changed
        if (mCachedDpi != ((TextureAtlasComponent) ((SurfaceTextureRenderer)
                mRenderer).getTextureAtlas()).mAtlasDpi) {
            // The cache is updated first, so dirty() runs once per change and onPreDraw still
            // returns false.
            mCachedDpi = ((TextureAtlasComponent) ((SurfaceTextureRenderer) mRenderer).
                    getTextureAtlas()).mAtlasDpi;
            dirty();
        }
        return false;
    }

    public abstract void dirty();
}
