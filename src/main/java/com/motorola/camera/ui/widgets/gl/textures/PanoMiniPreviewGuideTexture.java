/*
 * Draws the panorama capture guide as one composite GL texture: a thumbnail of the stitched
 * result, a dim backing frame, an outline of the preview area and two text labels. The owner
 * creates it, calls loadTexture, then feeds it with updateTranslation whenever the layout changes
 * and with update on every stitching progress report. update places the thumbnail and frame from
 * the sweep state, shows timed warning messages through a main-thread Handler, and dispatches
 * CAPTURE_STOP when the sweep reaches the edge. mSplitMode and mOrientation are shared by every
 * placement method, so setDisplayOrientation and updateTranslation must run before update for
 * positions to match the current layout.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.GlowAnimationCallback;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.PanoUIComponent;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera3.R;

import java.util.List;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class PanoMiniPreviewGuideTexture extends Texture {
    public final BitmapTexture mThumbnailTexture;
    public final TextTexture mGuideText;
    public final TextTexture mGuideIdleText;
    public final FrameTexture mBackgroundTexture;
    public final PanoFrameTexture mPanoFrameTex;
    /**
     * Orientation used for text placement and end-of-sweep checks; in split mode
     * setDisplayOrientation forces it to 0 while the inherited mDisplayOrientation is left
     * unchanged.
     */
    public int mOrientation;
    public final PanoUIComponent mComponent;
    /**
     * Padding values stored by updateTranslation; update adds half of them to the swept distance
     * when deciding whether the sweep has reached the end.
     */
    public float mSmallPreviewWidth = 0;
    public float mSmallPreviewHeight = 0;
    /**
     * Null until updateTranslation receives a non-null size; update and getPreviewDisplayRect
     * dereference it, so they need that call first.
     */
    public PreviewSize mViewSize;
    public final AnimationTracker mAnimationTracker;
    /**
     * Set once the fade-in for a new thumbnail has started, so later frames reuse it;
     * updateTranslation clears it so the next thumbnail fades in again.
     */
    public boolean mShowFadeAnim;
    public boolean mCapturing;
    public boolean mSplitMode;
    /**
     * Bound to the main looper, so mDismissRunnable runs on the UI thread, and removeCallbacks and
     * hasCallbacks in update act on the same queue it was posted to.
     */
    public final Handler mHandler;
    // Hides the guide text once its display delay has passed
    public final Runnable mDismissRunnable = () -> PanoMiniPreviewGuideTexture.this.mGuideText.setVisibility(false);

    public PanoMiniPreviewGuideTexture(iRenderer renderer, int orientation, PanoUIComponent component) {
        super(renderer);
        mAnimationTracker = new AnimationTracker();
        mShowFadeAnim = false;
        mCapturing = false;
        mSplitMode = false;
        mThumbnailTexture = new BitmapTexture(mRenderer);
        mGuideText = new TextTexture(mRenderer, "", 15.0f, Color.WHITE,
                0);
        mGuideIdleText = new TextTexture(mRenderer, "", 15.0f, Color.WHITE, 0);
        mBackgroundTexture = new FrameTexture(mRenderer,
                GlToolBox.Color.TRANSPARENT_40_BLACK, 0);
        mPanoFrameTex = new PanoFrameTexture(mRenderer);
        mPanoFrameTex.setAlpha(1.0f);
        GlToolBox.Color frameColor = GlToolBox.Color.BLACK;
        // Color and line width are written under the frame texture's lock so a concurrent
        // buildFrame sees a consistent batch; each batch entry is cast to LineTexture, so the
        // batch must hold only line textures.
        synchronized (mPanoFrameTex) {
            mPanoFrameTex.mColor = frameColor;
            for (BatchDrawTexture texture : (List<BatchDrawTexture>) mPanoFrameTex.mBatch.getDrawList()) {
                ((LineTexture) texture).setColor(frameColor);
            }
        }
        // Density times one gives a one-dp outline, for example 3 px on a density-3 screen.
        float lineWidth = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 1.0f;
        synchronized (mPanoFrameTex) {
            mPanoFrameTex.mLineWidth = lineWidth;
            for (BatchDrawTexture texture : (List<BatchDrawTexture>) mPanoFrameTex.mBatch.getDrawList()) {
                ((LineTexture) texture).setLineWidth(lineWidth);
            }
        }
        mPanoFrameTex.setVisibility(false);
        this.mOrientation = orientation;
        mHandler = new Handler(Looper.getMainLooper());
        mComponent = component;
    }

    /**
     * Hides all five parts at once; it leaves mShowFadeAnim and any pending dismiss callback as
     * they are.
     */
    public void hide() {
        mThumbnailTexture.setVisibility(false);
        mGuideText.setVisibility(false);
        mBackgroundTexture.setVisibility(false);
        mPanoFrameTex.setVisibility(false);
        mGuideIdleText.setVisibility(false);
    }

    @Override
    public void loadTexture() {
        // Both labels start hidden; the idle label gets the capture prompt now, while the guide
        // label stays empty until update chooses a message.
        mGuideText.loadTexture();
        mGuideText.setVisibility(false);
        mGuideText.setShadowLayer(2.0f, 0.0f, 4.0f, 2130706432);
        mGuideText.setDisplayOrientation(mOrientation);
        mGuideText.setBackgroundColor(Color.argb(0.18f, 0.0f, 0.0f, 0.0f));
        mGuideIdleText.loadTexture();
        mGuideIdleText.setVisibility(false);
        mGuideIdleText.setShadowLayer(2.0f, 0.0f, 4.0f, 2130706432);
        mGuideIdleText.setDisplayOrientation(mOrientation);
        mGuideIdleText.setBackgroundColor(Color.argb(0.18f, 0.0f, 0.0f, 0.0f));
        mGuideIdleText.setText(CameraApp.sInstance.getString(R.string.dialog_panorama_guide_to_capture));
        mThumbnailTexture.setVisibility(false);
        mThumbnailTexture.loadTexture();
        mThumbnailTexture.setAlpha(1.0f);
        mThumbnailTexture.setDisplayOrientation(mOrientation);
        mThumbnailTexture.setPreRotation(0.0f, 0.0f, 0.0f, 1.0f);
        // The thumbnail sits at depth 10 and the backing frame at depth 1, keeping the thumbnail
        // in front of its dimmed background.
        mThumbnailTexture.setPreTranslation(0.0f, 0.0f, 10.0f);
        mThumbnailTexture.setVisibility(false);
        mBackgroundTexture.setAlpha(1.0f);
        mBackgroundTexture.mDisplayOrientation = mOrientation;
        mBackgroundTexture.setVisibility(false);
        mBackgroundTexture.setPreTranslation(0.0f, 0.0f, 1.0f);
        mPanoFrameTex.loadTexture();
    }

    @Override
    public void unloadTexture() {
        mThumbnailTexture.unloadTexture();
        mGuideText.unloadTexture();
        mGuideIdleText.unloadTexture();
        mBackgroundTexture.unloadTexture();
        mPanoFrameTex.unloadTexture();
    }

    @Override
    public synchronized void onDraw(float[] projMatrix, float[] vMatrix) {
        mBackgroundTexture.draw(projMatrix, vMatrix);
        mThumbnailTexture.draw(projMatrix, vMatrix);
        mPanoFrameTex.draw(projMatrix, vMatrix);
        mGuideText.draw(projMatrix, vMatrix);
        mGuideIdleText.draw(projMatrix, vMatrix);
    }

    @Override
    public void onPreDraw(float[] projMatrix, float[] vMatrix) {
        // Animations advance before the children prepare, so fade alpha changes reach the frame,
        // thumbnail and background within the same frame.
        mAnimationTracker.animationUpdate(projMatrix);
        mBackgroundTexture.onPreDraw(projMatrix, vMatrix);
        mGuideText.onPreDraw(projMatrix, vMatrix);
        mGuideIdleText.onPreDraw(projMatrix, vMatrix);
        mPanoFrameTex.onPreDraw(projMatrix, vMatrix);
    }

    /**
     * Stores layout inputs for later updates: hPadding always becomes the height threshold, but
     * width, view size and frame geometry change only when viewSize is non-null. In split mode the
     * outline is hidden and text shrinks to 12, otherwise the outline is rebuilt to the preview
     * rectangle and text uses 15.
     */
    public void updateTranslation(boolean splitMode, float hPadding, float wPadding, PreviewSize viewSize, boolean capturing) {
        mSplitMode = splitMode;
        mSmallPreviewHeight = hPadding;
        if (viewSize != null) {
            // During capture the thumbnail and its background are hidden so a layout change does
            // not leave them at stale positions until the next update.
            if (capturing) {
                mThumbnailTexture.setVisibility(false);
                mBackgroundTexture.setVisibility(false);
            }
            mViewSize = viewSize;
            mSmallPreviewWidth = wPadding;
            // Runs after mViewSize is set because the non-split placement reads the indicator bar
            // position for that size.
            placeGuideIdleText();
            float textSize;
            if (mSplitMode) {
                if (!mCapturing) {
                    mPanoFrameTex.setVisibility(false);
                }
                textSize = 12.0f;
            } else {
                if (!mCapturing) {
                    mPanoFrameTex.setVisibility(true);
                    mPanoFrameTex.setFrameType(3);
                    RectF frameRect = getPreviewDisplayRect().mRectF;
                    synchronized (mPanoFrameTex) {
                        // The frame is rebuilt only when the rectangle reference differs from the
                        // stored one, so repeated calls with the same object skip buildFrame.
                        if (frameRect != null && frameRect != mPanoFrameTex.mRect) {
                            mPanoFrameTex.mRect = frameRect;
                            mPanoFrameTex.buildFrame();
                        }
                    }
                }
                textSize = 15.0f;
            }
            mGuideIdleText.setTextSize(textSize);
            mGuideText.setTextSize(textSize);
            // Clearing the flag lets the next thumbnail passed to update trigger a fresh fade-in
            // after the layout change.
            mShowFadeAnim = false;
        }
        // Re-applying orientation in split mode resets the label rotations to 0 and repositions
        // the idle label for the split layout.
        if (mSplitMode) {
            setDisplayOrientation(mOrientation);
        }
    }

    /**
     * Converts the app's preview rectangle from screen pixels, with the origin top-left and y
     * growing down, into view-centred coordinates with y growing up. For example, with a 1080x2400
     * view, a 1080 preview area width, no top margin and a preview rect of (0,300,1080,1740), the
     * values become left -540, top 900, right 540 and bottom -540.
     */
    public RectWrapper getPreviewDisplayRect() {
        RectF previewDisplayRect = new RectF(CameraApp.sInstance.mPreviewRect);
        CameraApp app = CameraApp.sInstance;
        Point rawSize = app.mRawSize;
        boolean isLongPreview = false;
        // A raw size at least twice as tall as wide counts as long, for example 1080x2400 gives
        // 2.22; the zero check keeps the ratio from dividing by zero.
        if (rawSize != null && rawSize.x != 0 && ((float) rawSize.y) / rawSize.x >= 2.0f) {
            isLongPreview = true;
        }
        int topMargin = 0;
        // On long screens with a soft TSB the nav bar height shifts both vertical edges, raising
        // top and lowering bottom by the same amount.
        if (isLongPreview && app.hasSoftTSB()) {
            topMargin = (int) ((SurfaceTextureRenderer) this.mRenderer).getNavBarSize().y;
        }
        PointF viewSize = new PointF((float) mViewSize.width, (float) mViewSize.height);
        // Half of the width not covered by the preview area is trimmed from each side, so the
        // outline hugs the preview area rather than the full view.
        float leftVirtualSpace = ((float) (mViewSize.width - PanoHelper.sPreviewAreaWidth)) / 2.0f;
        return new RectWrapper(
                (previewDisplayRect.left - (viewSize.x / 2.0f)) + leftVirtualSpace,
                (viewSize.y + ((float) topMargin)) - previewDisplayRect.top - (viewSize.y / 2.0f),
                (previewDisplayRect.right - (viewSize.x / 2.0f)) - leftVirtualSpace,
                (viewSize.y - previewDisplayRect.bottom) - ((float) topMargin) - (viewSize.y / 2.0f));
    }

    /**
     * Handles one progress report: left selects a message or ends capture, state picks one of four
     * sweep layouts for the thumbnail, and alpha or descriptorX gives the swept fraction. A true
     * warning shows the wrong-direction text and returns before any layout, so positions stay as
     * they were.
     */
    public void update(int left, int state, Bitmap thumbnail, float posX, float posY, float alpha, float descriptorX, boolean rightToLeft, boolean hidden, float rectWidth, float rectHeight, boolean warning, float translationY) {
        float scale;
        float scale2;
        // Both -2 and -1 cancel a pending dismiss and request CAPTURE_STOP, but processing
        // continues below, so the thumbnail and text are still laid out for this report.
        if (left == -2 || left == -1) {
            mHandler.removeCallbacks(mDismissRunnable);
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE_STOP));
        } else if (left != 0) {
            if (left == 2) {
                // The too-fast message stays up with no timer; a later report with left 0 and no
                // warning hides it.
                mHandler.removeCallbacks(mDismissRunnable);
                mGuideText.setText(CameraApp.sInstance.getString(R.string.dialog_panorama_too_fast));
                mGuideText.setVisibility(true);
            } else if (left == 3) {
                mHandler.removeCallbacks(mDismissRunnable);
                mGuideText.setText(CameraApp.sInstance.getString(warning ? R.string.dialog_panorama_wrong_direction : R.string.dialog_panorama_too_slow));
                mGuideText.setVisibility(true);
                // Unlike the other messages this one hides itself after 3000 ms, and the dismiss
                // is cancelled and reposted each time, so repeated reports keep extending it.
                mHandler.postDelayed(mDismissRunnable, 3000);
            }
        } else if (warning) {
            mHandler.removeCallbacks(mDismissRunnable);
            mGuideText.setText(CameraApp.sInstance.getString(R.string.dialog_panorama_wrong_direction));
            mGuideText.setVisibility(true);
        } else if (!mHandler.hasCallbacks(mDismissRunnable)) {
            mGuideText.setVisibility(false);
        }
        if (warning) {
            return;
        }
        // Half the space left above and below the swept strip; states 2 and 3 use it to anchor the
        // thumbnail to the strip's top or bottom edge.
        float verticalMargin = (((float) mViewSize.height) - rectHeight) / 2.0f;
        // States 0 and 1 lower the thumbnail by 250 dp below the bottom padding, for example 750
        // px on a density-3 screen; states 2 and 3 use the padding alone.
        float thumbnailY = translationY + (state != 1 && state != 0 ? PanoHelper.sPaddingBottom
                : PanoHelper.sPaddingBottom - ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 250.0f);
        if (mSplitMode) {
            mPanoFrameTex.setVisibility(false);
        } else {
            mPanoFrameTex.setVisibility(true);
            RectF frameRect = getPreviewDisplayRect().mRectF;
            synchronized (mPanoFrameTex) {
                if (frameRect != null && frameRect != mPanoFrameTex.mRect) {
                    mPanoFrameTex.mRect = frameRect;
                    mPanoFrameTex.buildFrame();
                }
            }
        }
        // Non-split layouts place the thumbnail 45 dp left of the right edge, for example 540 -
        // 135 = 405 on a 1080-wide view at density 3; split mode uses a quarter of the width.
        float thumbnailX = mSplitMode ? ((float) mViewSize.width) / 4.0f : (((float) mViewSize.width) / 2.0f) - (((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 45.0f);
        // Breaking out of this labelled block when hidden is true skips both placement and the
        // bitmap update, but the end-of-sweep check below still runs.
        updateThumbnail:
        {
            switch (state) {
                case 0:
                    if (!hidden) {
                        if (mSplitMode) {
                            // In split mode states 0 and 1 ignore the padding and use a third of
                            // translationY, keeping the thumbnail in the smaller half-screen area.
                            thumbnailY = translationY / 3.0f;
                        }
                        mPanoFrameTex.setFrameType(1);
                        if (rightToLeft) {
                            mThumbnailTexture.setPostTranslation(0.0f, thumbnailY, 0.0f);
                        } else {
                            // Left-to-right sweeps shift the thumbnail by -posX so the stitched
                            // part slides in step with the sweep; right-to-left sweeps keep it
                            // centred.
                            mThumbnailTexture.setPostTranslation(-posX, thumbnailY, 0.0f);
                        }
                        // Scaling is redone only when the displayed height differs from
                        // rectHeight, which avoids clearing and rescaling on every report; the
                        // background gets half the thumbnail's horizontal scale.
                        if (getThumbnailHeight() != rectHeight) {
                            mThumbnailTexture.clearScale();
                            float halfHeight = rectHeight / 2.0f;
                            mThumbnailTexture.setPreScale(rectWidth, halfHeight);
                            mBackgroundTexture.setPreScale(rectWidth / 2.0f, halfHeight);
                        }
                        mBackgroundTexture.setPostTranslation(0.0f, thumbnailY, 0.0f);
                        break;
                    } else {
                        break updateThumbnail;
                    }
                case 1:
                    if (!hidden) {
                        if (mSplitMode) {
                            thumbnailY = translationY / 3.0f;
                        }
                        mPanoFrameTex.setFrameType(1);
                        if (rightToLeft) {
                            mThumbnailTexture.setPostTranslation(0.0f, thumbnailY, 0.0f);
                        } else {
                            // State 1 mirrors state 0 but offsets by posY rather than posX.
                            mThumbnailTexture.setPostTranslation(-posY, thumbnailY, 0.0f);
                        }
                        if (getThumbnailHeight() != rectHeight) {
                            mThumbnailTexture.clearScale();
                            float halfHeight = rectHeight / 2.0f;
                            mThumbnailTexture.setPreScale(rectWidth, halfHeight);
                            mBackgroundTexture.setPreScale(rectWidth / 2.0f, halfHeight);
                        }
                        mBackgroundTexture.setPostTranslation(0.0f, thumbnailY, 0.0f);
                        break;
                    } else {
                        break updateThumbnail;
                    }
                case 2:
                    if (!hidden) {
                        mPanoFrameTex.setFrameType(2);
                        if (rightToLeft) {
                            mThumbnailTexture.setPostTranslation(thumbnailX, thumbnailY, 0.0f);
                        } else {
                            // Positions the thumbnail from the top of the swept strip downward by
                            // the swept fraction, for example view height 2000, rectHeight 1000
                            // and descriptorX 0.25 give 1000 - 500 - 250 = 250 before adding
                            // thumbnailY.
                            mThumbnailTexture.setPostTranslation(thumbnailX, (((float) mViewSize.height) / 2.0f) - verticalMargin - (descriptorX * rectHeight) + thumbnailY, 0.0f);
                        }
                        if (getThumbnailHeight() != rectHeight) {
                            mThumbnailTexture.clearScale();
                            float halfWidth = rectWidth / 2.0f;
                            // In states 2 and 3 the thumbnail is scaled by half in both axes,
                            // while the background height follows the preview area, cut to 55
                            // percent in split mode.
                            mThumbnailTexture.setPreScale(halfWidth, rectHeight / 2.0f);
                            if (mSplitMode) {
                                scale = (PanoHelper.sPreviewAreaHeight / 2.0f) * 0.55f;
                            } else {
                                scale = PanoHelper.sPreviewAreaHeight / 2.0f;
                            }
                            mBackgroundTexture.setPreScale(halfWidth, scale);
                        }
                        mBackgroundTexture.setPostTranslation(thumbnailX, thumbnailY, 0.0f);
                        break;
                    } else {
                        break updateThumbnail;
                    }
                case 3:
                    if (!hidden) {
                        mPanoFrameTex.setFrameType(2);
                        if (rightToLeft) {
                            mThumbnailTexture.setPostTranslation(thumbnailX, thumbnailY, 0.0f);
                        } else {
                            // State 3 starts from the bottom of the strip and moves up by the
                            // swept fraction, for example 1000 * 0.25 + (-1000 + 500) = -250
                            // before thumbnailY.
                            mThumbnailTexture.setPostTranslation(thumbnailX, rectHeight * descriptorX + (-mViewSize.height / 2.0f + verticalMargin) + thumbnailY, 0.0f);
                        }
                        if (getThumbnailHeight() != rectHeight) {
                            mThumbnailTexture.clearScale();
                            float halfWidth = rectWidth / 2.0f;
                            mThumbnailTexture.setPreScale(halfWidth, rectHeight / 2.0f);
                            if (mSplitMode) {
                                scale2 = (PanoHelper.sPreviewAreaHeight / 2.0f) * 0.55f;
                            } else {
                                scale2 = PanoHelper.sPreviewAreaHeight / 2.0f;
                            }
                            mBackgroundTexture.setPreScale(halfWidth, scale2);
                        }
                        mBackgroundTexture.setPostTranslation(thumbnailX, thumbnailY, 0.0f);
                        break;
                    } else {
                        break updateThumbnail;
                    }
                default:
                    break;
            }
            // A fade-in starts only for the first non-null thumbnail after mShowFadeAnim was
            // cleared; any animation already in slot 1 is cancelled first so two fades never
            // compete for the same slot.
            if (thumbnail != null) {
                mThumbnailTexture.setBitmap(thumbnail, false);
                if (!mShowFadeAnim) {
                    mAnimationTracker.cancelAnimation(1);
                    FadeAnimation fade = new FadeAnimation(new GlowAnimationCallback(this, 2), 200L, 0.5f, 1.0f, 2, 0);
                    fade.startAnimation(new Texture[]{mPanoFrameTex, mThumbnailTexture, mBackgroundTexture}, mDisplayOrientation);
                    fade.mInterpolator = new LinearInterpolator();
                    mAnimationTracker.addAnimation(fade, 1);
                    mShowFadeAnim = true;
                }
            }
        }
        // Dispatches CAPTURE_STOP when the swept distance plus half the padding reaches the full
        // strip; unknown states leave the block without stopping.
        checkEnd:
        {
            switch (state) {
                case 0:
                    // Orientations 0 and 270 measure the swept distance from the other end. For
                    // example, rectWidth 1000, padding width 200, orientation 0 and alpha 0.05
                    // give 950, and 100 + 950 >= 1000 stops capture.
                    float xSpace = (this.mOrientation == 0 || this.mOrientation == 270 ? 1.0f - alpha : alpha) * rectWidth;
                    if (!(mSmallPreviewWidth / 2.0f + xSpace >= rectWidth)) {
                        break checkEnd;
                    }
                    break;
                case 1:
                    float xSpace2 = (this.mOrientation == 0 || this.mOrientation == 270 ? alpha : 1.0f - alpha) * rectWidth;
                    if (!(mSmallPreviewWidth / 2.0f + xSpace2 >= rectWidth)) {
                        break checkEnd;
                    }
                    break;
                case 2:
                    // Vertical sweeps repeat the same test with descriptorX, rectHeight and the
                    // height padding.
                    float ySpace = (this.mOrientation == 0 || this.mOrientation == 270 ? 1.0f - descriptorX : descriptorX) * rectHeight;
                    if (!(mSmallPreviewHeight / 2.0f + ySpace >= rectHeight)) {
                        break checkEnd;
                    }
                    break;
                case 3:
                    float ySpace2 = (this.mOrientation == 0 || this.mOrientation == 270 ? descriptorX : 1.0f - descriptorX) * rectHeight;
                    if (!(mSmallPreviewHeight / 2.0f + ySpace2 >= rectHeight)) {
                        break checkEnd;
                    }
                    break;
                default:
                    break checkEnd;
            }
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE_STOP));
        }
        Layout.Alignment alignment;
        // In split mode the guide label is centred 120 dp below the top half, that is 3 times 40
        // dp, and wrapped at 240 dp.
        if (mSplitMode) {
            SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
            float wrapWidth = renderer.getSurfaceDensity() * 240.0f;
            mGuideText.setPostTranslation(0.0f,
                    mViewSize.height / 2.0f - renderer.getSurfaceDensity() * 40.0f * 3.0f, -1.0f);
            mGuideText.setWordWrapWidth((int) wrapWidth);
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else {
            // Text positions are derived from the bottom padding plus translationY, shifted by
            // dp-based offsets scaled by the surface density.
            float textY = translationY + PanoHelper.sPaddingBottom;
            SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
            float indicatorY = ((LayoutManager) renderer.getLayoutManager()).getIndicatorBarBottomPosition(mViewSize)
                    - renderer.getSurfaceDensity() * 152.0f;
            float textHeight = mGuideText.getScaledHeight();
            float textWidth = mGuideText.getScaledWidth();
            float yTextOffset = renderer.getSurfaceDensity() * 160.0f;
            float textMargin = renderer.getSurfaceDensity() * 40.0f;
            float wideWrapWidth = renderer.getSurfaceDensity() * 240.0f;
            float narrowWrapWidth = renderer.getSurfaceDensity() * 140.0f;
            float quarterWidth = mViewSize.width / 4.0f;
            // States 2 and 3 place the label beside the vertical strip per orientation; any
            // orientation other than 0, 90, 180 or 270 returns before alignment is applied.
            if (state != 0 && state != 1) {
                int wrapWidth;
                switch (this.mOrientation) {
                    case 0:
                        float previewOffset = CameraApp.sInstance.mPreviewRect.height() / 4.0f;
                        // In portrait the label sits a quarter of the preview height below textY
                        // for state 2 and above it for state 3.
                        mGuideText.setPostTranslation(0.0f, state == 2 ? textY - previewOffset : textY + previewOffset, -1.0f);
                        wrapWidth = (int) narrowWrapWidth;
                        break;
                    case 90:
                        mGuideText.setPostTranslation(textHeight / 2.0f - quarterWidth, textY, -1.0f);
                        wrapWidth = (int) wideWrapWidth;
                        break;
                    case 180:
                        mGuideText.setPostTranslation(0.0f, textHeight / 2.0f + (textY - yTextOffset), -1.0f);
                        wrapWidth = (int) narrowWrapWidth;
                        break;
                    case 270:
                        mGuideText.setPostTranslation(-textHeight / 2.0f + quarterWidth, textY, -1.0f);
                        wrapWidth = (int) wideWrapWidth;
                        break;
                    default:
                        return;
                }
                mGuideText.setWordWrapWidth(wrapWidth);
                alignment = Layout.Alignment.ALIGN_CENTER;
            } else {
                switch (this.mOrientation) {
                    case 0:
                        mGuideText.setPostTranslation(0.0f, indicatorY, -1.0f);
                        mGuideText.setWordWrapWidth((int) wideWrapWidth);
                        alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case 90:
                    case 270:
                        mGuideText.setPostTranslation(0.0f,
                                (textWidth > narrowWrapWidth ? narrowWrapWidth : textWidth) / 2.0f + textY + textMargin, -1.0f);
                        mGuideText.setWordWrapWidth((int) narrowWrapWidth);
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case 180:
                        mGuideText.setPostTranslation(0.0f, textHeight / 2.0f + (textY - yTextOffset), -1.0f);
                        mGuideText.setWordWrapWidth((int) wideWrapWidth);
                        alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    default:
                        return;
                }
            }
        }
        mGuideText.setTextAlign(alignment);
    }

    /**
     * Returns the thumbnail extent that corresponds to the strip height: the scaled height in
     * portrait orientations 0 and 180, the scaled width in 90 and 270 where the texture is
     * rotated.
     */
    public float getThumbnailHeight() {
        return (mOrientation == 0 || mOrientation == 180) ? mThumbnailTexture.getScaledHeight() : mThumbnailTexture.getScaledWidth();
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        // In split mode the labels stay upright at rotation 0 while the thumbnail, background and
        // outline follow the device orientation, and mOrientation is pinned to 0 for all placement
        // code.
        if (mSplitMode) {
            this.mOrientation = 0;
            mThumbnailTexture.setRotation((float) orientation, 0.0f, 0.0f, 1.0f);
            mBackgroundTexture.mDisplayOrientation = orientation;
            mPanoFrameTex.mDisplayOrientation = orientation;
            mGuideIdleText.setRotation((float) this.mOrientation, 0.0f, 0.0f, 1.0f);
            mGuideText.setRotation((float) this.mOrientation, 0.0f, 0.0f, 1.0f);
            if (mGuideIdleText.isVisible()) {
                mGuideIdleText.clearTranslation();
                placeGuideIdleText();
            }
            return;
        }
        // Outside split mode every part follows the new orientation; both label translations are
        // cleared, so the guide label stays unpositioned until the next update places it.
        this.mDisplayOrientation = orientation;
        this.mOrientation = orientation;
        mThumbnailTexture.setRotation((float) orientation, 0.0f, 0.0f, 1.0f);
        mBackgroundTexture.mDisplayOrientation = orientation;
        mGuideText.clearTranslation();
        mGuideIdleText.setRotation((float) orientation, 0.0f, 0.0f, 1.0f);
        mGuideText.setRotation((float) orientation, 0.0f, 0.0f, 1.0f);
        mGuideIdleText.clearTranslation();
        // The idle label is repositioned at once only when visible; setGuideIdleTextVisible places
        // it again when it is shown later.
        if (mGuideIdleText.isVisible()) {
            placeGuideIdleText();
        }
        mPanoFrameTex.mDisplayOrientation = this.mOrientation;
    }

    /**
     * Alignment and position are applied before the label becomes visible, so it never shows at a
     * stale place.
     */
    public void setGuideIdleTextVisible(boolean visible) {
        if (visible) {
            mGuideIdleText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            placeGuideIdleText();
        }
        mGuideIdleText.setVisibility(visible);
    }

    public void placeGuideIdleText() {
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.mRenderer;
        // In split mode the label sits a quarter of the real display height plus the TSB margin,
        // independent of orientation, for example 2400 / 4 + margin on a 2400-tall display.
        if (mSplitMode) {
            mGuideIdleText.setWordWrapWidth((int) (renderer.getSurfaceDensity() * 240.0f));
            Point mainDisplayRealSize = DisplayMetricsHelper.getMainDisplayRealSize();
            float tsbMarginHeight = renderer.getLayoutManager().getTsbMarginHeight();
            mGuideIdleText.setPostTranslation(0.0f, mainDisplayRealSize.y / 4.0f + tsbMarginHeight, -1.0f);
            return;
        }
        mGuideIdleText.setWordWrapWidth((int) (renderer.getSurfaceDensity() * 240.0f));
        float textHeight = mGuideIdleText.getScaledHeight();
        float yTextOffset = renderer.getSurfaceDensity() * 160.0f;
        // Translation is reset before placing so that every call starts from the same origin
        // regardless of previous placements.
        mGuideIdleText.clearTranslation();
        float yPos = ((LayoutManager) renderer.getLayoutManager()).getIndicatorBarBottomPosition(this.mViewSize)
                - renderer.getSurfaceDensity() * 152.0f;
        switch (this.mOrientation) {
            case 0:
                // Portrait places the label 152 dp above the indicator bar bottom, minus half the
                // text height so the text's bottom edge meets that line.
                mGuideIdleText.setPostTranslation(0.0f, 0.0f - textHeight / 2.0f + yPos, -1.0f);
                break;
            case 90:
                // Landscape orientations place the label 160 dp to one side, mirrored between 90
                // and 270, with the layout manager's vertical offset for screens that are not
                // wide.
                mGuideIdleText.setPostTranslation(textHeight / 2.0f - yTextOffset,
                        ((LayoutManager) renderer.getLayoutManager()).getYOffsetIfNotWideScreen(), -1.0f);
                break;
            case 180:
                mGuideIdleText.setPostTranslation(0.0f, textHeight / 2.0f + 0.0f - yTextOffset, -1.0f);
                break;
            case 270:
                mGuideIdleText.setPostTranslation(-textHeight / 2.0f + yTextOffset,
                        ((LayoutManager) renderer.getLayoutManager()).getYOffsetIfNotWideScreen(), -1.0f);
                break;
            // Unsupported orientations leave the label with its translation cleared.
            default:
                break;
        }
    }

    /**
     * Picks the idle prompt: the move prompt while capturing, otherwise the capture prompt or the
     * not-available-in-fold message. Outside capture it also refreshes mSplitMode from the layout
     * manager, which changes how later placement calls lay things out.
     */
    public void updatePanoGuideIdleText(boolean capturing) {
        TextTexture textTexture = this.mGuideIdleText;
        String text;
        if (capturing) {
            text = CameraApp.sInstance.getString(R.string.dialog_panorama_guide_to_move);
        } else {
            boolean isSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager());
            this.mSplitMode = isSplitMode;
            if (isSplitMode) {
                text = CameraApp.sInstance.getString(R.string.toast_panorama_not_available_in_fold);
            } else {
                text = CameraApp.sInstance.getString(R.string.dialog_panorama_guide_to_capture);
            }
        }
        textTexture.setText(text);
    }
}
