/*
 * Renders a zoom gauge of tick lines, zoom-value labels and, for ranges above 1000, a faint ring
 * arc, painted into an off-screen framebuffer texture that onDraw then draws as a single textured
 * quad. doLayout rebuilds the ticks from mZoomSegmentValueList once the EGL surface is valid and
 * sets mDirty. onDrawFbo repaints the framebuffer only while mDirty is set, so layout and label
 * rotation are the only things that cause a repaint. The value list needs at least two entries,
 * its first and last giving the gauge's range.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GaugeTexture extends Texture {
    /**
     * Converts the gauge's unscaled sizes into pixels.
     */
    public final float mDensity;
    public final boolean mRtl;
    /**
     * Gauge diameter before density scaling.
     */
    public final int mSize;
    public final OffScreenTexture mOffScreenTexture;
    public final iTextureManager mTextureManager;
    /**
     * Orthographic projection for the framebuffer pass, rebuilt in doLayout from the pixel size.
     */
    public final float[] mOffScreenProj;
    /**
     * Copy-on-write, so a draw loop iterates a snapshot while doLayout clears and refills the
     * list.
     */
    public final CopyOnWriteArrayList<GaugeTexture.LineTextureWrapper> mLineTextures = new CopyOnWriteArrayList<>();
    /**
     * Set by doLayout and setPreRotation, cleared after the framebuffer is repainted.
     */
    public boolean mDirty;
    public boolean mEGLSurfaceValid;
    public boolean mInitialized;
    public ArrayList<Integer> mZoomSegmentValueList;
    public RingTexture mHighScaleBgTexture;

    public GaugeTexture(int size, iRenderer renderer, iTextureManager textureManager) {
        super(renderer);
        mTextureManager = textureManager;
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mOffScreenProj = new float[16];
        mRtl = CameraApp.sInstance.isRtlLayout();
        mOffScreenTexture = new OffScreenTexture(mRenderer);
        mSize = size;
    }

    @Override
    public void loadTexture() {

    }

    @Override
    public void unloadTexture() {
        unloadLineTextures();
        mOffScreenTexture.unloadTexture();
        // Nulled so the next doLayout creates a new ring.
        if (mHighScaleBgTexture != null) {
            mHighScaleBgTexture.unloadTexture();
            mHighScaleBgTexture = null;
        }
    }

    @Override
    public void onDraw(float[] vpMatrix, float[] projection) {
        // Layout is retried on every draw until it sees a valid surface; once the flag is set it
        // is not retried here even if the value list was too short.
        if (!mEGLSurfaceValid) {
            doLayout();
        }
        float[] mvp = mMvpMatrix;
        Matrix.setIdentityM(mvp, 0);
        // Model times view-projection; the projection goes separately to the off-screen texture's
        // draw.
        multiplyMatrix(mvp, mMMatrix, vpMatrix);
        mOffScreenTexture.draw(mvp, projection);
    }

    @Override
    public synchronized void onDrawFbo(float[] vpMatrix, float[] projMatrix) {
        if(mDirty){
            // Uses its own pixel-space projection instead of projMatrix, because the ticks are
            // translated in pixels of the off-screen square.
            onDrawFboContents(vpMatrix, mOffScreenProj);
        }
    }

    public void onDrawFboContents(float[] vpMatrix, float[] projection) {
        if (!mDirty) {
            return;
        }
        // Transparent clear so only the ticks, labels and ring are opaque in the texture.
        GlToolBox.clearColor(0, 0, 0, 0);
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenTexture.getFb());
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mOffScreenTexture.setViewPort();

        // The ring is drawn first so tick lines and labels land on top of it.
        if (mHighScaleBgTexture != null) {
            mHighScaleBgTexture.draw(vpMatrix, projection);
        }
        for (GaugeTexture.LineTextureWrapper wrapper : mLineTextures) {
            Texture line = wrapper.mLineTexture;
            if (line != null) {
                line.draw(vpMatrix, projection);
            }
            Texture text = wrapper.mValueTexture;
            if (text != null) {
                text.draw(vpMatrix, projection);
            }
        }
        mDirty = false;
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mOffScreenTexture.getScaledWidth(), mOffScreenTexture.getScaledHeight());
    }

    @Override
    public Vector3F getPostTranslation() {
        return mOffScreenTexture.getPostTranslation();
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Forwarded because the visible pixels come from the off-screen texture.
        mOffScreenTexture.setAlpha(alpha);
    }

    @Override
    public void setPreRotation(float a, float x, float y, float z) {
        // Rotation goes to each label rather than to this texture or the lines, and mDirty makes
        // the framebuffer repaint with the rotated labels.
        for (GaugeTexture.LineTextureWrapper wrapper : mLineTextures) {
            Texture text = wrapper.mValueTexture;
            if (text != null) {
                text.setPreRotation(a, x, y, z);
            }
        }
        mDirty = true;
    }

    public void unloadLineTextures() {
        for (GaugeTexture.LineTextureWrapper wrapper : mLineTextures) {
            SmoothLineTexture line = wrapper.mLineTexture;
            if (line != null) {
                line.unloadTexture();
            }
            TextTexture text = wrapper.mValueTexture;
            if (text != null) {
                text.unloadTexture();
            }
        }
        // Cleared after unloading so no wrapper keeps a freed texture.
        mLineTextures.clear();
    }

    public final void doLayout() {
        mEGLSurfaceValid = ((TextureManager) mTextureManager).mFlags.contains(TextureManager.Flag.SURFACE_VALID);
        if (!mEGLSurfaceValid) {
            return;
        }
        // Without two values there is no range; the method returns without touching existing ticks
        // or mDirty.
        if(mZoomSegmentValueList == null || mZoomSegmentValueList.size() < 2) {
            return;
        }

        long durStart = SystemClock.elapsedRealtime();

        // For mSize 200 at density 3 this is a 600x600 pixel texture.
        int textureSize = (int) (mSize * mDensity);
        Point newSize = new Point(textureSize, textureSize);
        mOffScreenTexture.setSize(newSize.x, newSize.y);
        mOffScreenTexture.resizeTexture();
        mOffScreenTexture.setViewScale();
        mOffScreenTexture.setVisibility(true);
        Point size = mOffScreenTexture.getSize();
        if (!size.equals(0, 0)) {
            float hw = size.x / 2.0f;
            float fh = size.y / 2.0f;

            float[] proj = mOffScreenProj;
            Matrix.setIdentityM(proj, 0);
            // Centered on the origin, so x and y span ±300 for a 600-pixel texture.
            Matrix.orthoM(proj, 0, -hw, hw, -fh, fh, 10, 20);
        }

        unloadLineTextures();
        int minArcBarInt = mZoomSegmentValueList.get(0);
        int maxArcBarInt = mZoomSegmentValueList.get(mZoomSegmentValueList.size() - 1);
        float minDegree = ZoomHelper.getDegree((float)minArcBarInt);
        float maxDegree = ZoomHelper.getDegree((float)maxArcBarInt);
        float arcBarTotalDegree = ZoomHelper.getArcBarTotalDegree(minArcBarInt, maxArcBarInt);
        // Scales degrees so the last value lands exactly on the total arc: (maxDegree - minDegree)
        // * deltaDegree equals arcBarTotalDegree.
        float deltaDegree = arcBarTotalDegree / (maxDegree - minDegree);

        // Lines sit 8 inside r and labels 48 inside; for mSize 200 at density 3, r is 88, lines
        // are 240 px and labels 120 px from the center.
        float r = (mSize / 2.0f) - 12.0f;
        float lineDisOffset = mDensity * (r - 8.0f);
        float textDisOffset = mDensity * (r - 16.0f - 32.0f);

        // An angle of 0 gives (0, 1), the top; left-to-right ticks then move toward +x and
        // right-to-left ones toward -x.
        float clockDirection = mRtl ? 1.0f : -1.0f;
        int arcBarInt, degreeLineSubstep = 10, textIndex = 0;
        boolean isBold;
        boolean isDisplayValue;

        for (arcBarInt = minArcBarInt; arcBarInt <= maxArcBarInt; ) {
            isDisplayValue = mZoomSegmentValueList.contains(arcBarInt);
            // 300 is bold, 250 only if listed, 1500 bold; 1200 is not bold.
            isBold = isDisplayValue || (arcBarInt % 500) == 0 || (arcBarInt < 1000 && (arcBarInt % 100) == 0);

            float deltaDegreeTLine = (ZoomHelper.getDegree((float)arcBarInt) - ZoomHelper.getDegree((float)minArcBarInt)) * deltaDegree;
            float doubleDeltaDegreeT = clockDirection * deltaDegreeTLine;
            float deltaX = (float) Math.sin(-Math.toRadians(doubleDeltaDegreeT));
            float deltaY = (float) Math.cos(-Math.toRadians(doubleDeltaDegreeT));

            SmoothLineTexture lineTexture = null;
            // At 1000 and above only bold ticks get a line; a wrapper is still added even when
            // both textures are null.
            if (!(!isBold && arcBarInt >= 1000)) {
                lineTexture = new SmoothLineTexture(mRenderer,
                        isBold ? Color.WHITE : CameraApp.sInstance.getColor(R.color.white_20),
                        doubleDeltaDegreeT);
                lineTexture.loadTexture();
                lineTexture.setTranslation(4, new Vector3F(deltaX * lineDisOffset, deltaY * lineDisOffset, 1));
            }

            TextTexture textTexture = null;
            if (isDisplayValue) {
                boolean oneDigitAfterPoint = ZoomHelper.isContinuousKnifeSwitch() && maxArcBarInt < 100;
                textTexture = new TextTexture(mRenderer,
                        ZoomHelper.getZoomValueX(mZoomSegmentValueList.get(textIndex++), false, oneDigitAfterPoint),
                        13.0f,
                        Color.WHITE,
                        0);
                textTexture.loadTexture();
                textTexture.setTranslation(4, new Vector3F(deltaX * textDisOffset, deltaY * textDisOffset, 1));

                // The label is turned by the same angle as its tick so it follows the dial.
                textTexture.setRotation(4, new Rotation(doubleDeltaDegreeT, 0, 0, 1));
            }

            mLineTextures.add(new GaugeTexture.LineTextureWrapper(lineTexture, textTexture));

            // A step that would pass the maximum lands on it (1000 with max 1005 goes to 1005); at
            // 1000 or more, while labels remain, it jumps 500 (1000 to 1500); otherwise an
            // unaligned minimum is floored first (55 becomes 50, then 60), and at the maximum the
            // +10 ends the loop.
            if (arcBarInt != maxArcBarInt && arcBarInt + degreeLineSubstep > maxArcBarInt) {
                arcBarInt = maxArcBarInt;
            } else if (arcBarInt != maxArcBarInt && arcBarInt >= 1000 && textIndex < mZoomSegmentValueList.size()) {
                arcBarInt += 500;
                if (arcBarInt > maxArcBarInt) {
                    arcBarInt = maxArcBarInt;
                }
            } else {
                if(arcBarInt == minArcBarInt && arcBarInt % 10 != 0) {
                    arcBarInt = arcBarInt / 10 * 10;
                }
                arcBarInt += degreeLineSubstep;
            }
        }

        // The ring arc covers the range from 1000 up to the maximum.
        if (maxArcBarInt > 1000) {
            if (mHighScaleBgTexture == null) {
                mHighScaleBgTexture = new RingTexture(mRenderer, CameraApp.sInstance.getColor(R.color.white));
                mHighScaleBgTexture.loadTexture();
                mHighScaleBgTexture.setTranslation(4, new Vector3F(0, 0, 1));
                // Scaled to the gauge's pixel radius so the fractional radii in mSize map onto the
                // same circle as the ticks.
                mHighScaleBgTexture.setPostScale((float) mSize * mDensity /2, (float) mSize * mDensity/2, 1);
                mHighScaleBgTexture.setAlpha(0.16f);
            }

            float startAngle = (ZoomHelper.getDegree(1000.0f) - ZoomHelper.getDegree((float)minArcBarInt)) * deltaDegree;
            float endAngle = (ZoomHelper.getDegree((float)maxArcBarInt) - ZoomHelper.getDegree((float)minArcBarInt)) * deltaDegree;
            // Right-to-left layouts swap the start and end angles.
            float[] angles = mRtl ? new float[]{endAngle, startAngle}
                    : new float[]{startAngle, endAngle};
            // The angles are written under the ring's monitor.
            synchronized (mHighScaleBgTexture) {
                mHighScaleBgTexture.mAngles = angles;
            }

            float halfWidth = mSize/2.0f;
            float innerDiameter = halfWidth - 12.0f;
            // For mSize 200: halfWidth 100 and innerDiameter 88 give radii {0.72, 0.88}, a band
            // whose middle at r - 8 is where the tick lines sit.
            mHighScaleBgTexture.mSize[0] = (innerDiameter - 16.0f)/halfWidth;
            mHighScaleBgTexture.mSize[1] = innerDiameter/halfWidth;
            mHighScaleBgTexture.setVisibility(true);
        } else {
            if (mHighScaleBgTexture != null) {
                mHighScaleBgTexture.setVisibility(false);
            }
        }

        // Debug timing of the layout pass.
        if (Util.KPI_DEBUG) Log.v("GaugeTexture", "doLayout dur:" + (SystemClock.elapsedRealtime() - durStart));

        mInitialized = true;
        // Triggers a repaint of the framebuffer on the next onDrawFbo.
        mDirty = true;
    }


/**
 * Pairs one tick line with an optional label; either field may be null.
 */
public static final class LineTextureWrapper {
    public final SmoothLineTexture mLineTexture;
    public final TextTexture mValueTexture;

    public LineTextureWrapper(SmoothLineTexture line, TextTexture text) {
        mLineTexture = line;
        mValueTexture = text;
    }
}
}
