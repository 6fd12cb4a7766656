/*
 * Draws a tick-mark meter: one vertical line per tick in each segment range, and optionally a dot
 * at the start of each range. The lines and dots are rendered into an off-screen framebuffer and
 * shown as a single quad. The setters store the ranges, the values or the active segment and then
 * call doLayout, which rebuilds every line and dot and marks the texture dirty. doLayout does
 * nothing until the texture manager reports a valid surface and ranges have been set, so onDraw
 * retries it while the surface is not yet valid. onDrawFbo redraws the framebuffer only when the
 * texture is dirty.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Range;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class MeterTexture extends Texture {
    /**
     * Unit line endpoints; each line is scaled vertically by half its pixel height, so it covers
     * exactly that height about its centre.
     */
    public static final Vector3F METER_BOTTOM_VERTEX = new Vector3F(0.0f, -1.0f, 0.0f);
    public static final Vector3F METER_TOP_VERTEX = new Vector3F(0.0f, 1.0f, 0.0f);
    public int mActiveMeterSegment;
    public final ArrayList mDotTextures;
    public final float mDensity;
    public boolean mDirty;
    public boolean mDotVisible;
    public boolean mEGLSurfaceValid;
    public boolean mInitialized;
    public final ArrayList mLineTextures;
    public Range[] mMeterSegmentRanges;
    public final OffScreenTexture mOffScreenTexture;
    public final float[] mOffScreenProj;
    public boolean mRtl;
    public final ArrayList<Integer> mSegmentValues = new ArrayList<>();
    public boolean mStaggeredMeter;
    public final iTextureManager mTextureManager;

    public MeterTexture(iRenderer renderer, iTextureManager textureManager) {
        super(renderer);
        this.mDirty = false;
        this.mEGLSurfaceValid = false;
        this.mInitialized = false;
        this.mActiveMeterSegment = -1;
        this.mStaggeredMeter = false;
        this.mDotVisible = true;
        this.mDotTextures = new ArrayList();
        this.mLineTextures = new ArrayList();
        this.mTextureManager = textureManager;
        // The renderer passed in must be a SurfaceTextureRenderer, or this cast throws.
        this.mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
        this.mOffScreenProj = new float[16];
        this.mRtl = CameraApp.sInstance.isRtlLayout();
        this.mOffScreenTexture = new OffScreenTexture(this.mRenderer);
    }

    @Override
    public final void onDraw(float[] viewMatrix, float[] projMatrix) {
        // Layout runs on the draw path until the surface is valid, because doLayout exits early
        // before that.
        if (!this.mEGLSurfaceValid) {
            doLayout();
        }
        float[] mvpMatrix = this.mMvpMatrix;
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
        Texture.multiplyMatrix(this.mMvpMatrix, this.mMMatrix, viewMatrix);
        this.mOffScreenTexture.draw(this.mMvpMatrix, projMatrix);
    }

    @Override
    public final void unloadTexture() {
        for (LineTexture lineTexture : (ArrayList<LineTexture>) this.mLineTextures) {
            lineTexture.getClass();
        }
        for (CircleTexture circleTexture : (ArrayList<CircleTexture>) this.mDotTextures) {
            circleTexture.getClass();
        }
        this.mOffScreenTexture.unloadTexture();
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.mOffScreenTexture.setAlpha(alpha);
    }

    @Override
    public final synchronized void onDrawFbo(float[] viewMatrix, float[] projMatrix) {
        if (this.mDirty) {
            onDrawFboContents(viewMatrix, this.mOffScreenProj);
        }
    }

    public final void onDrawFboContents(float[] viewMatrix, float[] projMatrix) {
        if (!this.mDirty) {
            return;
        }
        // The framebuffer is cleared to fully transparent, so only the lines and dots show when
        // the quad is drawn over the scene.
        GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        OffScreenTexture offScreenTexture = this.mOffScreenTexture;
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, offScreenTexture.getFb());
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        offScreenTexture.setViewPort();
        if (this.mDotVisible) {
            Iterator it = this.mDotTextures.iterator();
            while (it.hasNext()) {
                ((CircleTexture) it.next()).draw(viewMatrix, projMatrix);
            }
        }
        Iterator it2 = this.mLineTextures.iterator();
        while (it2.hasNext()) {
            ((LineTexture) it2.next()).draw(viewMatrix, projMatrix);
        }
        this.mDirty = false;
    }

    @Override
    public final void loadTexture() {
    }

    /**
     * Worked example with density 2, ranges [0,3] and [3,5], dots visible and no RTL: 5 ticks give
     * a 12 px gap and a framebuffer of 33 gap units wide (66) by 88. The start point is (-33+2+1,
     * -44+10) = (-30,-34). Lines fall at x = -30, -18, -6, 6 and 18, and dots at -30+0·12 = -30
     * and -30+3·12 = 6, at y = 44-3 = 41.
     */
    public final void doLayout() {
        TextureManager textureManager = (TextureManager) this.mTextureManager;
        this.mEGLSurfaceValid = textureManager.mFlags.contains(TextureManager.Flag.SURFACE_VALID);
        if (this.mEGLSurfaceValid && this.mMeterSegmentRanges != null) {
            int meterTotalSegment = 0;
            for (int i = 0; i < this.mMeterSegmentRanges.length; i++) {
                meterTotalSegment += getMeterNumOfSegment(i);
            }
            float gap = this.mDensity * 6.0f;
            Point fboSize = null;
            Vector3F meterStartPosition = null;
            if (this.mDotVisible) {
                // Six units per tick plus three extra, all scaled by density, set the framebuffer
                // width; when dots are shown, the height also grows from 27 to 44 units to make
                // room for them above the lines.
                int meterWidthNumOfGap = (meterTotalSegment * 6) + 3;
                float density = this.mDensity;
                fboSize = new Point((int) (meterWidthNumOfGap * density), (int) (44.0f * density));
                meterStartPosition = new Vector3F((((-fboSize.x) / 2.0f) + (1.0f * density)) + (0.5f * density), ((-fboSize.y) / 2.0f) + (5.0f * density), 0.0f);
            } else {
                float density = this.mDensity;
                fboSize = new Point((int) ((meterTotalSegment * 6) * density), (int) (27.0f * density));
                meterStartPosition = new Vector3F((((-fboSize.x) / 2.0f) + (1.0f * density)) + (0.0f * density), ((-fboSize.y) / 2.0f) + (5.0f * density), 0.0f);
            }
            // In RTL the start point is mirrored to the right side, and the loops below step
            // leftwards from there.
            if (this.mRtl) {
                meterStartPosition.x *= -1.0f;
                meterStartPosition.y = meterStartPosition.y * 1.0f;
                meterStartPosition.z = meterStartPosition.z * 1.0f;
            }
            OffScreenTexture offScreenTexture = this.mOffScreenTexture;
            offScreenTexture.setSize(fboSize.x, fboSize.y);
            offScreenTexture.resizeTexture();
            offScreenTexture.setViewScale();
            offScreenTexture.setVisibility(true);
            Point fboSize2 = offScreenTexture.getSize();
            if (!fboSize2.equals(0, 0)) {
                float mOffScreenXRange = fboSize2.x / 2.0f;
                float mOffScreenYRange = fboSize2.y / 2.0f;
                android.opengl.Matrix.setIdentityM(this.mOffScreenProj, 0);
                android.opengl.Matrix.orthoM(this.mOffScreenProj, 0, -mOffScreenXRange, mOffScreenXRange, -mOffScreenYRange, mOffScreenYRange, 10.0f, 20.0f);
            }
            this.mLineTextures.clear();
            this.mDotTextures.clear();
            Vector3F meterSegment = new Vector3F(meterStartPosition);
            int segmentIndex = 0;
            while (true) {
                if (segmentIndex >= this.mMeterSegmentRanges.length) {
                    break;
                }
                float meterSegmentHeight = 0.0f;
                // Each line's centre sits at start.y plus half its height, so every line shares
                // its bottom at start.y. A staggered meter raises only the active segment (20
                // units, against 8); otherwise all lines are 32 units tall.
                if (this.mStaggeredMeter) {
                    meterSegmentHeight = segmentIndex == this.mActiveMeterSegment ? 20.0f : 8.0f;
                } else {
                    meterSegmentHeight = 32.0f;
                }
                meterSegment = new Vector3F(meterSegment.x, (((meterSegmentHeight / 2.0f) * this.mDensity) + meterStartPosition.y) - 0.0f, 0.0f);
                // meterSegment carries over between segments, so the ticks of consecutive segments
                // continue along one row.
                for (int lineIndex = 0; lineIndex < getMeterNumOfSegment(segmentIndex); lineIndex++) {
                    LineTexture singleMeterLine2 = new LineTexture(this.mRenderer, GlToolBox.Color.WHITE);
                    singleMeterLine2.loadTexture();
                    singleMeterLine2.setLineWidth(1.0f * this.mDensity);
                    singleMeterLine2.setVerts(METER_TOP_VERTEX, METER_BOTTOM_VERTEX);
                    singleMeterLine2.setTranslation(4, meterSegment);
                    singleMeterLine2.setPostScale(1.0f, (meterSegmentHeight * this.mDensity) / 2.0f, 1.0f);
                    this.mLineTextures.add(singleMeterLine2);
                    if (this.mRtl) {
                        meterSegment.subtract(gap, 0.0f);
                    } else {
                        meterSegment.add(gap, 0.0f, 0.0f);
                    }
                }
                segmentIndex++;
            }
            if (this.mDotVisible) {
                float dotSize = this.mDensity * 3.0f;
                float initialMeterPosition = meterStartPosition.x;
                float top = (fboSize.y / 2.0f) - (1.5f * this.mDensity);
                // One dot marks the start of each segment range
                for (Range range : this.mMeterSegmentRanges) {
                    CircleTexture singleDot = new CircleTexture(this.mRenderer);
                    float halfDotSize = 0.5f * dotSize;
                    singleDot.setPostScale(halfDotSize, halfDotSize, 1.0f);
                    singleDot.setTranslation(4,
                            this.mRtl
                                    ? new Vector3F(initialMeterPosition - (((Integer) range.getLower()).intValue() * gap),
                                            top, 0)
                                    : new Vector3F(initialMeterPosition + (((Integer) range.getLower()).intValue() * gap),
                                            top, 0));
                    this.mDotTextures.add(singleDot);
                }
            }
            this.mInitialized = true;
            this.mDirty = true;
        }
    }

    /**
     * New segment ranges (one range of ticks per segment) and whether only the active segment is
     * drawn tall; the meter is laid out again. Runs on the GL thread.
     */
    public final synchronized void setSegmentValues(Range[] ranges, boolean staggered) {
        this.mMeterSegmentRanges = ranges;
        this.mStaggeredMeter = staggered;
        doLayout();
    }

    /**
     * The zoom ratios (in hundredths) at which the slider's segments start, and the layout
     * direction the slider bar uses; the meter follows that direction and is laid out again. Runs
     * on the GL thread.
     */
    public final synchronized void setValues(ArrayList<Integer> values, boolean rtl) {
        this.mSegmentValues.clear();
        this.mSegmentValues.addAll(values);
        this.mRtl = rtl;
        doLayout();
    }

    /**
     * Marks the segment the zoom is in; only a staggered meter looks different, so only it is
     * laid out again. Runs on the GL thread.
     */
    public final synchronized void setActiveSegment(int active) {
        this.mActiveMeterSegment = active;
        if (this.mStaggeredMeter) {
            doLayout();
        }
    }

    /**
     * Gives the number of ticks in a segment as upper minus lower. An index past the end gives 0,
     * and mMeterSegmentRanges must already be set.
     */
    public final int getMeterNumOfSegment(int index) {
        Range[] meterSegmentRanges = this.mMeterSegmentRanges;
        if (index >= meterSegmentRanges.length) {
            return 0;
        }
        return ((Integer) meterSegmentRanges[index].getUpper()).intValue() - ((Integer) meterSegmentRanges[index].getLower())
                .intValue();
    }

    @Override
    public final PointF getLayoutSize() {
        // Reports the framebuffer quad's scaled size, so the meter measures as large as its
        // off-screen buffer.
        OffScreenTexture offScreenTexture = this.mOffScreenTexture;
        return new PointF(offScreenTexture.getScaledWidth(), offScreenTexture.getScaledHeight());
    }

    @Override
    public final Vector3F getPostTranslation() {
        return this.mOffScreenTexture.getPostTranslation();
    }
}
