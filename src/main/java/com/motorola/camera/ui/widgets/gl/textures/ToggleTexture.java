/*
 * A round GL toggle that draws an outline, an image and a text value as one texture, and forwards
 * touch callbacks to abstract handlers. The constructor builds the three child textures and sets
 * the initial text. loadTexture gives the children their GL data before drawing. Each frame,
 * onPreDraw advances outline animations and onDraw then composes the children with a shared MVP
 * matrix. onSelected drives the visual state: under the arc zoom UI it animates the outline
 * diameter between 26 and 40 dp and restyles the text or image; otherwise it only shows or hides
 * the outline. The static TOGGLE_SIZE is rewritten by every constructor, so all instances share
 * the last computed value.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.ColorToolbox;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ZoomHelper;

public abstract class ToggleTexture extends Texture {
    /**
     * Toggle edge length in dp, shared by every instance and rescaled from the font scale in each
     * constructor.
     */
    public static float TOGGLE_SIZE = 40;

    public final iGlComponent mGlComponent;
    public final TextTexture mValueTex;
    public final XmlTexture mImageTex;
    public final SmoothRectangleTexture mOutline;
    public final AnimationTracker mAnimationTracker;
    /**
     * A value of 2 shows the image texture; any other value shows the text texture, both in
     * setToggleType and in the styling branch of onSelected.
     */
    public int mToggleType = 1;
    /**
     * Null means no selection state has been applied yet. onSelected then jumps straight to the
     * target outline size instead of animating, and resetZoomValueX(value, false) returns to this
     * state.
     */
    public Boolean mSelected;
    /**
     * When non-empty, setZoomValueX and resetZoomValueX leave the displayed text unchanged.
     */
    public String mFixedText;
    public String mInitialValueStr;
    /**
     * Chooses which sides of the touch rect get extra padding: 2 widens left, 3 widens right, 4
     * widens both, and any other value adds no horizontal padding.
     */
    public int mSlopPosition = 1;
    public final float mDensity;

    public ToggleTexture(iRenderer renderer, iGlComponent glComponent, String initialZoomValue) {
        super(renderer);

        mGlComponent = glComponent;
        mAnimationTracker = new AnimationTracker();

        mInitialValueStr = initialZoomValue;
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();

        float fontScale = ((SurfaceTextureRenderer) renderer).mSurfaceView.mFontScale;
        // Applies half of the font-scale excess to the size, so a font scale of 1.3 gives 40 * (1
        // + 0.15) = 46 dp.
        TOGGLE_SIZE = 40 * (1 + (fontScale - 1) / 2);

        if (ZoomHelper.isArcZoomUI()) {
            mOutline = new SmoothRectangleTexture(mRenderer, ((SurfaceTextureRenderer) mRenderer).getColors().surfaceDark);
            mOutline.setAlpha(0.4f);
        } else {
            mOutline = new SmoothRectangleTexture(mRenderer, GlToolBox.Color.WHITE);
        }

        mValueTex = new TextTexture(mRenderer, initialZoomValue, 14.0f, -1, 0);
        ZoomHelper.checkAddingTextPadding(mValueTex);
        mImageTex = new XmlTexture((SurfaceTextureRenderer) renderer);

        // mFixedText is still null here, so this call always applies the initial value.
        setZoomValueX(initialZoomValue);
    }

    public abstract void handleTouchDown();
    public abstract void handleTouchUp();
    public abstract void handleSingleTap();

    @Override
    public final PointF getLayoutSize() {
        // For example, 40 dp at density 2 gives an 80 x 80 px layout size.
        float size = TOGGLE_SIZE * mDensity;
        return new PointF(size, size);
    }

    @Override
    public final synchronized RectWrapper getRect() {
        PointF size = getLayoutSize();
        float sizeX = size.x;
        float sizeY = size.y;
        // 15 dp of slop is always added above and below; horizontal slop depends on mSlopPosition.
        float touchPadding = 15 * mDensity;

        float left = -sizeX / 2f;
        float right = -left;

        // Widen the touch area on the side(s) given by the slop position.
        switch (mSlopPosition) {
            case 2:
                left -= touchPadding;
                break;
            case 3:
                right += touchPadding;
                break;
            case 4:
                right += touchPadding;
                left -= touchPadding;
                break;
        }

        // The larger y value is passed as the top, so with an 80 px size and 30 px padding the
        // vertical span runs from 70 down to -70 before the offset.
        RectWrapper rect = new RectWrapper(left, sizeY / 2f + touchPadding, right, -sizeY / 2f - touchPadding);
        Vector3F offset = getTranslation(4);
        // Shifts the centered rect by the texture's translation, so the hit area follows where the
        // toggle is placed.
        rect.mRectF.offset(offset.x, offset.y);
        return rect;
    }

    @Override
    public final boolean isSelected() {
        // An unset (null) state counts as not selected.
        return mSelected != null && mSelected;
    }

    @Override
    public final synchronized void loadTexture() {
        mValueTex.loadTexture();
        mImageTex.loadTexture();

        if (ZoomHelper.isArcZoomUI()) {
            // Under the arc UI the outline size comes from onSelected, so loading only makes it
            // visible.
            mOutline.setVisibility(true);
        } else {
            final float toggleSize = TOGGLE_SIZE;
            final float density = mDensity;

            // The outline line is one dp wide.
            mOutline.setLineWidth(density);
            mOutline.setBgColor(((SurfaceTextureRenderer) mRenderer).getColors().surfaceMedium);

            // The outline diameter matches the toggle size in pixels.
            updateOutlineSize(toggleSize * density);
        }

        synchronized (mOutline) { }
    }

    @Override
    public final synchronized void unloadTexture() {
        mValueTex.unloadTexture();
        mImageTex.unloadTexture();
        mOutline.unloadTexture();

        mAnimationTracker.clearAnimations();
    }

    @Override
    public final synchronized void onPreDraw(float[] ignore, float[] textureCoords) {
        // Animations advance before the children prepare, so an outline size change shows up in
        // this frame.
        mAnimationTracker.animationUpdate(ignore);

        mImageTex.onPreDraw();
        mValueTex.onPreDraw();
    }

    @Override
    public final synchronized void onDraw(final float[] ignore, final float[] textureCoords) {
        // Resets the MVP matrix and rebuilds it from the model matrix and the incoming matrix.
        // Children are drawn outline first, then image, then text, so the text sits on top.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, ignore);

        mOutline.draw(mMvpMatrix, textureCoords);
        mImageTex.draw(mMvpMatrix, textureCoords);
        mValueTex.draw(mMvpMatrix, textureCoords);
    }

    @Override
    public final void onSingleTap(PointF point, long pointerId, long timestamp) {
        handleSingleTap();
    }

    @Override
    public final void onTouchDown(long pointerId, PointF point) {
        handleTouchDown();
    }

    @Override
    public final void onTouchUp() {
        handleTouchUp();
    }

    @Override
    public final void setAlpha(float alpha) {
        super.setAlpha(alpha);
        float outlineAlpha = alpha;
        if (ZoomHelper.isArcZoomUI()) {
            // Keeps the arc outline at the same 0.4 factor the constructor set, so alpha 0.5 gives
            // an outline alpha of 0.2.
            outlineAlpha = 0.4f * alpha;
        }

        mOutline.setAlpha(outlineAlpha);
        mValueTex.setAlpha(alpha);
        mImageTex.setAlpha(alpha);
    }

    /**
     * Updates the text value to be displayed.
     * @param value Text to display.
     */
    public final synchronized void setZoomValueX(String value) {
        // Only set the text if the "fixed" text is not active.
        if (TextUtils.isEmpty(mFixedText)) {
            mValueTex.setText(value);
        }
    }

    @Override
    public final String getText() {
        return mValueTex.mValue;
    }

    /**
     * Sets the text to display when the toggle is not selected.
     * @param value The text to set.
     */
    public final void resetZoomValueX(String value, boolean animate) {
        // Remembered so that onSelected(false) can restore this text later.
        mInitialValueStr = value;

        // With animate set, the stored text is shown now unless fixed text is active. Without it,
        // only mSelected is cleared, so the next onSelected applies the size without animating.
        if (animate) {
            if (TextUtils.isEmpty(mFixedText)) {
                mValueTex.setText(mInitialValueStr);
            }
        } else {
            mSelected = null;
        }
    }

    public final void setXmlResource(int imgResource) {
        mImageTex.setResource(imgResource);
    }

    /**
     * Updates the outline, size and colors of the toggle for the given selection state.
     */
    public final void onSelected(boolean selected) {
        final boolean arcZoomUI = ZoomHelper.isArcZoomUI();
        if (arcZoomUI) {
            SmoothRectangleTexture outline = mOutline;
            final Boolean isSelected = mSelected;

            // Animates only when a previous state exists and differs. The first call, or a repeat
            // of the same state, takes the else branch.
            if (isSelected != null && selected != isSelected) {
                final float density = mDensity;
                // At density 2, selecting animates the outline from 52 to 80 px, and deselecting
                // from 80 to 52 px.
                final float fromSize = (selected ? 26f : 40f) * density;
                final float toSize = (selected ? 40f : 26f) * density;

                // Animation slot 1 holds a single outline animation; a running one is cancelled so
                // two animations never fight over the size.
                if (mAnimationTracker.hasAnimation(1)) {
                    mAnimationTracker.cancelAnimation(1);
                }

                GeneralAnimation animation = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void applyValue(Animation animation, float value) {
                        // Each animated value resizes the outline and flags a render.
                        updateOutlineSize(value);
                        ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
                    }

                    @Override
                    public void onAnimationStart() {
                        ((SurfaceTextureRenderer) mRenderer).requestRenderContinuously(mGlComponent);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Snaps to the exact target size at the end and switches the component
                        // back to rendering only when dirty.
                        updateOutlineSize(toSize);
                        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
                        renderer.mRenderRequest = true;
                        renderer.requestRenderWhenDirty(mGlComponent);
                    }
                }, 200L, fromSize, toSize, 2, 0);
                // The 200 ms resize starts slowly and speeds up.
                animation.mInterpolator = new AccelerateInterpolator();
                animation.startAnimation(mDisplayOrientation, outline);
                mAnimationTracker.addAnimation(animation, 1);

            } else {
                // Leaves the size alone while an animation is still driving it.
                if (!mAnimationTracker.hasAnimation(1)) {
                    final float size = selected ? 40f : 26f;
                    updateOutlineSize(size * mDensity);
                }
            }

            ColorToolbox colors = ((SurfaceTextureRenderer) mRenderer).getColors();
            // The outline color follows the light-theme flag.
            mOutline.setColor(ZoomHelper.sIsLight ? colors.toggleLightBg : colors.surfaceDark);
        } else {
            // Outside the arc UI the outline is visible only while the toggle is selected.
            mOutline.setVisibility(selected);
        }

        if (!selected) {
            // Deselecting restores the remembered initial text.
            resetZoomValueX(mInitialValueStr, true);
        }

        switch (mToggleType) {
            case 2:
                XmlTexture imgTex = mImageTex;

                final float selectedScale = 1f;
                final float deselectedScale = 0.833f;

                float scale = selected ? selectedScale : deselectedScale;
                // The image is drawn at full scale when selected and at 0.833 of full when
                // deselected.
                imgTex.setPostScale(scale, scale, scale);

                if (arcZoomUI) {
                    ColorToolbox colors = ((SurfaceTextureRenderer) mRenderer).getColors();
                    imgTex.setColor(selected ? colors.primaryMain : colors.toggleUnselectedColor);
                }
                break;
            default:
                if (arcZoomUI) {
                    // The selected text is 14 and bold in the primary color; the unselected text
                    // is 12 and regular in the unselected color.
                    mValueTex.setTextSize(selected ? 14 : 12);
                    ColorToolbox colors = ((SurfaceTextureRenderer) mRenderer).getColors();
                    mValueTex.setTextColor(selected ? colors.primaryMain : colors.toggleUnselectedColor);
                    mValueTex.setTypeface(selected ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD) : Typeface.DEFAULT);
                }
                break;
        }

        // Stored last, so the comparisons above see the previous state.
        mSelected = selected;
    }

    /**
     * Sets the type of toggle, which decides whether the image or the text is shown.
     * @param type The type of toggle to set.
     */
    public final void setToggleType(int type) {
        mToggleType = type;

        TextTexture textTex = mValueTex;
        XmlTexture xmlTex = mImageTex;

        switch (type) {
            case 2:
                xmlTex.setVisibility(true);
                textTex.setVisibility(false);
                break;
            default:
                xmlTex.setVisibility(false);
                textTex.setVisibility(true);
                break;
        }
    }

    /**
     * Updates the size of the circular outline of the toggle texture.
     * @param size The size of the outline in pixels.
     */
    public final void updateOutlineSize(float size) {
        SmoothRectangleTexture tex = mOutline;
        tex.setSize(size, size);
        // A radius of half the size turns the rounded rectangle into a circle, so 80 px gives a
        // radius of 40.
        tex.mRadius = size * 0.5f;
    }
}
