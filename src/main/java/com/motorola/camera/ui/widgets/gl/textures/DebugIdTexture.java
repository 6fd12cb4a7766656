/*
 * Shows two text buttons side by side, each labeled with a camera id: one for the normal back
 * camera type (zoom blending when supported, otherwise the main back camera) and one for the debug
 * camera type. loadTexture creates both buttons and must run before hide, setAlpha,
 * setDisplayOrientation, getRect, getLayoutSize or onUiEvent, because those use the buttons
 * directly. setSubTexPosition spaces the buttons around this texture's center with a gap of 10
 * density-scaled units, along x or y depending on display orientation. Touches go to the normal
 * button first and then to the debug button; a tap stores the button's type as the back type and
 * dispatches a same-facing switch trigger.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import android.graphics.Color;
import android.os.Bundle;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;

/**
 * Use {@link DebugIdTexture} to show camera ids which are available
 */
public final class DebugIdTexture extends Texture {
    /**
     * Created in loadTexture, so it is null until then.
     */
    public DebugIdTexture.DebugButton mNormalBtn;
    public DebugIdTexture.DebugButton mDebugBtn;
    /**
     * Theme primary color, read once from the renderer; each DebugButton reads it back through its
     * owner to pick its colors.
     */
    public final int mAppColor;
    /**
     * When false, onUiEvent ignores every touch.
     */
    public boolean mEnable = true;
    /**
     * Scales the 10-unit gap between the buttons in getRect, getLayoutSize and setSubTexPosition.
     */
    public final float mDensity;

    /**
     * Create an instance of DebugIdTexture
     * @param renderer The renderer for this texture
     */
    public DebugIdTexture(final iRenderer renderer) {
        super(renderer);
        // Both lookups cast the renderer to SurfaceTextureRenderer, so any other renderer type
        // throws ClassCastException here.
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mAppColor = ((SurfaceTextureRenderer) renderer).getColors().primaryMain;
    }

    /**
     * Hide debugTexture from UI
     */
    public final void hide() {
        mNormalBtn.setVisibility(false);
        mDebugBtn.setVisibility(false);
    }

    @Override
    public final void loadTexture() {
        //The normal button uses the zoom blending camera when supported, otherwise the main back camera
        CameraType normalCameraType = SettingsHelper.isZoomBlendingSupported()
                ? CameraType.ZOOM_BLENDING : CameraType.BACK_MAIN;
        mNormalBtn = new DebugIdTexture.DebugButton(this, mRenderer, mAppColor, normalCameraType);
        mDebugBtn = new DebugIdTexture.DebugButton(this, mRenderer, mAppColor, CameraType.DEBUG_ID);

        mNormalBtn.loadTexture();
        mDebugBtn.loadTexture();

        mNormalBtn.setClickable(true);
        mDebugBtn.setClickable(true);

        mNormalBtn.setWordWrapWidth((int) mNormalBtn.getLayoutSize().y);
        mDebugBtn.setWordWrapWidth((int) mDebugBtn.getLayoutSize().y);

        // Positions can only be set once the buttons exist and their layout size is known.
        setSubTexPosition();
    }

    @Override
    public final void onDraw(float[] vpMatrix, float[] mvpMatrix) {
        // Resetting to identity and then multiplying gives this texture's MVP from its model
        // matrix and the incoming view-projection; each button receives it as its vpMatrix
        // argument.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);

        mNormalBtn.draw(mMvpMatrix, mvpMatrix);
        mDebugBtn.draw(mMvpMatrix, mvpMatrix);
    }

    @Override
    public final void onPreDraw(float[] vpMatrix, float[] mvpMatrix) {
        // Nothing to update before drawing.
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        boolean result = false;
        // setAlpha fades both buttons together, so the normal button's alpha stands for both: a
        // fully transparent pair takes no touches.
        if (mEnable && mNormalBtn.getAlpha() != 0.0f) {
            MotionEvent trans = undoMotionEventTransforms(event);
            // Short-circuit OR: when the normal button consumes the event, the debug button never
            // sees it. The transformed copy is recycled either way.
            result = mNormalBtn.onUiEvent(trans) || mDebugBtn.onUiEvent(trans);
            trans.recycle();
        }
        return result;
    }

    @Override
    public final void setAlpha(float alpha) {
        mNormalBtn.setAlpha(alpha);
        mDebugBtn.setAlpha(alpha);
    }

    @Override
    public final void setDisplayOrientation(final int displayOrientation) {
        // Stored before repositioning because setSubTexPosition switches on mDisplayOrientation.
        mDisplayOrientation = displayOrientation;
        mNormalBtn.setDisplayOrientation(displayOrientation);
        mDebugBtn.setDisplayOrientation(displayOrientation);

        setSubTexPosition();
    }

