/*
 * Renders a string into an ARGB bitmap with StaticLayout and hands it to BitmapTexture for GL
 * drawing. mTextureState tracks staleness. Setters that change appearance reset it to 1,
 * updateLayout measures and sets 2, and updateTexture draws the bitmap and sets 3. onPreDraw
 * redraws whenever the state is not 3, so a change shows on the next frame. Size queries build the
 * layout lazily while the state is 1. setBlendFunc picks the GL blend mode from the background
 * color and the high-contrast setting.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.motorola.camera.Util;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;


public class TextTexture extends BitmapTexture {

    /**
     * When null or empty, updateTexture and updateLayout return without doing anything, so the
     * state is never advanced.
     */
    public String mValue;
    // 1: layout pending, 2: layout measured, 3: bitmap drawn
    public int mTextureState;
    public int mBColor;
    /**
     * Left paint alignment leaves horizontal placement to the StaticLayout alignment in
     * mLayoutAlign.
     */
    public static final Paint.Align TEXT_PAINT_ALIGN = Paint.Align.LEFT;
    public Layout.Alignment mLayoutAlign = Layout.Alignment.ALIGN_CENTER;
    public final TextPaint mTextPaint = new TextPaint();
    public StaticLayout mLayout;
    public final float mLineSpaceMultiplier = 1.0f;
    /**
     * -1 means the layout width comes from the measured text width; any other value fixes the wrap
     * width in pixels.
     */
    public int mWordWrapWidth = -1;
    public int mMaxWordWrapWidth = -1;
    public int mOutlineColor;
    public float mOutlineWidth = 0.0f;
    /**
     * The shadow's x offset widens the layout in getLayout and shifts the canvas in updateTexture.
     */
    public float mShadowDx;
    public float mRadius = 0.0f;
    public int mPadding = 0;
    public int mBackgroundPadding = 0;
    public boolean mVerticalCenter = false;

    public TextTexture(@NonNull iRenderer renderer, @NonNull String text,
                       float textSize, int textColor, int bColor) {
        this(renderer, text, textSize, textColor, bColor, Typeface.NORMAL);
    }

    public TextTexture(@NonNull iRenderer renderer, @NonNull String text,
                       float textSize, int textColor, int bColor, int textStyle) {
        super(renderer);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(TEXT_PAINT_ALIGN);
        SurfaceTextureRenderer str = (SurfaceTextureRenderer) mRenderer;
        // Size is scaled by font scale and surface density, e.g. 14 with scale 1.0 and density 2.0
        // gives 28 px.
        float scaledTextSize = textSize * str.mSurfaceView.mFontScale;
        float fontSize = scaledTextSize * str.getSurfaceDensity();
        mTextPaint.setTextSize(fontSize);
        if (str.mSurfaceView.mFontBold) {
            mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        mTextPaint.setAntiAlias(true);
        mShadowDx = 0;

        mValue = text;
        mBColor = bColor;
        mTextPaint.setColor(textColor);
        // State 1 makes the first size query or pre-draw build the layout.
        mTextureState = 1;
    }

    public TextTexture(@NonNull iRenderer renderer, @NonNull String text,
                       float textSize, int textColor, int textStyle, Object overloadMarker) {
        // Background color 0 sends setBlendFunc to its non-background branches. The style is
        // applied afterwards through setTypeface, which may reset the state to 1 again.
        this(renderer, text, textSize, textColor, 0, 0);
        setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));
    }

    public final void updateTexture() {
        if (mValue == null || mValue.isEmpty()) {
            return;
        }

        // The layout is rebuilt only in state 1. In state 2 it was just built by updateLayout. In
        // state 3 it is reused, with its paint color already updated by onPreDraw.
        if (mTextureState == 1) {
            mLayout = getLayout(mValue);
        }
        // Padding surrounds the layout on all sides, e.g. a 120x40 layout with padding 8 gives a
        // 136x56 bitmap.
        int bitmapWidth  = mLayout.getWidth() + mBackgroundPadding * 2;
        int bitmapHeight = mLayout.getHeight() + mBackgroundPadding * 2;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Radii of 0.001 or less fill the whole bitmap instead. PorterDuff SRC replaces every
        // pixel, including alpha, with mBColor.
        if (mRadius > 0.001f) {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            paint.setColor(mBColor); //background color
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        } else {
            canvas.drawColor(mBColor, PorterDuff.Mode.SRC);
        }
        Paint textPaint = mTextPaint;
        Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
        // When vertical centering is on, the offset comes from the bitmap height and font metrics.
        // For example, height 56, top -30 and bottom 8 give (28 - 15 - 8) / 2 = 2.5.
        float offsetY = mVerticalCenter ? (bitmapHeight / 2f
                - (-textFontMetrics.top / 2) - textFontMetrics.bottom) / 2 : 0;
        // The outline path draws the layout twice: first as a stroke twice the outline width in
        // the outline color, then, at the final draw, as a fill in the text color. This path
        // shifts left by half the outline width and does not add mBackgroundPadding.
        if (mOutlineWidth > 0.001f) {
            canvas.translate(-mOutlineWidth / 2, offsetY);

            // This is the layout's own TextPaint, a copy made in getLayout, so restyling it leaves
            // mTextPaint untouched.
            Paint outlinePaint = mLayout.getPaint();
            outlinePaint.setColor(mOutlineColor);
            outlinePaint.setStrokeWidth(mOutlineWidth * 2);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setStyle(Paint.Style.STROKE);
            mLayout.draw(canvas);

            outlinePaint.setColor(textPaint.getColor());
            outlinePaint.setStrokeWidth(mOutlineWidth);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setStyle(Paint.Style.FILL);
        } else {
            canvas.translate(-mShadowDx / 2 + mBackgroundPadding,
                    offsetY + mBackgroundPadding);
        }
        mLayout.draw(canvas);

        setBitmap(bitmap, true);
        mTextureState = 3;
    }

    @NonNull
    @Override
    public final PointF getLayoutSize() {
        // A measurement is done only while the state is 1; after that, the cached mScaledSize is
        // returned.
        if (mTextureState == 1) {
            updateLayout();
        }
        return mScaledSize;
    }

    @Override
    public final float getScaledWidth() {
        if (mTextureState == 1) {
            updateLayout();
        }
        return super.getScaledWidth();
    }

    @Override
    public final float getScaledHeight() {
        if (mTextureState == 1) {
            updateLayout();
        }
        return super.getScaledHeight();
    }

    @Override
    public final synchronized void loadTexture() {
        super.loadTexture();
        // Resetting to 1 makes the next onPreDraw rebuild the layout and bitmap.
        mTextureState = 1;
    }

    @Override
    public final synchronized void unloadTexture() {
        super.unloadTexture();
        mTextureState = 1;
    }

    @Override
    public final synchronized boolean onPreDraw() {
        if (mTextureState == 3) {
            // In state 3, the only change detected is a text color set on mTextPaint directly,
            // which bypasses setTextColor's state reset. The layout paint gets the new color and
            // the bitmap is redrawn from the existing layout.
            if (mLayout != null && mLayout.getPaint().getColor() != mTextPaint.getColor()) {
                mLayout.getPaint().setColor(mTextPaint.getColor());
                updateTexture();
            }
        } else {
            // States 1 and 2 both draw a fresh bitmap.
            updateTexture();
        }
        return super.onPreDraw();
    }

    public final void updateLayout() {
        if (mValue != null && !mValue.isEmpty()) {
            mLayout = getLayout(mValue);
            // Layout pixel size becomes the scaled size reported by getLayoutSize and the scaled
            // width and height getters.
            mScaledSize.set(mLayout.getWidth(), mLayout.getHeight());
            setViewScale();
            mTextureState = 2;
        }
    }

    public final StaticLayout getLayout(@NonNull String value) {
        // Works on a copy so layout-specific paint changes, such as the outline stroke, do not
        // alter mTextPaint.
        TextPaint paint = new TextPaint(mTextPaint);
        // Measured width plus shadow offset, outline and padding, rounded up, e.g. 100.2 + 2 + 1 +
        // 0 gives 104.
        float width = (float) Math.ceil(Layout.getDesiredWidth(value, paint) +
                mShadowDx + mOutlineWidth + mPadding);
        // A set wrap width replaces the measured width, then the maximum, if not -1, caps either
        // one.
        int layoutWidth = mWordWrapWidth == -1 ? (int) width : mWordWrapWidth;
        if (mMaxWordWrapWidth != -1 && layoutWidth > mMaxWordWrapWidth) {
            layoutWidth = mMaxWordWrapWidth;
        }
        return StaticLayout.Builder.obtain(value, 0, value.length(),
                        paint, layoutWidth)
                .setAlignment(mLayoutAlign)
                .setLineSpacing(0.0f, mLineSpaceMultiplier)
                .setIncludePad(true)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                .build();
    }

    @Override
    public final String getText() {
        return mValue;
    }

    public final void setText(String text) {
        // A null argument replaces a non-null value. The state resets only when the text actually
        // differs.
        if (mValue == null || !mValue.equals(text)) {
            mValue = text;
            mTextureState = 1;
        }
    }

    public final void setTypeface(@Nullable Typeface typeface) {
        // Compares typeface references, so an equal but distinct Typeface object still triggers a
        // rebuild.
        if (mTextPaint.getTypeface() != typeface) {
            mTextPaint.setTypeface(typeface);
            mTextureState = 1;
        }
    }

    public final void setTextSize(float textSize) {
        SurfaceTextureRenderer str = (SurfaceTextureRenderer) mRenderer;
        float scaledTextSize = textSize * str.mSurfaceView.mFontScale;
        float fontSize = scaledTextSize * str.getSurfaceDensity();
        // Changes of 0.03 px or less are ignored, so repeated calls with the same size do not
        // force a rebuild.
        if (Math.abs(mTextPaint.getTextSize() - fontSize) > 0.03f) {
            mTextPaint.setTextSize(fontSize);
            mTextureState = 1;
        }
    }

    public final void setTextColor(int color) {
        if (mTextPaint.getColor() != color) {
            mTextPaint.setColor(color);
            mTextureState = 1;
        }
    }

    public final void setBackgroundColor(int bColor) {
        if (mBColor != bColor) {
            mBColor = bColor;
            mTextureState = 1;
        }
    }

    public final void setWordWrapWidth(int wordWrapWidth) {
        if (mWordWrapWidth != wordWrapWidth) {
            mWordWrapWidth = wordWrapWidth;
            mTextureState = 1;
        }
    }

    public final int getMaxWordWrapWidth() {
        return mMaxWordWrapWidth;
    }

    /**
     * Caps the wrap width in pixels; -1 removes the cap.
     */
    public final void setMaxWordWrapWidth(int maxWordWrapWidth) {
        if (mMaxWordWrapWidth != maxWordWrapWidth) {
            mMaxWordWrapWidth = maxWordWrapWidth;
            mTextureState = 1;
        }
    }

    /**
     * Space in pixels between the text and the edge of its background.
     */
    public final void setBackgroundPadding(int backgroundPadding) {
        if (mBackgroundPadding != backgroundPadding) {
            mBackgroundPadding = backgroundPadding;
            mTextureState = 1;
        }
    }

    /**
     * Corner radius in pixels of the background; 0 draws no rounded background.
     */
    public final void setRadius(float radius) {
        if (mRadius != radius) {
            mRadius = radius;
            mTextureState = 1;
        }
    }

    public final void setTextAlign(@NonNull Layout.Alignment textAlign) {
        if (mLayoutAlign != textAlign) {
            mLayoutAlign = textAlign;
            mTextureState = 1;
        }
    }

    /**
     * Unlike the other setters, this always resets the state, even when the values are unchanged.
     */
    public final void setOutline(float width, int color) {
        mOutlineWidth = width;
        mOutlineColor = color;
        mTextureState = 1;
    }

    public final void setShadowLayer(float shadowRadius, float dx, float dy, int shadowColor) {
        mTextPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        mShadowDx = dx;
        mTextureState = 1;
    }

    @Override
    public final void setBlendFunc() {
        // A non-zero background uses ordinary alpha blending. With no background, high text
        // contrast keeps the current blend, and otherwise the text color is used as the constant
        // source factor.
        if (mBColor != 0) {
            GlToolBox.blendFunc(
                    GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else if (Util.sHighTextContrastEnable) {
            // high text contrast keeps the current blend function
            return;
        } else {
            int textColor = mTextPaint.getColor();
            GLES20.glBlendColor(Color.red(textColor),
                    Color.green(textColor),
                    Color.blue(textColor),
                    Color.alpha(textColor));
            GlToolBox.checkGlError("glBlendColor");
            GlToolBox.blendFunc(
                    GLES20.GL_CONSTANT_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    public final void resetBlendFunc() {
        ((SurfaceTextureRenderer) mRenderer).resetBlendFunc();
    }

    @NonNull
    public final Point getTextSize(@NonNull String text) {
        Rect r = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), r);
        float width = mTextPaint.measureText(text);

        // Adds 2 px to the measured advance width and 4 px to the bounds height.
        return new Point((int) width + 2, r.height() + 4);
    }

    @NonNull
    public final Point getLayoutSize(@NonNull String text) {
        // Builds a separate layout for the given text, so mLayout and the texture state are left
        // unchanged.
        StaticLayout layout = getLayout(text);
        return new Point(layout.getWidth(), layout.getHeight());
    }

    @NonNull
    @Override
    public final String toString() {
        return super.toString() + ", textureState:"
                + textureStateName(mTextureState) + ", value:" + mValue +
                ", wordWrapWidth:" + mWordWrapWidth + ", lineSpacingMult:" + mLineSpaceMultiplier +
                ", fixedBitmap:" + "no";
    }

    // 1 the text changed and needs a new layout, 2 the layout is measured, 3 the bitmap is drawn
    private static String textureStateName(int textureState) {
        switch (textureState) {
            case 1:
                return "UPDATING";
            case 2:
                return "LAYOUT_UPDATED";
            case 3:
                return "UPDATED";
            default:
                return String.valueOf(textureState);
        }
    }
}
