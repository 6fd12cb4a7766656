/*
 * Turns touch on a small camera overlay into mode switches and draws that overlay: a close button,
 * a mode icon and label, three position dots and a night-vision icon. onUiEvent offers press,
 * release and cancel to the close button first. Otherwise it tracks a drag from a down point and
 * fixes the drag's direction on the first move where X and Y travel differ. Once the X travel
 * passes a density-scaled threshold, checkSwitchMode calls switchToDrag, which picks the
 * neighbouring mode and asks ModeChangeHelper to change to it. The slide and fade animations share
 * the mAnim counter, which switches the renderer between continuous and on-demand drawing.
 * loadTexture must run before any draw, orientation or event call, since those use the child
 * textures it creates.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mode.ModeChangeHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeUtils;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.util.ArrayList;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

/**
 * Small CLI Mode Touch Handler
 */
public final class SmallCliModeTexture extends AnimatedButtonTexture {
    /**
     * Holds GridFlag values; onUiEvent only reads SLIDER_TOUCH_DOWN, and clears the whole set when
     * a tracked drag is released.
     */
    public final Flags mFlags;

    /**
     * Distance, in density units, a finger may move after a close-button press before the
     * remembered press is dropped; at density 3 that is 12 pixels.
     */
    private static final float TOUCH_MOVE_TO_LEAVING_THRESHOLD = 4f;
    /**
     * Start offset of the label slide in animateModeFadeIn, scaled by density.
     */
    private static final float SWITCH_THRESH = 64.0f;
    /**
     * X travel, scaled by density, that checkSwitchMode needs before it switches mode; at density
     * 2 that is 64 pixels either way.
     */
    private static final float SWITCH_THRESH_VERT = 32.0f;

    // drag direction states
    private static final int DIRECTION_UNSET = 1;
    private static final int DIRECTION_HORIZONTAL = 2;
    private static final int DIRECTION_VERTICAL = 3;

    /**
     * Sentinel mode value; switchToDrag compares slider results with it to decide that no previous
     * mode exists.
     */
    private static final int INVALID_MODE = 1000;

    /**
     * Deadline on the SystemClock.elapsedRealtime clock before which drags are ignored; zero or
     * negative means drags are always allowed.
     */
    public long mDragDisableTime;
    /**
     * Set on the first move whose X and Y travel differ, and kept until release or the next
     * tracked down.
     */
    public int mDragDirection;
    /**
     * Receives the per-move X change while the slider flag is set.
     */
    public final DragScrollCallback mDragBehavior;
    public final float mDensity;
    /**
     * True while a drag that began inside the allowed strip is tracked; it is cleared on release
     * or right after a switch, so one tracked gesture switches mode at most once.
     */
    public boolean mOnOtherDownHandled;
    /**
     * A down event starts tracking only when its X lies between these two bounds, inclusive.
     */
    public float mLeftIgnoreArea;
    public float mRightIgnoreArea;
    /**
     * Where the tracked drag began; every switch distance is measured from here, not from the
     * previous move.
     */
    public PointF mOnDownOrigin;
    /**
     * Previous move position, used for the incremental delta passed to mDragBehavior.
     */
    public PointF mLastPosition;
    /**
     * Surface size that updateDots uses to place the dots near an edge; it must be set before
     * updateDots runs.
     */
    public PreviewSize mViewSize;
    /**
     * Position of a down event the close button took; it is dropped once the finger strays too
     * far.
     */
    public PointF mBtnDownPosition;
    /**
     * Display rotation in degrees; 0 and 180 count as landscape when the drag direction is judged.
     */
    public int mOrientation;

    public XmlTexture mModeIcon;
    public ModeButtonTexture mAppClose;
    public TextTexture mModeText;
    public XmlTexture mModeDotVideo;
    public XmlTexture mModeDotPort;
    public XmlTexture mModeDotPhoto;
    public XmlTexture mNVIndicatorIcon;

    /**
     * Number of running label and dot animations; while it is above zero the renderer draws
     * continuously, and at zero or below it goes back to drawing on demand.
     */
    public int mAnim;

    /**
     * Advanced once per frame in onPreDraw; it holds the slide and fade animations started below.
     */
    public final AnimationTracker mAnimationTracker;

