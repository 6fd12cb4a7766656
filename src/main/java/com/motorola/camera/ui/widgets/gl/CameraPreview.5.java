package com.motorola.camera.ui.widgets.gl;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier.Listener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine.ZoomListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.Flags;
import java.util.ArrayList;

/**
 * Draws the camera preview and its overlay textures into the GL frame. Every entry point is
 * synchronized, so size, rotation and draw calls never interleave on one instance.
 */
public final class CameraPreview extends iGlComponent implements Listener, ZoomListener {
  public static int mDebugId;
  public static int mDrawCount;
  public static int mDrawId;
  public static int mFrameCount;
  public CameraPreviewProcessingTexture mCameraPreviewBackgroundTex;
  public CameraPreviewProcessingTexture mCameraPreviewDisplayTex;
  public CameraPreviewTexture mCameraPreviewStarTrailTex;
  public CameraPreviewProcessingTexture mCameraPreviewSubDisplayTex;
  public boolean mContinuousBlur;
  public FrameCallback mDualCaptureFirstFrameCallback;
  public DualCapturePreviewTexture mDualCapturePreviewTexture;
  public FrameCallback mFirstFrameCallback;
  public FrameCopyRequest mFrameCopyRequest;
  public TextTexture mFrameIdTexture;
  public FrameTexture mFrameTexture;
  public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;
  public MirrorPreviewTexture mMirrorPreviewTexture;
  public BlurPreviewTexture mModeSwitchBlurTex;
  public int mOrientation;
  public PreviewStencilTexture mPreviewStencilTexture;
  public FrameCallback mSubPreviewFirstFrameCallback;
  public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
  public final BatchDraw mStoredPreviewHolder = new BatchDraw(1);
  public final AnimationTracker mAnimationTracker = new AnimationTracker();
  public final Flags mFlags = new Flags(Flag.class, true);
  public boolean mDelayUpdateTexture = false;
  public boolean mDrawIsSuperMode = false;
  public boolean mDrawIsDualCapture = false;
  public final ArrayList mPreviewDiffList = new ArrayList<>();

