package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.ui.widgets.gl.textureatlas.SpriteData;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureAtlas;
import com.motorola.camera.ui.widgets.gl.textureatlas.TextureAtlasComponent;

import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Texture built from BitmapTexture where the input bitmap comes
 * from the texture atlas, looked up by its R resource id.
 */
public final class ResourceTexture extends BitmapTexture {

    /** TAG use for log. */
    private static final String TAG = "ResourceTexture";

    /** R resource id of the bitmap, -1 when none is set. */
    public int mResource = -1;

    /**
     * Update the texture from the texture atlas. If no texture atlas
     * was present while setting the resource, the texture
     * will be lazy loaded on the next load or pre draw call.
     */
    public boolean mLazyLoad = true;

    /** Dpi of the rendering surface. */
    public final ResourceTexture.DPI mDisplayDpi;

    /** Dpi of the atlas the resource was loaded from. */
    public ResourceTexture.DPI mResourceDpi;

    /**
     * @param renderer rendering engine.
     * @param resource R resource for Bitmap texture.
     */
    public ResourceTexture(iRenderer renderer, int resource) {
        // The display dpi is read once here and never changes for this texture; the resource dpi
        // starts equal to it so the scale ratio is 1 until the atlas says otherwise.
        super(renderer);
        mDisplayDpi = ((SurfaceTextureRenderer)mRenderer).mSurfaceView.mSurfaceDpi;
        mResourceDpi = mDisplayDpi;
        // setResource is synchronized; the block keeps the same lock for the first resource
        // assignment during construction.
        synchronized (this) {
            setResource(resource, false);
        }
    }

