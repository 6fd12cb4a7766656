/*
 * Draws a level indicator from two image views: a main line with a gap in its middle, and a small
 * leveler glyph that sits in the gap and turns with the device tilt. computeWidth sets both
 * widths, and updateResource and updateMainLineResource paint bitmaps from them.
 * setDisplayOrientation animates the main line to a new display rotation. setLevelOrientation
 * takes each tilt reading, rotates the leveler and toggles both colors through the shared mLeveled
 * state.
 */
package com.motorola.camera.ui.widgets;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

public final class LevelerView {
    public final float mDensity;
    public final ImageView mLevelerLine;
    public final float mLevelerHeight;
    public float mLevelerWidth;
    public final int mLeveledColor;
    public final ImageView mMainLine;
    public float mMainLineWidth;
    public int mOrientation;
    public int mDeviationValue;
    /**
     * Starts false, so no color filter is set until the first reading that counts as leveled.
     */
    public boolean mLeveled;

    /**
     * Widths must be known and both views found before updateResource, which sizes its bitmaps
     * from the widths and sets them on the views.
     */
    public LevelerView(View view) {
        mDensity = view.getContext().getResources().getDisplayMetrics().density;
        mLevelerHeight = 8.0f * mDensity;
        computeWidth(CameraApp.sInstance.mViewSize, view);
        mMainLine = view.findViewById(R.id.main_line);
        mLevelerLine = view.findViewById(R.id.leveler);
        mLeveledColor = view.getContext().getColor(R.color.primary_main);

        updateResource();
    }

    /**
     * Outside desktop mode, the main line spans the preview width and the leveler is a third of
     * the shorter side; e.g. a 1080x2400 preview gives 1080 and 360. Desktop mode divides a
     * preview side by the photo or video aspect ratio instead.
     */
    public final void computeWidth(PreviewSize previewSize, View view) {
        float mainLineWidth;
        if (previewSize != null) {
            if (!CameraApp.sInstance.mDesktopMode) {
                mMainLineWidth = previewSize.width;
                mLevelerWidth = (float) Math.min(previewSize.width, previewSize.height) / 3f;
            } else {
                PreviewSize.AspectRatio aspectRatio =
                        (PreviewSize.AspectRatio) SettingsManager.get(SettingsHelper.isAnyVideoMode()
                                ? SettingsManager.VIDEO_ASPECT_RATIO : SettingsManager.ASPECT_RATIO)
                        .mValue;
                if (Util.isDeviceOnLandscapeOnDesktopMode()) {
                    mainLineWidth = previewSize.width / aspectRatio.getAspectRatio();
                    mMainLineWidth = previewSize.width;
                } else {
                    mainLineWidth = previewSize.height / aspectRatio.getAspectRatio();
                    mMainLineWidth = mainLineWidth;
                }
                mLevelerWidth = mainLineWidth / 3f;
            }
        } else {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            mMainLineWidth = dm.widthPixels;
            mLevelerWidth = (float) dm.widthPixels / 3f;
        }
    }

    /**
     * In desktop mode the preview size can change with rotation, so widths and bitmaps are rebuilt
     * before animating.
     */
    public final void setDisplayOrientation(View view, int orientation) {
        mOrientation = orientation;
        if (CameraApp.sInstance.mDesktopMode) {
            computeWidth(CameraApp.sInstance.mViewSize, view);
            updateResource();
        }
        // Rotate the shorter way round to the new orientation
        float rotation = mOrientation - mMainLine.getRotation();
        if (rotation < 0) {
            rotation += 360;
        }
        if (rotation > 180) {
            rotation -= 360;
        }
        mMainLine.animate().setDuration(300).rotation(mMainLine.getRotation() + rotation).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                updateMainLineResource();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }

    /**
     * Deviation measures the reading against the display rotation; e.g. with mOrientation 0 a
     * reading of 181 gives |180-181| = 1, and with mOrientation 90 a reading of 92 gives 2. Values
     * above 45 become 360 minus themselves.
     */
    public final void setLevelOrientation(float angle, int orientation) {
        int byOrientation = Math.abs(Math.abs(mOrientation - 180) - orientation);
        mDeviationValue = byOrientation;
        if (byOrientation > 45) {
            mDeviationValue = 360 - byOrientation;
        }
        // Within 2 degrees the leveler snaps to the display rotation to line up with the main
        // line, otherwise it counter-rotates by the tilt.
        boolean leveled = mDeviationValue <= 2;
        angle = leveled ? mOrientation : -angle;
        mLevelerLine.setRotation(angle);
        if (leveled == mLeveled) {
            return;
        }
        mLeveled = leveled;
        mMainLine.setColorFilter(leveled ? mLeveledColor : Color.WHITE);
        mLevelerLine.setColorFilter(!leveled ? Color.WHITE : mLeveledColor);
    }

    /**
     * Length follows the preview rect side that is horizontal for the rotation: width at 0 or 180,
     * height at 90 or 270.
     */
    public final void updateMainLineResource() {
        Rect previewRect = CameraApp.sInstance.mPreviewRect;
        ImageView mainLine = mMainLine;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLine.getLayoutParams();
        int screenWidth = (mOrientation % 180 == 0)
                ? previewRect.width() : previewRect.height();
        if (screenWidth != 0) {
            mMainLineWidth = screenWidth;
            layoutParams.width = (int) mMainLineWidth;
            mainLine.setLayoutParams(layoutParams);
        }
        // Bitmap.createBitmap rejects a zero width, so nothing is drawn until a width is known.
        if (mMainLineWidth == 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) mMainLineWidth, (int) mLevelerHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        canvas.save();

        final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

        final float density = mDensity;
        final float margin = 4 * density;
        whitePaint.setStrokeWidth(1 * density);
        // The two segments leave an mLevelerWidth gap at the center, with 4dp end margins; e.g.
        // width 1080, leveler 360 and density 3 give 12..360 and 720..1068.
        canvas.drawLine(margin, mLevelerHeight / 2,
                (mMainLineWidth / 2) - (mLevelerWidth / 2),
                mLevelerHeight / 2, whitePaint);
        canvas.drawLine((mMainLineWidth / 2) + (mLevelerWidth / 2),
                mLevelerHeight / 2, mMainLineWidth - margin,
                mLevelerHeight / 2, whitePaint);
        mainLine.setImageBitmap(bitmap);
    }

    /**
     * Refreshes the main line, then draws a crosshair and a ring into an mLevelerWidth by 8dp
     * bitmap.
     */
    public final void updateResource() {
        updateMainLineResource();
        Bitmap bitmap = Bitmap.createBitmap((int) mLevelerWidth, (int) mLevelerHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        canvas.save();

        final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setStrokeWidth(1 * mDensity);
        canvas.drawLine(mLevelerWidth / 2, 0, mLevelerWidth / 2, mLevelerHeight, whitePaint);
        canvas.drawLine(0, mLevelerHeight / 2, mLevelerWidth, mLevelerHeight / 2, whitePaint);
        whitePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mLevelerWidth / 2, mLevelerHeight / 2, (mLevelerHeight / 2) - 1, whitePaint);
        mLevelerLine.setImageBitmap(bitmap);
    }
}