  @Override
  public final synchronized void onDrawFbo(float[] mvpMatrix, float[] fboTransformMatrix, float[] scalingMatrix) {
    mCameraPreviewDisplayTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mCameraPreviewStarTrailTex != null)
      mCameraPreviewStarTrailTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mDrawIsSuperMode && (mCameraPreviewSubDisplayTex != null))
      mCameraPreviewSubDisplayTex.drawFbo(mvpMatrix, fboTransformMatrix);
    if (mDrawIsDualCapture)
      mDualCapturePreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
    mFrameTexture.drawFbo(mvpMatrix, fboTransformMatrix);
    // While the camera is switching, or a frame is being copied for a preview change, the portrait
    // and mirror overlays are hidden so they do not show over the frozen frame.
    if (mFlags.contains(Flag.CAMERA_SWITCHING) ||
      mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE)) {
      if (mVideoPortraitPreviewTexture != null)
        mVideoPortraitPreviewTexture.setVisibility(false);
      if (mMirrorPreviewTexture != null)
        mMirrorPreviewTexture.setVisibility(false);
    } else {
      if (mVideoPortraitPreviewTexture != null) {
        mVideoPortraitPreviewTexture.setVisibility(true);
        mVideoPortraitPreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
      }
      if (mMirrorPreviewTexture != null) {
        mMirrorPreviewTexture.setVisibility(true);
        mMirrorPreviewTexture.drawFbo(mvpMatrix, fboTransformMatrix);
      }
    }
    // The blur is refreshed from the current frame only once per switch; adding CAMERA_SWITCHING
    // stops later frames from resnapshotting. The copy flag is always cleared, so a request lasts
    // one frame.
    if (mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE)) {
      if (!mFlags.contains(Flag.CAMERA_SWITCHING)) {
        resetBlurTex();
        mModeSwitchBlurTex.setAlpha(1.0f);
        mModeSwitchBlurTex.drawFbo(mvpMatrix, fboTransformMatrix);
        mFlags.add(Flag.CAMERA_SWITCHING);
      }
      mFlags.remove(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
    }
    previewUpdate(mDrawIsDualCapture ? mDualCapturePreviewTexture : mCameraPreviewDisplayTex);
    // Continuous blur keeps the preview visible under the blur, so the blur always has a source. A
    // near-zero alpha is treated as hidden and restored to 1.
    if (mContinuousBlur) {
      if (mCameraPreviewDisplayTex.getAlpha() < 0.001f)
        mCameraPreviewDisplayTex.setAlpha(1.0f);
      if (!mCameraPreviewDisplayTex.isVisible() && !mDrawIsDualCapture)
        mCameraPreviewDisplayTex.setVisibility(true);
      mModeSwitchBlurTex.setAlpha(1.0f);
      mModeSwitchBlurTex.setVisibility(true);
      mModeSwitchBlurTex.drawFbo(mvpMatrix, fboTransformMatrix);
    }

    // The request is read once into a local and cleared after its callback runs, so each request
    // is served exactly once.
    FrameCopyRequest copyRequest = mFrameCopyRequest;
    if (copyRequest != null) {
      // The scale maps the request rect to the full surface width. For example, a max width of
      // 1080 and a rect 540 wide give a scale of 2.
      float scale = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mMaxSurfaceSize.x / (float)copyRequest.mRect.width();
      Point surfaceSize = copyRequest.mOffscreenTexture.getSize();
      float[] scaledProjectionMatrix = new float[16];
      Matrix.orthoM(scaledProjectionMatrix, 0,
        -surfaceSize.x / 2.0f, surfaceSize.x / 2.0f,
        -surfaceSize.y / 2.0f, surfaceSize.y / 2.0f,
        10.0f, 36.0f);
      float[] scaledMvpMatrix = new float[16];
      System.arraycopy(mvpMatrix, 0, scaledMvpMatrix, 0, 16);
      // Moves the rect's centre to the origin. For example, a rect centred at x=270 on a 1080-wide
      // surface shifts by 270 - 540 = -270.
      Texture.translate(scaledMvpMatrix, copyRequest.mRect.exactCenterX() -
        ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.x / 2.0f,
        copyRequest.mRect.exactCenterY() -
          ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.y / 2.0f,
        0);
      Texture.scale(scaledMvpMatrix, scale, scale, 1.0f);
      copyFrameToOffscreen(copyRequest.mOffscreenTexture, copyRequest.mScale,
        scaledMvpMatrix, scaledProjectionMatrix);
      copyRequest.mFrameCopyCallback.onCopyDone();
      mFrameCopyRequest = null;
    }
  }

  @Override
  public final synchronized boolean onPreDraw(float[] mvpMatrix, float[] fboTransformMatrix,
                                        float[] scaleMatrix) {
    // The mode flags are cached here so that onDrawFbo in the same frame tests the same values.
    mDrawIsSuperMode = SettingsHelper.isSuperZoomMode();
    mDrawIsDualCapture = isDualCaptureTextureEnabled();
    mCameraPreviewDisplayTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    if (mCameraPreviewStarTrailTex != null) {
      mCameraPreviewStarTrailTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    if (mDrawIsSuperMode && mCameraPreviewSubDisplayTex != null) {
      mCameraPreviewSubDisplayTex.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    if (mDrawIsDualCapture) {
      mDualCapturePreviewTexture.onPreDraw(mvpMatrix, fboTransformMatrix);
    }
    mAnimationTracker.animationUpdate(mvpMatrix);

    // The debug label is updated only while mFrameCount is below 15. mDrawCount grows only when
    // mFrameCount is zero or less.
    if (FeaturesUtil.ENABLE_FRAME_LOG) {
      if (mFrameCount < 15) {
        if (mFrameCount <= 0) {
          mDrawCount++;
        }
        mDrawId++;
        mFrameIdTexture.setText(String.format("%s-%s-%s-%s",
          mDebugId, mDrawCount, mFrameCount, mDrawId));
        Log.d("CameraPreview", "DEBUG_FRAME_IDX onPreDraw " + mFrameIdTexture.mValue);
      }
    }
    // Returns whether any layer, a pending preview change, or a pending frame copy still needs
    // drawing this frame.
    return mCameraPreviewDisplayTex.isVisible() ||
      mDualCapturePreviewTexture != null && mDualCapturePreviewTexture.isVisible() ||
      mModeSwitchBlurTex.isVisible() ||
      mCameraPreviewBackgroundTex.isVisible() ||
      !mPreviewDiffList.isEmpty() ||
      mFlags.contains(Flag.COPY_FRAME_FOR_PREVIEW_CHANGE);
  }

  @Override
  public final synchronized void onRotate(int orientation) {
    // The orientation is stored before the init check, so a rotation that arrives before the
    // textures exist is still recorded.
    mOrientation = orientation;
    if (!isTexInitialized())
      return;
    mCameraPreviewDisplayTex.setDisplayOrientation(orientation);
    if (mCameraPreviewSubDisplayTex != null)
      mCameraPreviewSubDisplayTex.setDisplayOrientation(orientation, true);
    mCameraPreviewBackgroundTex.setDisplayOrientation(orientation);
    if (CameraApp.sInstance.mDesktopMode) {
      // The scale holds half extents, so the full size is twice the scale. On a landscape desktop,
      // width and height are swapped.
      Vector3F scale = mCameraPreviewDisplayTex.getScale(4);
      if (Util.isDeviceOnLandscapeOnDesktopMode()) {
        scale.set(scale.y, scale.x, scale.z);
      }
      mPreviewStencilTexture.setSize(scale.x * 2, scale.y * 2);
      mFrameTexture.setScale(2, scale);
      Rect rect = new Rect(0, 0, (int)(2 * scale.x), (int)(2 * scale.y));
      // Centres the preview rect in the view. For example, a 1920-wide view and a 1080-wide rect
      // give a left edge of 420.
      rect.offsetTo((int)((mViewSize.width - rect.width()) / 2.0f),
        (int)((mViewSize.height - rect.height()) / 2.0f));
      CameraApp.sInstance.mPreviewRect = rect; //Reset preview rect for external display
      resetBlurTex();
    }
    if (mDualCapturePreviewTexture != null)
      mDualCapturePreviewTexture.setDisplayOrientation(orientation);

    if (mVideoPortraitPreviewTexture != null)
      mVideoPortraitPreviewTexture.mDisplayOrientation = orientation;

    if (mMirrorPreviewTexture != null)
      mMirrorPreviewTexture.setDisplayOrientation(orientation);

    mKpiPreviewSnapshot.orientation = orientation;
  }

  @Override
  public final synchronized void onSurfaceChanged(PreviewSize viewSize, PreviewSize surfaceSize) {
    // A zero surface height, or no view size yet, is ignored.
    if ((mViewSize == null) || (surfaceSize.height == 0))
      return;
    if (mFlags.contains(Flag.ENTER_HDR10_MODE) && !CameraApp.sInstance.mDesktopMode) {
      return;
    }
    // While a continuous blur is shown, the update is deferred and only flagged in
    // mDelayUpdateTexture.
    if (mContinuousBlur && mModeSwitchBlurTex.isVisible() && FeaturesUtil.SUPPORT_CLI) {
      mDelayUpdateTexture = true;
      return;
    }
    mFlags.add(Flag.SURFACE_READY);

    if (!mFlags.contains(Flag.ANIMATE_FOR_IMAGE_RATIO)
      && !mFlags.contains(Flag.ANIMATE_FOR_CROSS_FADE)
      && !mFlags.contains(Flag.VIDEO_STOP)) {
      // During a camera switch, the sizes are written into the PreviewSize objects already held by
      // mStoredPreviewHolder, and no preview change is applied. Both of its fields must hold
      // PreviewSize instances.
      if (mFlags.contains(Flag.CAMERA_SWITCH_ACTIVE)) {
        PreviewSize storedViewSize = (PreviewSize) mStoredPreviewHolder.mDrawList;
        storedViewSize.width = viewSize.width;
        storedViewSize.height = viewSize.height;
        PreviewSize storedPreviewSize = (PreviewSize) mStoredPreviewHolder.mFilteredBatch;
        storedPreviewSize.width = surfaceSize.width;
        storedPreviewSize.height = surfaceSize.height;
        if (SettingsHelper.isDualCaptureMode()) {
          if (mDualCapturePreviewTexture != null) {
            mDualCapturePreviewTexture.setAlpha(1.0f);
            mDualCapturePreviewTexture.setFirstFrameCallback(mDualCaptureFirstFrameCallback);
          }
        } else {
          mCameraPreviewDisplayTex.setFirstFrameCallback(mFirstFrameCallback);

          if (SettingsHelper.isSuperZoomMode()) {
            if (mCameraPreviewSubDisplayTex != null) {
              mCameraPreviewSubDisplayTex.setAlpha(1.0f);
              mCameraPreviewSubDisplayTex.setFirstFrameCallback(mSubPreviewFirstFrameCallback);
            }
          }
        }

        setCameraView();

        mCameraPreviewDisplayTex.setAlpha(1.0f);
        mCameraPreviewBackgroundTex.setAlpha(1.0f);
        return;
      }
      // The cross-fade request is consumed here, so it applies to one surface change only.
      boolean crossFade = mFlags.contains(Flag.ANIMATE_SURFACE_CHANGE);
      if (crossFade) {
        mFlags.remove(Flag.ANIMATE_SURFACE_CHANGE);
      }
      applyPreviewChange(new BatchDraw(viewSize,getPreviewSize()), crossFade);
      ((TextureManager) mTextureManager).mProjection = 1;
      // The camera view is set only after the repeating request has completed.
      if (mFlags.contains(Flag.SURFACE_READY) && mFlags.contains(Flag.SET_REPEATING_COMPLETE)) {
        setCameraView();
      }
      mKpiPreviewSnapshot.viewSize = mViewSize;
      if (mVideoPortraitPreviewTexture != null) {
        mVideoPortraitPreviewTexture.mViewSize = viewSize;
        mVideoPortraitPreviewTexture.mPreviewSize = surfaceSize;
      }
      if (mMirrorPreviewTexture != null) {
        mMirrorPreviewTexture.mPreviewSize = surfaceSize;
      }
    } else {
      // While an animation or a video stop is in progress, only the first-frame callbacks are
      // re-armed and the view is set; the size change itself is left alone.
      if (SettingsHelper.isDualCaptureMode()) {
        if (mDualCapturePreviewTexture != null) {
          mDualCapturePreviewTexture.setFirstFrameCallback(mDualCaptureFirstFrameCallback);
        }
      } else {
        mCameraPreviewDisplayTex.setFirstFrameCallback(mFirstFrameCallback);

        if (SettingsHelper.isSuperZoomMode()) {
          if (mCameraPreviewSubDisplayTex != null) {
            mCameraPreviewSubDisplayTex.setFirstFrameCallback(mSubPreviewFirstFrameCallback);
          }
        }
      }
      setCameraView();
    }
  }
}
