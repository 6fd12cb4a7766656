/*
 * Renders a draggable vertical exposure compensation slider: a thin bar bitmap with an icon that
 * moves along it. The constructor turns the camera's AE compensation range into integer levels,
 * limited to ±3 EV when a valid step is reported. setProgress clamps the level, moves the icon and
 * redraws the bar bitmap with a gap where the icon sits. Drags convert vertical movement into
 * level changes, store the value as the AE_COMPENSATION setting and dispatch EXP_COMP triggers
 * through the TouchRoiComponent behind mCallback. Touch down marks that component as touching the
 * bar, and touch up sends the final value and then EXP_COMP_EXIT.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Range;
import android.util.Rational;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TouchRoiComponent;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera3.R;

public final class ExposureSliderTexture extends Texture
{
    /**
     * Holds the bar's size and paint. Its bitmap content is produced only by the owner's
     * setProgress.
     */
    public static final class ProgressBarTexture extends BitmapTexture
    {
        public final ExposureSliderTexture owner;

        public final Paint mPaint;

        public final float mWidth;

        public float mHeight;

        /**
         * Builds a closed clockwise rectangle path; each fill in setProgress uses one.
         */
        public static Path createRectPath(RectF rect)
        {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            path.close();
            return path;
        }

        public ProgressBarTexture(ExposureSliderTexture owner, iRenderer renderer)
        {
            super(renderer);
            this.owner = owner;
            // The bar is 2 by 76 density units. At density 3 that is 6 by 228 pixels.
            mWidth = Constant.PX_2 * owner.mDensity;
            mHeight = Constant.PX_76 * owner.mDensity;
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
        }
    }

    /**
     * Sizes in density-independent units, always multiplied by mDensity before use.
     */
    public static class Constant
    {
        public static final float PX_2 = 2.0f;

        private static final float PX_20 = 20.0f;

        private static final float PX_24 = 24.0f;

        private static final float PX_48 = 48.0f;

        private static final float PX_76 = 76.0f;
    }

    public final RoiTexture mCallback;

    public final XmlTexture mIconTex;

    public final ProgressBarTexture mBarTex;

    /**
     * Current compensation level; after setProgress it always lies within mRange.
     */
    public int mCurrentValue;

    public final float mDensity;

    public final Range mRange;

    /**
     * Count of integer levels. A range of -18..18 gives 37.
     */
    public final int mLevelCount;

    /**
     * Drag movement carried between events, in levels; only the fractional part survives each
     * step.
     */
    public float mTouchAcc;

    public ExposureSliderTexture(iRenderer renderer,
                                 RoiTexture callback)
    {

        super(renderer);

        mCallback = callback;

        mDensity = ((SurfaceTextureRenderer) renderer).getSurfaceDensity();
        mIconTex = new XmlTexture(mRenderer, R.drawable.ic_exposure_bar_high);
        mBarTex = new ProgressBarTexture(this, mRenderer);

        // The icon is fixed at 20 density units square, with a pre-scale of half that size.
        float glSize = Constant.PX_20 * mDensity;
        mIconTex.mFixedSize = true;
        mIconTex.mScaleWidth = glSize;
        mIconTex.mScaleHeight = glSize;
        mIconTex.mScaledSize.set(glSize, glSize);
        mIconTex.setPreScale(mIconTex.mScaleWidth * 0.5f, mIconTex.mScaleHeight * 0.5f);

        Range aeRange = (Range) SettingsManager
                .getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational aeStep = (Rational) SettingsManager
                .getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // With a step of 1/6 EV, 6 * 3 / 1 = 18, so the range is intersected with -18..18. A
        // missing or non-positive step keeps the full reported range.
        if (aeStep != null && aeStep.getNumerator() > 0 && aeStep.getDenominator() > 0) {
            /* Limit the compensation range to +/-3 EV */
            int step = aeStep.getDenominator() * 3 / aeStep.getNumerator();
            aeRange = aeRange.intersect(-step, +step);
        }
        mRange = aeRange;
        mLevelCount = ((Integer) mRange.getUpper()) - ((Integer) mRange.getLower()) + 1;

        setDraggable(true);
    }

    @Override
    public PointF getLayoutSize()
    {
        // The width is a fixed 48 density units, independent of the bar's own width.
        return new PointF(
                Constant.PX_48 * mDensity, mBarTex.mScaledSize.y);
    }

    @Override
    public RectWrapper getRect()
    {
        /* Touch area: bar widened horizontally and extended vertically by the icon size */
        RectWrapper rect = new RectWrapper(mBarTex.getRect().mRectF);
        // The horizontal inset is half the width minus 24 units, so the new width is always 48 *
        // density. A narrow bar is widened, for example 6 px at density 3 becomes 144 px. The
        // negative vertical inset extends the top and bottom by one icon height each.
        rect.inset(
                rect.width() / 2 - Constant.PX_24 * mDensity,
                -mIconTex.mScaledSize.y);
        Vector3F trans = getTranslation(4);
        rect.mRectF.offset(trans.x, trans.y);
        return rect;
    }

    @Override
    public void loadTexture()
    {
        // setProgress redraws the bitmap only when mBarTex.mTextureLoaded is set, so it runs after
        // the children load.
        mIconTex.loadTexture();
        mBarTex.loadTexture();

        // Reset to the neutral value and draw the bar bitmap.
        setProgress(0);
    }

    @Override
    public void onDrag(boolean isOut, PointF dragStart, PointF dragDelta, Vector3F velocity)
    {
        if (dragStart != null && dragDelta != null) {
            // Converts a vertical drag into levels. With 37 levels and a 228 px bar, a 61.6 px
            // drag is 10 levels. It is subtracted, so a negative y delta raises the value.
            float pct = dragDelta.y * mLevelCount / mBarTex.mScaledSize.y;
            mTouchAcc -= pct;
            if (Math.abs(mTouchAcc) > 0) {
                // Rounding moves toward the current value, so a partial level does not step. From
                // 2, an accumulation of 1.7 gives floor(3.7) = 3, and -1.7 gives ceil(0.3) = 1.
                setProgress(
                        (int) (mTouchAcc > 0 ? Math.floor(mCurrentValue + mTouchAcc)
                                : Math.ceil(mCurrentValue + mTouchAcc)));
                // Java's % keeps the sign of the dividend, so 1.7 leaves 0.7 and -1.7 leaves -0.7
                // for the next event.
                mTouchAcc %= 1;
                // Any nonzero accumulation stores the setting and dispatches EXP_COMP with ENABLE
                // true, even if the clamped level did not change.
                if (mCallback != null) {
                    int value = mCurrentValue;
                    // get() may return null; in that case neither the setting nor a trigger is
                    // sent.
                    RoiTexture.RoiCallback roiCallback = (RoiTexture.RoiCallback) mCallback.mRoiCallback
                            .get();
                    if (roiCallback != null) {
                        // The callback is assumed to be a TouchRoiComponent; any other
                        // implementation throws ClassCastException.
                        TouchRoiComponent component = (TouchRoiComponent) roiCallback;
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE", value);
                        bundle.putBoolean("ENABLE", true);
                        SettingsManager.set(SettingsManager.AE_COMPENSATION, Integer.valueOf(value));
                        Trigger trigger = new Trigger(Trigger.Event.EXP_COMP, bundle, false);
                        ((SurfaceTextureRenderer) component.mRenderer).dispatchEvent(trigger);
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(float[] vpMatrix, float[] uvMatrix)
    {
        final float[] modelMatrix = mMMatrix;
        final float[] matMvp = mMvpMatrix;

        // Apply transformation on bar
        multiplyMatrix(matMvp, modelMatrix, vpMatrix);
        mBarTex.draw(matMvp, uvMatrix);

        mIconTex.draw(matMvp, uvMatrix);
    }

    @Override
    public void onTouchDown(long time, PointF position)
    {
        // Clearing the accumulator stops a leftover fraction from the previous drag affecting the
        // new one.
        mTouchAcc = 0;
        setProgress(mCurrentValue);
        if (null != mCallback) {
            RoiTexture.RoiCallback roiCallback = (RoiTexture.RoiCallback) mCallback.mRoiCallback
                    .get();
            if (roiCallback != null) {
                mCallback.applyActiveBarAnimation(true);
                TouchRoiComponent component = (TouchRoiComponent) roiCallback;
                component.mRoiTex.setAlpha(1.0f);
                // ROI timing is started with false on touch down and with true on touch up.
                component.startRoiTiming(false);
                component.mTouchingBar = true;
                if (component.mSensorSupported) {
                    component.resetSensorValues();
                }
            }
        }
    }

    /**
     * Sends the final value with ENABLE false, then EXP_COMP_EXIT with an empty bundle, before
     * clearing mTouchingBar.
     */
    @Override
    public void onTouchUp()
    {
        setProgress(mCurrentValue);
        if (null != mCallback) {
            int value = mCurrentValue;
            RoiTexture.RoiCallback roiCallback = (RoiTexture.RoiCallback) mCallback.mRoiCallback
                    .get();
            if (roiCallback != null) {
                mCallback.applyActiveBarAnimation(false);
                TouchRoiComponent component = (TouchRoiComponent) roiCallback;
                Bundle bundle = new Bundle();
                bundle.putInt("VALUE", value);
                bundle.putBoolean("ENABLE", false);
                SettingsManager.set(SettingsManager.AE_COMPENSATION, Integer.valueOf(value));
                Trigger trigger = new Trigger(Trigger.Event.EXP_COMP, bundle, false);
                SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) component.mRenderer;
                renderer.dispatchEvent(trigger);
                renderer.dispatchEvent(new Trigger(Trigger.Event.EXP_COMP_EXIT, new Bundle(), false));
                component.startRoiTiming(true);
                component.mTouchingBar = false;
            }
        }
    }

    @Override
    public synchronized void setAlpha(float alpha)
    {
        super.setAlpha(alpha);
        mIconTex.setAlpha(alpha);
        mBarTex.setAlpha(alpha);
    }

    public void setProgress(int progress)
    {
        // Out-of-range input is clamped. With -18..18, 25 becomes 18.
        mCurrentValue = (Integer) mRange.clamp(progress);

        // Apply trans* on icon

        float trans = (float) mCurrentValue / (Integer) mRange.getUpper();

        mIconTex.setPostTranslation(0, trans * mBarTex.mScaledSize.y / 2, 0);

        // The icon is chosen by the sign of the argument, not the clamped value: zero and above
        // use the high icon.
        mIconTex.setResource(progress >= 0 ? R.drawable.ic_exposure_bar_high
                : R.drawable.ic_exposure_bar_low);

        if (mBarTex.mTextureLoaded) {
            ExposureSliderTexture owner = mBarTex.owner;
            // The canvas is padded by round(density) on each side. At density 3, a 6 by 228 bar
            // gets a 12 by 234 canvas and is offset by 3.
            float extra = 2 * Math.round(owner.mDensity);
            float canvasWidth = mBarTex.mWidth + extra;
            float canvasHeight = mBarTex.mHeight + extra;
            Bitmap bmp = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            RectF rectCanvas = new RectF(0, 0, canvasWidth, canvasHeight);
            RectF rectBar = new RectF(0, 0, mBarTex.mWidth, mBarTex.mHeight);
            rectBar.offset(extra / 2, extra / 2);

            float btnSize = Constant.PX_2 * owner.mDensity;
            float btnHalf = owner.mIconTex.mScaledSize.y / 2;

            // Maps the level to 0..2 from the top: upper gives 0, zero gives 1, and -upper gives 2
            // on a symmetric range. Halving it against the bar height gives the icon's y position.
            float pos = (float) owner.mCurrentValue
                    / (Integer) owner.mRange.getUpper();
            pos = (pos - 1) * -1;
            float height = rectBar.height() * pos / 2;
            RectF rectThumb = new RectF(rectBar);
            // The gap spans half an icon above and half an icon plus btnSize below, clipped to the
            // bar. At level 0, density 3, 228 px bar: 114 - 30 = 84 to 114 + 30 + 6 = 150.
            rectThumb.top = Math.max(rectBar.top, height - btnHalf);
            rectThumb.bottom = Math.min(rectBar.bottom, height + btnHalf + btnSize);

            Paint paint = mBarTex.mPaint;

            // The background color fills the whole canvas, padding included, above and below the
            // gap. The fill color then covers only the bar's part, so the gap stays transparent.
            paint.setColor(
                    CameraApp.sInstance.getColor(R.color.slider_background));

            RectF rect = new RectF(rectCanvas);
            rect.bottom = rectThumb.top;
            canvas.drawPath(ProgressBarTexture.createRectPath(rect), paint);

            rect.set(rectCanvas);
            rect.top = rectThumb.bottom;
            canvas.drawPath(ProgressBarTexture.createRectPath(rect), paint);

            paint.setColor(
                    CameraApp.sInstance.getColor(R.color.white_slider_fill));

            rect.set(rectBar);
            rect.bottom = rectThumb.top;
            canvas.drawPath(ProgressBarTexture.createRectPath(rect), paint);

            rect.set(rectBar);
            rect.top = rectThumb.bottom;
            canvas.drawPath(ProgressBarTexture.createRectPath(rect), paint);

            // The new bitmap is handed over while holding mBarTex's monitor.
            synchronized (mBarTex) {
                mBarTex.setBitmap(bmp, true);
            }
        }
    }

    @Override
    public void unloadTexture()
    {
        if (mIconTex != null) {
            mIconTex.unloadTexture();
        }
        if (mBarTex != null) {
            mBarTex.unloadTexture();
        }
    }
}