    @Override
    public final RectWrapper getRect() {
        Vector3F pos = getPostTranslation();
        // Each button is centered at 5*density + w/2 from the center, so its outer edge sits at
        // 5*density + w. For example, density 2 and a 100x40 button give shift 110 and offsetH 20,
        // so at pos (0,0) the rect is (-110, 20, 110, -20), with top above bottom in y.
        float shift = (10 * mDensity) / 2 + mNormalBtn.getLayoutSize().x;

        float offsetH = mNormalBtn.getLayoutSize().y / 2;
        RectWrapper peek = new RectWrapper(pos.x - shift, pos.y + offsetH, pos.x + shift, pos.y - offsetH);

        return peek;
    }

    @Override
    public final PointF getLayoutSize() {
        // Two button widths plus the gap. With the same example, 2*100 + 20 = 220, which matches
        // the 220-unit span of getRect.
        float width = mNormalBtn.getLayoutSize().x * 2 + 10 * mDensity;
        float height = mNormalBtn.getLayoutSize().y;
        return new PointF(width, height);
    }

    public final void setSubTexPosition() {
        // Half the gap plus half a button width keeps the inner edges 10*density apart. With
        // density 2 and width 100, shift is 60.
        float shift = (10 * mDensity) / 2 + mNormalBtn.getLayoutSize().x / 2;
        // At 0 the normal button is on the left and at 180 the two are mirrored. 90 and 270 stack
        // them along y in opposite directions, except that 270 in pro photo mode keeps the
        // horizontal layout. Any other value leaves the positions unchanged.
        switch (mDisplayOrientation) {
            case 0:
                mNormalBtn.setPostTranslation(-shift, 0, 0);
                mDebugBtn.setPostTranslation(shift, 0, 0);
                break;
            case 180:
                mNormalBtn.setPostTranslation(shift, 0, 0);
                mDebugBtn.setPostTranslation(-shift, 0, 0);
                break;
            case 270:
                if (SettingsHelper.isProPhotoMode()) {
                    mNormalBtn.setPostTranslation(-shift, 0, 0);
                    mDebugBtn.setPostTranslation(shift, 0, 0);
                } else {
                    mNormalBtn.setPostTranslation(0, shift, 0);
                    mDebugBtn.setPostTranslation(0, -shift, 0);
                }
                break;
            case 90:
                mNormalBtn.setPostTranslation(0, -shift, 0);
                mDebugBtn.setPostTranslation(0, shift, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void unloadTexture() {
        // The null checks allow unloadTexture before loadTexture has created the buttons.
        if (null != mNormalBtn) {
            mNormalBtn.unloadTexture();
        }

        if (null != mDebugBtn) {
            mDebugBtn.unloadTexture();
        }
    }

/**
 * Button that shows the id of its camera type and switches to that camera when tapped
 */
public static final class DebugButton extends TextTexture {
    /**
     * Kept only to read the owner's app color in updateIdText.
     */
    public final DebugIdTexture owner;
    public final CameraType mType;

    /**
     * Create an instance of DebugButton
     *
     * @param owner The owner of this button
     * @param renderer The renderer for this texture
     * @param appColor Current application theme color
     * @param type The camera type of this button
     */
    public DebugButton(DebugIdTexture owner, iRenderer renderer, int appColor, CameraType type) {
        // The text starts empty; updateIdText fills in the id and colors at the end of the
        // constructor.
        super(renderer, "", 30, appColor, Color.WHITE);
        this.owner = owner;
        mType = type;
        updateIdText();
    }

    @Override
    public final void onSingleTap(PointF pos, long downTime, long upTime) {
        // BACK_TYPE is saved before the characteristics check, so even when no switch happens the
        // setting already holds this button's type.
        SettingsManager.set(SettingsManager.BACK_TYPE, mType);
        String cameraId = SettingsManager.getCameraId(mType);
        // Only DEBUG_ID is checked; the normal button always dispatches the switch.
        if (mType == CameraType.DEBUG_ID && SettingsManager.getCharacteristics(cameraId) == null) {
            // No characteristics for the debug camera, so don't switch to it.
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("CAMERA_TYPE", mType);
        // The target camera type travels in the bundle under "CAMERA_TYPE".
        Trigger trigger = new Trigger(Trigger.Event.SAME_FACING_SWITCH, args, false);
        ((SurfaceTextureRenderer) mRenderer).dispatchEvent(trigger);
    }

    public final void updateIdText() {
        CameraType cameraType = mType;

        String cameraId = SettingsManager.getCameraId(cameraType);
        CameraType cameraUsed = SettingsManager.getCurrentCameraType();
        // The button for the camera in use is drawn filled (app-color background, white text) and
        // the other one inverted. This reflects the camera in use only at the moment of the call.
        if (cameraUsed == cameraType) {
            setBackgroundColor(owner.mAppColor);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            setTextColor(owner.mAppColor);
        }

        String camIdText = cameraId;
        setText(camIdText);
    }
}
}