    /**
     * Delete the VBO of the texture.
     * <br>Thread safe.
     * @inheritDoc
     * @see BitmapTexture#deleteTexture()
     */
    @Override
    public final synchronized void deleteTexture() {
        // Only a texture flagged for deletion releases its VBO, so repeated calls are harmless
        // once the flag is cleared.
        if (mDeleteTex) {
            ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    /** Not used in ResourceTexture. */
    @Override
    public final void generateTexture() {
        /* not used */
    }

    /**
     * Active texture to use for Texture.
     * Redefined to set the texture to GLES20.GL_TEXTURE2.
     * @inheritDoc
     * @see Texture#getActiveTexture()
     */
    @Override
    public final int getActiveTexture() {
        return GLES20.GL_TEXTURE2;
    }

    /**
     * Load the Bitmap texture from its resource id.
     */
    public final void loadResource() {

        // -1 means no resource; nothing is looked up and mLazyLoad keeps its value.
        if (mResource == -1) {
            return;
        }

        try {

            //
            // Retrieve sprite data from the texture atlas.
            // Will throw a NoSuchElementException if was not added previously
            // to the texture atlas.
            //

            iTextureAtlas context = ((SurfaceTextureRenderer)mRenderer).getTextureAtlas();
            // Throws NoSuchElementException when the resource was never added to the atlas; the
            // catch below leaves the texture lazy so a later pass retries.
            SpriteData spriteData = ((TextureAtlasComponent)context).getSpriteData(mResource);
            // The source size is the full bitmap size, used below to center the sprite rect inside
            // it.
            mSourceSize = (Point) spriteData.mIds;
            mResourceDpi = (ResourceTexture.DPI) spriteData.mTags;

            //
            // Update Texture geometry
            //

            mScaledSize.set(((Rect) spriteData.mUniqueWorkNames).width() * (mDisplayDpi.mScale / mResourceDpi.mScale),
                    ((Rect) spriteData.mUniqueWorkNames).height() * (mDisplayDpi.mScale / mResourceDpi.mScale));

            //
            // Modify the vertices and texture coordinates geometry to fill
            // the EXACT size and place of the Bitmap initially extracted.
            // Make sure the position of the Bitmap is centered on the
            // transparent background.
            //

            float offsetX, offsetY;
            // Offsets move the quad from the bitmap center to the rect center, with y flipped
            // because the bitmap grows downward. Example: a 100x100 bitmap with rect left 10,
            // width 20 gives x offset -50 + 20 = -30.
            offsetX = (mSourceSize.x * -0.5f) + (((Rect) spriteData.mUniqueWorkNames).left + ((Rect) spriteData.mUniqueWorkNames).width() / 2.0f);
            offsetY = (mSourceSize.y /  2.0f) - (((Rect) spriteData.mUniqueWorkNames).top + ((Rect) spriteData.mUniqueWorkNames).height()  / 2.0f);
            // Half extents, because the quad geometry spans -1..1 on each axis.
            float scaleX = ((Rect) spriteData.mUniqueWorkNames).width() * 0.5f;
            float scaleY = ((Rect) spriteData.mUniqueWorkNames).height() * 0.5f;
            setScale(1, new Vector3F(scaleX, scaleY, 1.0f));
            setTranslation(1, new Vector3F(offsetX, offsetY, 0.0f));

            // Ratio of display to atlas density; an xxhdpi atlas (3.0) on an xhdpi display (2.0)
            // draws at 2/3 size.
            setPreScale(mDisplayDpi.mScale/mResourceDpi.mScale, mDisplayDpi.mScale/mResourceDpi.mScale);

            //
            // Prepare geometry of the texture.
            //

            float[] modifiedVertices = (float[]) spriteData.mStates;
            // Vertex data is swapped under the lock so onPreDraw never uploads a half-copied
            // array.
            synchronized (this) {
                mVerticesData = new float[modifiedVertices.length];
                // Each vertex holds five floats, so the count is the array length divided by 5.
                mVerticesCount = mVerticesData.length / 5;
                System.arraycopy(modifiedVertices, 0, mVerticesData, 0, mVerticesData.length);

                mUpdateVertices = true;
            }

            // Reached only when the lookup succeeded; a missing sprite keeps the texture lazy.
            mLazyLoad = false;

        } catch (NoSuchElementException e) {
            Log.w(TAG, "Resource not found in atlas " + mResource);
        }
    }

    /**
     * Load the Bitmap texture from its resource id. <br>
     * If the atlas was not present when the resource was set, the resource
     * is loaded here with {@link #loadResource()}.
     */
    @Override
    public final void loadTexture() {

        // Lazy load first so the bitmap geometry exists before the parent uploads it.
        if (mLazyLoad) {
            loadResource();
        }

        super.loadTexture();
    }

    /**
     * Load or reload the texture each time the rendering surface is changed.
     * <br>Thread safe.
     * @inheritDoc
     * @see Texture#onPreDraw()
     */
    @Override
    public final boolean onPreDraw() {
        synchronized (this) {
            // Without a resource, the texture is reloaded only when dirty.
            if (-1 == mResource) {
                //
                // No resource and not dirty:
                // nothing to do.
                //
                if (!mDirty) {
                    return false;
                }
                //
                // Reload the dirty texture.
                //
                loadTexture();
            }
            // A pending deletion wins over drawing for this frame.
            if (mDeleteTex) {
                deleteTexture();
                return false;
            }
            if (!mTextureLoaded) {
                return false;
            }
            // Reload when still lazy or when the atlas dpi changed.
            if (mLazyLoad || ((TextureAtlasComponent)((SurfaceTextureRenderer)mRenderer).getTextureAtlas()).mAtlasDpi != mResourceDpi) {
                // Reloading on an atlas density change keeps the pre-scale ratio in step with the
                // new atlas.
                loadResource();
            }
            if (mUpdateVertices) {
                updateVerticesVbo();
            }
            // A zero VBO means nothing can be drawn; skip the frame.
            if (mVbo == 0) {
                Log.w(TAG, "Invalid vbo id -> " + this);
                return false;
            }
        }
        return true;
    }

    /**
     * Set a new Resource id for Bitmap texture.
     * @param resource Bitmap texture R resource to attach to the texture.
     * @param forced forced the loading of the texture even if
     * the new resource is the same of the current resource set.
     */
    public final synchronized void setResource(int resource, boolean forced) {

        // Same resource is skipped unless forced; -1 is never stored, so clearing a resource this
        // way has no effect.
        if ((!forced && mResource == resource) || resource == -1) {
            //
            // Only set Bitmap when is a different resource.
            //
            return;
        }

        mResource = resource;

        if (((SurfaceTextureRenderer)mRenderer).getTextureAtlas() != null) {
            //
            // Atlas available: load the resource now.
            //
            loadResource();
        } else {
            // Without an atlas the load is deferred to loadTexture or onPreDraw.
            mLazyLoad = true;
        }
    }

    /**
     * Not used
     * @inheritDoc
     * @see Texture#setViewScale()
     */
    @Override
    public final void setViewScale() {
        // Not used.
    }

    @Override
    public final String toString() {
        return super.toString()
                + ", res:"       + mResource
                + ", lazyLoad:"  + mLazyLoad
                + ", dpi:"       + mResourceDpi;
    }

/**
 * Enumeration of fixed display densities with their pixel scale.
 */
public enum DPI {

    LDPI_SCALE(0.75f, 120, "ldpi"),
    MDPI_SCALE(1.0f, 160, "mdpi"),
    TVDPI_SCALE(1.5f, 213, "tvdpi"),
    HDPI_SMALL_SCALE(1.4875f, 238, "238dpi"),
    HDPI_SCALE(1.5f, 240, "hdpi"),
    HDPI260_SCALE(1.625f, 260,"260dpi"),
    HDPI280_SCALE(1.75f, 280,"280dpi"),
    HDPI300_SCALE(1.875f, 300,"300dpi"),
    HDPI300_LARGE_SCALE(1.9125f, 306,"306dpi"),
    XHDPI_SCALE(2.0f, 320, "xhdpi"),
    XHDPI_LARGER_SCALE(2.075f, 332,"332dpi"),
    HDPI340_SCALE(2.125f, 340,"340dpi"),
    HDPI340_SMALL_SCALE(2.225f, 356,"356dpi"),
    HDPI360_SCALE(2.25f, 360,"360dpi"),
    HDPI360_LARGE_SCALE(2.4875f, 398,"398dpi"),
    HDPI390_SCALE(2.4375f, 390,"390dpi"),
    HDPI400_SCALE(2.5f,  400,"400dpi"),
    HDPI420_SCALE(2.625f, 420,"420dpi"),
    HDPI440_LARGEST_SCALE(2.7375f, 438,"442dpi"),
    HDPI440_SCALE(2.75f, 440,"440dpi"),
    HDPI440_LARGE_SCALE(2.7875001f, 446,"446dpi"),
    HDPI440_LARGE2_SCALE(2.875f, 460,"460dpi"),
    HDPI450_LARGE_SCALE(2.8125f, 450,"450dpi"),
    XXHDPI_SCALE(3.0f, 480, "xxhdpi"),
    XXHDPI_LARGER_SCALE(3.075f, 492,"492dpi"),
    XXHDPI_LARGER2_SCALE(3.125f, 500,"500dpi"),
    HDPI560_LARGEST_SCALE(3.375f, 540,"540dpi"),
    HDPI560_SCALE(3.5f, 560,"560dpi"),
    XXXHDPI_SCALE(4.0f, 640, "xxxhdpi");

    /** DPI sorted map. */
    public static final TreeMap<Integer, DPI> DPI_MAP = new TreeMap<Integer, DPI>();

    static {
        // Keyed by density, so lookups like floorEntry can pick the nearest lower density in
        // order.
        for (DPI dpi : DPI.values()) {
            // Densities must stay unique; a duplicate key would replace the earlier constant in
            // the map.
            DPI_MAP.put(dpi.mDensity, dpi);
        }
    }

    /** Pixel scale for dpi. */
    public final float mScale;
    /** DPI value. */
    public final int mDensity;
    /** DPI name text. */
    public final String mName;

    /**
     * Constructor.
     * @param scale scale.
     * @param density density.
     * @param name name (ldpi, mdpi, etc).
     */
    private DPI(float scale, int density, String name) {
        // Scale equals density / 160, e.g. 320 / 160 = 2.0 for xhdpi.
        mScale = scale;
        mDensity = density;
        mName = name;
    }
}
}
