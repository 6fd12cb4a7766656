/*
 * Abstract base for a dual-capture preview texture that subclasses render into an offscreen
 * framebuffer texture, which is then drawn on screen. The constructor loads the persisted preview
 * type, sizes the main FBO texture from the shorter and longer sides of the preview size, and
 * creates a second FBO texture only when audio lens switch is supported. It also builds a centered
 * orthographic projection for FBO drawing. Each frame, the renderer's onDrawFbo goes to the
 * subclass hook, and onDraw then draws one of the two FBO textures, chosen by the RECORDING flag.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.Matrix;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.utility.Flags;

public abstract class DualCaptureTexture extends Texture
{

    public iGlComponent mGlComponent;

    public OffScreenTexture mFboTexture;

    public OffScreenTexture mAudioLensSwitchFboTexture;

    /* Current dual capture preview type, read from settings */
    public volatile int mPreviewType;

    public iTextureManager mTextureManager;

    public PreviewSize mFboSize;

    public Vector3F mPIPPosition;

    public final float[] mIdentityMatrix = new float[16];
    public final float[] mFboProjection = new float[16];

    public enum AudioLensSwitchFlag
    {
        ENABLED,
        PIP_LIGHT,
        RECORDING
    }

    /**
     * Audio lens switch state. onDraw reads only RECORDING, and updateAudioLensSwitchFlag is the
     * only method here that changes the set.
     */
    public Flags mFlags = new Flags(AudioLensSwitchFlag.class, true);

    public DualCaptureTexture(iRenderer renderer)
    {
        super(renderer);
    }

    public DualCaptureTexture(PreviewSize fboSize,
                              iGlComponent glComponent,
                              iRenderer renderer,
                              iTextureManager textureManager)
    {
        super(renderer);
        mTextureManager = textureManager;
        mGlComponent = glComponent;
        Setting setting = SettingsManager.get(SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE);
        // The setting is read from persistent storage before mValue is cast, so mPreviewType
        // starts from the stored preview type.
        setting.mPersistBehavior.performRead(setting);
        mPreviewType = (Integer)setting.mValue;
        mFboSize = fboSize;
        int min = mFboSize.getMin();
        int max = mFboSize.getMax();
        mFboTexture = new OffScreenTexture(mRenderer);
        mFboTexture.setSize(min, max);
        mFboTexture.setAlpha(1);
        // The renderer is cast to SurfaceTextureRenderer, so passing any other iRenderer type
        // throws ClassCastException here.
        boolean isCliDisplay = ((SurfaceTextureRenderer) mRenderer).isCliDisplay();
        if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(isCliDisplay)) {
            // This texture exists only when audio lens switch is supported; otherwise the field
            // stays null.
            mAudioLensSwitchFboTexture = new OffScreenTexture(mRenderer);
            mAudioLensSwitchFboTexture.setSize(min, max);
            mAudioLensSwitchFboTexture.setAlpha(1);
            mAudioLensSwitchFboTexture.setVisibility(true);
        }
        Matrix.setIdentityM(mIdentityMatrix, 0);

        /*
         * FBO is drawn with the following ortho projection in mind.
         */
        Matrix.setIdentityM(mFboProjection, 0);
        // The projection is centered on the origin in pixel units. For a preview of min 1080 and
        // max 1920, x spans -540..540, y spans -960..960 and z spans -1..1.
        Matrix.orthoM(
                mFboProjection, 0, -min / 2.0f, min / 2.0f, -max / 2.0f, max / 2.0f,
                -1.0f, 1.0f);
    }

    @Override
    public synchronized void onDraw(float[] viewProjMatrix, float[] uvMatrix)
    {
        // The MVP is rebuilt on every draw from the current model matrix and the given
        // view-projection.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewProjMatrix);
        // While RECORDING is set, the audio lens switch FBO is shown in place of the main FBO.
        if (mFlags.contains(AudioLensSwitchFlag.RECORDING)) {
            mAudioLensSwitchFboTexture.draw(mMvpMatrix, uvMatrix);
        } else {
            mFboTexture.draw(mMvpMatrix, uvMatrix);
        }
    }

    /**
     * Both matrices are ignored. Subclasses draw with their own projection, such as
     * mFboProjection.
     */
    @Override
    public final synchronized void onDrawFbo(float[] vPMatrix, float[] uvMatrix)
    {
        onDrawFbo();
    }

    /**
     * Draw dual-capture textures onto the frame buffer before rendering to the
     * screen
     */
    public abstract void onDrawFbo();

    @Override
    public void setAlpha(float alpha)
    {
        super.setAlpha(alpha);
        // Only the main FBO follows alpha changes. The audio lens switch texture keeps the alpha
        // of 1 set in the constructor.
        mFboTexture.setAlpha(alpha);
    }

    @Override
    public void setVisibility(boolean visible)
    {
        super.setVisibility(visible);
        // Only the main FBO follows visibility changes. The audio lens switch texture stays
        // visible as set in the constructor.
        mFboTexture.setVisibility(visible);
    }

    /**
     * Adding a flag already present or removing one that is absent leaves the set as a set
     * operation would.
     */
    public final void updateAudioLensSwitchFlag(boolean enabled, AudioLensSwitchFlag flag)
    {
        if (enabled) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }
}
