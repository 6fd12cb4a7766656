/*
 * Draws one mode cell of a GL table as a text label, optionally with an icon, a rounded background
 * and an outline shadow, with the CellFlag bits in mFlags choosing what is drawn and how it is
 * sized. MENU cells show the main text under an icon in a fixed 88x88 dp box, SLIDER cells show
 * only the main text, and SLIDER_BG cells show the separate slider text on a pill-shaped
 * background. changeToSliderBg switches a cell between the MENU and SLIDER_BG forms at runtime,
 * and beginEdit/endEdit toggle the EDIT state that draws the background. loadTexture and
 * unloadTexture go to each sub-texture that exists; setAlpha goes to all but the shadow.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import android.content.res.Resources;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.SmoothRectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.XmlTexture;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

public final class BitmapTextCell extends TableCell {

    public enum CellFlag {
        DOT,
        MENU,
        SLIDER,
        SLIDER_BG,
        SHADOW,
        REMOVED,
        EDIT,
        ANIM
    }

    public PointF clickPos;
    public final Flags mFlags;
    public final SmoothRectangleTexture mBgTex;
    public XmlTexture mIconTex;
    public boolean mIsReverseColor;
    public int mSelectedColor;
    public SmoothRectangleTexture mShadowTex;
    public final TextTexture mTextTex;
    public TextTexture mTextTexSlider;
    public int mUnSelectedColor;

    /**
     * The two booleans decide the flags: showNameOnly false gives MENU whatever showInSliderCard
     * is, showNameOnly with showInSliderCard gives SLIDER_BG, and showNameOnly alone gives SLIDER.
     * Only SLIDER cells skip creating the slider text, icon, background and shadow, so the rest of
     * the class checks those fields for null.
     */
    public BitmapTextCell(iRenderer renderer, TextTexture mainText, int iconRes, boolean showNameOnly, boolean showInSliderCard) {
        super(renderer);
        this.mFlags = new Flags(CellFlag.class);
        if (!showNameOnly) {
            mFlags.add(CellFlag.MENU);
        }
        if (showNameOnly && !showInSliderCard) {
            mFlags.add(CellFlag.SLIDER);
        }
        if (showNameOnly && showInSliderCard) {
            mFlags.add(CellFlag.SLIDER_BG);
        }
        this.mTextTex = mainText;
        if (!this.mFlags.contains(CellFlag.SLIDER)) {
            // The slider text starts as a copy of the main text's current value; setText later
            // changes only mTextTex, while updateText refreshes both for non-MENU cells.
            this.mTextTexSlider = new TextTexture(this.mRenderer, mainText.mValue, 16.0f, -1, 0);
            this.mIconTex = new XmlTexture(this.mRenderer, iconRes);
            this.mBgTex = new SmoothRectangleTexture(this.mRenderer, ((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceMain);
            this.mShadowTex = new SmoothRectangleTexture(this.mRenderer, GlToolBox.Color.WHITE);
        } else {
            this.mBgTex = null;
        }
    }

    /**
     * Stores the given textures as they are and copies the flag bits into a new Flags, so later
     * flag changes on this cell do not touch the passed set. mShadowTex stays null and both
     * colours stay 0 until set from outside.
     */
    public BitmapTextCell(iRenderer renderer, TextTexture mainTex, TextTexture sliderTex, XmlTexture iconTex, SmoothRectangleTexture iconSelect, PointF clickPos, Flags flags) {
        super(renderer);
        this.mFlags = new Flags(CellFlag.class);
        this.mTextTex = mainTex;
        this.mTextTexSlider = sliderTex;
        this.mIconTex = iconTex;
        this.clickPos = clickPos;
        this.mBgTex = iconSelect;
        this.mFlags.addAll(flags);
    }

    public void updateText() {
        String text;
        Resources resource = CameraApp.sInstance.getResources();
        // Only tags 34, 36 and 38 get a text here; any other tag keeps its current text. MENU
        // cells get the first string on the main text only, other cells get the second string on
        // both the main and the slider text.
        switch (this.mTag) {
            case 34:
                if (this.mFlags.contains(CellFlag.MENU)) {
                    text = resource.getText(R.string.setting_mode_portrait).toString();
                    this.mTextTex.setText(text);
                    return;
                }
                text = resource.getText(R.string.setting_mode_video_depth).toString();
                this.mTextTex.setText(text);
                this.mTextTexSlider.setText(text);
                return;
            case 36:
                if (this.mFlags.contains(CellFlag.MENU)) {
                    text = resource.getText(R.string.setting_mode_spot_color_photo).toString();
                    this.mTextTex.setText(text);
                    return;
                }
                text = resource.getText(R.string.setting_mode_spot_color_video).toString();
                this.mTextTex.setText(text);
                this.mTextTexSlider.setText(text);
                return;
            case 38:
                if (this.mFlags.contains(CellFlag.MENU)) {
                    text = resource.getText(R.string.setting_mode_dual_capture).toString();
                    this.mTextTex.setText(text);
                    return;
                }
                text = resource.getText(R.string.setting_mode_dual_capture_video).toString();
                this.mTextTex.setText(text);
                this.mTextTexSlider.setText(text);
                return;
            default:
                return;
        }
    }

    /**
     * Translations are cleared first so the offsets below replace, rather than add to, any earlier
     * layout.
     */
    public void updatePostTranslation() {
        TextTexture textTexture = this.mTextTex;
        textTexture.clearTranslation();
        if (this.mTextTexSlider != null) {
            this.mTextTexSlider.clearTranslation();
        }
        if (this.mIconTex != null) {
            this.mIconTex.clearTranslation();
        }
        // The 92 dp word wrap applies only when a fixed content box is set and neither the video
        // nor the photo service mode is active.
        if (this.mContentFixed != null && !SettingsHelper.isVideoServiceMode() && !SettingsHelper.isPhotoServiceMode()) {
            this.mTextTex.setWordWrapWidth((int) DP(92.0f));
        }
        // yU lifts the icon 24 dp and yL drops a MENU cell's text 12 dp, so the icon sits above
        // the label; every other texture stays centred at the origin.
        float yU = DP(24.0f);
        float yL = -DP(12.0f);
        // mTextTexSlider non-null is used as a sign that the background exists, since the
        // first constructor creates them together; the shadow may be absent.
        if (this.mTextTexSlider != null) {
            this.mBgTex.setPostTranslation(0.0f, 0.0f, 0.0f);
            if (this.mShadowTex != null) {
                this.mShadowTex.setPostTranslation(0.0f, 0.0f, 0.0f);
            }
            this.mTextTexSlider.setPostTranslation(0.0f, 0.0f, 0.0f);
        }
        if (!this.mFlags.contains(CellFlag.MENU)) {
            this.mTextTex.setPostTranslation(0.0f, 0.0f, 0.0f);
        } else {
            this.mTextTex.setPostTranslation(0.0f, yL, 0.0f);
        }
        if (this.mIconTex != null) {
            this.mIconTex.setPostTranslation(0.0f, yU, 0.0f);
        }
    }

    /**
     * SLIDER_BG cells restyle the slider text, since that is what they draw; other cells restyle
     * the main text.
     */
    public void updateRes() {
        TextTexture currText;
        if (this.mFlags.contains(CellFlag.SLIDER_BG)) {
            currText = this.mTextTexSlider;
        } else {
            currText = this.mTextTex;
        }
        if (this.mSelected) {
            // A selected cell changes its text colour only in MENU form, but always tints the icon
            // and sets a zero-radius shadow in the selected colour.
            if (this.mFlags.contains(CellFlag.MENU)) {
                currText.setTextColor(this.mSelectedColor);
            }
            if (this.mIconTex != null) {
                this.mIconTex.setColor(this.mSelectedColor);
            }
            currText.setShadowLayer(0.0f, 0.0f, 0.0f, this.mSelectedColor);
            return;
        }
        currText.setTextColor(this.mUnSelectedColor);
        if (this.mIconTex != null) {
            this.mIconTex.setColor(this.mUnSelectedColor);
        }
        // Unselected text gets a shadow whose radius equals the surface density, e.g. 3.0 for a
        // density of 3.0, or 0 when mIsReverseColor is set.
        currText.setShadowLayer(this.mIsReverseColor ? 0.0f : ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity(), 0.0f, 0.0f, ((SurfaceTextureRenderer) this.mRenderer).getColors().sliderShadow);
    }

    @Override
    public synchronized void setAlpha(float value) {
        super.setAlpha(value);
        if (this.mTextTexSlider != null) {
            this.mTextTexSlider.setAlpha(value);
        }
        this.mTextTex.setAlpha(value);
        if (this.mIconTex != null) {
            this.mIconTex.setAlpha(value);
        }
        if (this.mBgTex != null) {
            this.mBgTex.setAlpha(value);
        }
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectMatrix) {
        if (isVisible()) {
            this.mTextTex.onPreDraw();
            if (this.mFlags.contains(CellFlag.MENU)) {
                this.mIconTex.onPreDraw();
            }
        }
    }

    /**
     * The model-view matrix is rebuilt from mMMatrix and the view matrix each frame; the
     * projection is passed through to each texture unchanged.
     */
    @Override
    public void onDraw(float[] viewMatrix, float[] projectMatrix) {
        if (isVisible()) {
            Matrix.setIdentityM(this.mMvpMatrix, 0);
            Texture.multiplyMatrix(this.mMvpMatrix, this.mMMatrix, viewMatrix);
            // The background is drawn only while editing or in SLIDER_BG form. When SHADOW is set,
            // only the shadow is drawn and the method returns before the background and text.
            if (this.mFlags.contains(CellFlag.EDIT) || this.mFlags.contains(CellFlag.SLIDER_BG)) {
                if (this.mFlags.contains(CellFlag.SHADOW)) {
                    this.mShadowTex.draw(this.mMvpMatrix, projectMatrix);
                    return;
                }
                // These recolourings write into mBgTex and stay in place for later frames; tags 6
                // and 18 count only when SUPPORT_GAO_DING_NAME is on.
                if (FeaturesUtil.SUPPORT_GAO_DING_NAME && (this.mTag == 6 || this.mTag == 18)) {
                    this.mBgTex.setColor(((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceDark);
                }
                if (this.mTag == 0 || this.mTag == 1) {
                    this.mBgTex.setColor(((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceDark);
                }
                this.mBgTex.draw(this.mMvpMatrix, projectMatrix);
            }
            if (this.mFlags.contains(CellFlag.MENU)) {
                this.mTextTex.draw(this.mMvpMatrix, projectMatrix);
                this.mIconTex.draw(this.mMvpMatrix, projectMatrix);
            } else if (!this.mFlags.contains(CellFlag.SLIDER_BG)) {
                this.mTextTex.draw(this.mMvpMatrix, projectMatrix);
            } else {
                if (FeaturesUtil.SUPPORT_GAO_DING_NAME && (this.mTag == 6 || this.mTag == 18)) {
                    // The dimmed text follows the cell alpha, e.g. a cell alpha of 0.5 gives 0.38
                    // × 0.5 = 0.19.
                    this.mTextTexSlider.setAlpha(0.38f * getAlpha());
                }
                if (this.mTag == 0 || this.mTag == 1) {
                    this.mTextTexSlider.setAlpha(0.38f * getAlpha());
                }
                this.mTextTexSlider.draw(this.mMvpMatrix, projectMatrix);
            }
        }
    }

    @Override
    public void drawFbo(float[] viewMatrix, float[] projectMatrix) {
        if (isVisible()) {
            super.drawFbo(viewMatrix, projectMatrix);
            if (this.mFlags.contains(CellFlag.EDIT)) {
                this.mBgTex.drawFbo(viewMatrix, projectMatrix);
            }
            if (this.mFlags.contains(CellFlag.SHADOW)) {
                this.mShadowTex.drawFbo(viewMatrix, projectMatrix);
            }
            if (this.mFlags.contains(CellFlag.MENU)) {
                this.mTextTex.drawFbo(viewMatrix, projectMatrix);
                this.mIconTex.drawFbo(viewMatrix, projectMatrix);
            } else if (!this.mFlags.contains(CellFlag.SLIDER_BG)) {
                this.mTextTex.drawFbo(this.mMvpMatrix, projectMatrix);
            } else {
                this.mTextTexSlider.drawFbo(this.mMvpMatrix, projectMatrix);
            }
        }
    }

    @Override
    public void loadTexture() {
        this.mTextTex.loadTexture();
        if (this.mIconTex != null) {
            this.mIconTex.loadTexture();
        }
        if (this.mTextTexSlider != null) {
            this.mTextTexSlider.loadTexture();
        }
        if (this.mBgTex != null) {
            this.mBgTex.loadTexture();
        }
        if (this.mShadowTex != null) {
            this.mShadowTex.loadTexture();
        }
        // Runs after the loads so the background is sized from the content size of the freshly
        // loaded text.
        updateBgTex();
    }

    @Override
    public void unloadTexture() {
        this.mTextTex.unloadTexture();
        if (this.mIconTex != null) {
            this.mIconTex.unloadTexture();
        }
        if (this.mTextTexSlider != null) {
            this.mTextTexSlider.unloadTexture();
        }
        if (this.mBgTex != null) {
            this.mBgTex.unloadTexture();
        }
        if (this.mShadowTex != null) {
            this.mShadowTex.unloadTexture();
        }
    }

    @Override
    public PointF getLayoutSize() {
        return getContentSize();
    }

    @Override
    public PointF getContentSize() {
        if (this.mFlags.contains(CellFlag.SLIDER_BG)) {
            return new PointF(this.mTextTexSlider.getLayoutSize().x + DP(40.0f), DP(64.0f));
        }
        if (this.mFlags.contains(CellFlag.SLIDER)) {
            return new PointF(this.mTextTex.getLayoutSize().x + DP(40.0f), DP(64.0f));
        }
        return new PointF(DP(88.0f), DP(88.0f));
    }

    @Override
    public void updateContentBox(float w, float h) {
        super.updateContentBox(w, h);
        updatePostTranslation();
    }

    /**
     * Needs mBgTex and mShadowTex, which only the first constructor without SLIDER creates. The
     * shadow is recoloured here but is drawn only once the SHADOW flag is added.
     */
    public void beginEdit() {
        this.mFlags.add(CellFlag.EDIT);
        SurfaceTextureRenderer render = (SurfaceTextureRenderer) this.mRenderer;
        this.mBgTex.setColor(render.getColors().surfaceLight);
        this.mShadowTex.setColor(render.getColors().primaryLight);
        this.mShadowTex.setAlpha(0.6f);
        updateBgTex();
    }

    /**
     * Clears all three edit-related flags and restores the normal background colour;
     * setAlpha(1.0f) also resets the text, icon and background alpha lowered while editing.
     */
    public void endEdit() {
        this.mFlags.remove(CellFlag.EDIT);
        this.mFlags.remove(CellFlag.REMOVED);
        this.mFlags.remove(CellFlag.SHADOW);
        this.mBgTex.setColor(((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceMain);
        setVisibility(true);
        setAlpha(1.0f);
    }

    @Override
    public String getText() {
        return this.mTextTex.mValue;
    }

    public void setText(String text) {
        this.mTextTex.setText(text);
    }

    @Override
    public void setAnimation(boolean animating) {
        this.isAnimation = animating;
    }

    /**
     * Restyles on every press, unlike setSelected, which restyles only when the state actually
     * changes.
     */
    @Override
    public void setPress() {
        updateRes();
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.mSelected != selected) {
            this.mSelected = selected;
            updateRes();
        }
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        setPreRotation(new Rotation(degrees, 0.0f, 0.0f, 1.0f));
        this.mDisplayOrientation = degrees;
    }

    /**
     * Sets the sub-texture alphas directly to 1.0 or 0.38 and leaves the cell's own alpha
     * unchanged, so a later setAlpha call overrides this.
     */
    public void setEnabled(boolean enabled) {
        float alpha;
        if (enabled) {
            alpha = 1.0f;
        } else {
            alpha = 0.38f;
        }
        this.mTextTex.setAlpha(alpha);
        this.mTextTexSlider.setAlpha(alpha);
        this.mIconTex.setAlpha(alpha);
        this.mBgTex.setAlpha(alpha);
    }

    @Override
    public String toString() {
        return "BitmapTextCell{mTextTex=" + this.mTextTex + ", mTextTexSlider=" + this.mTextTexSlider + ", mIconTex=" + this.mIconTex + ", mBgTex=" + this.mBgTex + ", mShadowTex=" + this.mShadowTex + ", mSelectedColor=" + this.mSelectedColor + ", mUnSelectedColor=" + this.mUnSelectedColor + ", clickPos=" + this.clickPos + ", mFlags=" + this.mFlags + '}';
    }

    /**
     * MENU cells hide the background; other cells with one get a pill 8 dp narrower than the
     * content and 32 dp high with a 16 dp radius, e.g. content 140 dp wide gives 132 x 32 dp.
     */
    public void updateBgTex() {
        boolean doVisible;
        PointF contentWH = getContentSize();
        SmoothRectangleTexture currBgTex = this.mBgTex;
        if (this.mFlags.contains(CellFlag.MENU)) {
            doVisible = false;
        } else if (currBgTex == null) {
            return;
        } else {
            currBgTex.setSize(contentWH.x - DP(8.0f), DP(32.0f));
            currBgTex.mRadius = DP(16.0f);
            doVisible = true;
        }
        currBgTex.setVisibility(doVisible);
    }

    /**
     * MENU cells get a 72 dp circle (radius half the side); other cells get the same pill shape as
     * the background, always visible with a 2 dp outline.
     */
    public void updateShadowTex() {
        PointF contentWH = getContentSize();
        if (this.mFlags.contains(CellFlag.MENU)) {
            this.mShadowTex.setSize(DP(72.0f), DP(72.0f));
            this.mShadowTex.mRadius = DP(36.0f);
        } else {
            this.mShadowTex.setSize(contentWH.x - DP(8.0f), DP(32.0f));
            this.mShadowTex.mRadius = DP(16.0f);
        }
        this.mShadowTex.setVisibility(true);
        this.mShadowTex.setLineWidth(DP(2.0f));
    }

    public void changeToSliderBg(int offsetY, boolean changeToBg) {
        // Switching to the background form forces the offset to 0; switching back to MENU keeps
        // the given offset.
        if (changeToBg) {
            this.mFlags.add(CellFlag.SLIDER_BG);
            this.mFlags.remove(CellFlag.MENU);
            offsetY = 0;
        } else {
            this.mFlags.remove(CellFlag.SLIDER_BG);
            this.mFlags.add(CellFlag.MENU);
        }
        left(offsetY);
        right(offsetY);
        // The text is refreshed before any sizing because the SLIDER_BG width is measured from the
        // slider text, and mCellWidth is recomputed from the new content size plus both paddings
        // before the background is resized.
        updateText();
        updatePostTranslation();
        updateShadowTex();
        this.mCellWidth = getContentSize().x + this.mPaddingLeft + this.mPaddingRight;
        updateBgTex();
    }
}
