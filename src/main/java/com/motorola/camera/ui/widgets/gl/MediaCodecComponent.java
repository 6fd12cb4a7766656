/*
 * Draws the camera preview through a codec texture into the EGL window surface of a MediaCodec
 * encoder, so that codec-based video can be recorded. The same component also serves codec-mode
 * still captures in dual capture and mirror modes, and the audio lens switch feature. Camera FSM
 * state changes drive the encoder lifecycle. Leaving mode loading sizes the offscreen buffer,
 * prepare builds the codecs, output file and muxer, recording creates the window surface and
 * starts the engine, pause and resume set flags and queue codec events, and stop or app closing
 * stops the engine. onDraw reads the engine's shared mFlags and EGL helper to decide each frame
 * whether to switch to the encoder surface, stamp the frame, swap it and then restore the preview
 * surface.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;
import android.util.Log;
import android.util.Range;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.ShotType;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.CodecVideoMediaData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.VideoCaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.mediacodec.MediaCodecEngine;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEventRunnable;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.MediaStoreMediaFile;
import com.motorola.camera.ui.SettingSoundPlayer;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.CodecTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCaptureAlphaCallback;
import com.motorola.camera.ui.widgets.gl.textures.DualCaptureTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.ToggleTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.IMeisheRender;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.MeisheRender;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;
import com.motorola.camera.utility.AudioLensSwitchHelper;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.EGLHelper;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.io.IOException;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The component to encode the texture
 */
