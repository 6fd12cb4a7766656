/*
 * Shows a captured photo or video as a review card with accept, delete and play buttons, then
 * slides it away or fades it out when the user decides. State-machine events and the post-capture
 * frame callback set flags, and checkState shows the review only once both a frame is available
 * and a review state has been entered. On the GL thread, onDrawFbo renders the border, a black
 * backing and the captured texture into an off-screen framebuffer once per new frame, and onDraw
 * then draws that framebuffer and the buttons every frame. An optional auto-dismiss timer fires
 * REVIEW_ACCEPT, and any touch on the review or any exit from a review state cancels that timer.
 * The component registers as a listener with PostCapture and ImageCaptureManager when app init
 * ends, and unregisters when the app closes.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Size;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.service.WatermarkEditorService;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BitmapTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;



public final class PostCaptureReview extends iGlComponent implements PostCapture.PostCaptureListener, ImageCaptureManager.ImageReviewListener {
    public BitmapTexture mBitmapTexture;
    public BitmapTexture mWatermarkTexture;
    public FrameTexture mBlackTexture;
    public float mDensity;
    public FrameTexture mFrameTexture;
    /**
     * Frame source waiting to be rendered into the framebuffer: 0 means none, 1 means the
     * PostCapture texture, and 2 means mBitmapTexture. onDrawFbo resets it to 0 after each render.
     */
    public int mFrameReceived;
    /**
     * The last non-zero mFrameReceived, kept so onSurfaceChanged in desktop mode can render the
     * same frame again at the new size.
     */
    public int mLastFrameReceived;
    public ReviewButton mAcceptBtn;
    public ReviewButton mDeleteBtn;
    public ReviewButton mPlayBtn;
    /**
     * Set on entering a review state and cleared once the review is shown, so a later frame alone
     * cannot show the review again.
     */
    public boolean mReviewState;
    public OffScreenTexture mOffScreenTexture;
    /**
     * Orthographic projection centred on the view, used for drawing into the framebuffer. It is
     * rebuilt whenever the view size it was built from may have changed.
     */
    public float[] mOffScreenProj;
    /**
     * Buttons are loaded lazily on the GL thread by checkState, so unloadTextures uses this flag
     * to unload them only when they were loaded.
     */
    public boolean mButtonsLoaded;
    /**
     * Set once the review should appear; onDrawFbo then makes the off-screen texture visible after
     * the frame has been rendered into it, so an empty framebuffer is never shown.
     */
    public volatile boolean mDirty;
    /**
     * Set when a new watermark bitmap is loaded, and consumed by the next framebuffer render so
     * the watermark is drawn once into the frame.
     */
    public volatile boolean mWmDrawRequired;
    public boolean mShowPlay;
    public Uri mUri;
    public String mMimeType;
    public final AnimationTracker mAnimationTracker;
    public final Runnable mDismissRunnable;

    public PostCaptureReview(SurfaceTextureRenderer renderer, iTextureManager textureManager) {
        super(renderer, textureManager);
        this.mOffScreenProj = null;
        this.mButtonsLoaded = false;
        this.mDirty = false;
        this.mFrameReceived = 0;
        this.mLastFrameReceived = 0;
        this.mReviewState = false;
        this.mShowPlay = false;
        this.mAnimationTracker = new AnimationTracker();
        // A timeout counts as acceptance: it fires the same REVIEW_ACCEPT trigger as the accept
        // button.
        this.mDismissRunnable = () -> ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.REVIEW_ACCEPT));
        this.mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
    }

    /**
     * Arms the auto-dismiss timer from the review setting, given in seconds. For example, a value
     * of 3 posts mDismissRunnable after 3000 ms, and a value of 0 or below leaves the review up
     * until the user acts.
     */
    public final void doDelayedDismiss() {
        // Photo and video service modes never dismiss automatically.
        if (SettingsHelper.isPhotoServiceMode() || SettingsHelper.isVideoServiceMode()) {
            return;
        }
        int timeout = (Integer) SettingsManager.get(SettingsManager.POST_CAPTURE_REVIEW).mValue;
        if (timeout > 0) {
            this.mHandler.postDelayed(this.mDismissRunnable, timeout * 1000L);
        }
    }

    public final void setButtonPositions(boolean showPlay) {
        PointF btnSize = this.mAcceptBtn.getLayoutSize();
        // Places the buttons below the black card: its bottom edge (translation y minus its y
        // scale), plus a 20 dp gap, plus half the button height gives the button centre.
        float yPos = (this.mBlackTexture.getTranslation(4).y - this.mBlackTexture.getScale(4).y) + (this.mDensity * 20.0f) + (btnSize.y / 2.0f);
        // Accept and delete are mirrored about the centre, with play at x = 0. For example, at
        // density 2 with a 100-wide button, xPos is 50 + 32 = 82, or 132 when play is shown, which
        // leaves room for the middle button.
        float xPos = (btnSize.x / 2.0f) + (this.mDensity * 16.0f) + (showPlay ? btnSize.x / 2.0f : 0.0f);
        this.mAcceptBtn.setPostTranslation(xPos, yPos, 0.0f);
        this.mPlayBtn.setPostTranslation(0.0f, yPos, 0.0f);
        this.mDeleteBtn.setPostTranslation(-xPos, yPos, 0.0f);
        this.mAcceptBtn.setPreRotation((float) this.mOrientation, 0.0f, 0.0f, 1.0f);
        this.mPlayBtn.setPreRotation((float) this.mOrientation, 0.0f, 0.0f, 1.0f);
        this.mDeleteBtn.setPreRotation((float) this.mOrientation, 0.0f, 0.0f, 1.0f);
        if (CameraApp.sInstance.isAccessibilityEnabled()) {
            Bundle bundle = new Bundle();
            // Translations are relative to the view centre, so half the view size is added to turn
            // them into view coordinates. The array order is delete, accept, play, each as an x, y
            // pair.
            bundle.putIntArray("LAYOUT_X", new int[]{(int) (this.mDeleteBtn.getTranslation(4).x + (((float) this.mViewSize.width) / 2.0f)), (int) (this.mDeleteBtn.getTranslation(4).y + (((float) this.mViewSize.height) / 2.0f)), (int) (this.mAcceptBtn.getTranslation(4).x + (((float) this.mViewSize.width) / 2.0f)), (int) (this.mAcceptBtn.getTranslation(4).y + (((float) this.mViewSize.height) / 2.0f)), (int) (this.mPlayBtn.getTranslation(4).x + (((float) this.mViewSize.width) / 2.0f)), (int) (this.mPlayBtn.getTranslation(4).y + (((float) this.mViewSize.height) / 2.0f))});
            Notifier.sNotifier.notify(Notifier.TYPE.REVIEW_LAYOUT, bundle);
        }
    }

    @Override
    public final synchronized boolean loadTextures() {
        // Button textures are only created here; checkState loads them later on the GL thread.
        this.mButtonsLoaded = false;
        this.mFrameTexture = new FrameTexture(this.mRenderer, new int[]{-1, -1, -1, -1}) {

            @Override
            public final void onSingleTap(PointF point, long now, long downTime) {
                // Tapping the captured image opens the photo, except in service modes.
                if (!SettingsHelper.isServiceMode()) {
                    ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.OPEN_PHOTO));
                }
            }
        };
        this.mBlackTexture = new FrameTexture(this.mRenderer, new int[]{-16777216, -16777216, -16777216, -16777216});
        this.mBitmapTexture = new BitmapTexture(this.mRenderer);
        this.mWatermarkTexture = new BitmapTexture(this.mRenderer);
        this.mAcceptBtn = new ReviewButton(this, this.mRenderer, this, 0);
        this.mDeleteBtn = new ReviewButton(this, this.mRenderer, this, 1);
        this.mPlayBtn = new ReviewButton(this, this.mRenderer, this, 2);
        this.mOffScreenTexture = new OffScreenTexture(this.mRenderer);
        this.mAcceptBtn.setButtonResources(8, 8);
        this.mPlayBtn.setButtonResources(10, 10);
        this.mDeleteBtn.setButtonResources(7, 7);
        this.mFrameTexture.loadTexture();
        this.mBlackTexture.loadTexture();
        this.mBitmapTexture.loadTexture();
        this.mWatermarkTexture.loadTexture();
        this.mOffScreenTexture.setViewScale();
        this.mOffScreenTexture.loadTexture();
        this.mOffScreenTexture.setVisibility(false);
        setOffScreenProj();
        // All textures start hidden until a review is ready.
        setVisibility(false, false);
        return true;
    }

    @Override
    public final synchronized void unloadTextures() {
        // Nothing is unloaded if loadTextures never ran.
        if (!isTexInitialized()) {
            return;
        }
        this.mWatermarkTexture.unloadTexture();
        this.mFrameTexture.unloadTexture();
        this.mBlackTexture.unloadTexture();
        this.mBitmapTexture.unloadTexture();
        if (this.mButtonsLoaded) {
            this.mAcceptBtn.unloadTexture();
            this.mPlayBtn.unloadTexture();
            this.mDeleteBtn.unloadTexture();
            this.mButtonsLoaded = false;
        }
        this.mOffScreenTexture.unloadTexture();
    }

    @Override
    public final boolean onPreDraw(float[] modelView, float[] modelViewProj, float[] vp) {
        this.mAnimationTracker.animationUpdate(modelView);
        this.mAcceptBtn.onPreDraw(modelView, vp);
        this.mPlayBtn.onPreDraw(modelView, vp);
        this.mDeleteBtn.onPreDraw(modelView, vp);
        // The result stays true while the review is shown, while a review is pending (mDirty), or
        // while the off-screen texture is visible, for example during the dismiss animation.
        return this.mFrameTexture.isVisible() || this.mDirty || this.mOffScreenTexture.isVisible();
    }

    @Override
    public final void onRotate(int orientation) {
        this.mOrientation = orientation;
        if (isTexInitialized()) {
            this.mAcceptBtn.setDisplayOrientation(this.mOrientation);
            this.mPlayBtn.setDisplayOrientation(this.mOrientation);
            this.mDeleteBtn.setDisplayOrientation(this.mOrientation);
            // In desktop mode the frame layout depends on orientation, so sizes are recomputed
            // here.
            if (CameraApp.sInstance.mDesktopMode) {
                setFrameSizes(null);
            }
        }
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        // Touches are ignored while no review is showing.
        if (!this.mFrameTexture.isVisible()) {
            return false;
        }
        // Any touch on the review cancels the pending auto-dismiss, even when no button consumes
        // it.
        this.mHandler.removeCallbacks(this.mDismissRunnable);
        // Each target is tried in order (accept, play, delete, frame), and the first one that
        // consumes the event stops the rest.
        return this.mAcceptBtn.onUiEvent(event) || this.mPlayBtn.onUiEvent(event) || this.mDeleteBtn.onUiEvent(event) || this.mFrameTexture.onUiEvent(event);
    }

    public final synchronized void setVisibility(boolean visibility, boolean showPlay) {
        if (visibility) {
            // Button positions are recomputed on show because density, view size or orientation
            // may have changed since the last review.
            setButtonPositions(showPlay);
        }
        // Resets the scale and alpha left behind by a previous fade-out dismissal.
        this.mOffScreenTexture.setPostScale(1.0f, 1.0f, 1.0f);
        this.mOffScreenTexture.setAlpha(1.0f);
        this.mOffScreenTexture.setVisibility(visibility);
        this.mFrameTexture.setClickable(visibility);
        this.mFrameTexture.setVisibility(visibility);
        this.mBlackTexture.setVisibility(visibility);
        this.mBitmapTexture.setVisibility(visibility);
        // The watermark layer is shown only when a watermark or timestamp setting is on.
        this.mWatermarkTexture.setVisibility((SettingsHelper.isWatermarkEnabled() || SettingsHelper.isTimestampEnabled()) && visibility);
        this.mPlayBtn.setVisibility(showPlay);
        this.mAcceptBtn.setVisibility(visibility);
        this.mDeleteBtn.setVisibility(visibility);
        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
    }

    /**
     * Accepting outside service mode slides the card off screen; accepting in service mode simply
     * hides it. Rejecting fades and shrinks the card to nothing over 200 ms. Every path hides the
     * buttons first, and each animation ends by calling setVisibility(false, false) and resetting
     * the off-screen texture's transforms.
     */
    public final void dismissReview(boolean mediaAccepted) {
        AnimationTracker animTrack = this.mAnimationTracker;
        if (mediaAccepted) {
            if (!SettingsHelper.isServiceMode()) {
                float start;
                boolean isRemap = true;
                boolean isPortrait = this.mOrientation == 0 || this.mOrientation == 180;
                // At 180 and 270 degrees the slide runs towards the negative end of the axis.
                if (this.mOrientation != 270 && this.mOrientation != 180) {
                    isRemap = false;
                }
                Vector3F trans = this.mOffScreenTexture.getTranslation(4);
                if (isPortrait) {
                    start = trans.x;
                } else {
                    start = trans.y;
                }
                // The slide ends one full view width (portrait) or height (landscape) from the
                // start. For example, at orientation 90 y animates from its current value to view
                // height, and at 180 x animates to minus view width.
                float projectionSize = (float) (isPortrait ? this.mViewSize.width : this.mViewSize.height);
                if (isRemap) {
                    projectionSize *= -1.0f;
                }
                this.mAcceptBtn.setVisibility(false);
                this.mPlayBtn.setVisibility(false);
                this.mDeleteBtn.setVisibility(false);
                // slides the review off screen along the horizontal axis of the current orientation
                GeneralAnimation g2 = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback() {

                    @Override
                    public synchronized void applyValue(Animation animation, float fractionInAnimation) {
                        Vector3F translation = PostCaptureReview.this.mOffScreenTexture.getTranslation(4);
                        if (isPortrait) {
                            translation.x = fractionInAnimation;
                        } else {
                            translation.y = fractionInAnimation;
                        }
                        PostCaptureReview.this.mOffScreenTexture.setTranslation(4, translation);
                    }

                    @Override
                    public void onAnimationStart() {
                        ((SurfaceTextureRenderer) PostCaptureReview.this.mRenderer).requestRenderContinuously(PostCaptureReview.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation caller) {
                        PostCaptureReview.this.setVisibility(false, false);
                        PostCaptureReview.this.mOffScreenTexture.setPostTranslation(new Vector3F(0.0f, 0.0f, 0.0f));
                        ((SurfaceTextureRenderer) PostCaptureReview.this.mRenderer).requestRenderWhenDirty(PostCaptureReview.this);
                    }
                }, 200L, start, projectionSize, 2, 0);
                g2.startAnimation(this.mOrientation, this.mOffScreenTexture);
                g2.mInterpolator = new AccelerateInterpolator();
                animTrack.addAnimation(g2, 0);
                return;
            }
            setVisibility(false, false);
            return;
        }
        this.mAcceptBtn.setVisibility(false);
        this.mPlayBtn.setVisibility(false);
        this.mDeleteBtn.setVisibility(false);
        // The watermark is hidden at once so it does not stay at full size while the card shrinks.
        this.mWatermarkTexture.setVisibility(false);
        // fades and shrinks the review out
        GeneralAnimation g = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback() {

            @Override
            public synchronized void applyValue(Animation animation, float fractionInAnimation) {
                PostCaptureReview.this.mOffScreenTexture.setAlpha(fractionInAnimation);
                PostCaptureReview.this.mOffScreenTexture.setPostScale(fractionInAnimation, fractionInAnimation, 1.0f);
            }

            @Override
            public void onAnimationStart() {
                ((SurfaceTextureRenderer) PostCaptureReview.this.mRenderer).requestRenderContinuously(PostCaptureReview.this);
            }

            @Override
            public void onAnimationEnd(Animation caller) {
                PostCaptureReview.this.setVisibility(false, false);
                PostCaptureReview.this.mOffScreenTexture.setPostScale(1.0f, 1.0f, 1.0f);
                PostCaptureReview.this.mOffScreenTexture.setAlpha(1.0f);
                PostCaptureReview.this.mOffScreenTexture.setPostTranslation(new Vector3F(0.0f, 0.0f, 0.0f));
                ((SurfaceTextureRenderer) PostCaptureReview.this.mRenderer).requestRenderWhenDirty(PostCaptureReview.this);
            }
        }, 200L, this.mOffScreenTexture.getAlpha(), 0.0f, 2, 0);
        g.startAnimation(this.mOrientation, this.mOffScreenTexture);
        g.mInterpolator = new AccelerateInterpolator();
        animTrack.addAnimation(g, 0);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        ArraySet<StateKey> states = new ArraySet<>();
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(StateHelper.STATE_KEYS_APP_INIT);
        // Both review states and both review-result states of photo and video are needed: entering
        // review shows the card, and entering a result state dismisses it.
        states.addAll(Arrays.asList(SingleShotStates.SS_REVIEW_KEY, SingleShotStates.SS_REVIEW_RESULT_KEY, VideoStates.VIDEO_REVIEW_KEY, VideoStates.VIDEO_REVIEW_RESULT_KEY));
        return states;
    }

    @Override
    public final String getTag() {
        return "PostCaptureReview";
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent event) {
        // Photo review shows the card once a post-capture frame has also arrived;
        // onPostCaptureAvailable supplies the frame.
        if (event.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
            this.mShowPlay = false;
            this.mReviewState = true;
            checkState();
            // Key codes forwarded from the single-shot bundle are re-dispatched in CTS mode.
            processKeyEvent(((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).getInt("KEY_CODE", 0));
        } else if (event.isEntering(VideoStates.VIDEO_REVIEW_KEY)) {
            // Video review has its frame already, so it sets mFrameReceived and mReviewState
            // together and shows the play button. It keeps the file URI and MIME type for
            // playback.
            CapturedVideoData videoData = ((FsmContext) event.mFsmContext).mVideoSessionData.getCurrentCaptureVideoData();
            MediaRecorderData mediaRecorderData = videoData.mMediaRecorderData;
            this.mUri = videoData.mCaptureRecord.mMediaFile.getFileUri();
            // The code maps file format 2 to MP4; any other format is labelled 3GPP.
            this.mMimeType = mediaRecorderData.mFileFormat == 2 ? "video/mp4" : "video/3gpp";
            this.mFrameReceived = 1;
            this.mReviewState = true;
            this.mShowPlay = true;
            checkState();
        } else if (event.isExiting(VideoStates.VIDEO_REVIEW_RESULT_KEY)) {
            FsmContext context = (FsmContext) event.mFsmContext;
            // Play is handled as the video result state is left, by opening the recorded file in a
            // viewer.
            if (context.getBundle(FsmContext.BundleType.SESSION).getBoolean("REVIEW_PLAY")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = this.mUri;
                // File-scheme URIs are converted with Util.getUriForFile before being placed in
                // the intent.
                if (uri != null && TextUtils.equals("file", uri.getScheme())) {
                    uri = Util.getUriForFile(intent, new File(uri.getPath()));
                }
                intent.setDataAndType(uri, this.mMimeType);
                intent.addFlags(1);
                ((SurfaceTextureRenderer) this.mRenderer).startActivity(new Util.ActivityLaunchRequestInfo(intent, 6, 0, null));
            }
        } else if (event.isExiting(SingleShotStates.SS_REVIEW_KEY) || event.isExiting(VideoStates.VIDEO_REVIEW_KEY)) {
            // Leaving a review state by any route cancels the timer, so the timer can no longer
            // accept after the user has decided.
            this.mHandler.removeCallbacks(this.mDismissRunnable);
            this.mOffScreenTexture.setVisibility(false);
        } else if (event.isEntering(SingleShotStates.SS_REVIEW_RESULT_KEY)) {
            // The accept flag in the photo or video bundle chooses between the slide-out and
            // fade-out animations.
            dismissReview(((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("REVIEW_ACCEPT"));
        } else if (event.isEntering(VideoStates.VIDEO_REVIEW_RESULT_KEY)) {
            dismissReview(((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.VIDEO).getBoolean("REVIEW_ACCEPT"));
        } else if (StateHelper.isExitingAppInit(event)) {
            PostCapture pc = (PostCapture) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.POST_CAPTURE);
            // Locks the PostCapture component around changes to its listener set; the removal on
            // app close takes the same lock.
            synchronized (pc) {
                pc.mPostCaptureListeners.add(this);
            }
            // The ImageCaptureManager listener is set on the handler, under the class lock, and is
            // cleared the same way on close.
            this.mHandler.post(() -> {
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.LazyLoader.INSTANCE.mImageReviewListener = this;
                }
            });
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Textures may never have loaded if the app closes during init.
            if (isTexInitialized()) {
                setVisibility(false, false);
            }
            this.mHandler.post(() -> {
                PostCapture pc = (PostCapture) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.POST_CAPTURE);
                synchronized (pc) {
                    pc.mPostCaptureListeners.remove(this);
                }
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.LazyLoader.INSTANCE.mImageReviewListener = null;
                }
            });
        }
    }

    @Override
    public final synchronized void onDraw(float[] modelView, float[] modelViewProj, float[] vp) {
        // Draws the framebuffer content that onDrawFbo produced, with the buttons on top.
        this.mOffScreenTexture.draw(modelView, vp);
        this.mAcceptBtn.draw(modelView, vp);
        this.mDeleteBtn.draw(modelView, vp);
        this.mPlayBtn.draw(modelView, vp);
    }

    @Override
    public final synchronized void onDrawFbo(float[] modelView, float[] modelViewProj, float[] vp) {
        // Renders into the framebuffer only when a new frame has arrived, not on every draw.
        if (this.mFrameReceived != 0) {
            // Remembered so the same frame can be replayed after a surface change in desktop mode.
            this.mLastFrameReceived = this.mFrameReceived;
            Point fboSize = this.mOffScreenTexture.getSize();
            // The FBO is resized when either width or height differs from the view.
            if (fboSize.x != this.mViewSize.width || fboSize.y != this.mViewSize.height) {
                this.mOffScreenTexture.setSize(this.mViewSize.width, this.mViewSize.height);
                this.mOffScreenTexture.resizeTexture();
                this.mOffScreenTexture.setViewScale();
            }
            // Clears to transparent so only the card content shows over the preview.
            GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOffScreenTexture.getFb());
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            this.mOffScreenTexture.setViewPort();
            // Draw order matters: the border frame goes first, then the black backing, then the
            // captured image on top.
            this.mFrameTexture.draw(modelView, this.mOffScreenProj);
            this.mBlackTexture.draw(modelView, this.mOffScreenProj);
            Texture g = this.mFrameReceived == 2 ? this.mBitmapTexture : ((PostCapture) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.POST_CAPTURE)).getPostCaptureTexture(this);
            // Sizes are recomputed for each frame because the capture size and orientation can
            // differ between captures.
            setFrameSizes(g);
            // Mirrors front-camera frames from PostCapture when front mirroring is off, or for
            // video when video mirroring is not supported. The flip uses the y axis in portrait
            // and the x axis in landscape, so the image is always flipped left to right on screen.
            if (this.mFrameReceived == 1 && SettingsManager.isCurrentFrontFacing() && (!((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue) || (this.mShowPlay && !SettingsHelper.isVideoMirrorSupported()))) {
                if (this.mOrientation == 0 || this.mOrientation == 180) {
                    g.setRotation(180.0f, 0.0f, 1.0f, 0.0f);
                } else {
                    g.setRotation(180.0f, 1.0f, 0.0f, 0.0f);
                }
            }
            g.draw(modelView, this.mOffScreenProj);
            if (this.mWmDrawRequired) {
                this.mWatermarkTexture.draw(modelView, vp);
                this.mWmDrawRequired = false;
            }
            this.mFrameReceived = 0;
        }
        if (this.mDirty) {
            this.mDirty = false;
            // Clearing mReviewState stops further frames from reshowing the review until a review
            // state is entered again.
            this.mReviewState = false;
            this.mOffScreenTexture.setVisibility(true);
        }
    }

    /**
     * Re-sends key code 23 or 27 as a KEY trigger, but only while the capture intent is in CTS
     * mode.
     */
    public final void processKeyEvent(int keyCode) {
        CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
        if (captureIntent != null && CaptureIntent.isCTSMode(captureIntent.mIntent) && (keyCode == 23 || keyCode == 27)) {
            Bundle b = new Bundle(1);
            b.putInt("KEY_CODE", keyCode);
            ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.KEY, b, false));
        }
    }

    /**
     * Scales the border, black backing and optional texture to fit the capture size into the free
     * area of the view. When the fitted rotation is 90 or 270 degrees, the x and y scales are
     * swapped. Does nothing when the capture size is missing or has a zero side.
     */
    public final void setFrameSizes(Texture texture) {
        CameraApp appInstance = CameraApp.sInstance;
        Size currentCaptureSize = SettingsHelper.isVideoServiceMode() ? ((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mVideoSize : (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
        if (currentCaptureSize != null && currentCaptureSize.getWidth() != 0 && currentCaptureSize.getHeight() != 0) {
            SurfaceTextureRenderer rendererImpl = (SurfaceTextureRenderer) this.mRenderer;
            float tsbHeight = rendererImpl.getTsbOffsetBasedOnOrientation().y;
            // On a CLI display, the top offset is the height removed from the restricted view
            // size.
            if (rendererImpl.isCliDisplay()) {
                PreviewSize restrictedSize = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getRestrictedViewSize();
                if (restrictedSize != null) {
                    tsbHeight = (float) (this.mViewSize.height - restrictedSize.height);
                }
            }
            float tsbHeight2 = tsbHeight;
            // A notch allowance applies only when the raw screen is at least 2.1 times as tall as
            // it is wide; for example, 1080 by 2340 gives 2.17.
            boolean isNotchScreen = appInstance.mRawSize != null && appInstance.mRawSize.x != 0 && (((float) appInstance.mRawSize.y) / ((float) appInstance.mRawSize.x)) >= 2.1f;
            float notchScreenUnuseHeight = isNotchScreen ? appInstance.mNotchScreenUnuseHeight : 0.0f;
            float ctsMargin = this.mDensity * 10.0f;
            // Free area is the view minus the top offset, any notch allowance and a 10 dp margin,
            // with a further 30 dp taken from the width. For example, at density 2 on a 1080-wide
            // view, the target width is 1080 - 60 - 20 = 1000.
            float targetHeight = ((float) this.mViewSize.height) - tsbHeight2 - notchScreenUnuseHeight - ctsMargin;
            float targetWidth = ((float) this.mViewSize.width) - (30.0f * this.mDensity) - ctsMargin;
            if (CameraApp.sInstance.mDesktopMode) {
                targetHeight -= 30.0f * this.mDensity;
            }
            PreviewSize targetSize = new PreviewSize((int) targetWidth, (int) targetHeight);
            PreviewFitTransform scale = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getPreviewFitTransform(targetSize, new PreviewSize(currentCaptureSize));
            Vector3F s = (Vector3F) scale.format;
            float rot = ((Rotation) scale.drmSession).mRot;
            if (rot == 90.0f || rot == 270.0f) {
                s = new Vector3F(s.y, s.x, s.z);
                // In desktop mode, a front-camera PostCapture frame is turned a further 180
                // degrees.
                if (this.mFrameReceived == 1 && appInstance.mDesktopMode && SettingsManager.isCurrentFrontFacing()) {
                    Rotation rotation = (Rotation) scale.drmSession;
                    rotation.mRot = (rotation.mRot + 180.0f) % 360.0f;
                }
            }
            // The border is larger than the black card by half the margin on each axis, which
            // leaves a visible edge.
            this.mFrameTexture.setPostScale(s.x + (ctsMargin / 2.0f), s.y + (ctsMargin / 2.0f), 1.0f);
            this.mBlackTexture.setPostScale(s.x, s.y, 1.0f);
            // Shifts everything down by half the top offset, so the card is centred in the area
            // below it.
            Vector3F vTranslate = new Vector3F(0.0f, tsbHeight2 / 2.0f, 0.0f);
            this.mFrameTexture.setTranslation(4, vTranslate);
            this.mBlackTexture.setTranslation(4, vTranslate);
            if (texture != null) {
                texture.setPostTranslation(vTranslate);
                texture.setRotation(4, (Rotation) scale.drmSession);
                // The texture takes the unswapped fit scale, because its own rotation already
                // accounts for the 90 or 270 degree turn.
                texture.setPostScale(((Vector3F) scale.format).x, ((Vector3F) scale.format).y, 1.0f);
            }
        }
    }

    public final void setOffScreenProj() {
        this.mOffScreenProj = new float[16];
        Matrix.setIdentityM(this.mOffScreenProj, 0);
        // Puts the origin at the view centre, matching the centred translations used throughout,
        // with depth clipped to the range 10 to 20.
        Matrix.orthoM(this.mOffScreenProj, 0, (-((float) this.mViewSize.width)) / 2.0f, ((float) this.mViewSize.width) / 2.0f, (-((float) this.mViewSize.height)) / 2.0f, ((float) this.mViewSize.height) / 2.0f, 10.0f, 20.0f);
    }

    @Override
    public final void onSurfaceChanged(PreviewSize curSize, PreviewSize newSize) {
        // Ignored until a view size exists and while the new height is 0.
        if (this.mViewSize != null && newSize.height != 0) {
            this.mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
            if (CameraApp.sInstance.mDesktopMode) {
                synchronized (this) {
                    // In desktop mode the last frame is queued again, with a new projection, so
                    // the framebuffer is rendered again at the new size.
                    if (this.mLastFrameReceived != 0) {
                        this.mFrameReceived = this.mLastFrameReceived;
                        setOffScreenProj();
                        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
                    }
                }
            }
            setFrameSizes(null);
            setButtonPositions(this.mShowPlay);
        }
    }

    @Override
    public final synchronized void onPostCaptureAvailable(McfJpegRequestHolder requestInfo, PostCaptureFrame quality) {
        // A frame arriving while post-capture review is off is ignored. A frame that is kept shows
        // the review only once a review state has also been entered.
        if (SettingsHelper.isPostCaptureReview()) {
            this.mFrameReceived = 1;
            checkState();
        }
    }

    /**
     * Shows the review when both a frame and a review state are present, so whichever of the two
     * arrives second triggers it. The first show loads the button textures on the GL thread and
     * then continues the same steps there, which keeps the buttons from appearing before their
     * textures exist.
     */
    public final void checkState() {
        if (this.mFrameReceived != 0 && this.mReviewState) {
            if (!this.mButtonsLoaded) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(() -> {
                    this.mAcceptBtn.loadTexture();
                    this.mPlayBtn.loadTexture();
                    this.mDeleteBtn.loadTexture();
                    this.mButtonsLoaded = true;
                    this.setVisibility(true, this.mShowPlay);
                    this.mDirty = true;
                    this.doDelayedDismiss();
                });
                return;
            }
            setVisibility(true, this.mShowPlay);
            this.mDirty = true;
            doDelayedDismiss();
        }
    }

    /**
     * Builds the watermark or timestamp overlay for a JPEG and pins it to a corner of the black
     * card. It reads the image size and DateTime from the JPEG metadata; a DateTime that is
     * missing, does not match the non-zero pattern or fails to parse leaves the timestamp at -1.
     * If an IOException occurs, no bitmap is set, but the positioning below still runs, using the
     * current watermark texture.
     */
    public final void loadWatermarkBitmap(int angle, ByteBuffer jpegBuffer) {
        if (SettingsHelper.isWatermarkEnabled() || SettingsHelper.isTimestampEnabled()) {
            try (ByteBufferInputStream input = new ByteBufferInputStream(jpegBuffer)) {
                PhotoMetadata metadata = new PhotoMetadata(input);
                int imageWidth = metadata.getAttributeInt(0, "ImageWidth");
                int imageHeight = metadata.getAttributeInt(0, "ImageLength");
                Size captureSize = new Size(imageWidth, imageHeight);
                PreviewSize screenSize = this.mViewSize;
                FrameTexture background = this.mBlackTexture;
                SizeF backgroundImageSize = new SizeF(background.getScale(4).x, background.getScale(4).y);
                boolean wmEnable = SettingsHelper.isWatermarkEnabled();
                boolean wmTsEnable = SettingsHelper.isTimestampEnabled();
                long timestamp = -1;
                String dateStr = metadata.getAttribute("DateTime");
                if (dateStr != null && PhotoMetadata.sNonZeroTimePattern.matcher(dateStr).matches()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                    ParsePosition position = new ParsePosition(0);
                    Date date = format.parse(dateStr, position);
                    if (null != date) {
                        timestamp = date.getTime();
                    }
                }
                Bitmap bitmap = WatermarkEditorService.loadWatermarkBitmap(captureSize, screenSize, backgroundImageSize, angle, wmEnable, wmTsEnable, timestamp);
                if (bitmap != null) {
                    if (!CameraApp.sInstance.mDesktopMode) {
                        // Outside desktop mode the bitmap is turned back by the capture angle, so
                        // it lines up with the card.
                        bitmap = Util.rotateImage(bitmap, -angle);
                    }
                    if (bitmap != null) {
                        this.mWatermarkTexture.setBitmap(bitmap, true);
                        this.mWmDrawRequired = true;
                    }
                }
            } catch (IOException e) {
            } finally {
                // Rewinds the buffer so later readers of the same JPEG start from its first byte.
                jpegBuffer.rewind();
            }
            // An angle of -1 skips positioning.
            if (angle != -1) {
                float wmWidth = this.mWatermarkTexture.mScaledSize.x;
                float wmHeight = this.mWatermarkTexture.mScaledSize.y;
                // Offsets from the card centre to a corner: the card's half-extent minus half the
                // watermark size on each axis.
                float xTrans = this.mBlackTexture.getScale(4).x - (wmWidth / 2.0f);
                float yTrans = this.mBlackTexture.getScale(4).y - (wmHeight / 2.0f);
                // orientation step: 1 = none, 2 = 90, 3 = 180, 4 = 270 degrees
                int step = 1;
                // Desktop mode and any angle other than 90, 180 or 270 keep step 1.
                if (!(angle == 0 || CameraApp.sInstance.mDesktopMode)) {
                    if (90 == angle) {
                        step = 2;
                    } else if (180 == angle) {
                        step = 3;
                    } else if (270 == angle) {
                        step = 4;
                    }
                }
                if (CameraApp.sInstance.isRtlLayout()) {
                    // Right-to-left layouts move one corner further round: 1 becomes 2, 2 becomes
                    // 3, 3 becomes 4, and 4 wraps to 1.
                    int next = (step - 1 + 1) % 4;
                    step = next + 1;
                }
                Vector3F trans = this.mBlackTexture.getTranslation(4);
                this.mWatermarkTexture.setPostTranslation((watermarkXSign(step) * xTrans) + trans.x, (watermarkYSign(step) * yTrans) + trans.y, 0.0f);
            }
        }
    }

    /**
     * Reads the JPEG straight from its buffer, moving the buffer's position; loadWatermarkBitmap
     * rewinds it afterwards.
     */
    private static final class ByteBufferInputStream extends InputStream {
        private final ByteBuffer mBuffer;

        ByteBufferInputStream(ByteBuffer buffer) {
            mBuffer = buffer;
        }

        @Override
        public int read() {
            // Masks the byte so values come out as 0 to 255, leaving -1 to mean only the end of
            // the buffer.
            return mBuffer.hasRemaining() ? mBuffer.get() & 0xFF : -1;
        }

        @Override
        public int read(byte[] bytes, int offset, int length) {
            // A zero-length read returns 0 even at the end of the buffer, as the InputStream
            // contract requires.
            if (length == 0) {
                return 0;
            }
            if (!mBuffer.hasRemaining()) {
                return -1;
            }
            int count = Math.min(length, mBuffer.remaining());
            mBuffer.get(bytes, offset, count);
            return count;
        }
    }

    // Watermark corner for each orientation step, one corner further round for each 90 degrees:
    // 1 bottom left, 2 bottom right, 3 top right, 4 top left (GL y runs up).
    private static float watermarkXSign(int step) {
        return (step == 2 || step == 3) ? 1.0f : -1.0f;
    }

    private static float watermarkYSign(int step) {
        return (step == 3 || step == 4) ? 1.0f : -1.0f;
    }
}