    /**
     * The constructor
     * @param renderer render object to render
     * @param context parent component
     */
    public SmallCliModeTexture(final iRenderer renderer, final iGlComponent context) {
        super(renderer, context);
        mFlags = new Flags(ModeUtils.GridFlag.class);
        mDragDisableTime = -1;
        mDragDirection = DIRECTION_UNSET;
        mDragBehavior = new DragScrollCallback(3, this);

        // Density is read once here; it scales the touch thresholds, the close-button slop, the
        // dot offsets and the slide distance.
        mDensity = ((SurfaceTextureRenderer)mRenderer).getSurfaceDensity();

        mAnimationTracker = new AnimationTracker();
    }

    @Override
    public void loadTexture() {
        // Each child texture is created and loaded here; the icon, close button and night-vision
        // icon start hidden, and the queued updateDots call shows the dots.
        super.loadTexture();

        mModeIcon = new XmlTexture(mRenderer, R.drawable.ic_mode_photo_cli);
        mModeIcon.loadTexture();
        mModeIcon.setPostTranslation(0, 0, 0);
        mModeIcon.setVisibility(false);

        mAppClose = new ModeButtonTexture(this, mRenderer, R.drawable.ic_exit, 2);
        mAppClose.setClickable(true);
        mAppClose.loadTexture();
        // The close button's touch slop is 12 units scaled by density, which is 36 pixels at
        // density 3.
        mAppClose.getTouchBehavior().mInitialTouchSlop = 12.0f * mDensity;
        mAppClose.setPostTranslation(0, 0, 0);
        mAppClose.setVisibility(false);

        mModeText = new TextTexture(mRenderer,
                CameraApp.sInstance.getString(R.string.setting_mode_normal),
                24.0f, Color.WHITE, 0);
        // Label padding is 4 units scaled by the layout manager's density.
        mModeText.mPadding = (int)(((LayoutManager) ((SurfaceTextureRenderer)mRenderer)
                .getLayoutManager()).mSurfaceDensity * 4.0f);
        mModeText.setShadowLayer(((SurfaceTextureRenderer)mRenderer).getSurfaceDensity(),
                0, 0, ((SurfaceTextureRenderer)mRenderer).getColors().sliderShadow);
        mModeText.loadTexture();

        mModeDotVideo = new XmlTexture(mRenderer, R.drawable.ic_mode_dot_cli);
        mModeDotPhoto = new XmlTexture(mRenderer, R.drawable.ic_mode_dot_cli);
        mModeDotPort = new XmlTexture(mRenderer, R.drawable.ic_mode_dot_cli);

        mModeDotPort.loadTexture();
        mModeDotVideo.loadTexture();
        mModeDotPhoto.loadTexture();

        // Night vision icon on viewfinder
        mNVIndicatorIcon = new XmlTexture(mRenderer, R.drawable.ic_auto_night_vision_on);
        mNVIndicatorIcon.loadTexture();
        mNVIndicatorIcon.setVisibility(false);

        ((SurfaceTextureRenderer)mRenderer).runOnGlThread(new Runnable() {
            @Override
            public void run() {
                updateModeIcon(SettingsHelper.getCurrentMode());
                updateDots(true);}});

        // No animation counts as running after a load.
        mAnim = 0;
    }

    @Override
    public void unloadTexture() {
        super.unloadTexture();

        // Releases each child loaded in loadTexture; the portrait dot is null-checked, as in the
        // draw path.
        mNVIndicatorIcon.unloadTexture();
        mModeIcon.unloadTexture();
        mAppClose.unloadTexture();

        mModeText.unloadTexture();

        mModeDotVideo.unloadTexture();
        mModeDotPhoto.unloadTexture();
        if (mModeDotPort != null) {
            mModeDotPort.unloadTexture();
        }
    }

