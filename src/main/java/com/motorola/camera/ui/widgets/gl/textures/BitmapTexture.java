/*
 * Uploads a Bitmap into a GL texture and draws it as a textured triangle strip with shader 4,
 * following BatchDrawTexture's order of onPreDraw, onProgramSetup, onRender and onPostDraw.
 * setBitmap only records the bitmap and sets mDirty. The GL work happens in onPreDraw, which
 * creates the texture when a bitmap is pending, uploads it, and rebuilds a custom vertex VBO when
 * asked. Deletion takes two steps: mDeleteTex is raised first, and deleteTexture works only while
 * it is set. State shared by callers and the draw path is guarded by the object's lock.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute.AttributeKey;
import com.motorola.camera.ui.widgets.gl.ProgramUniform.UniformKey;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager.VboType;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Texture that draws a bitmap with the bitmap shader.
 */
public class BitmapTexture extends BatchDrawTexture {

    /**
     * -1 here and 0 in mVbo mean no texture and no VBO; loadTexture and unloadTexture test both.
     */
    public int mTextureID = -1;
    public Bitmap mBitmap;
    public boolean mRecycle;
    public boolean mDirty = false;
    public int mVbo = 0;
    public boolean mDeleteTex;
    /**
     * Together with mOldScaledSize, this decides whether the next upload can reuse the texture's
     * allocated storage.
     */
    public boolean mHasCalledTexImage2D;
    public final PointF mOldScaledSize = new PointF();
    public int mVerticesCount = 4;
    /**
     * Custom vertices; when null, the renderer's VERTICES_NORMALS VBO is used instead. Setting
     * mUpdateVertices makes the next onPreDraw rebuild the VBO from this array.
     */
    public float[] mVerticesData;
    public boolean mUpdateVertices;
    public boolean mTextureLoaded;