public final class MediaCodecComponent
  extends iGlComponent
  implements AudioLensSwitchHelper.AudioLensStateCallback {
  /**
   * Tag for the log
   */
  private static final String TAG = "MediaCodecComponent";

  /**
   * Nanosecond start of the current encoder frame slot. A value of 0 means no frame has been drawn
   * since prepare, and onDraw then starts the schedule at the current time.
   */
  public long mFrameDrawTime = 0L;
  /**
   * Minimum number of nanoseconds between encoder frames, set on prepare from the upper bound of
   * the codec fps range. For example, 30 fps gives about 33,333,333 ns. While it is 0, onDraw
   * renders on every call.
   */
  public long mFrameInterval = 0L;
  /**
   * Set only after setupAudioLensSwitch succeeds and cleared at the end of stopAudioLensSwitch. It
   * stops setup from running twice and makes stop do nothing when setup never happened.
   */
  public boolean mAudioLensSwitchSetup;

  /**
   * Timeout for Audio Lens Switch feature
   */
  private static final int AUDIO_LENS_SWITCH_TIMEOUT_MS = 1500;

  /**
   * Animation time for Audio Lens Switch
   */
  private static final int AUDIO_LENS_SWITCH_ANIMATION_TIME_MS = 300;

  /**
   * Handler to process Audio Lens Switch messages
   */
  public final Handler mAudioLensSwitchHandler =
    new Handler(Looper.getMainLooper(), msg -> {
      // Status 1: the PIP lens is the one heard and its border lights up; 0, after the timeout:
      // it dims again.
      startAudioLensSwitchAnimation(msg.what == 1 ? 1f : 0f, true);
      // Returning true tells the Handler that the message is handled, so no further handleMessage
      // processing follows.
      return true;
    });

  /**
   * The media codec engine which is used to handle the preview data
   */
  @NonNull
  public final MediaCodecEngine mCodecEngine;

  /**
   * Codec texture consumes preview data directly
   */
  public CodecTexture mCodecTexture;

  /**
   * The preview size for codec video
   */
  public PreviewSize mCodecPreviewSize;

  /**
   * Constructor of this component
   */
  public MediaCodecComponent(
    @NonNull iRenderer renderer, @NonNull TextureManager textureManager) {
    super(renderer, textureManager);

    // One engine is kept for the life of the component. Each prepare clears its flags and refills
    // its fields instead of building a new engine.
    mCodecEngine = new MediaCodecEngine(renderer);
  }

  /**
   * Lists the FSM keys whose entry or exit reaches stateChanged: the app closing keys, mode
   * loading, codec still capture and the codec video stages.
   */
  @NonNull
  @Override
  public Collection<StateKey> getStatesToListenFor() {
    // An ArraySet removes duplicates if the app closing keys overlap the keys added below.
    Set<StateKey> keys = new ArraySet<>();
    keys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);

    keys.addAll(
      Arrays.asList(
        CameraModeSwitch.MODE_WAIT_LOADING_KEY,
        SingleShotStates.SS_CAPTURE_CODEC_KEY,
        VideoStates.CODEC_VIDEO_PREPARE_KEY,
        VideoStates.CODEC_VIDEO_RECORDING_KEY,
        VideoStates.CODEC_VIDEO_STOP_KEY,
        VideoStates.CODEC_VIDEO_PAUSING_KEY,
        VideoStates.CODEC_VIDEO_PAUSED_KEY,
        VideoStates.CODEC_VIDEO_RESUME_KEY
      )
    );
    return keys;
  }

  @Override
  public String getTag() {
    return TAG;
  }

  /**
   * Creates and loads the codec texture and registers the audio lens switch setting listeners. It
   * always reports success, and unloadTextures undoes both steps.
   */
  @Override
  public boolean loadTextures() {
    mCodecTexture = new CodecTexture(this, mRenderer, mTextureManager);
    mCodecTexture.loadTexture();
    registerListener(true);
    return true;
  }

  /**
   * Throttles encoder frames to mFrameInterval. In a due slot while recording and not paused, it
   * makes the encoder surface current, draws the codec texture, sets the presentation time, swaps
   * to the encoder and then restores the preview surface. A render request is set on every call,
   * due or not, so the renderer keeps calling back.
   */
  @Override
  public void onDraw(float[] mvpMatrix, float[] texMatrix, float[] fboTexMatrix) {
    // The clock is read once, so the throttle test and the first schedule slot use the same value.
    final long now = System.nanoTime();
    // Example: with a 33,333,333 ns interval, a call 20 ms after the slot start is not due. The
    // encoder gets no frame this call, and the next slot is tried on a later call.
    boolean shouldRender = now - mFrameDrawTime >= mFrameInterval;
    if (shouldRender) {
      final MediaCodecEngine engine = mCodecEngine;
      boolean needRender = false;
      // The EGL switch is tried only when RECORDING is set and PAUSED is not. Otherwise needRender
      // stays false, and neither drawing nor encoding happens this frame.
      if (!engine.mFlags.isEmpty()
          && engine.mFlags.contains(MediaCodecEngine.Flag.RECORDING)
          && !engine.mFlags.contains(MediaCodecEngine.Flag.PAUSED)) {
        // Switch to the encoder's EGL surface
        EGLHelper eglHelper = engine.mEglHelper;
        if (eglHelper != null) {
          // The helper is locked so its display, surface and context cannot change between the
          // validity checks and makeCurrent. The switch happens only when all three are valid and
          // the helper's display and context are already current on this thread.
          synchronized (eglHelper) {
            EGL10 egl = eglHelper.mEGL10;
            if (egl != null) {
              EGLDisplay display = eglHelper.mEGLDisplay;
              if (display != EGL10.EGL_NO_DISPLAY
                  && eglHelper.mEGLSurface != EGL10.EGL_NO_SURFACE
                  && eglHelper.mEGLContext != EGL10.EGL_NO_CONTEXT
                  && Objects.equals(display, egl.eglGetCurrentDisplay())
                  && Objects.equals(eglHelper.mEGLContext, eglHelper.mEGL10.eglGetCurrentContext())) {
                EglToolBox.makeCurrent(eglHelper.mEGL10, eglHelper.mEGLDisplay,
                  eglHelper.mEGLSurface, eglHelper.mEGLContext);
                needRender = true;
              }
            }
          }
        }
        // Any failed switch while recording is reported to the FSM as RECORDING_ERROR. Because the
        // check repeats each due slot, the error can be dispatched on more than one frame.
        if (engine.mEglHelper == null || !needRender) {
          Log.e("MediaCodecEngine", "egl makeCurrent fail");
          ((SurfaceTextureRenderer) engine.mRenderer).dispatchEvent(
            new Trigger(Trigger.Event.RECORDING_ERROR));
        }
      }

      // needRender is true only after a successful switch to the encoder surface, so the draw
      // below lands in the encoder's input.
      if (needRender) {
        mCodecTexture.draw(mvpMatrix, texMatrix);

        final Texture texture = mCodecTexture;
        boolean draw = false;
        if (!engine.mFlags.isEmpty() && engine.mFlags.contains(MediaCodecEngine.Flag.RECORDING)) {
          long frameTimestamp;
          // The first frame takes the clock, and every later frame adds
          // mVideoFrameIntervalTimestamp to the previous stamp. This gives evenly spaced
          // presentation times regardless of draw jitter. For example, a first stamp of
          // 5,000,000,000 with a 33,333,333 interval makes the second 5,033,333,333.
          if (engine.mVideoFrameTimestamp == 0L) {
            frameTimestamp = System.nanoTime();
          } else {
            frameTimestamp = engine.mVideoFrameTimestamp + engine.mVideoFrameIntervalTimestamp;
          }
          // The stamp is stored so the next frame continues the chain. The engine field is zeroed
          // when encoder creation fails, which restarts the chain from the clock.
          engine.mVideoFrameTimestamp = frameTimestamp;
          EGLHelper eglHelper = engine.mEglHelper;
          synchronized (eglHelper) {
            EGL10 egl = eglHelper.mEGL10;
            if (egl != null) {
              EGLDisplay display = eglHelper.mEGLDisplay;
              // This check also requires the helper's surface to be the current draw surface, so
              // that both the presentation time and the swap reach the encoder and not the
              // preview.
              if (display != EGL10.EGL_NO_DISPLAY
                  && eglHelper.mEGLSurface != EGL10.EGL_NO_SURFACE
                  && eglHelper.mEGLContext != EGL10.EGL_NO_CONTEXT
                  && Objects.equals(display, egl.eglGetCurrentDisplay())
                  && Objects.equals(eglHelper.mEGLSurface,
                    eglHelper.mEGL10.eglGetCurrentSurface(EGL10.EGL_DRAW))
                  && Objects.equals(eglHelper.mEGLContext, eglHelper.mEGL10.eglGetCurrentContext())) {
                // Hand the frame to the encoder with its presentation time
                EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(),
                  EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW), frameTimestamp);
                // Swapping buffers on the encoder surface submits the drawn frame, with the
                // timestamp set above, to the codec input.
                EGL10 swapEgl = eglHelper.mEGL10;
                swapEgl.eglSwapBuffers(eglHelper.mEGLDisplay, eglHelper.mEGLSurface);
                EglToolBox.checkEglError(swapEgl, "eglSwapBuffers");
                draw = true;
              }
            }
          }
        }
        // The codec texture is fully opaque only for a frame that was actually submitted to the
        // encoder, and transparent otherwise.
        texture.setAlpha(draw ? 1f : 0f);

        // The preview's EGL surface and context are made current again, so components drawn after
        // this one go to the screen and not into the encoder.
        PreviewSurfaceView surfaceView = ((SurfaceTextureRenderer) mRenderer).mSurfaceView;
        EglToolBox.makeCurrent(surfaceView.mEGL10, surfaceView.mEglDisplay,
          surfaceView.mEGLSurface, surfaceView.mEglContext);
      }

      // The schedule advances by whole intervals from the first slot instead of jumping to now, so
      // late calls are made up for and the average rate stays at the fps. Example: slots fall at
      // t, t+33.3 ms, t+66.7 ms, and so on.
      if (mFrameDrawTime == 0) {
        mFrameDrawTime = now;
      } else {
        mFrameDrawTime += mFrameInterval;
      }
    }
    ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
  }

  /**
   * Draws the codec texture into the currently bound framebuffer, with no throttle and no encoder
   * switch.
   */
  @Override
  public void onDrawFbo(float[] mvpMatrix, float[] texMatrix, float[] fboTexMatrix) {
    mCodecTexture.drawFbo(mvpMatrix, texMatrix);
  }

  /**
   * Reports true only while the engine's flags contain RECORDING. A pause does not change the
   * result.
   */
  @Override
  public boolean onPreDraw(float[] mvpMatrix, float[] texMatrix, float[] fboTexMatrix) {
    Flags flags = mCodecEngine.mFlags;
    return !flags.isEmpty() && flags.contains(MediaCodecEngine.Flag.RECORDING);
  }

  @Override
  public void onSurfaceChanged(PreviewSize oldSize, PreviewSize newSize) {}

  /**
   * Copies RGBA pixels read on the GL thread into a portrait bitmap and posts it to the image save
   * service, together with the capture record. The buffer must hold at least width × height × 4
   * bytes for that bitmap, or copyPixelsFromBuffer throws.
   */
  public void processDualCapture(
    @NonNull FsmContext context,
    @NonNull Buffer buffer,
    @NonNull ImageCaptureRecord record,
    int orientation
  ) {
    final boolean isP3ColorSpace =
      SettingsHelper.isCurrentModeSupportP3(SettingsHelper.getCurrentMode());
    // The bitmap width is the short side and the height the long side of the codec preview size.
    // For example, 1920x1080 gives a bitmap 1080 wide and 1920 high.
    final Bitmap bmp = Bitmap.createBitmap(
      mCodecPreviewSize.getMin(), mCodecPreviewSize.getMax(), Bitmap.Config.ARGB_8888);
    // Sending CAPTURE_COMPLETE lets the FSM leave the capture state even though nothing is saved.
    if (bmp == null || bmp.isRecycled()) {
      Log.e(TAG, "Capture failed due to invalid bitmap");
      context.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
      return;
    }
    bmp.copyPixelsFromBuffer(buffer);
    // Only 0 and 180 are changed, to each other: 0 becomes 180 and 180 becomes 0, while 90 and 270
    // pass through unchanged.
    int rotation = orientation;
    if (rotation % 180 == 0) {
      rotation = (rotation + 180) % 360;
    }
    final CapturedImageMediaData capturedData = new CapturedImageMediaData(record);
    // The bitmap and the saving work pass to the service handler's thread, and this method returns
    // without waiting for the save.
    SaveImageService.LazyLoader.INSTANCE.mServiceHandler.post(
      new SaveImageService.BitmapSaver(
        bmp, rotation, record, capturedData, isP3ColorSpace, context));
  }

  /**
   * Does nothing if the textures were never loaded. Otherwise it unloads the codec texture and
   * unregisters the listeners, in the reverse of loadTextures.
   */
  @Override
  public void unloadTextures() {
    if (!isTexInitialized()) {
      return;
    }

    mCodecTexture.unloadTexture();
    registerListener(false);
  }

  /**
   * Dispatches FSM transitions to the matching step. Leaving mode loading sizes the codec buffer,
   * prepare creates the encoder, file and muxer, recording starts the engine, pausing and resume
   * flip the pause state, still capture reads pixels, and stop or app closing stops the engine.
   * Only the first matching branch runs for an event.
   */
  @Override
  public void stateChanged(@NonNull ChangeEvent event) {
    // Every event is ignored unless the current mode is codec video, dual capture or mirror.
    boolean needHandle = SettingsHelper.isCodecVideoMode();
    needHandle |= SettingsHelper.isDualCaptureMode();
    needHandle |= SettingsHelper.isMirrorMode();
    if (!needHandle) {
      return;
    }

    if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
      PreviewSize renderSize = mPreviewSize;
      if (PreviewSize.isValid(renderSize) && isTexInitialized()) {
        // The codec size comes from the dual capture FBO size in dual capture mode, and from the
        // CLI codec size on a CLI display. Otherwise the render preview size is kept as it is.
        if (SettingsHelper.isDualCaptureMode()) {
          renderSize = SettingsManager.getDualCapturePreviewFboSize();
        } else {
          SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
          if (renderer.isCliDisplay()) {
            renderSize = SettingsManager.getCLICodecVideoSize(renderer.getUiContext(), renderSize);
          }
        }
        mCodecPreviewSize = renderSize;

        // Resize the offscreen buffer and center the codec texture on the display
        final CodecTexture codecTexture = mCodecTexture;
        final SurfaceTextureRenderer textureRenderer = (SurfaceTextureRenderer) codecTexture.mRenderer;
        // On the main display the offscreen buffer is portrait, short side by long side. On a CLI
        // display the width and height are used as given.
        final int width = textureRenderer.isCliDisplay() ? renderSize.width : renderSize.getMin();
        final int height = textureRenderer.isCliDisplay() ? renderSize.height : renderSize.getMax();
        Point offScreenSize = codecTexture.mPreviewOffScreen.getSize();
        // Transforms are rebuilt only when the buffer size changes, so repeated loads with the
        // same size leave the texture untouched.
        if (width != offScreenSize.x || height != offScreenSize.y) {
          codecTexture.mPreviewOffScreen.setSize(width, height);
          Point displaySize = textureRenderer.isCliDisplay()
            ? DisplayMetricsHelper.getDisplayRealSize(textureRenderer.getUiContext(), true)
            : DisplayMetricsHelper.getMainDisplayRealSize();
          // The offsets center the buffer on the display. For example, a 1080x2400 display with a
          // 1080x1920 buffer gives offsetX 0 and offsetY 240.
          float offsetX = (displaySize.x - width) / 2.0F;
          float offsetY = (displaySize.y - height) / 2.0F;
          codecTexture.setTranslation(4, new Vector3F(-offsetX, -offsetY, 0.0F));
          codecTexture.setPostScale(width / 2.0F, height / 2.0F, 1.0F);
          codecTexture.setPostRotation(0.0F, 1.0F, 0.0F);
        }
      }

      FsmContext context = (FsmContext) event.mFsmContext;
      // Audio lens switch is set up only during the camera init use case and only when its setting
      // is enabled. setupAudioLensSwitch ignores any repeat call.
      if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
        if (SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
          setupAudioLensSwitch();
        }
      }
    } else if (event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
      final CodecTexture codecTexture = mCodecTexture;
      final int textureOrientation = mOrientation;
      // The selfie flip is configured only on devices that support video mirroring. Otherwise the
      // texture keeps the values from its previous prepare.
      if (SettingsHelper.isVideoMirrorSupported()) {
        // Flip front camera video unless the front mirror setting is on
        if (SettingsHelper.isCurrentFrontCamera() && !SettingsHelper.isDualCaptureVideoMode()
            && !((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue()) {
          codecTexture.mSelfieShouldFlip = true;
          // Example: at orientation 0 or 180 the X axis is flipped (-1, 1), and at 90 or 270 the Y
          // axis is flipped (1, -1).
          if (textureOrientation != 270 && textureOrientation != 90) {
            codecTexture.mSelfieFlipX = -1;
            codecTexture.mSelfieFlipY = 1;
          } else {
            codecTexture.mSelfieFlipX = 1;
            codecTexture.mSelfieFlipY = -1;
          }
        } else {
          codecTexture.mSelfieShouldFlip = false;
        }
      }

      // Resetting to 0 makes the first onDraw after prepare start a new frame schedule at the
      // current time.
      mFrameDrawTime = 0;

      final Range<Integer> fpsRange = SettingsHelper.getCodecVideoFps(
        mCodecPreviewSize.toSize(), SettingsManager.isCurrentCliCamera());
      final int fps = fpsRange.getUpper();
      // Example: an fps of 30 gives 1000 / 30 × 1000 × 1000, about 33,333,333 ns between frames.
      mFrameInterval = (long) (1000.0F / fps * 1000.0F * 1000.0F);

      final MediaCodecEngine engine = mCodecEngine;
      final FsmContext fsmContext = (FsmContext) event.mFsmContext;
      // The encoder uses the preview surface view's EGL helper. onDraw later locks and switches
      // this same helper.
      engine.mEglHelper = ((SurfaceTextureRenderer) mRenderer).mSurfaceView.getEGLHelper();
      final PreviewSize codecPreviewSize = mCodecPreviewSize;
      final int orientation = mOrientation;
      final Flags flags = engine.mFlags;
      // Clearing the flags drops ERROR, LOADED and RECORDING from the last session, so every
      // prepare starts from no state.
      flags.clear();
      final SurfaceTextureRenderer engineRenderer = (SurfaceTextureRenderer) engine.mRenderer;
      // An invalid size sets ERROR and reports RECORDING_ERROR without creating any codec. The
      // session data block further down still runs.
      if (!PreviewSize.isValid(codecPreviewSize)) {
        Log.e("MediaCodecEngine", "Setup media codec with invalid preview size: " + codecPreviewSize);
        flags.add(MediaCodecEngine.Flag.ERROR);
        engineRenderer.dispatchEvent(new Trigger(Trigger.Event.RECORDING_ERROR));
      } else {
        engine.mPreviewSize = codecPreviewSize;
        // In audio lens switch mode an AudioRecord is already running for lens detection. It is
        // stopped and released here, and the profile is cleared so that it is chosen again for
        // this size.
        if (engine.mAudioLensSwitchMode) {
          AudioRecord audioRecord = engine.mAudioRecord;
          if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            engine.mAudioRecord = null;
          }
          engine.mCamcorderProfile = null;
        }
        if (engine.mCamcorderProfile == null) {
          engine.mCamcorderProfile =
            ProfileSelector.selectProfile(codecPreviewSize.width, codecPreviewSize.height);
        }

        // The barrier waits for 1 party for video only, or 2 when audio is encoded too.
        // OrientationEventRunnable runs once every party has arrived.
        int barrierParties = 1;
        boolean codecCreated;
        try {
          MediaCodecHelper helper = new MediaCodecHelper(
            engine.createMediaCodec(codecPreviewSize), new MediaCodecEngine.EncoderCallback(engine, null));
          engine.mVideoCodecHelper = helper;
          helper.isUsingVideoSurface = true;
          engine.mCodecSurface = helper.codec.createInputSurface();
          boolean recordAudio;
          // Audio is recorded unless the microphone setting equals 3 outside dual capture video
          // mode. Even then, it is never recorded while the phone is in a call.
          if (((Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue).intValue() != 3
              || SettingsHelper.isDualCaptureVideoMode()) {
            // No audio while a phone call is active
            AudioManager audioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
            recordAudio = !(audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL);
          } else {
            recordAudio = false;
          }
          if (recordAudio) {
            engine.initAudioRecord();
            engine.initAudioCodecHelper();
            barrierParties = 2;
          }
          codecCreated = true;
        } catch (Exception e) {
          Log.e("MediaCodecEngine", String.format("Unable to create encoder:%s", e.getMessage()), e);
          engine.mVideoCodecHelper = null;
          engine.mAudioCodecHelper = null;
          engine.mAudioRecord = null;
          engine.mVideoFrameTimestamp = 0L;
          flags.add(MediaCodecEngine.Flag.ERROR);
          engineRenderer.dispatchEvent(new Trigger(Trigger.Event.RECORDING_ERROR));
          codecCreated = false;
        }

        // With the codecs ready, the barrier, recording time, media data, output file and MP4
        // muxer are created, in that order.
        if (codecCreated) {
          engine.mCyclicBarrier = new CyclicBarrier(barrierParties,
            new OrientationEventRunnable(engine, orientation, 6));
          engine.mRecordingTime = new RecordingTime();
          CodecVideoMediaData mediaData = engine.mMediaData = new CodecVideoMediaData();
          FileName name = new FileName(ShotType.VIDEO, mediaData.mCaptureTime);
          MediaStoreMediaFile file = null;
          try {
            // If creating the file or its descriptor fails, whatever was created is deleted and
            // ERROR is reported, so LOADED is never set.
            file = MediaFile.fromMediaFilePath(
              StorageUtils.getCameraMediaFilePathWithFallback(name.getName()));
            engine.mMediaData.mOutputSize = codecPreviewSize.toSize();
            CodecVideoMediaData outputData = engine.mMediaData;
            outputData.mOrientation = orientation;
            outputData.mFileName = name;
            outputData.mMediaFile = file;
            outputData.mOutputFD = file.getWriteFileDescriptor();
            engine.mMediaMuxer = new MediaMuxer(engine.mMediaData.mOutputFD,
              MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Setting LOADED and dispatching RECORDING_PREPARED tell the FSM it may move on to
            // recording.
            flags.add(MediaCodecEngine.Flag.LOADED);
            engineRenderer.dispatchEvent(new Trigger(Trigger.Event.RECORDING_PREPARED));
          } catch (IOException e) {
            Log.e("MediaCodecEngine",
              String.format("setup failed,filename:%s,message:%s", name, e.getMessage()));
            StorageUtils.deleteSilently(file);
            flags.add(MediaCodecEngine.Flag.ERROR);
            engineRenderer.dispatchEvent(new Trigger(Trigger.Event.RECORDING_ERROR));
          }
        }
      }

      // The capture record and the session data are built whenever an FSM context exists,
      // including after a setup failure. The capture trigger and key code are copied from the
      // video bundle.
      if (fsmContext != null) {
        AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        long seqId = ConfigureCaptureRequestRunnable.getNewCaptureSequenceId();
        CaptureRecord record = new VideoCaptureRecord((int) seqId,
          fsmContext.getBundle(FsmContext.BundleType.VIDEO));
        record.populateCaptureRecord(fsmContext);
        record.mShotBundle.putParcelable("SEQ_ID", record.mSeqId);
        record.mShotBundle.putSerializable("CAPTURE_TRIGGER",
          fsmContext.getBundle(FsmContext.BundleType.VIDEO).getSerializable("CAPTURE_TRIGGER"));
        record.mShotBundle.putInt("KEY_CODE",
          fsmContext.getBundle(FsmContext.BundleType.VIDEO).getInt("KEY_CODE"));
        record.mMetaData.putLong("ANALYTICS_SEQID", analytics.getSessionSeqId());
        RecordingTime recordingTime = engine.mRecordingTime;
        CapturedVideoData videoData = new CapturedVideoData(record,
          VideoHelper.getMediaRecorderDataForCurrentMode(), recordingTime);
        // The session data and the engine share one RecordingTime object, so pause and resume
        // times recorded by the engine show up in the session.
        fsmContext.mVideoSessionData = new VideoSessionData(videoData, recordingTime);
      }
    } else if (event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
      final MediaCodecEngine engine = mCodecEngine;
      // The engine lock is the same one taken by pausing and resume. The RECORDING check keeps a
      // repeated entry from creating a second window surface or starting the engine twice.
      synchronized (engine) {
        if (!engine.mFlags.contains(MediaCodecEngine.Flag.RECORDING)) {
          try {
            EGLHelper eglHelper = engine.mEglHelper;
            if (eglHelper != null) {
              // The window surface wraps the codec's input surface and must exist before
              // startEngine, so that onDraw can make it current and swap frames into it.
              eglHelper.createWindowSurface(engine.mCodecSurface);
            }
            engine.startEngine();
          } catch (Exception e) {
            Log.e("MediaCodecEngine", e.getMessage(), e);
            ToastUIComponent.ToastFeatureBuilder builder =
              new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_prepare_failure);
            builder.mToastStyle = 4;
            ToastUIComponent.ToastFeature feature = builder.build();
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
            ((SurfaceTextureRenderer) engine.mRenderer).dispatchEvent(
              new Trigger(Trigger.Event.RECORDING_ERROR));
          }
        }
      }
    } else if (event.isEntering(VideoStates.CODEC_VIDEO_PAUSING_KEY)) {
      final MediaCodecEngine engine = mCodecEngine;
      synchronized (engine) {
        // Pausing acts only while recording. It records the pause time, sets PAUSED so that onDraw
        // stops feeding frames, and queues PAUSE for the video codec and the audio codec, if one
        // exists.
        if (engine.mFlags.contains(MediaCodecEngine.Flag.RECORDING)) {
          engine.mRecordingTime.setPauseTime(System.nanoTime());
          engine.mFlags.add(MediaCodecEngine.Flag.PAUSED);
          engine.mVideoCodecHelper.eventQueue.offer(MediaCodecHelper.EventType.PAUSE);
          MediaCodecHelper audioCodecHelper = engine.mAudioCodecHelper;
          if (audioCodecHelper != null) {
            audioCodecHelper.eventQueue.offer(MediaCodecHelper.EventType.PAUSE);
          }
          ((SurfaceTextureRenderer) engine.mRenderer).dispatchEvent(
            new Trigger(Trigger.Event.RECORDING_PAUSED));
        }
      }
    } else if (event.isEntering(VideoStates.CODEC_VIDEO_RESUME_KEY)) {
      final MediaCodecEngine engine = mCodecEngine;
      synchronized (engine) {
        // Resume acts only while paused. RESUME is queued to both codecs before PAUSED is removed,
        // and onDraw starts feeding frames again only after that removal.
        if (engine.mFlags.contains(MediaCodecEngine.Flag.PAUSED)) {
          engine.mRecordingTime.setResumeTime(System.nanoTime());
          engine.mVideoCodecHelper.eventQueue.offer(MediaCodecHelper.EventType.RESUME);
          MediaCodecHelper audioCodecHelper = engine.mAudioCodecHelper;
          if (audioCodecHelper != null) {
            audioCodecHelper.eventQueue.offer(MediaCodecHelper.EventType.RESUME);
          }
          engine.mFlags.remove(MediaCodecEngine.Flag.PAUSED);
          ((SurfaceTextureRenderer) engine.mRenderer).dispatchEvent(
            new Trigger(Trigger.Event.RECORDING_RESUMED));
        }
      }
    } else if (event.isEntering(SingleShotStates.SS_CAPTURE_CODEC_KEY)) {
      FsmContext context = (FsmContext) event.mFsmContext;
      final int orientation = mOrientation;
      // Only dual capture photo mode and mirror mode attach the single shot bundle. Other modes
      // pass null.
      final Bundle shotBundle =
        SettingsHelper.isDualCapturePhotoMode() || (SettingsHelper.isMirrorMode())
        ? context.getBundle(FsmContext.BundleType.SINGLE_SHOT) : null;

      ImageCaptureRecord record = new ImageCaptureRecord(
        ConfigureCaptureRequestRunnable.getNewCaptureSequenceId(),
        false,
        shotBundle,
        SettingsHelper.isCodecVideoFamilyMode()
        ? ShotType.VIDEO_SNAPSHOT
        : ShotType.SINGLE
      );

      // Notify capture has already started.
      // sound and UI interaction to indicate a capture will happen
      Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null);

      // In dual capture and mirror modes the shutter sound plays and the shot-to-shot KPI ends
      // here, before the pixels are read.
      final boolean needCallbackOnBusyThread =
        SettingsHelper.isDualCapturePhotoMode() || SettingsHelper.isMirrorMode();
      if (needCallbackOnBusyThread) {
        SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK);
        CameraApp.sInstance.getCameraKpi().endKpiRecord(
          CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
      }

      boolean dualCapturePhotoMode = SettingsHelper.isDualCapturePhotoMode();
      // Dual capture reads the FBO of the dual preview copy on that texture's GL thread and passes
      // the pixels to the callback created with kind 0.
      if (dualCapturePhotoMode) {
        record.populateCaptureRecord(context);
        CameraPreview cameraPreview = (CameraPreview) ((TextureManager) mTextureManager).getComponent(
          DrawOrder.CAMERA_PREVIEW);
        DualCapturePreviewTexture dualCapturePreviewCopy =
          (DualCapturePreviewTexture) cameraPreview.getCameraPreviewTexCopy(this, true);
        DualCaptureReadPixelsCallback callback =
          new DualCaptureReadPixelsCallback(this, context, record, orientation, 0);
        ((SurfaceTextureRenderer) dualCapturePreviewCopy.mRenderer).runOnGlThread(
          () -> callback.onReadPixels(dualCapturePreviewCopy.mFboTexture.readPixels()));
      } else {
        boolean mirrorMode = SettingsHelper.isMirrorMode();
        record.populateCaptureRecord(context);
        if (mirrorMode) {
          CameraPreview cameraPreview = (CameraPreview) ((TextureManager) mTextureManager).getComponent(
            DrawOrder.CAMERA_PREVIEW);
          MirrorPreviewTexture mirrorPreviewCopy =
            (MirrorPreviewTexture) cameraPreview.getCameraPreviewTexCopy(this, true);
          IMeisheRender render = mirrorPreviewCopy.mMeisheRender;
          RenderEffectItem currentEffect = ((MeisheRender) render).mCurrentRenderEffect;
          // The selected effect name is added to the shot bundle for analytics only when an effect
          // with a name is active.
          if ((currentEffect == null ? null : currentEffect.selectedEffectName) != null) {
            RenderEffectItem effect = ((MeisheRender) render).mCurrentRenderEffect;
            record.mShotBundle.putString(
              "ANALYTICS_MIRROR_EFFECT_NAME",
              effect != null ? effect.selectedEffectName : null
            );
          }
          DualCaptureReadPixelsCallback callback =
            new DualCaptureReadPixelsCallback(this, context, record, orientation, 1);
          ((SurfaceTextureRenderer) mirrorPreviewCopy.mRenderer).runOnGlThread(
            () -> {
              // With an effect the saved picture is the effect output, otherwise the plain copy
              // of the preview.
              OffScreenTexture source = ((MeisheRender) mirrorPreviewCopy.mMeisheRender).mCurrentRenderEffect != null
                ? mirrorPreviewCopy.mOutputTexture : mirrorPreviewCopy.mInputOffScreen;
              callback.onReadPixels(source.readPixels());
            });
        } else {
          ((SurfaceTextureRenderer) mRenderer).runOnGlThread(
            new DualCaptureReadPixelsTask(this, context, record, orientation));
        }
      }
    } else if (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)
        || event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
      // App closing also shuts down the audio lens switch, while a normal video stop leaves it
      // running. Both cases then stop the engine with the current FSM context.
      if (!event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
        stopAudioLensSwitch();
      }
      mCodecEngine.stop((FsmContext) event.mFsmContext);
    }
  }

  /**
   * Status 1 cancels any pending dim and lights the PIP at once. Status 0 posts a dim after 1500
   * ms, so a status 1 arriving within that window cancels it and the border stays lit. Other
   * values are only logged.
   */
  @Override
  public void onStatus(int status) {
    switch (status) {
      case 1:
        mAudioLensSwitchHandler.removeCallbacksAndMessages(null);
        mAudioLensSwitchHandler.sendEmptyMessage(1);
        break;
      case 0:
        mAudioLensSwitchHandler.sendEmptyMessageDelayed(0, AUDIO_LENS_SWITCH_TIMEOUT_MS);
        break;
      default:
        Log.w(TAG, "unknown audio lens switch status:" + status);
        break;
    }
  }

  /**
   * Setup audio lens switch feature
   */
  public synchronized void setupAudioLensSwitch() {
    if (mAudioLensSwitchSetup) {
      return;
    }

    if (AudioLensSwitchHelper.INSTANCE.initAudioLensSwitch(this)) {
      // Setup audio record for audio lens switch if needed
      final MediaCodecEngine engine = mCodecEngine;
      final PreviewSize codecPreviewSize = mCodecPreviewSize;
      // The engine lock keeps prepare from replacing the profile or the AudioRecord while this
      // code sets them.
      synchronized (engine) {
        engine.mAudioLensSwitchMode = true;
        engine.mPreviewSize = codecPreviewSize;
        if (engine.mCamcorderProfile == null) {
          engine.mCamcorderProfile =
            ProfileSelector.selectProfile(codecPreviewSize.width, codecPreviewSize.height);
        }
        engine.initAudioRecord();
        AudioRecord audioRecord = engine.mAudioRecord;
        if (audioRecord != null) {
          audioRecord.startRecording();
        }
      }

      final CameraPreview cameraPreview =
        (CameraPreview) ((TextureManager) mTextureManager).getComponent(
          DrawOrder.CAMERA_PREVIEW);
      if (cameraPreview != null) {
        if (cameraPreview.isDualCaptureTextureEnabled()) {
          cameraPreview.mDualCapturePreviewTexture.updateAudioLensSwitchFlag(
            true, DualCaptureTexture.AudioLensSwitchFlag.ENABLED);
        }
      } else {
        Log.w(
          TAG,
          "Failed to get CameraPreview component, " +
          "skip to update audio lens switch flag"
        );
      }

      mCodecTexture.mAudioLensSwitchEnabled = true;
      mAudioLensSwitchSetup = true;
    }
  }

  /**
   * Stop audio lens switch feature
   */
  public synchronized void stopAudioLensSwitch() {
    if (!SettingsHelper.isDualCaptureAudioLensSwitchSupported(
      ((SurfaceTextureRenderer) mRenderer).isCliDisplay()) ||
      !mAudioLensSwitchSetup
    ) {
      return;
    }

    // Stop audio lens switch and reconfigure audio record if needed.
    final MediaCodecEngine engine = mCodecEngine;
    engine.mAudioLensSwitchMode = false;
    synchronized (engine) {
      MediaCodecHelper audioCodecHelper = engine.mAudioCodecHelper;
      if (audioCodecHelper != null) {
        audioCodecHelper.stop();
        engine.mAudioCodecHelper = null;
      }
      AudioRecord audioRecord = engine.mAudioRecord;
      if (audioRecord != null) {
        audioRecord.stop();
        audioRecord.release();
        engine.mAudioRecord = null;
      }
      if (engine.mAudioLensSwitchMode) {
        PreviewSize previewSize = engine.mPreviewSize;
        synchronized (engine) {
          engine.mAudioLensSwitchMode = true;
          engine.mPreviewSize = previewSize;
          if (engine.mCamcorderProfile == null) {
            engine.mCamcorderProfile =
              ProfileSelector.selectProfile(previewSize.width, previewSize.height);
          }
          engine.initAudioRecord();
          AudioRecord newAudioRecord = engine.mAudioRecord;
          if (newAudioRecord != null) {
            newAudioRecord.startRecording();
          }
        }
      }
    }

    // Clearing the codec texture flag before stopping the helper keeps later frames from using
    // audio lens switch rendering.
    mCodecTexture.mAudioLensSwitchEnabled = false;
    AudioLensSwitchHelper.INSTANCE.stopAudioLensSwitch();

    final CameraPreview cameraPreview =
      (CameraPreview) ((TextureManager) mTextureManager).getComponent(
          DrawOrder.CAMERA_PREVIEW);
    if (cameraPreview != null) {
      if (cameraPreview.isDualCaptureTextureEnabled()) {
        cameraPreview.mDualCapturePreviewTexture.resetAudioLensSwitchTextures();
      }
    } else {
        Log.w(
          TAG,
          "Failed to get CameraPreview component, " +
          "skip to reset audio lens switch textures"
        );
    }

    // Clearing the mark last allows setupAudioLensSwitch to run again on the next camera init.
    mAudioLensSwitchSetup = false;
  }

  /**
   * Update the dual capture PIP and toggle textures for audio lens switch
   * @param startAlpha the alpha value for the PIP border texture
   * @param shouldChangePreviewSize true to animate the change, false to apply it directly
   */
  public void startAudioLensSwitchAnimation(
    float startAlpha, boolean shouldChangePreviewSize
  ) {
    final CameraPreview cameraPreview =
      (CameraPreview) ((TextureManager) mTextureManager).getComponent(DrawOrder.CAMERA_PREVIEW);
    if (cameraPreview == null) {
      Log.w(
        TAG,
        "Failed to get CameraPreview component, " +
        "skip to update dual capture texture alpha"
      );
      return;
    }

    if (!cameraPreview.isDualCaptureTextureEnabled()) {
      return;
    }

    DualCapturePreviewTexture dualCaptureTexture =
      cameraPreview.mDualCapturePreviewTexture;
    // An animated change is skipped while the dual capture texture has no flags set.
    if (shouldChangePreviewSize && dualCaptureTexture.mFlags.isEmpty()) {
      return;
    }

    ToggleTexture toggleTexture = dualCaptureTexture.mToggleTexture;
    Texture pipBorderTexture = dualCaptureTexture.mPIPBorderTexture;
    Texture pipFrameTexture = dualCaptureTexture.mPIPFrameTexture;

    // In direct mode the border takes startAlpha and the frame takes the complement. Both are
    // visible only when startAlpha is 0, and the toggle is 0.4 unless startAlpha is 1.
    if (!shouldChangePreviewSize) {
      pipBorderTexture.setAlpha(startAlpha);
      pipFrameTexture.setAlpha(1f - startAlpha);
      boolean visible = startAlpha == 0f;
      if (pipBorderTexture != null) {
        pipBorderTexture.setVisibility(visible);
      }
      if (pipFrameTexture != null) {
        pipFrameTexture.setVisibility(visible);
      }
      toggleTexture.setAlpha(startAlpha != 1f ? 0.4f : startAlpha);
      ((SurfaceTextureRenderer) dualCaptureTexture.mRenderer).mRenderRequest = true;
      return;
    }

    // Skip when the PIP already shows the requested state
    final DualCaptureTexture.AudioLensSwitchFlag pipLight =
      DualCaptureTexture.AudioLensSwitchFlag.PIP_LIGHT;
    // The PIP_LIGHT flag records the lit state. Lighting an already lit PIP, or dimming an unlit
    // one, returns without animating.
    if ((startAlpha == 1f && dualCaptureTexture.mFlags.contains(pipLight))
        || (startAlpha == 0f && !dualCaptureTexture.mFlags.contains(pipLight))) {
      return;
    }

    // The id is the sum of the two texture hash codes, so a new request cancels the running
    // animation on the same pair before adding its own.
    final int pipId = pipBorderTexture.hashCode() + pipFrameTexture.hashCode();
    final AnimationTracker animationTracker = dualCaptureTexture.mAnimationTracker;
    animationTracker.cancelAnimation(pipId);
    // The PIP animation starts from the border's current alpha, not from a fixed value, so a
    // reversal in mid-animation continues smoothly.
    GeneralAnimation pipAnimation = new GeneralAnimation(
      new DualCaptureAlphaCallback(dualCaptureTexture, startAlpha, 0),
      AUDIO_LENS_SWITCH_ANIMATION_TIME_MS,
      pipBorderTexture.getAlpha(),
      startAlpha,
      1,
      0
    );
    pipAnimation.mInterpolator = new DecelerateInterpolator();
    animationTracker.addAnimation(pipAnimation, pipId);
    pipAnimation.startAnimation(
      new Texture[] {pipFrameTexture, pipBorderTexture},
      dualCaptureTexture.mDisplayOrientation);

    final int toggleId = toggleTexture.hashCode();
    animationTracker.cancelAnimation(toggleId);
    // The toggle fades between 0.4 and the target. For example, startAlpha 1 animates it from 0.4
    // to 1, and startAlpha 0 animates it from 0 to 0.4.
    final float toggleStartAlpha = startAlpha == 1f ? 0.4f : startAlpha;
    final float targetAlpha = startAlpha != 1f ? 0.4f : startAlpha;
    GeneralAnimation toggleAnimation = new GeneralAnimation(
      new DualCaptureAlphaCallback(dualCaptureTexture, targetAlpha, 1),
      AUDIO_LENS_SWITCH_ANIMATION_TIME_MS,
      toggleStartAlpha,
      targetAlpha,
      1,
      0
    );
    toggleAnimation.mInterpolator = new DecelerateInterpolator();
    animationTracker.addAnimation(toggleAnimation, toggleId);
    toggleAnimation.startAnimation(dualCaptureTexture.mDisplayOrientation, toggleTexture);
  }

  /**
   * Does nothing on displays where audio lens switch is unsupported. Otherwise true registers both
   * setting listeners and false unregisters them. It is called from loadTextures and
   * unloadTextures.
   */
  public void registerListener(boolean registered) {
    if (!SettingsHelper.isDualCaptureAudioLensSwitchSupported(
      ((SurfaceTextureRenderer) mRenderer).isCliDisplay())) {
      return;
    }
    if (registered) {
      SettingsManager.registerChangeListener(
        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
        audioLensSwitchSettingListener);
      SettingsManager.registerChangeListener(
        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW,
        audioLensSwitchPIPWindowSettingListener);
    } else {
      SettingsManager.unregisterChangeListener(
        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
        audioLensSwitchSettingListener);
      SettingsManager.unregisterChangeListener(
        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW,
        audioLensSwitchPIPWindowSettingListener);
    }
  }

  /**
   * Field initializers run before the constructor body, so both listeners exist before
   * loadTextures can register them. The switch setting listener is built with kind 0 and the PIP
   * window listener with kind 1.
   */
  public final AudioLensSwitchSettingListener audioLensSwitchSettingListener =
    new AudioLensSwitchSettingListener(this, 0);

  public final AudioLensSwitchSettingListener audioLensSwitchPIPWindowSettingListener =
    new AudioLensSwitchSettingListener(this, 1);
}