    @Override
    public boolean onUiEvent(final MotionEvent event) {
        // All coordinates below come from the event returned here, with this texture's transforms
        // undone; it is recycled before returning.
        MotionEvent need_proc = undoMotionEventTransforms(event);
        // Drags count only when no disable deadline is set or it has passed, e.g. a deadline of
        // 5000 and an uptime of 5001 gives true.
        boolean dragOk = mDragDisableTime <= 0
                || SystemClock.elapsedRealtime() > mDragDisableTime;
        need_proc.getPointerCount();
        boolean handled = false;
        // Down, up and cancel go to the close button first; if it takes them, the drag logic never
        // sees them and the press position is kept for the move check.
        if ((need_proc.getAction() == MotionEvent.ACTION_UP)
                || (need_proc.getAction() == MotionEvent.ACTION_DOWN)
                || (need_proc.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (mAppClose.onUiEvent(need_proc)) {
                handled = true;
                mBtnDownPosition = new PointF(need_proc.getX(), need_proc.getY());
            } else {
                mBtnDownPosition = null;
                if (dragOk) {

                    // A down inside the allowed X strip starts a new tracked gesture, resetting
                    // the origin, the last position and the direction.
                    if ((need_proc.getAction() == MotionEvent.ACTION_DOWN)
                            && need_proc.getX() >= mLeftIgnoreArea
                            && need_proc.getX() <= mRightIgnoreArea) {
                        mOnDownOrigin = new PointF(need_proc.getX(),
                                need_proc.getY());
                        mLastPosition = new PointF(need_proc.getX(),
                                need_proc.getY());
                        mOnOtherDownHandled = true;
                        mDragDirection = DIRECTION_UNSET;
                    } else if (mOnOtherDownHandled
                            && (need_proc.getAction() == MotionEvent.ACTION_UP)) {
                        // On release of a tracked drag, a horizontal drag in landscape can still
                        // switch mode here if no move already did; then the tracking state and all
                        // flags are reset.
                        mOnOtherDownHandled = false;
                        boolean isLandscape = mOrientation == 0
                                || mOrientation == 180;
                        if (isLandscape
                                && mDragDirection == DIRECTION_HORIZONTAL) {
                            checkSwitchMode(need_proc.getX()
                                    - mOnDownOrigin.x);
                        }
                        mDragDirection = DIRECTION_UNSET;
                        mFlags.clear();
                    }
                }
            }

        } else if (need_proc.getAction() == MotionEvent.ACTION_MOVE) {
            // While the slider flag is set, each move passes only the X change since the previous
            // move, e.g. moves at x 100 then 110 give 10; the event counts as handled even when
            // drags are disabled.
            if (mFlags.contains(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN)) {
                if (dragOk) {
                    float deltaX = need_proc.getX() - mLastPosition.x;
                    mDragBehavior.drag(mOnDownOrigin, deltaX, true,
                            mComponent);
                    mLastPosition.set(need_proc.getX(), need_proc.getY());
                }
                handled = true;
            } else if (mOnOtherDownHandled) {
                boolean isLandscape = mOrientation == 0
                        || mOrientation == 180;
                // Direction is fixed once per gesture. If X and Y travel are within 0.1 it stays
                // unset and is retried on the next move; otherwise the larger X travel means
                // horizontal in landscape and the larger Y travel does in other orientations, e.g.
                // landscape dx 30, dy 5 gives horizontal.
                if (mDragDirection == DIRECTION_UNSET) {
                    float deltaX = Math.abs(need_proc.getX()
                            - mOnDownOrigin.x);
                    float deltaY = Math.abs(need_proc.getY()
                            - mOnDownOrigin.y);
                    if (Math.abs(deltaX - deltaY) < 0.1f) {
                        // origin point
                        mDragDirection = DIRECTION_UNSET;
                    } else {
                        if ((isLandscape && deltaX > deltaY)
                                || (!isLandscape && deltaY > deltaX)) {
                            mDragDirection = DIRECTION_HORIZONTAL;
                        } else {
                            mDragDirection = DIRECTION_VERTICAL;
                        }
                    }
                }
                // A switch is tried for a horizontal drag in landscape or a vertical one
                // otherwise, both measured by X travel from the origin; after a switch, tracking
                // stops so the rest of the gesture cannot switch again.
                boolean switched = false;
                if (isLandscape
                        && mDragDirection == DIRECTION_HORIZONTAL) {
                    switched = checkSwitchMode(need_proc.getX()
                            - mOnDownOrigin.x);
                } else if (!isLandscape
                        && mDragDirection == DIRECTION_VERTICAL) {
                    switched = checkSwitchMode(need_proc.getX()
                            - mOnDownOrigin.x);
                }
                if (switched) {
                    mOnOtherDownHandled = false;
                }
            } else if (mBtnDownPosition != null) {
                // A close-button press is forgotten once the finger is farther than the leaving
                // threshold, e.g. an offset of 3 and 4 pixels is 5 pixels, under the 12-pixel
                // limit at density 3.
                float x = mBtnDownPosition.x - need_proc.getX();
                float y = mBtnDownPosition.y - need_proc.getY();
                double distance = Math.sqrt(y * y + x * x);
                if (distance > TOUCH_MOVE_TO_LEAVING_THRESHOLD
                        * mDensity) {
                    mBtnDownPosition = null;
                }
            }
        }
        // need_proc is recycled here, so no reference to it may outlive this call; the result is
        // true only for close-button events and slider-flag moves.
        need_proc.recycle();
        return handled;
    }

    /**
     * Positive travel past the threshold goes forward and negative goes backward: at density 2 a
     * delta of 70 goes forward, -70 goes backward and 50 does nothing. It returns true whenever
     * the threshold is passed, even if switchToDrag then finds no mode.
     */
    public boolean checkSwitchMode(float deltaX) {
        if (deltaX > (SWITCH_THRESH_VERT * mDensity)) {
            switchToDrag(SwitchCase.NORMAL_CASE, true);
            return true;
        } else if (deltaX < (-SWITCH_THRESH_VERT * mDensity)) {
            switchToDrag(SwitchCase.NORMAL_CASE, false);
            return true;
        }
        return false;
    }

    /**
     * Switches to next/prev mode based on drag
     *
     * @param _switch  Reason for switch
     * @param forward  True for forward, false otherwise
     */
    public void switchToDrag(SwitchCase _switch, final boolean forward) {
        // Forward uses the small-CLI left neighbour from ModeSettingsHelper; backward uses the
        // slider entry after the current mode's slider position. Nothing happens when the chosen
        // target is -1, or, going backward, INVALID_MODE.
        int currentMode = SettingsHelper.getCurrentMode();
        int next = ModeSettingsHelper.getSmallCliSliderLeftMode(currentMode);
        ArrayList<Integer> notchPts = ModeSettingsHelper.getSmallCliSlider();
        int sliderMenuMode = ModeSettingsHelper.getSliderMenuMode();
        int prev;
        // There is no backward target when the current mode is the slider menu mode; a current
        // mode of INVALID_MODE gives -1, which also blocks a backward switch.
        if (sliderMenuMode != INVALID_MODE
                && sliderMenuMode == currentMode) {
            prev = INVALID_MODE;
        } else if (currentMode == INVALID_MODE) {
            prev = -1;
        } else {
            int sliderMode = ModeSettingsHelper.convertSmallCliToSliderMode(currentMode);
            int candidate = INVALID_MODE;
            // Scans the slider list from the end and stops at the current slider mode, so
            // candidate ends up as the entry just after it: for [10, 20, 30] and slider mode 20 it
            // is 30. If the mode is last, candidate stays INVALID_MODE; if it is absent, candidate
            // becomes the first entry.
            for (int i = notchPts.size() - 1; i >= 0 && notchPts.get(i) != sliderMode; i--) {
                candidate = notchPts.get(i);
            }
            prev = ModeSettingsHelper.convertToRealMode(candidate);
        }

        if (!forward) {
            if (prev == -1 || prev == INVALID_MODE) {
                return;
            }
            next = prev;
        } else if (next == -1) {
            return;
        }

        // A backward switch is reported as a left drag and a forward one as a right drag; a haptic
        // effect follows the switch request.
        Trigger.DragDirection direction =
                !forward ? Trigger.DragDirection.LEFT : Trigger.DragDirection.RIGHT;
        ModeChangeHelper.switchMode(mRenderer, currentMode, next, direction);
        ((SurfaceTextureRenderer)mRenderer).playHaptic(16);
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        // Every rotation is passed to the icon, close button and night-vision icon, while the
        // label is pre-rotated only for 0 and 180; mOrientation feeds the drag direction and the
        // dot placement.
        mModeIcon.setDisplayOrientation(displayOrientation);
        mAppClose.setDisplayOrientation(displayOrientation);
        mNVIndicatorIcon.setDisplayOrientation(displayOrientation);
        mOrientation = displayOrientation;
        if (displayOrientation == 0 || displayOrientation == 180) {
            mModeText.setPreRotation(displayOrientation, 0, 0, 1);
        }
    }

    @Override
    public PointF getLayoutSize() {
        // Reports a zero size; together with the null button trigger below, this texture acts only
        // through its children and onUiEvent.
        return new PointF();
    }

    @Override
    public Trigger getButtonEvent() {
        return null;
    }



    @Override
    public void onPreDraw(final float[] viewMatrix, final float[] projMatrix) {
        super.onPreDraw(viewMatrix, projMatrix);

        // Animations are advanced before any child pre-draws.
        mAnimationTracker.animationUpdate(viewMatrix);

        mNVIndicatorIcon.onPreDraw();

        mModeIcon.onPreDraw();
        mAppClose.onPreDraw();

        mModeText.onPreDraw();

        mModeDotVideo.onPreDraw();
        if (mModeDotPort != null) {
            mModeDotPort.onPreDraw();
        }
        mModeDotPhoto.onPreDraw();
    }

    @Override
    public void onDraw(final float[] view, final float[] projection) {
        // This texture's own model-view product is refreshed into mMvpMatrix, while the children
        // draw with the plain view and projection, in the same order as onPreDraw.
        float[] mvpMatrix = mMvpMatrix;
        Matrix.setIdentityM(mvpMatrix, 0);
        Texture.multiplyMatrix(mvpMatrix, mMMatrix, view);

        mNVIndicatorIcon.draw(view, projection);

        mModeIcon.draw(view, projection);
        mAppClose.draw(view, projection);

        mModeText.draw(view, projection);

        mModeDotVideo.draw(view, projection);
        if (mModeDotPort != null) {
            mModeDotPort.draw(view, projection);
        }
        mModeDotPhoto.draw(view, projection);
    }

    @Override
    public void onDrawFbo(final float[] view, final float[] projection) {
        // no implementation used for now
    }

    @Override
    public void setAlpha(final float alpha) {
        super.setAlpha(alpha);


    }

    /**
     * Shows or hides the mode dots and places them for the current orientation
     *
     * @param visible  true to show the dots
     */
    public void updateDots(boolean visible) {
        // Dots sit 12 units inside the bottom edge, or inside the top edge at orientation 180, at
        // X offsets of -16, 0 and 16 units for video, photo and portrait: a height of 1000 at
        // density 2 gives y -476, or 476 at 180.
        mModeDotVideo.setVisibility(visible);
        mModeDotPhoto.setVisibility(visible);

        float y = -mViewSize.height / 2f + 12f * mDensity;
        if (mOrientation == 180) {
            y = mViewSize.height / 2f - 12f * mDensity;
        }

        mModeDotPort.setVisibility(visible);

        mModeDotVideo.setPostTranslation(-16f * mDensity, y, 0);
        mModeDotPhoto.setPostTranslation(0, y, 0);
        mModeDotPort.setPostTranslation(16f * mDensity, y, 0);
    }

    /**
     * Updates mode icon on texture.
     * This function should be run on GL thread.
     *
     * @param modeIndex  The current mode
     */
    public void updateModeIcon(int modeIndex) {
        // Unlisted mode values leave the icon and label as they were, but all dots are still
        // dimmed below, since none matches.
        switch (modeIndex) {
            case 0: // photo
                mModeIcon.setResource(R.drawable.ic_mode_photo_cli);
                mModeText.setText(CameraApp.sInstance.getString(
                        R.string.setting_mode_normal));
                break;
            case 1: // video
                mModeIcon.setResource(R.drawable.ic_mode_video_cli);
                mModeText.setText(CameraApp.sInstance.getString(
                        R.string.setting_mode_video));
                break;
            case 6: // portrait
            case 18:
                mModeIcon.setResource(R.drawable.ic_mode_portrait_cli);
                mModeText.setText(CameraApp.sInstance.getString(
                        R.string.setting_mode_portrait));
                break;
            default:
                break;
        }

        // Only the current mode's dot is fully opaque; the others are drawn at 0.3.
        mModeDotVideo.setAlpha((modeIndex == 1) ?
                1.0f : 0.3f);
        mModeDotPhoto.setAlpha((modeIndex == 0 ?
                1.0f : 0.3f));
        if (mModeDotPort != null) {
            mModeDotPort.setAlpha((modeIndex == 6
                    || modeIndex == 18 ?
                        1.0f : 0.3f));
        }
    }

    /**
     * Does mode fade in animation
     * @param newModeIndex Current mode
     * @param direction Drag direction of the switch
     */
    public void animateModeFadeIn(int newModeIndex, Trigger.DragDirection direction) {
        // The label slides to X 0 over 180 ms from SWITCH_THRESH units away on the side the drag
        // came from: at density 2 a left drag starts it at 128 pixels and a right drag at -128,
        // and the other axes keep their current translation.
        updateModeIcon(newModeIndex);
        updateDots(true);

        Vector3F startTranslate = mModeText.getTranslation(4);
        Vector3F endTranslate = new Vector3F(startTranslate);

        float startPosX = (direction == Trigger.DragDirection.LEFT)?
                                (SWITCH_THRESH * mDensity):
                                    (-SWITCH_THRESH * mDensity);
        startTranslate.x = startPosX;
        endTranslate.x = 0f;
        // Each animation start raises mAnim and requests continuous rendering; each end lowers it,
        // and rendering goes back to on demand only when the count reaches zero.
        TranslateAnimation translateAnim = new TranslateAnimation(
            new BaseAnimationCallback() {
                @Override
                public void onAnimationCancel(final Animation animation) {
                    // cancelling the slide does not end it
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mAnim--;
                    if (mAnim <= 0) {
                        ((SurfaceTextureRenderer)mRenderer).requestRenderWhenDirty(mComponent);
                    }
                }

                @Override
                public void onAnimationStart() {
                    mAnim++;
                    ((SurfaceTextureRenderer)mRenderer).requestRenderContinuously(mComponent);
                }
            },
            180L,
            startTranslate,
            endTranslate);

        translateAnim.startAnimation(mDisplayOrientation, mModeText);
        // The linear interpolator gives the slide a constant speed.
        translateAnim.mInterpolator = new LinearInterpolator();
        mAnimationTracker.addAnimation(translateAnim, 1);


        FadeAnimation fadeAnim = new FadeAnimation(
                new BaseAnimationCallback() {
                    @Override
                    public void onAnimationCancel(final Animation animation) {
                        // Cancelling the fade counts as its end, so mAnim still drops back.
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        mAnim--;
                        if (mAnim <= 0) {
                            ((SurfaceTextureRenderer)mRenderer).requestRenderWhenDirty(mComponent);
                        }
                    }

                    @Override
                    public void onAnimationStart() {
                        mAnim++;
                        ((SurfaceTextureRenderer)mRenderer).requestRenderContinuously(mComponent);
                    }
                }
                , 180L, 0, 1, 2, 0);

        // The label fades in alongside the slide, and both are tracked by mAnimationTracker.
        fadeAnim.startAnimation(mDisplayOrientation, mModeText);

        mAnimationTracker.addAnimation(fadeAnim, 2);
    }

    /**
     * Does mode fade out animation
     */
    public void animateModeFadeOut() {
        FadeAnimation fadeAnim = new FadeAnimation(
                new BaseAnimationCallback() {
                    @Override
                    public void onAnimationCancel(final Animation animation) {
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        mAnim--;
                        if (mAnim <= 0) {
                            ((SurfaceTextureRenderer)mRenderer).requestRenderWhenDirty(mComponent);
                        }
                    }

                    @Override
                    public void onAnimationStart() {
                        mAnim++;
                        ((SurfaceTextureRenderer)mRenderer).requestRenderContinuously(mComponent);
                    }
                } , 180L, 1, 0, 2, 0);

        // The label and dots fade out together, and the portrait dot joins only when it exists.
        if (mModeDotPort != null) {
            fadeAnim.startAnimation(
                    new Texture[] { mModeText, mModeDotVideo, mModeDotPhoto, mModeDotPort },
                    mDisplayOrientation);
        } else {
            fadeAnim.startAnimation(
                    new Texture[] { mModeText, mModeDotVideo, mModeDotPhoto },
                    mDisplayOrientation);
        }

        mAnimationTracker.addAnimation(fadeAnim, 2);
    }
}