    public BitmapTexture(iRenderer renderer) {
        super(renderer);
        android.opengl.Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public String toString() {
        return super.toString() + "texId:" + mTextureID + " bmp:" + mBitmap + " dirty:" + mDirty + " recycle:" + mRecycle
                + " delete:" + mDeleteTex;
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        setViewScale();
    }

    /**
     * Example: a 200x100 bitmap gives a pre-scale of 100 by 50.
     */
    public void setViewScale() {
        // use half the scaled size as the pre-scale
        setPreScale(mScaledSize.x / 2.0f, mScaledSize.y / 2.0f);
    }

    public synchronized void deleteTexture() {
        // Does nothing unless mDeleteTex is set, so callers raise the flag first, as loadTexture
        // and unloadTexture do.
        if (mDeleteTex) {
            if (mTextureID != -1) {
                GlToolBox.deleteTexture(mTextureID);
                mTextureID = -1;
            }

            ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    public int getActiveTexture() {
        return GLES20.GL_TEXTURE0;
    }

    public void generateTexture() {
        GlToolBox.activeTexture(getActiveTexture());
        mTextureID = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
    }

    @Override
    public synchronized void loadTexture() {
        // Raising the flag lets deleteTexture free any existing texture and VBO before new ones
        // are made.
        if ((mTextureID != -1) || (mVbo != 0)) {
            mDeleteTex = true;
        }
        deleteTexture();
        generateTexture();

        if (mVerticesData != null) {
            updateVerticesVbo();
        } else {
            //If we have no custom vertices, we use the default texture vbo
            mVbo = ((SurfaceTextureRenderer)mRenderer).getVboManager().getVboId(VboType.VERTICES_NORMALS);
        }

        // A bitmap that was set earlier must be uploaded again into the new texture; onPreDraw
        // does this while mDirty is set.
        if (mBitmap != null) {
            mDirty = true;
        }

        mDeleteTex = false;
        // The new texture has no storage yet, so the next upload must be a full texImage2D.
        mHasCalledTexImage2D = false;
        mUpdateVertices = false;

        mTextureLoaded = true;
    }

    public final synchronized void setBitmap(Bitmap bitmap, boolean recycle) {
        mBitmap = bitmap;
        // bitmap must be non-null. Only CPU-side state changes here; the upload runs in the next
        // onPreDraw on the draw path.
        mScaledSize.set(bitmap.getWidth(), mBitmap.getHeight());
        setViewScale();
        mDirty = true;
        mRecycle = recycle;
    }

    public final void setBitmapPriv() {
        GlToolBox.activeTexture(getActiveTexture());
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID);

        // Example: a 64x64 bitmap followed by another 64x64 one reuses the storage, while a
        // following 128x64 one falls back to texImage2D.
        if (mHasCalledTexImage2D && !mOldScaledSize.equals(0.f, 0.f) && mOldScaledSize.equals(mScaledSize)) {
            Bitmap bmp = mBitmap;
            // If the animation's bitmap's dimensions have changed since the
            // last call, there's need to do a complete realloc. The basic rule
            // is that texSubImage2D() can only be used directly if the width,
            // height have not changed. This is a limitation of OpenGL.
            Bitmap.Config config = bmp.getConfig();
            if (Bitmap.Config.ALPHA_8 == config || Bitmap.Config.ARGB_4444 == config
                    || Bitmap.Config.ARGB_8888 == config || Bitmap.Config.RGB_565 == config) {
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
            } else {
                Log.w("GlToolBox", "Create temporary Bitmap for texSubImage2D");
                // Other configs are copied into a temporary bitmap for the upload, and that copy
                // is recycled afterwards.
                Bitmap bmpTmp = GlToolBox.createSafeBitmap(bmp);
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmpTmp);
                bmpTmp.recycle();
            }
            GlToolBox.checkGlError("texSubImage2D");
        } else {
            GlToolBox.texImage2D(mBitmap);
            mHasCalledTexImage2D = true;
        }

        mOldScaledSize.set(mScaledSize.x, mScaledSize.y);

        // The bitmap reference is dropped after upload, and recycled first when setBitmap was
        // asked to, so each setBitmap is uploaded once.
        if (mRecycle) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mDirty = false;
    }

    public void resetBlendFunc() {
    }

    public void setBlendFunc() {
    }

    @Override
    public boolean onPreDraw() {
        synchronized (this) {
            // Without a texture, one is created only when a bitmap is pending; otherwise this
            // frame is skipped.
            if (mTextureID == -1) {
                if (mDirty) {
                    loadTexture();
                } else {
                    return false;
                }
            }

            // A pending deletion wins over drawing: resources are freed and this frame is skipped.
            if (mDeleteTex) {
                deleteTexture();
                return false;
            }

            if (mDirty) {
                setBitmapPriv();
            }

            if (mUpdateVertices) {
                updateVerticesVbo();
            }

            return true;
        }
    }

    @Override
    public synchronized Shader onProgramSetup() {
        setBlendFunc();

        //Get the shader
        Shader shader = ((SurfaceTextureRenderer)mRenderer).getShader(4);

        //Use our shader
        shader.use();

        //Shader attributes
        shader.getProgramAttribute(AttributeKey.POSITION).set(3, 5 * 4, 0, mVbo);
        // Positions are 3 floats at offset 0 in 20-byte (five-float) vertices, read from mVbo.
        shader.pushAttributes();

        return shader;
    }

    @Override
    public final synchronized void onRender(final Shader shader, final float[] viewMatrix,
                                            final float[] projMatrix) {
        android.opengl.Matrix.setIdentityM(mMvpMatrix, 0);

        //Calculate and set the MVP matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);
        shader.setUniformValue(UniformKey.MVP_MATRIX, mMvpMatrix);

        shader.setUniformValue(UniformKey.OPACITY, mAlpha);
        // The sampler uniform takes the unit index, which is 0 for GL_TEXTURE0, not the GL enum
        // value.
        shader.setUniformValue(UniformKey.TEXTURE, getActiveTexture() - GLES20.GL_TEXTURE0);
        shader.setUniformValue(UniformKey.MASK, 0);

        // sub-classes like ResourceTexture should implement their own way to bind texture
        if (!(this instanceof ResourceTexture)) {
            GlToolBox.activeTexture(getActiveTexture());
            GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        }

        // Texture coordinates are the 2 floats at byte offset 12 of the same 20-byte vertices.
        shader.getProgramAttribute(AttributeKey.TEXTURE_COORD).set(2, 5 * 4, 12, mVbo);
        shader.pushAttributes();

        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesCount);
    }

    @Override
    public final void onPostDraw() {
        // resetBlendFunc and setBlendFunc are empty here and not final, so subclasses can wrap
        // each draw with their own blending.
        GlToolBox.bindBuffer(0);
        resetBlendFunc();
    }

    @Override
    public synchronized void unloadTexture() {
        if ((mTextureID != -1) || (mVbo != 0)) {
            mDeleteTex = true;
        }
        deleteTexture();
        // A bitmap still waiting for upload is released too, so a later loadTexture has nothing to
        // upload until setBitmap is called again.
        if (mBitmap != null) {
            if (mRecycle) {
                mBitmap.recycle();
            }

            mBitmap = null;
            mDirty = false;
        }
        mTextureLoaded = false;
    }

    public final void updateVerticesVbo() {
        ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVbo);
        mVbo = ((SurfaceTextureRenderer)mRenderer).getVboManager().generateVbo(mVerticesData);
        mUpdateVertices = false;
    }
}
