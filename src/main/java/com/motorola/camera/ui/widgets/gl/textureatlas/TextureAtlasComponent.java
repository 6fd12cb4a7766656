/*
 * Loads a texture atlas image chosen for the screen density into a GL texture, and gives
 * per-sprite geometry from it. getAtlasMap picks an atlas density and constructor arguments for
 * the surface density, decodes the matching WebP asset, and returns both in a ChangeEvent.
 * loadTextures calls it, retrying with XHDPI when decoding fails, then keeps the density and map
 * in mAtlasDpi and mAtlasMap and uploads the bitmap as mId. getSpriteData and getVerticeData look
 * sprites up by id in mAtlasMap's SparseArray and turn each sprite's relative frame into quad
 * texture coordinates; the component draws nothing itself.
 */
package com.motorola.camera.ui.widgets.gl.textureatlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;


import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iTextureAtlas;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture.DPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class TextureAtlasComponent extends iGlComponent implements iTextureAtlas {
    private final static String TAG = "TextureAtlasComponent";

    /**
     * Four vertices of five floats each (x, y, z, u, v) form a full -1..1 quad in triangle-strip
     * order. v is 1 at the bottom and 0 at the top, so image rows map top-down. getVerticeData
     * copies this array and overwrites only the u and v slots.
     */
    public static final float[] VERTICES_DATA = {

            //  position,     texcoord,
            -1.0f, -1.0f, 0f, 0.0f, 1.0f,
             1.0f, -1.0f, 0f, 1.0f, 1.0f,
            -1.0f,  1.0f, 0f, 0.0f, 0.0f,
             1.0f,  1.0f, 0f, 1.0f, 0.0f
    };

    public DPI mAtlasDpi;
    public CameraService mAtlasMap;
    /**
     * -1 means no texture is allocated; loadTextures and unloadTextures both test for it before
     * deleting.
     */
    public int mId = -1;                  //  GL texture id of the atlas image

    public TextureAtlasComponent(SurfaceTextureRenderer renderer, iTextureManager textureManager) {
        super(renderer, textureManager);
        // Replaced on each loadTextures by the object built in getAtlasMap.
        mAtlasMap = new CameraService(19);
    }

    /**
     * Several surface densities share one atlas. For example, HDPI300 and HDPI300_LARGE both load
     * the XHDPI atlas, and every HDPI3xx/4xx variant listed below loads the XXHDPI one. Densities
     * not listed fall through to the last branch and keep their own DPI.
     */
    public static ChangeEvent getAtlasMap(DPI surfaceDpi) {
        DPI newAtlasDpi;
        Atlashdpi atlashdpi;

        if (DPI.LDPI_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(1);
            newAtlasDpi = DPI.LDPI_SCALE;
        } else if (DPI.MDPI_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(1);
            newAtlasDpi = DPI.MDPI_SCALE;
        } else if (DPI.TVDPI_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(0);
            newAtlasDpi = DPI.TVDPI_SCALE;
        } else if (DPI.HDPI_SCALE == surfaceDpi || DPI.HDPI260_SCALE == surfaceDpi ||
                DPI.HDPI280_SCALE == surfaceDpi || DPI.HDPI_SMALL_SCALE == surfaceDpi ||
                DPI.HDPI340_SMALL_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(0);
            newAtlasDpi = DPI.HDPI_SCALE;
        } else if (DPI.XHDPI_SCALE == surfaceDpi || DPI.XHDPI_LARGER_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(2);
            newAtlasDpi = surfaceDpi;
        } else if (DPI.HDPI300_SCALE == surfaceDpi || DPI.HDPI300_LARGE_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(2);
            newAtlasDpi = DPI.XHDPI_SCALE; //using xhdpi atlas for hdpi300
        } else if (DPI.HDPI400_SCALE == surfaceDpi || DPI.HDPI340_SCALE == surfaceDpi ||
                DPI.HDPI360_SCALE == surfaceDpi || DPI.HDPI440_SCALE == surfaceDpi ||
                DPI.HDPI420_SCALE == surfaceDpi || DPI.HDPI360_LARGE_SCALE == surfaceDpi ||
                DPI.HDPI440_LARGEST_SCALE == surfaceDpi || DPI.HDPI440_LARGE_SCALE == surfaceDpi ||
                DPI.HDPI450_LARGE_SCALE == surfaceDpi || DPI.HDPI440_LARGE2_SCALE == surfaceDpi ||
                DPI.HDPI390_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(3, 0);
            newAtlasDpi = DPI.XXHDPI_SCALE; //using xxhdpi atlas for hdpi400
        } else if (DPI.XXHDPI_SCALE == surfaceDpi || DPI.XXHDPI_LARGER_SCALE == surfaceDpi ||
                DPI.XXHDPI_LARGER2_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(3, 0);
            newAtlasDpi = surfaceDpi;
        } else if (DPI.HDPI560_SCALE == surfaceDpi || DPI.HDPI560_LARGEST_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(4, 0);
            newAtlasDpi = DPI.XXXHDPI_SCALE;
        } else if (DPI.XXXHDPI_SCALE == surfaceDpi) {
            atlashdpi = new Atlashdpi(4, 0);
            newAtlasDpi = DPI.XXXHDPI_SCALE;
        } else {
            atlashdpi = new Atlashdpi(2);
            newAtlasDpi = surfaceDpi;
        }
        // A missing asset or a failed decode leaves bitmap null, but the event is still returned,
        // so the caller detects the failure from mState.
        Bitmap bitmap = null;
        // The event only carries three results: mType holds the Atlashdpi object, mFsmContext the
        // chosen DPI and mState the decoded bitmap.
        ChangeEvent atlasEvent = new ChangeEvent((Object) null);
        atlasEvent.mType = atlashdpi;
        atlasEvent.mFsmContext = newAtlasDpi;

        String baseName = "drawable_atlas_texture_%s.webp";
        // The asset name is the pattern with the atlas DPI's mName filled in, looked up under
        // textureatlas/ in the app assets. The try-with-resources closes the stream on every path.
        String fName = String.format(Locale.US, baseName, newAtlasDpi.mName);
        try (InputStream stream = CameraApp.sInstance.getAssets().open("textureatlas/" + fName))
        {
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                Log.w(TAG, "Unable to load atlas for DPI " + newAtlasDpi);
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to load atlas for DPI " + newAtlasDpi, e);
        }

        atlasEvent.mState = bitmap;
        return atlasEvent;
    }

    @Override
    public Collection<Integer> getStatesToListenFor() {
        // No states are requested, and stateChanged, onPreDraw and onDraw do no work: this
        // component owns the atlas texture and sprite lookups only.
        return Collections.emptyList();
    }

    @Override
    public void stateChanged(ChangeEvent event) {}

    @Override
    public boolean onPreDraw(float[] surfaceMatrix, float[] viewMatrix, float[] projectionMatrix) {
        return false;
    }

    @Override
    public void onDraw(float[] surfaceMatrix, float[] viewMatrix, float[] projectionMatrix) {
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean loadTextures() {
        DPI surfaceDpi = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceDpi;

        long now = SystemClock.elapsedRealtime();
        ChangeEvent atlasEvent = getAtlasMap(surfaceDpi);
        // If the atlas for this density could not be decoded, retry once with the XHDPI atlas.
        if ((Bitmap) atlasEvent.mState == null) {
            atlasEvent = getAtlasMap(DPI.XHDPI_SCALE);
        }

        // The density, the sprite map and the uploaded bitmap all come from the same getAtlasMap
        // call.
        mAtlasDpi = (DPI) atlasEvent.mFsmContext;
        mAtlasMap = (CameraService) atlasEvent.mType;

        SystemClock.elapsedRealtimeNanos();
        // The atlas lives on texture unit 2. The previous texture is deleted only after the new
        // one has been created and filled.
        GlToolBox.activeTexture(GLES20.GL_TEXTURE2);
        int prevId = mId;
        mId = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        GlToolBox.texImage2D((Bitmap) atlasEvent.mState);
        if (prevId != -1) {
            GlToolBox.deleteTexture(prevId);
        }

        // The logged duration covers both decoding and upload, since it is measured from before
        // getAtlasMap.
        if (Util.KPI) {
            long dur = SystemClock.elapsedRealtime() - now;
            Log.d(TAG, "Atlas image loaded dur:" + dur);
        }
        return true;
    }

    @Override
    public void unloadTextures() {
        ((SparseArray) mAtlasMap.mCameraStateManager).clear();
        if (-1 != mId) {
            GlToolBox.deleteTexture(mId);
            // Resetting to -1 keeps a later loadTextures from deleting this id a second time.
            mId = -1;
        }
    }

    @Override
    public void onSurfaceChanged(PreviewSize from, PreviewSize to) {
    }

    /**
     * Throws NoSuchElementException for an id that is not in the loaded atlas. Otherwise the
     * result gets new copies of the source size and sprite source rectangle, the atlas DPI, and
     * the 20-float quad from getVerticeData.
     */
    public synchronized SpriteData getSpriteData(int id) {
        if (((SparseArray) this.mAtlasMap.mCameraStateManager).get(id) == null) throw new NoSuchElementException("Sprite not found");

        AtlasData atlasData = (AtlasData) ((SparseArray) mAtlasMap.mCameraStateManager).get(id);
        SpriteData bd = new SpriteData();
        bd.mIds = new Point(atlasData.mSourceSize);
        bd.mUniqueWorkNames = new Rect(atlasData.mSpriteSourceSize);
        bd.mTags = this.mAtlasDpi;
        bd.mStates = this.getVerticeData(id);
        return bd;
    }

    /**
     * Returns null for an unknown id.
     */
    public float[] getVerticeData(int id) {
        if (((SparseArray) this.mAtlasMap.mCameraStateManager).get(id) == null) return null;
        RectF relFrame;
        if (((SparseArray) mAtlasMap.mCameraStateManager).get(id) != null) {
            relFrame = ((AtlasData) ((SparseArray) mAtlasMap.mCameraStateManager).get(id)).mFrameRel;
        } else {
            relFrame = new RectF();
        }

        // Positions stay the full quad; only texture coordinates change. Indices 3/4, 8/9, 13/14
        // and 18/19 are the u/v pairs of the bottom-left, bottom-right, top-left and top-right
        // vertices. Example: a frame with left 0.25, right 0.5, top 0.1 and bottom 0.3 gives
        // bottom-left (0.25, 0.3) and top-right (0.5, 0.1).
        float[] verticeData = new float[20];
        System.arraycopy(VERTICES_DATA, 0, verticeData, 0, VERTICES_DATA.length);
        verticeData[3] = verticeData[13] = relFrame.left;
        verticeData[4] = verticeData[9] = relFrame.bottom;
        verticeData[14] = verticeData[19] = relFrame.top;
        verticeData[8] = verticeData[18] = relFrame.right;

        return verticeData;
    }
}
