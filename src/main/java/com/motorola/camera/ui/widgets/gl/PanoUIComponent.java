/*
 * Draws the panorama capture overlay on the GL preview: a target circle, a chain of small moving
 * circles joined by guide lines, a direction arrow, four idle arrows, a rounded bar behind the
 * chain, a saving spinner and a mini preview guide. stateChanged drives it from the camera state
 * machine, showing, hiding and resetting pieces as the app enters the idle, shot, capture, stop
 * and saving states. Each re-entry of the capture state passes the shot bundle to progressCapture,
 * which turns stitching progress into screen positions and warning colors. The fields hold
 * per-capture tracking state (previous positions, direction, one-shot animation flags) that the
 * idle and shot states reset. loadTextures must run before the other methods touch textures,
 * onPreDraw advances the tracked animations before onDraw paints, and unloadTextures undoes the
 * loading and the notifier registration.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.Log;
import android.util.Size;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutValue;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.widgets.gl.animations.SequenceAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.PanoFrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.PanoMiniPreviewGuideTexture;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.widgets.gl.textures.SmoothRectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.XmlTexture;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * Every method casts mRenderer to SurfaceTextureRenderer, so the component works only with that
 * renderer type.
 */
public final class PanoUIComponent extends iGlComponent implements Notifier.Listener {
    private static final String TAG = "PanoUIComponent";
    /**
     * Fraction of 40 dp used as padding: 40 × 0.05 = 2 dp, added to the circle chain length and
     * subtracted from the preview area sizes set on entering the shot state.
     */
    private static final float WRONG_DIRECTION_BOUND = 0.05f;
    /**
     * Theme primary color from the renderer, used for the target circle, circle fills and guide
     * lines while movement goes the expected way.
     */
    public final int mCaptureColor;
    public boolean mCapturing;
    /**
     * Capture direction already rotated into screen terms by progressCapture: 0 and 1 are
     * horizontal, 2 and 3 vertical, and -1 means no direction yet; it is set to -1 on entering and
     * on exiting the capture state.
     */
    public int mDirection;
    /**
     * Furthest forward position reached along the capture axis; it moves only when needReversing
     * says the new position is not behind it, so circles stay anchored there while the user pans
     * backward. 0 means unset.
     */
    public float mDirectionDeepTrans;
    public final int mIdleColor;
    public boolean mIsIdle;
    /**
     * True while the four idle arrows are shown, so re-entering idle does not restart their
     * animation.
     */
    public boolean mIsIdleArrowDisplayed;
    public final ArrayList<XmlTexture> mIdleArrowTextures;
    /**
     * Per-circle flags, parallel to mMovingCircleHorTexList, set when a circle in a vertical
     * capture was clamped to the bar edge; a clamped circle is not made visible.
     */
    public ArrayList<Boolean> mPanoCircleExceed;
    public XmlTexture mPanoArrowTexture;
    public PanoMiniPreviewGuideTexture mPanoMiniPreviewGuideTex;
    /**
     * Per-circle flags, parallel to the guide line list, set once a circle's pop animation has
     * played so it runs at most once per capture.
     */
    public ArrayList<Boolean> mPanoHasPlayAnimList;
    public SmoothRectangleTexture mPanoThumbnailTexBackground;
    /**
     * Whether the direction arrow has been placed and animated for the current capture; cleared on
     * entering idle.
     */
    public boolean mPlayTransAnim;
    /**
     * Whether the arrow has been replayed for the current warning episode; cleared whenever
     * mUpdateColor turns from false to true.
     */
    public boolean mPlayTransForWrongDirection;
    /**
     * Position along the capture axis from the previous progress frame, compared with the new one
     * to detect a backward step; 0 means unset, so a real position of exactly 0 is also re-seeded.
     */
    public float mPreTrans;
    public float mProgressPadding;
    /**
     * Moving circles, index 0 nearest the target. Iteration over a CopyOnWriteArrayList works on a
     * snapshot, so a clear or add while onDraw is looping does not disturb the loop.
     */
    public final CopyOnWriteArrayList<SmoothRectangleTexture> mMovingCircleHorTexList;
    /**
     * Guide lines, one per moving circle: line i joins circle i − 1 (or the target circle when i
     * is 0) to circle i.
     */
    public final CopyOnWriteArrayList<LineTexture> mPanoGuideLineHorTexList;
    public ResourceTexture mSavingProgressTex;
    public float mSmallPreviewHeight;
    public float mSmallPreviewWidth;
    public SmoothRectangleTexture mTargetCircleTex;
    /**
     * Warning color, used when mUpdateColor is set, that is when the user pans backward or drifts
     * off axis.
     */
    public final int mWarningColor;
    /**
     * Whether the circle chain was built for the current capture; cleared on entering idle so the
     * next capture rebuilds it for its own direction.
     */
    public boolean mInitPanoCirlce;
    public boolean mReversing;
    /**
     * Latest orientation from onRotate; during capture mOrientation stays fixed and this value is
     * applied on exiting the capture state.
     */
    public int mRotationChange;
    /**
     * Split-screen layout flag, refreshed in onSurfaceChanged; it pins textures to orientation 0
     * at load and shrinks the mini preview bitmap in progressCapture.
     */
    public boolean mSplitMode;
    /**
     * True when the latest progress frame should show the warning color, as computed by
     * needUpdateColor.
     */
    public boolean mUpdateColor;

    /**
     * Animation slots used here: 0 saving spinner, 1 arrow slide, 2 arrow blink or idle arrow
     * fades, 3 circle pop, 4 next-circle grow.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();

    /**
     * The three colors are resolved once here from the renderer's UI context and theme and kept in
     * final fields.
     */
    public PanoUIComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        mProgressPadding = 0.0f;
        mSmallPreviewHeight = 0.0f;
        mSmallPreviewWidth = 0.0f;
        mCapturing = false;
        mDirection = -1;
        mRotationChange = 0;
        mReversing = false;
        mUpdateColor = false;
        mPreTrans = 0.0f;
        mDirectionDeepTrans = 0.0f;
        mPlayTransAnim = false;
        mPlayTransForWrongDirection = false;
        mMovingCircleHorTexList = new CopyOnWriteArrayList<>();
        mPanoGuideLineHorTexList = new CopyOnWriteArrayList<>();
        mIdleArrowTextures = new ArrayList<>();
        mInitPanoCirlce = false;
        mSplitMode = false;
        mIsIdle = false;
        mIsIdleArrowDisplayed = false;
        Context context = (((SurfaceTextureRenderer) renderer).getUiContext());
        mCaptureColor = (((SurfaceTextureRenderer) renderer).getColors().primaryMain);
        mWarningColor = (ContextCompat.getColor(context, R.color.pano_red));
        mIdleColor = (ContextCompat.getColor(((SurfaceTextureRenderer) renderer).getUiContext(), R.color.white_70));
    }

    /**
     * Tells whether the move from previous to after goes against the capture direction. Directions
     * 0 and 3 and orientations 0 and 270 each flip the sense: for direction 0 at orientation 0 a
     * rising value (10 to 12) is reversing, while at orientation 90 a falling one is. Equal values
     * are never reversing, and every direction other than 0 and 3 takes the first branch.
     */
    public static boolean needReversing(float previous, float after, int orientation, int direction) {
        if (direction != 0 && direction != 3) {
            if (previous < after) {
                if (orientation != 0 && orientation != 270) {
                    return true;
                }
                return false;
            }
            if (previous == after || (orientation != 0 && orientation != 270)) {
                return false;
            }
            return true;
        } else if (previous < after) {
            if (orientation == 0 || orientation == 270) {
                return true;
            }
            return false;
        } else if (previous == after || (orientation == 0 || orientation == 270)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decides whether to show the warning color. Status 2 forces it. Otherwise the movement, cut
     * to whole units and signed to match needReversing, keeps the color normal only while it is
     * under one unit backward and the off-axis progress is within 0.25 of center. Direction 0,
     * orientation 90: previous 100, after 98.5 gives delta (int) 1.5 = 1, so it warns; after 99.6
     * gives delta 0 and, with progress 0.6, stays normal.
     */
    public static boolean needUpdateColor(float previous, float after, float progress, int orientation, int direction, int status) {
        boolean result = true;
        if (status == 2) {
            return true;
        }
        // The int cast truncates toward zero, so movement smaller than one unit either way counts
        // as none.
        int delta = (int) (previous - after);
        if (orientation == 0 || orientation == 270) {
            delta = (int) (after - previous);
        }
        if (direction == 0 || direction == 3) {
            // Off-axis progress 0.25 or more from center, such as 0.2 or 0.8, keeps the warning on
            // whatever the delta.
            if (delta < 1 && !(Math.abs(progress - 0.5f) >= 0.25f)) {
                result = false;
            }
        } else if (delta > -1 && !(Math.abs(progress - 0.5f) >= 0.25f)) {
            result = false;
        }
        return result;
    }

    /**
     * Plays the arrow hint as two sequences of equal length. One slides the arrow 12 dp toward the
     * capture direction, pauses and slides again (200 + 400 + 200 = 800 ms). The other blinks it
     * in and out, pauses, and blinks again (100 + 100 + 400 + 100 + 100 = 800 ms), so both end
     * together. Callers run resetDirIconPos first so the slide starts from the arrow's rest
     * position.
     */
    public final void animateArrowIcon(int direction) {
        Vector3F translateFrom = mPanoArrowTexture.getTranslation(4);
        Vector3F translateTo = mPanoArrowTexture.getTranslation(4);
        float distance = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 12.0f;
        switch (direction) {
            case 0:
                translateTo.add(-distance, 0.0f, 0.0f);
                break;
            case 1:
                translateTo.add(distance, 0.0f, 0.0f);
                break;
            case 2:
                translateTo.add(0.0f, distance, 0.0f);
                break;
            case 3:
                translateTo.add(0.0f, -distance, 0.0f);
                break;
            default:
                break;
        }
        // Start and end alpha are both 0, so in either sequence this step spends 400 ms at alpha
        // 0.
        Animation fadeAnimation = new FadeAnimation(null, 400L, 0.0f, 0.0f, 2, 0);
        fadeAnimation.mInterpolator = new LinearInterpolator();

        TranslateAnimation translateAnimation = new TranslateAnimation(null, 200L, translateFrom, translateTo);

        SequenceAnimation sequenceAnimation1 = new SequenceAnimation(new PanoUIComponentAnimationAdapter(this, 0));
        sequenceAnimation1.addSequence(translateAnimation);
        sequenceAnimation1.addSequence(fadeAnimation);
        // The same translate instance is queued a second time, so the slide repeats after the
        // pause.
        sequenceAnimation1.addSequence(translateAnimation);
        sequenceAnimation1.startAnimation(new Texture[]{mPanoArrowTexture}, mOrientation);
        mAnimationTracker.addAnimation(sequenceAnimation1, 1);
        Animation fadeInAnim = new FadeAnimation(null, 100L, 0.0f, 1.0f, 2, 0);
        fadeInAnim.mInterpolator = new LinearInterpolator();
        Animation fadeAnim = new FadeAnimation(null, 100L, 1.0f, 0.0f, 2, 0);
        fadeAnim.mInterpolator = new LinearInterpolator();
        SequenceAnimation sequenceAnimation2 = new SequenceAnimation(new PanoUIComponentAnimationAdapter(this, 1));
        sequenceAnimation2.addSequence(fadeInAnim);
        sequenceAnimation2.addSequence(fadeAnim);
        sequenceAnimation2.addSequence(fadeAnimation);
        sequenceAnimation2.addSequence(fadeInAnim);
        sequenceAnimation2.addSequence(fadeAnim);
        sequenceAnimation2.startAnimation(new Texture[]{mPanoArrowTexture}, mOrientation);
        mAnimationTracker.addAnimation(sequenceAnimation2, 2);
    }

    /**
     * Tells whether rect's center is within the tolerance of, or beyond, the target circle's
     * center along the capture axis. The outer test uses 20 dp and the inner one 2 dp, so 60 px
     * and 6 px at density 3. edgeType is a capture direction, the side compared flips for
     * orientations other than 0 and 270, and any edgeType outside 0 to 3, such as -1, returns
     * false.
     */
    public final boolean checkExceedBoundary(int edgeType, RectWrapper rect, boolean isOuterBoundary) {
        float originX = mTargetCircleTex.getRect().centerX();
        float originY = mTargetCircleTex.getRect().centerY();
        float offset;
        if (isOuterBoundary) {
            offset = 40.0f * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 0.5f;
        } else {
            offset = 40.0f * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 0.05f;
        }
        if (edgeType == 0) {
            if (mOrientation != 0 && mOrientation != 270) {
                return rect.centerX() - offset <= originX;
            } else {
                return rect.centerX() + offset >= originX;
            }
        }

        if (edgeType == 1) {
            if (mOrientation != 0 && mOrientation != 270) {
                return rect.centerX() + offset >= originX;
            } else {
                return rect.centerX() - offset <= originX;
            }
        }

        if (edgeType == 2) {
            if (mOrientation != 0 && mOrientation != 270) {
                return rect.centerY() + offset >= originY;
            } else {
                return rect.centerY() - offset <= originY;
            }
        }

        if (edgeType == 3) {
            if (mOrientation != 0 && mOrientation != 270) {
                return rect.centerY() - offset <= originY;
            } else {
                return rect.centerY() + offset >= originY;
            }
        }
        return false;
    }

    public final float getPaddingBottom() {
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        float density = renderer.getSurfaceDensity();
        float circleCenter;
        float guideLineCenter;
        float previewBottom;
        float selfAdaptOffset;
        float offset = (((LayoutManager) renderer.getLayoutManager())
                .mLayout == LayoutValue.Layout16_9 ? 60.0f : 72.0f) * density;
        // Only the bottom edge of this copy of the shared preview rect is used.
        Rect previewRect = new Rect(CameraApp.sInstance.mPreviewRect);
        previewBottom = previewRect.bottom;
        guideLineCenter = mViewSize.height / 2.0f - renderer.getLayoutManager().getCaptureBarGuideLine() * density;
        circleCenter = mViewSize.height / 2.0f - guideLineCenter - offset / 2;
        if (previewBottom >= circleCenter) {
            selfAdaptOffset = previewBottom - circleCenter;
        } else {
            selfAdaptOffset = 0.0f;
        }
        return selfAdaptOffset / 2;
    }

    /**
     * Height available to the vertical progress bar: the view height scaled by how much narrower
     * the pano preview's aspect ratio is than the screen's, minus the same offset getPaddingBottom
     * computes, taken in full rather than halved.
     */
    public final int getProgessBarVerHeight() {
        Size panoPreviewSize = PanoHelper.getPreviewSize(null);
        PreviewSize previewSize = new PreviewSize(panoPreviewSize.getWidth(), panoPreviewSize.getHeight());
        PreviewSize size;
        // For a 16:9 pano preview in a layout with a preview crop, half the crop size in dp is
        // added to the preview height before the ratio is taken.
        if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN) && (((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager())
                .mLayout.previewCropSize > 0.0f)) {
            size = new PreviewSize();
            size.width = previewSize.width;
            size.height = previewSize.height;
            size.height = (int) (size.height + (((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager())
                    .mLayout.previewCropSize / 2.0f) * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
        } else {
            size = previewSize;
        }
        float screenAspectRatio = mViewSize.getTrueAspectRatio();
        float previewAspectRatio = size.getTrueAspectRatio();
        // When the sensor is turned relative to the screen, the screen ratio is inverted so both
        // ratios are measured along the same axes.
        if (!SettingsHelper.isSensorOrientationSameAsScreen()) {
            screenAspectRatio = 1.0f / screenAspectRatio;
        }
        float scaleY = 1.0f;
        // A tolerance of 0.03 keeps nearly equal ratios at full height: preview 1.33 against
        // screen 2.0 gives scaleY 0.665, while 1.98 against 2.0 stays at 1.
        if (previewAspectRatio < screenAspectRatio - 0.03f) {
            scaleY = previewAspectRatio / screenAspectRatio;
        }
        float previewHeight = mViewSize.height * scaleY;
        float circleCenter;
        float guideLineCenter;
        float previewBottom;
        float selfAdaptOffset;
        Rect previewRect = new Rect(CameraApp.sInstance.mPreviewRect);
        float density = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        float offset = (((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager())
                .mLayout == LayoutValue.Layout16_9 ? 60.0f : 72.0f) * density;
        previewBottom = previewRect.bottom;
        guideLineCenter = mViewSize.height / 2.0f - ((SurfaceTextureRenderer) mRenderer).getLayoutManager().getCaptureBarGuideLine() * density;
        circleCenter = mViewSize.height / 2.0f - guideLineCenter - offset / 2;
        if (previewBottom >= circleCenter) {
            selfAdaptOffset = previewBottom - circleCenter;
        } else {
            selfAdaptOffset = 0.0f;
        }
        // The result is truncated to int.
        return (int) (previewHeight - selfAdaptOffset);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        ArraySet<StateKey> states = new ArraySet<StateKey>();
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        StateKey[] panoStates = new StateKey[]{
                PanoStates.PANO_IDLE_KEY,
                PanoShotStates.PANO_SHOT_KEY,
                PanoShotStates.PS_CAPTURE_KEY,
                PanoShotStates.PS_STOP_CAPTURE_KEY,
                PanoShotStates.PS_SAVING_KEY};
        states.addAll(Arrays.asList(panoStates));
        return states;
    }

    @Override
    public final String getTag() {
        return TAG;
    }

    /**
     * Returns a point half of 40 dp from the target circle's post translation, on the side given
     * by the capture direction and flipped for orientations other than 0 and 270, with z set to 0.
     * Guide line ends that pass the target are pinned here. Direction values outside 0 to 3 return
     * a vector built from the target's own translation.
     */
    public final Vector3F getTargetPos(int edge) {
        Vector3F targetPos = new Vector3F(mTargetCircleTex.getPostTranslation());
        float offset = 40.0f * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 0.5f;
        switch (edge) {
            case 0:
                if (mOrientation != 0 && mOrientation != 270) {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x + offset, mTargetCircleTex.getPostTranslation().y, 0.0f);
                    break;
                } else {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x - offset, mTargetCircleTex.getPostTranslation().y, 0.0f);
                    break;
                }
            case 1:
                if (mOrientation != 0 && mOrientation != 270) {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x - offset, mTargetCircleTex.getPostTranslation().y, 0.0f);
                    break;
                } else {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x + offset, mTargetCircleTex.getPostTranslation().y, 0.0f);
                    break;
                }
            case 2:
                if (mOrientation != 0 && mOrientation != 270) {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x, mTargetCircleTex.getPostTranslation().y - offset, 0.0f);
                    break;
                } else {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x, mTargetCircleTex.getPostTranslation().y + offset, 0.0f);
                    break;
                }
            case 3:
                if (mOrientation != 0 && mOrientation != 270) {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x, mTargetCircleTex.getPostTranslation().y + offset, 0.0f);
                    break;
                } else {
                    targetPos = new Vector3F(mTargetCircleTex.getPostTranslation().x, mTargetCircleTex.getPostTranslation().y - offset, 0.0f);
                    break;
                }
            default:
                break;
        }
        return targetPos;
    }

    @Override
    public final boolean loadTextures() {
        int displayOri;
        if (mSplitMode) {
            displayOri = 0;
        } else {
            displayOri = mOrientation;
        }
        // Multiplying by 0 leaves the padding at 0, so the saving spinner sits exactly at the
        // target start position set on entering idle.
        mProgressPadding = (((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 0.0f);

        mSavingProgressTex = new ResourceTexture(mRenderer, 5);

        // Rounded bar behind the circle chain; it stays hidden until progressCapture sizes it for
        // the capture direction.
        mPanoThumbnailTexBackground = new SmoothRectangleTexture(mRenderer, GlToolBox.Color.TRANSPARENT_40_BLACK);
        mPanoThumbnailTexBackground.setDisplayOrientation(displayOri);
        mPanoThumbnailTexBackground.setPreRotation(0.0f, 0f, 0f, 1f);
        mPanoThumbnailTexBackground.setPreTranslation(0f, 0f, -1f);
        mPanoThumbnailTexBackground.mAlphaChange = 1;
        mPanoThumbnailTexBackground.setAlpha(1f);
        mPanoThumbnailTexBackground.setVisibility(false);

        mPanoMiniPreviewGuideTex = new PanoMiniPreviewGuideTexture(mRenderer, displayOri, this);

        mTargetCircleTex = new SmoothRectangleTexture(mRenderer, GlToolBox.Color.WHITE);
        mTargetCircleTex.setDisplayOrientation(displayOri);
        mTargetCircleTex.setPreRotation(0.0f, 0f, 0f, 1f);
        mTargetCircleTex.setPreTranslation(0f, 0f, -1f);
        mTargetCircleTex.setVisibility(false);

        mSavingProgressTex.loadTexture();
        mSavingProgressTex.setAlpha(1.0f);
        mSavingProgressTex.setDisplayOrientation(displayOri);
        mSavingProgressTex.setVisibility(false);

        mPanoMiniPreviewGuideTex.loadTexture();
        mPanoMiniPreviewGuideTex.setDisplayOrientation(displayOri);
        mPanoArrowTexture = new XmlTexture(mRenderer, R.drawable.ic_arrow_forward_content);
        mPanoArrowTexture.loadTexture();
        mPanoArrowTexture.setVisibility(false);

        mIdleArrowTextures.clear();
        // Four copies of the same arrow, rotated in 90-degree steps; showIdleAnimation places them
        // right, top, left and bottom of the target circle.
        for (int i = 0; i < 4; i++) {
            XmlTexture arrowTexture = new XmlTexture(mRenderer, R.drawable.ic_arrow_forward_content);
            arrowTexture.setRotation(3, new Rotation(90 * ( i ), 0.0f, 0.0f, 1.0f));
            arrowTexture.loadTexture();
            arrowTexture.setVisibility(false);
            mIdleArrowTextures.add(arrowTexture);
        }

        // Paired with removeListener in unloadTextures; onUpdate answers this notification.
        Notifier.sNotifier.addListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
        return true;
    }

    @Override
    public final void onDraw(float[] viewMatrix, float[] orientationMatrix, float[] projectionMatrix) {
        CameraPreview.getViewMatrixOrigin();
        float[] mtx = CameraPreview.VIEW_MATRIX;
        mSavingProgressTex.draw(mtx, projectionMatrix);
        CameraPreview.getViewMatrixOrigin();
        mPanoThumbnailTexBackground.draw(mtx, projectionMatrix);
        CameraPreview.getViewMatrixOrigin();
        mPanoArrowTexture.draw(mtx, projectionMatrix);

        for (Texture arrowTexture : mIdleArrowTextures) {
            CameraPreview.getViewMatrixOrigin();
            arrowTexture.draw(mtx, projectionMatrix);
        }

        for (LineTexture guideLineTexture : mPanoGuideLineHorTexList) {
            CameraPreview.getViewMatrixOrigin();
            guideLineTexture.draw(mtx, projectionMatrix);
        }
        CameraPreview.getViewMatrixOrigin();
        mTargetCircleTex.draw(mtx, projectionMatrix);

        for (Texture circleTexture : mMovingCircleHorTexList) {
            CameraPreview.getViewMatrixOrigin();
            circleTexture.draw(mtx, projectionMatrix);
        }
        CameraPreview.getViewMatrixOrigin();
        mPanoMiniPreviewGuideTex.draw(mtx, projectionMatrix);
    }

    @Override
    public final boolean onPreDraw(float[] viewMatrix, float[] orientationMatrix, float[] projectionMatrix) {
        mAnimationTracker.animationUpdate(viewMatrix);
        mPanoMiniPreviewGuideTex.onPreDraw(viewMatrix, projectionMatrix);
        return mSavingProgressTex.isVisible() || mPanoMiniPreviewGuideTex.isVisible()
                || mTargetCircleTex.isVisible() || mPanoArrowTexture.isVisible()
                || mPanoThumbnailTexBackground.isVisible();
    }

    @Override
    public final void onRotate(int newOrientation) {
        mRotationChange = newOrientation;
        if (mCapturing) {
            if (Math.abs(mRotationChange - mOrientation) % 180 != 0) {
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                        new ToastUIComponent.ToastFeatureBuilder(R.string.dailog_panorama_failed).build());
                Trigger captureCancelEvent = new Trigger(Trigger.Event.CAPTURE_CANCEL);
                ((SurfaceTextureRenderer) mRenderer).dispatchEvent(captureCancelEvent);
                return;
            }
            return;
        }
        mOrientation = newOrientation;
        // The mini preview orientation is only touched once textures are initialized.
        if (isTexInitialized()) {
            mPanoMiniPreviewGuideTex.setDisplayOrientation(newOrientation);
        }
    }

    @Override
    public final void onSurfaceChanged(PreviewSize surfaceSize, PreviewSize previewSize) {
        mSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) mRenderer).getLayoutManager());
        mHandler.post(new PanoUIComponentTask(this, 0));
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object data) {
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(new PanoUIComponentTask(this, 1));
    }

    /**
     * Turns one stitching progress update into overlay state. It normalizes the progress, maps it
     * and the direction into screen terms for the frozen orientation, builds the circle chain on
     * the first update of a capture, then positions the target and moving circles, shrinks the bar
     * to the chain, links circles with guide lines, pops circles that reach the target, picks
     * normal or warning colors and passes it all to the mini preview guide. Needs loadTextures;
     * returns at once without a view size.
     */
    public final void progressCapture(Bundle bundle) {
        if (mViewSize == null) {
            return;
        }
        // Bundle keys read: status, progressX with maxWidth, progressY with maxHeight, direction
        // and the preview bitmap. A zero max makes the double division infinite or NaN rather than
        // throwing.
        int status = bundle.getInt("status");
        double currentX = bundle.getDouble("progressX");
        int motionMaxX = bundle.getInt("maxWidth");
        double currentY = bundle.getDouble("progressY");
        int motionMaxY = bundle.getInt("maxHeight");
        float rawProgressX = (float) (currentX / motionMaxX);
        float rawProgressY = (float) (currentY / motionMaxY);
        float progressX;
        float progressY;
        // Map the capture progress onto the screen axes of the current orientation
        switch (mOrientation) {
            // A quarter turn swaps the axes and mirrors one: raw (0.2, 0.7) at 90 becomes (0.7,
            // 0.8); at 180 both are mirrored, giving (0.8, 0.3).
            case 90:
                progressX = rawProgressY;
                progressY = 1.0f - rawProgressX;
                break;
            case 180:
                progressX = 1.0f - rawProgressX;
                progressY = 1.0f - rawProgressY;
                break;
            case 270:
                progressX = 1.0f - rawProgressY;
                progressY = rawProgressX;
                break;
            default:
                progressX = rawProgressX;
                progressY = rawProgressY;
                break;
        }
        int direction = bundle.getInt("direction");
        // Half of the 44 dp bar thickness; used as the bar's corner radius and as the margin in
        // the edge and span sums below.
        float height = (44.0f * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) * 0.5f;
        float yOffsetIfNotWideScreen =
                ((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
        mPanoThumbnailTexBackground.mRadius = height;
        // The capture direction is remapped the same way: at 90, 1→2, 0→3, 2→0, 3→1; at 180 the
        // pairs 0/1 and 2/3 swap; at 270, 1→3, 0→2, 2→1, 3→0. Orientation 0 and any unlisted
        // direction stay unchanged.
        switch (mOrientation) {
            case 0:
                break;
            case 90:
                if (direction == 1) {
                    direction = 2;
                } else if (direction == 0) {
                    direction = 3;
                } else if (direction == 2) {
                    direction = 0;
                } else if (direction == 3) {
                    direction = 1;
                }
                break;
            case 180:
                if (direction == 1) {
                    direction = 0;
                } else if (direction == 0) {
                    direction = 1;
                } else if (direction == 2) {
                    direction = 3;
                } else if (direction == 3) {
                    direction = 2;
                }
                break;
            case 270:
                if (direction == 1) {
                    direction = 3;
                } else if (direction == 0) {
                    direction = 2;
                } else if (direction == 2) {
                    direction = 1;
                } else if (direction == 3) {
                    direction = 0;
                }
                break;
        }
        mDirection = direction;
        // Only the first update of a capture places and animates the arrow; entering idle clears
        // the flag.
        if (!mPlayTransAnim) {
            resetDirIconPos(mDirection);
            animateArrowIcon(mDirection);
            mPlayTransAnim = true;
        }

        float thumbBackgroundSize = (44.0f * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
        // The chain is built once per capture, here rather than in loadTextures, because its count
        // and layout depend on the direction.
        if (!mInitPanoCirlce) {
            int dir = mDirection;
            float circleSize = 20 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            float circleSize1 = 8 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            float lineSize = 4 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            float lineSize1 = 2 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();

            mMovingCircleHorTexList.clear();
            mPanoGuideLineHorTexList.clear();
            mPanoHasPlayAnimList = new ArrayList<>();
            mPanoCircleExceed = new ArrayList<>();
            boolean isHorizon = dir == 0 || dir == 1;
            float paddingDis = (40 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) * WRONG_DIRECTION_BOUND;
            float targetLineSize;
            // Chain length is the preview area along the capture axis less 16 dp (horizontal) or
            // 32 dp (vertical), plus the 2 dp padding. With the areas set on entering the shot
            // state at density 3, 1134 and 1182 px, both give 1092 px.
            if (isHorizon) {
                targetLineSize = (PanoHelper.sPreviewAreaWidth - 16 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) + paddingDis;
            } else {
                targetLineSize = (PanoHelper.sPreviewAreaHeight - 32 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) + paddingDis;
            }
            // One circle per 52 dp, the same spacing used to place them: 1092 / (52 × 3) rounds to
            // 7 circles. Code after this block reads the last circle, so the count must be at
            // least one.
            int moveCircleCount = Math.round(targetLineSize / (((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 52f));
            // Each circle gets a guide line and two false flags at the same index, keeping the
            // four lists parallel.
            for (int i = 0; i < moveCircleCount; i++) {
                SmoothRectangleTexture circleTexture = new SmoothRectangleTexture(mRenderer, mIdleColor);
                circleTexture.setDisplayOrientation(mOrientation);
                circleTexture.setPreRotation(0.0f, 0f, 0f, 1f);
                circleTexture.setPreTranslation(0f, 0f, -1f);
                circleTexture.setVisibility(false);
                mMovingCircleHorTexList.add(circleTexture);

                LineTexture guideLineTexture = new LineTexture(mRenderer, GlToolBox.Color.WHITE);
                guideLineTexture.loadTexture();
                guideLineTexture.setColor(mIdleColor);
                guideLineTexture.setVisibility(false);
                guideLineTexture.setLineWidth(2 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
                guideLineTexture.setAlpha(1.0f);
                mPanoGuideLineHorTexList.add(guideLineTexture);
                mPanoHasPlayAnimList.add(false);
                mPanoCircleExceed.add(false);
            }

            for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                // The first circle, nearest the target, is 20 dp with a 4 dp outline; the rest are
                // 8 dp with a 2 dp outline.
                if (i == 0) {
                    mMovingCircleHorTexList.get(i).setSize(circleSize, circleSize);
                    mMovingCircleHorTexList.get(i).mRadius = circleSize / 2.0f;
                    mMovingCircleHorTexList.get(i).setLineWidth(lineSize);
                } else {
                    mMovingCircleHorTexList.get(i).setSize(circleSize1, circleSize1);
                    mMovingCircleHorTexList.get(i).mRadius = circleSize1 / 2.0f;
                    mMovingCircleHorTexList.get(i).setLineWidth(lineSize1);
                }
                mMovingCircleHorTexList.get(i).setBgColor(mCaptureColor);
                mMovingCircleHorTexList.get(i).setColor(GlToolBox.Color.WHITE);
                mMovingCircleHorTexList.get(i).clearScale();
                mMovingCircleHorTexList.get(i).setVisibility(false);
            }
            for (LineTexture lineTexture : mPanoGuideLineHorTexList) {
                lineTexture.setLineWidth(2 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
                lineTexture.setAlpha(1.0f);
                lineTexture.setColor(mIdleColor);
                lineTexture.setVisibility(false);
            }
            mPanoThumbnailTexBackground.clearScale();
            // Sizes and places the bar for the direction before it is shown; later frames of the
            // same capture only shrink it.
            setPanoThumbnailTexBackgroundTranslation(thumbBackgroundSize, yOffsetIfNotWideScreen);
            mPanoThumbnailTexBackground.setVisibility(true);
            mInitPanoCirlce = true;
        }

        // Snap the off-axis progress to the center when it is close enough
        int direction1 = mDirection;
        if (direction1 == 0 || direction1 == 1) {
            progressY = 0.0f < Math.abs(0.5f - progressY) ? progressY < 0.5f ? progressY + 0.0f : progressY - 0.0f : 0.5f;
            // Off-axis progress within about 0.05 of center snaps to 0.5, so 0.47 becomes 0.5
            // while 0.42 stays.
            if (Math.abs(0.5f - progressY) < 0.050000012f) {
                progressY = 0.5f;
            }
        } else {
            progressX = 0.0f < Math.abs(0.5f - progressX) ? progressX < 0.5f ? progressX + 0.0f : progressX - 0.0f : 0.5f;
            if (Math.abs(0.5f - progressX) < 0.050000012f) {
                progressX = 0.5f;
            }
        }
        // Without a preview bitmap both sizes stay 0, which collapses every preview-based position
        // below to its offset.
        Bitmap bitmap = bundle.getParcelable("preview");
        float width1 = 0.0f;
        float height1 = 0.0f;
        if (bitmap != null) {
            // For 90 and 270 the bitmap's width and height swap so the sizes are in screen terms.
            if (mOrientation != 0 && mOrientation != 180) {
                width1 = (float) bitmap.getHeight();
            } else {
                width1 = (float) bitmap.getWidth();
            }
            if (mOrientation != 0 && mOrientation != 180) {
                height1 = (float) bitmap.getWidth();
            } else {
                height1 = (float) bitmap.getHeight();
            }
        }

        float previewWidth = width1;
        float previewHeight = height1;
        float frameWidth;
        float frameHeight;
        int direction2 = mDirection;
        PreviewSize previewSize = new PreviewSize(
                (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
        // For horizontal capture the small preview keeps the bitmap height and takes its width
        // from the preview size ratio, while vertical capture keeps the width: bitmap height 200
        // with preview size 1920 × 1080 gives width 1080 × 200 / 1920 = 112.5.
        if (direction2 == 0 || direction2 == 1) {
            mSmallPreviewHeight = previewHeight;
            mSmallPreviewWidth = (float) previewSize.height * previewHeight / (float) previewSize.width;
            frameWidth = previewWidth;
            frameHeight = previewHeight;
        } else {
            mSmallPreviewWidth = previewWidth;
            mSmallPreviewHeight = (float) previewSize.width * previewWidth / (float) previewSize.height;
            frameWidth = previewHeight;
            frameHeight = previewWidth;
        }
        PanoFrameTexture frameTexture = mPanoMiniPreviewGuideTex.mPanoFrameTex;
        // Frame height and width are written while holding the frame texture's lock, each in its
        // own block.
        synchronized (frameTexture) {
            frameTexture.mFrameHeight = frameHeight;
        }
        frameTexture = mPanoMiniPreviewGuideTex.mPanoFrameTex;
        synchronized (frameTexture) {
            frameTexture.mFrameWidth = frameWidth;
        }
        mPanoMiniPreviewGuideTex.mSmallPreviewHeight = mSmallPreviewHeight;
        mPanoMiniPreviewGuideTex.mSmallPreviewWidth = mSmallPreviewWidth;
        // previewLeft and previewRight reduce to the same value, previewWidth × (progressX − 0.5):
        // width 300 at progress 0.4 gives −30 for both.
        float previewLeft = (-previewWidth / 2.0f) + (previewWidth * progressX);
        float halfPreviewWidth = previewWidth / 2.0f;
        float previewRight = halfPreviewWidth - (previewWidth * (1.0f - progressX));
        float offsetIfNotWideScreen = getPaddingBottom() + yOffsetIfNotWideScreen;
        float halfPreviewHeight = previewHeight / 2.0f;
        // Equals previewHeight × (progressY − 0.5) plus the bottom offset; circles in a horizontal
        // capture sit at this height.
        float topOffsetIfNotWideScreen = -previewHeight * (1.0f - progressY) + halfPreviewHeight + offsetIfNotWideScreen;
        float targetOffset = mDirection != 1 && mDirection != 0 ? offsetIfNotWideScreen
                : offsetIfNotWideScreen - ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 250;
        // lockLinePos and lockLinePos1 both reduce to previewHeight × (0.5 − progressY), whatever
        // the view height: height 400 at progress 0.25 gives 100.
        int viewHeight = mViewSize.height;
        float lockLineBegin = (viewHeight - previewHeight) / 2.0f;
        float lockLinePos = (viewHeight / 2.0f) - lockLineBegin - (previewHeight * progressY);
        float lockLinePos1 = ((1.0f - progressY) * previewHeight) + ((-viewHeight / 2.0f) + lockLineBegin);
        int currentDirection = mDirection;
        int currentOrientation = mOrientation;
        // Set when progress has passed the middle of the preview in the capture direction, with
        // the side tested flipped for orientations other than 0 and 270; only the mini preview
        // guide uses it.
        boolean circleCenter = false;
        if (currentDirection == 0) {
            if ((currentOrientation == 0 || currentOrientation == 270) ? progressX <= 0.5f : progressX > 0.5f) {
                circleCenter = true;
            }
        } else if (currentDirection == 1) {
            if ((currentOrientation == 0 || currentOrientation == 270) ? progressX >= 0.5f : progressX < 0.5f) {
                circleCenter = true;
            }
        } else if (currentDirection == 2) {
            if ((currentOrientation == 0 || currentOrientation == 270) ? progressY <= 0.5f : progressY > 0.5f) {
                circleCenter = true;
            }
        } else if (currentDirection == 3) {
            if ((currentOrientation == 0 || currentOrientation == 270) ? progressY >= 0.5f : progressY < 0.5f) {
                circleCenter = true;
            }
        }
        boolean circleCenter1 = circleCenter;
        // With the front camera the target and circles are repositioned even while reversing or
        // warning.
        boolean isFrontCamera = SettingsManager.getCurrentCameraType() == CameraType.FRONT_MAIN;
        // Circles sit 52 dp apart. edgeY and edgeY1 are the bar's bottom and top pushed out by the
        // bar radius; circles in a vertical capture that pass them are clamped there.
        float spanNext = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 52;
        float edgeY = (mPanoThumbnailTexBackground.getRect().mRectF.bottom + height);
        float edgeY1 = (mPanoThumbnailTexBackground.getRect().mRectF.top - height);
        // The previous frame's warning state, compared afterwards to detect the start of a
        // warning.
        boolean hasColorBeenChanged = mUpdateColor;
        switch (mDirection) {
            case 0: {
                // The first frame of a shot seeds both trackers with the current position, and
                // equal values are not reversing, so that frame is never reversing.
                if (mPreTrans == 0.0f) {
                    mPreTrans = previewRight;
                }
                if (mDirectionDeepTrans == 0.0f) {
                    mDirectionDeepTrans = previewRight;
                }
                // mPreTrans catches any backward step since the last frame, while
                // mDirectionDeepTrans follows only forward moves and so holds the furthest point
                // reached.
                mReversing = needReversing(mPreTrans, previewRight, mOrientation, mDirection);
                mUpdateColor = needUpdateColor(mPreTrans, previewRight, progressY, mOrientation, mDirection, status);
                mPreTrans = previewRight;
                boolean deepReversing = needReversing(mDirectionDeepTrans, previewRight, mOrientation, mDirection);
                if (!deepReversing) {
                    mDirectionDeepTrans = previewRight;
                }
                // While the user pans backward or the warning shows, the target and circles keep
                // their last positions; only forward, on-axis progress moves them.
                if ((!mReversing && !mUpdateColor) || isFrontCamera) {
                    mTargetCircleTex.setPostTranslation(0.0f, offsetIfNotWideScreen, 0.0f);
                    if (mOrientation != 0 && mOrientation != 270) {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            // When the current position is behind the furthest point, circles are
                            // laid out from that point, so stepping back does not pull the chain
                            // with it.
                            float deepTrans = deepReversing ? mDirectionDeepTrans : previewRight;
                            // Circle i sits i + 1 spans from the preview edge, on the side chosen
                            // by the orientation.
                            mMovingCircleHorTexList.get(i).setPostTranslation(
                                    (i + 1) * spanNext + (-deepTrans - halfPreviewWidth), topOffsetIfNotWideScreen, -1.0f);
                        }
                    } else {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : previewRight;
                            mMovingCircleHorTexList.get(i).setPostTranslation(
                                    (-1 - i) * spanNext + (-deepTrans + halfPreviewWidth), topOffsetIfNotWideScreen, -1.0f);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (mPreTrans == 0.0f) {
                    mPreTrans = previewLeft;
                }
                if (mDirectionDeepTrans == 0.0f) {
                    mDirectionDeepTrans = previewLeft;
                }
                mReversing = needReversing(mPreTrans, previewLeft, mOrientation, mDirection);
                mUpdateColor = needUpdateColor(mPreTrans, previewLeft, progressY, mOrientation, mDirection, status);
                mPreTrans = previewLeft;
                boolean deepReversing = needReversing(mDirectionDeepTrans, previewLeft, mOrientation, mDirection);
                if (!deepReversing) {
                    mDirectionDeepTrans = previewLeft;
                }
                if ((!mReversing && !mUpdateColor) || isFrontCamera) {
                    mTargetCircleTex.setPostTranslation(0.0f, offsetIfNotWideScreen, -1.0f);
                    if (mOrientation != 0 && mOrientation != 270) {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : previewLeft;
                            mMovingCircleHorTexList.get(i).setPostTranslation(
                                    -deepTrans + halfPreviewWidth - (i + 1) * spanNext, topOffsetIfNotWideScreen, -1.0f);
                        }
                    } else {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : previewLeft;
                            mMovingCircleHorTexList.get(i).setPostTranslation(
                                    (i + 1) * spanNext + (-deepTrans - halfPreviewWidth), topOffsetIfNotWideScreen, -1.0f);
                        }
                    }
                }
                break;
            }
            // Vertical directions move circles along y from lockLinePos and fix x at −previewLeft;
            // a circle that would pass the bar edge is clamped to it and flagged in
            // mPanoCircleExceed.
            case 2: {
                if (mPreTrans == 0.0f) {
                    mPreTrans = lockLinePos1;
                }
                if (mDirectionDeepTrans == 0.0f) {
                    mDirectionDeepTrans = lockLinePos;
                }
                mReversing = needReversing(mPreTrans, lockLinePos1, mOrientation, mDirection);
                mUpdateColor = needUpdateColor(mPreTrans, lockLinePos1, progressX, mOrientation, mDirection, status);
                mPreTrans = lockLinePos1;
                boolean deepReversing = needReversing(mDirectionDeepTrans, lockLinePos1, mOrientation, mDirection);
                if (!deepReversing) {
                    mDirectionDeepTrans = lockLinePos1;
                }
                if ((!mReversing && !mUpdateColor) || isFrontCamera) {
                    mTargetCircleTex.setPostTranslation(0.0f, targetOffset, -1.0f);
                    if (mOrientation != 0 && mOrientation != 270) {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : lockLinePos1;
                            float circleLocation = -deepTrans + targetOffset + halfPreviewHeight - (i + 1) * spanNext;
                            Texture circleTexture = mMovingCircleHorTexList.get(i);
                            // With edgeY at 300, a circle computed at 280 is placed at 300 and
                            // flagged, while one at 340 keeps its place.
                            if (circleLocation < edgeY) {
                                mPanoCircleExceed.set(i, true);
                                circleTexture.setPostTranslation(-previewLeft, edgeY, -1.0f);
                            } else {
                                mPanoCircleExceed.set(i, false);
                                circleTexture.setPostTranslation(-previewLeft, circleLocation, -1.0f);
                            }
                        }
                    } else {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : lockLinePos1;
                            float circleLocation = (i + 1) * spanNext + (-deepTrans + targetOffset - halfPreviewHeight);
                            Texture circleTexture = mMovingCircleHorTexList.get(i);
                            if (circleLocation > edgeY1) {
                                mPanoCircleExceed.set(i, true);
                                circleTexture.setPostTranslation(-previewLeft, edgeY1, -1.0f);
                            } else {
                                mPanoCircleExceed.set(i, false);
                                circleTexture.setPostTranslation(-previewLeft, circleLocation, -1.0f);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                if (mPreTrans == 0.0f) {
                    mPreTrans = lockLinePos;
                }
                if (mDirectionDeepTrans == 0.0f) {
                    mDirectionDeepTrans = lockLinePos;
                }
                mReversing = needReversing(mPreTrans, lockLinePos, mOrientation, mDirection);
                mUpdateColor = needUpdateColor(mPreTrans, lockLinePos, progressX, mOrientation, mDirection, status);
                mPreTrans = lockLinePos;
                boolean deepReversing = needReversing(mDirectionDeepTrans, lockLinePos, mOrientation, mDirection);
                if (!deepReversing) {
                    mDirectionDeepTrans = lockLinePos;
                }
                if ((!mReversing && !mUpdateColor) || isFrontCamera) {
                    mTargetCircleTex.setPostTranslation(0.0f, targetOffset, -1.0f);
                    if (mOrientation != 0 && mOrientation != 270) {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            float deepTrans = deepReversing ? mDirectionDeepTrans : lockLinePos;
                            float circleLocation = (i + 1) * spanNext + (-deepTrans + targetOffset - halfPreviewHeight);
                            Texture circleTexture = mMovingCircleHorTexList.get(i);
                            if (circleLocation > edgeY1) {
                                mPanoCircleExceed.set(i, true);
                                circleTexture.setPostTranslation(-previewLeft, edgeY1, -1.0f);
                            } else {
                                mPanoCircleExceed.set(i, false);
                                circleTexture.setPostTranslation(-previewLeft, circleLocation, -1.0f);
                            }
                        }
                    } else {
                        for (int i = 0; i < mMovingCircleHorTexList.size(); i++) {
                            Texture circleTexture = mMovingCircleHorTexList.get(i);
                            float circleLocation = (-1 - i) * spanNext
                                    + (-(deepReversing ? mDirectionDeepTrans : lockLinePos) + targetOffset + halfPreviewHeight);
                            if (circleLocation < edgeY) {
                                mPanoCircleExceed.set(i, true);
                                circleTexture.setPostTranslation(-previewLeft, edgeY, -1.0f);
                            } else {
                                mPanoCircleExceed.set(i, false);
                                circleTexture.setPostTranslation(-previewLeft, circleLocation, -1.0f);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // The bar's span is the distance from the target to the last circle plus one radius at
        // each end; this reads the last circle, so the chain must not be empty.
        float thumbSpan = (mMovingCircleHorTexList.get(mMovingCircleHorTexList.size() - 1)
                .getTranslation(4))
                .distance(mTargetCircleTex.getTranslation(4)) + (height * 2);
        // Half of the size reduction, by which the bar is shifted along the capture axis after
        // shrinking: width 600 and span 500 give 50, with the sign flipped for orientations other
        // than 0 and 270.
        float tempPlusThumbX = (mPanoThumbnailTexBackground.getRect().width() - thumbSpan) / 2.0f;
        float tempPlusThumbY = (mPanoThumbnailTexBackground.getRect().height() - thumbSpan) / 2.0f;
        if (mOrientation != 0 && mOrientation != 270) {
            tempPlusThumbX = -tempPlusThumbX;
            tempPlusThumbY = -tempPlusThumbY;
        }
        // Within a capture the bar is resized here only when the span is smaller than its current
        // length.
        if (mDirection == 0 || mDirection == 1) {
            if (thumbSpan < mPanoThumbnailTexBackground.getRect().width()) {
                mPanoThumbnailTexBackground.setSize(thumbSpan, thumbBackgroundSize);
                if (mDirection == 1) {
                    mPanoThumbnailTexBackground.setPostTranslation(mPanoThumbnailTexBackground.getPostTranslation().x - tempPlusThumbX,
                            mPanoThumbnailTexBackground.getPostTranslation().y,
                            mPanoThumbnailTexBackground.getPostTranslation().z);
                } else {
                    mPanoThumbnailTexBackground.setPostTranslation(mPanoThumbnailTexBackground.getPostTranslation().x + tempPlusThumbX,
                            mPanoThumbnailTexBackground.getPostTranslation().y,
                            mPanoThumbnailTexBackground.getPostTranslation().z);
                }
            }
        } else if ((mDirection == 2 || mDirection == 3)
                && thumbSpan < mPanoThumbnailTexBackground.getRect().height()) {
            mPanoThumbnailTexBackground.setSize(thumbBackgroundSize, thumbSpan);
            if (mDirection == 2) {
                mPanoThumbnailTexBackground.setPostTranslation(mPanoThumbnailTexBackground.getPostTranslation().x,
                        mPanoThumbnailTexBackground.getPostTranslation().y - tempPlusThumbY,
                        mPanoThumbnailTexBackground.getPostTranslation().z);
            } else {
                mPanoThumbnailTexBackground.setPostTranslation(mPanoThumbnailTexBackground.getPostTranslation().x,
                        mPanoThumbnailTexBackground.getPostTranslation().y + tempPlusThumbY,
                        mPanoThumbnailTexBackground.getPostTranslation().z);
            }
        }

        // Line i joins the target (when i is 0) or circle i − 1 to circle i; ends that pass the
        // target by the 20 dp outer test are pinned at getTargetPos.
        int index = 0;
        while (index < mPanoGuideLineHorTexList.size()) {
            LineTexture lineTexture;
            SmoothRectangleTexture currenttexture;
            SmoothRectangleTexture afterTexture;
            if (index == 0) {
                currenttexture = mTargetCircleTex;
                afterTexture = mMovingCircleHorTexList.get(index);
                lineTexture = mPanoGuideLineHorTexList.get(index);
                // The first line's color is set here; later lines get theirs from the look-ahead
                // below once their start circle has passed the target.
                lineTexture.setColor(mUpdateColor ? mWarningColor : mCaptureColor);
            } else {
                currenttexture = mMovingCircleHorTexList.get(index - 1);
                afterTexture = mMovingCircleHorTexList.get(index);
                lineTexture = mPanoGuideLineHorTexList.get(index);
            }
            LineTexture nextLineTexture;
            SmoothRectangleTexture nextTexture;
            if (index <= mMovingCircleHorTexList.size() - 2) {
                nextTexture = mMovingCircleHorTexList.get(index + 1);
            } else {
                nextTexture = null;
            }
            // The outer test (20 dp) pins line ends, while the inner test (2 dp) decides that a
            // circle has arrived at the target.
            boolean currentExceed = checkExceedBoundary(mDirection, currenttexture.getRect(), true);
            boolean afterExceed = checkExceedBoundary(mDirection, afterTexture.getRect(), true);
            boolean afterExceeded = checkExceedBoundary(mDirection, afterTexture.getRect(), false);
            lineTexture.setVerts(
                    currentExceed ? getTargetPos(mDirection) : currenttexture.getPostTranslation(),
                    afterExceed ? getTargetPos(mDirection) : afterTexture.getPostTranslation()
            );
            if (index < mPanoGuideLineHorTexList.size() - 1) {
                nextLineTexture = mPanoGuideLineHorTexList.get(index + 1);
                if (index == 0 && mUpdateColor) {
                    lineTexture.setColor(mWarningColor);
                }
            } else {
                nextLineTexture = null;
            }
            // The next line's color is set here from this circle's state; its ends are set again
            // on the next pass.
            if (nextLineTexture != null) {
                nextLineTexture.setVerts(
                        afterExceed ? getTargetPos(mDirection) : currenttexture.getPostTranslation(),
                        afterExceed ? getTargetPos(mDirection) : afterTexture.getPostTranslation()
                );
                if (afterExceed) {
                    nextLineTexture.setColor(mUpdateColor ? mWarningColor : mCaptureColor);
                }
            }
            // An arrived circle snaps onto the target and its incoming line hides; the pop
            // animation runs only the first time, guarded by mPanoHasPlayAnimList.
            if (afterExceeded) {
                afterTexture.setPostTranslation(mTargetCircleTex.getPostTranslation());
                lineTexture.setVisibility(false);
                if (nextLineTexture != null) {
                    nextLineTexture.setColor(mUpdateColor ? mWarningColor : mCaptureColor);
                }
                if (!((Boolean) mPanoHasPlayAnimList.get(index))) {
                    boolean notFirst = index != 0;
                    Log.v(TAG, "enter into scaleAnim");

                    float endRate = 5;

                    mAnimationTracker.cancelAnimation(3);
                    // The first circle scales 1→2→0 and later ones 2→5→0, so each swells and then
                    // shrinks to nothing at the target; any pop running in slot 3 is cancelled
                    // first.
                    Animation scaleAnimation = new ScaleAnimation(null, notFirst ? 2.0f : 1.0f, notFirst ? endRate : 2f);
                    scaleAnimation.mInterpolator = new LinearInterpolator();
                    Animation scaleAnimation2 = new ScaleAnimation(null, notFirst ? endRate : 2.0f, 0.0f);
                    scaleAnimation2.mInterpolator = new LinearInterpolator();
                    SequenceAnimation sequenceAnimation1 = new SequenceAnimation(
                            new PanoUIComponentMultiAnimationAdapter(2, this, afterTexture));
                    sequenceAnimation1.addSequence(scaleAnimation);
                    sequenceAnimation1.addSequence(scaleAnimation2);
                    sequenceAnimation1.startAnimation(new Texture[]{afterTexture}, mOrientation);
                    mAnimationTracker.addAnimation(sequenceAnimation1, 3);

                    // The following circle in the chain is grown from 1 to 2 and tracked in slot
                    // 4.
                    if (nextTexture != null) {
                        mAnimationTracker.cancelAnimation(105);
                        ScaleAnimation nextScaleAnimation = new ScaleAnimation(new PanoUIComponentAnimationAdapter(this, 2), 1f, 2f);
                        nextScaleAnimation.startAnimation(new Texture[]{nextTexture}, mOrientation);
                        mAnimationTracker.addAnimation(nextScaleAnimation, 4);
                    }
                    mPanoHasPlayAnimList.set(index, true);
                }
            } else if (!((Boolean) mPanoHasPlayAnimList.get(index))) {
                lineTexture.setVisibility(true);
                if (!(Boolean) mPanoCircleExceed.get(index)) {
                    afterTexture.setVisibility(true);
                }
            }
            index++;
        }
        SmoothRectangleTexture smoothRectangleTexture = mTargetCircleTex;
        int colorTemp;
        if (mUpdateColor) {
            colorTemp = mWarningColor;
        } else {
            colorTemp = mCaptureColor;
        }
        smoothRectangleTexture.setColor(colorTemp);
        // When the warning switches on, the flag clears so the arrow hint replays once for this
        // warning episode.
        if (hasColorBeenChanged != mUpdateColor && mUpdateColor) {
            mPlayTransForWrongDirection = false;
        }
        if (mUpdateColor && !mPlayTransForWrongDirection) {
            resetDirIconPos(mDirection);
            animateArrowIcon(mDirection);
            mPlayTransForWrongDirection = true;
        }
        PanoMiniPreviewGuideTexture panoMiniPreviewGuideTex;
        int direction4;
        boolean reversing;
        boolean updateColor;
        // In split mode the bitmap is scaled to 55% of the preview size in bitmap orientation and
        // the guide gets the smaller size: a 400 × 300 preview becomes 220 × 165, swapped back for
        // 90 and 270 before scaling. Scaling is skipped for a missing bitmap or a zero size.
        if (mSplitMode) {
            int width2 = Math.round(previewWidth * 0.55f);
            int height2 = Math.round(previewHeight * 0.55f);
            int bitmapWidth;
            int bitmapHeight;
            if (mOrientation == 0 || mOrientation == 180) {
                bitmapWidth = width2;
            } else {
                bitmapWidth = height2;
            }
            if (mOrientation == 0 || mOrientation == 180) {
                bitmapHeight = height2;
            } else {
                bitmapHeight = width2;
            }
            if (bitmap != null && bitmapWidth > 0 && bitmapHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
            }
            panoMiniPreviewGuideTex = mPanoMiniPreviewGuideTex;
            direction4 = mDirection;
            reversing = mReversing;
            previewHeight = height2;
            updateColor = mUpdateColor;
            previewWidth = width2;
        } else {
            panoMiniPreviewGuideTex = mPanoMiniPreviewGuideTex;
            direction4 = mDirection;
            reversing = mReversing;
            updateColor = mUpdateColor;
        }
        float scaledHeight = previewHeight;
        float scaledWidth = previewWidth;
        // The mini preview guide receives the status, direction, possibly scaled bitmap, edge
        // positions, progress, halfway flag, reversing and warning flags and the bottom offset.
        panoMiniPreviewGuideTex.update(
                status, direction4, bitmap,
                previewRight, previewLeft, progressX, progressY,
                circleCenter1, reversing,
                scaledWidth, scaledHeight, updateColor, yOffsetIfNotWideScreen
        );
    }

    /**
     * Places the direction arrow 35 dp plus half its scaled size from the horizontal center
     * (directions 0 and 1) or from the bottom offset (2 and 3), on the side chosen by the
     * direction and flipped for orientations other than 0 and 270, and sets its post rotation for
     * that direction. Direction -1 or any other value leaves the arrow as it was.
     */
    public final void resetDirIconPos(int direction) {
        float itemBottomPadding = ((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager()).
                getYOffsetIfNotWideScreen();
        float offsetIfNotWideScreen = getPaddingBottom() + itemBottomPadding;
        float sizePlus35 = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 35;
        float arrowX;
        float arrowY;

        switch (direction) {
            case 0:
                if (mOrientation == 0 || mOrientation == 270) {
                    mPanoArrowTexture.setPostRotation(180.0f, 1.0f, 0.0f);
                    arrowX = (mPanoArrowTexture.getScaledWidth() / 2.0f) + sizePlus35;
                } else {
                    arrowX = (-mPanoArrowTexture.getScaledWidth() / 2.0f) - sizePlus35;
                }
                mPanoArrowTexture.setPostTranslation(arrowX, offsetIfNotWideScreen, 0.0f);
                break;
            case 1:
                if (mOrientation != 0 && mOrientation != 270) {
                    mPanoArrowTexture.setPostRotation(180.0f, 1.0f, 0.0f);
                    arrowX = (mPanoArrowTexture.getScaledWidth() / 2.0f) + sizePlus35;
                } else {
                    arrowX = (-mPanoArrowTexture.getScaledWidth() / 2.0f) - sizePlus35;
                }
                mPanoArrowTexture.setPostTranslation(arrowX, offsetIfNotWideScreen, 0.0f);
                break;
            case 2:
                if (mOrientation == 0 || mOrientation == 270) {
                    mPanoArrowTexture.setPostTranslation(0.0f,
                            (-mPanoArrowTexture.getScaledHeight() / 2.0f) - sizePlus35
                                    + offsetIfNotWideScreen, 0.0f);
                    mPanoArrowTexture.setPostRotation(90.0f, 0.0f, 1.0f);
                } else {
                    mPanoArrowTexture.setPostRotation(-90.0f, 0.0f, 1.0f);
                    arrowY = (mPanoArrowTexture.getScaledHeight() / 2.0f) + sizePlus35;
                    mPanoArrowTexture.setPostTranslation(0.0f, arrowY + offsetIfNotWideScreen, 0.0f);
                }
                break;
            case 3:
                if (mOrientation != 0 && mOrientation != 270) {
                    mPanoArrowTexture.setPostRotation(90.0f, 0.0f, 1.0f);
                    arrowY = (-mPanoArrowTexture.getScaledHeight() / 2.0f) - sizePlus35;
                } else {
                    mPanoArrowTexture.setPostRotation(-90.0f, 0.0f, 1.0f);
                    arrowY = (mPanoArrowTexture.getScaledHeight() / 2.0f) + sizePlus35;
                }
                mPanoArrowTexture.setPostTranslation(0.0f, arrowY + offsetIfNotWideScreen, 0.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the bar and moves it a quarter of the view width (horizontal) or of the progress bar
     * height (vertical) toward the side the chain extends, at the bottom offset. Horizontal at
     * density 3 with view width 1080: length 132 + 540 = 672 px, thickness dirMaxSize, centered at
     * x = ±270.
     */
    public final void setPanoThumbnailTexBackgroundTranslation(float dirMaxSize, float yOffsetIfNotWideScreen) {
        float thumbOffset = 0.0f;
        float halfRadius = (44 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) * 0.5f;
        float defaultOffset = getPaddingBottom() + yOffsetIfNotWideScreen;
        if (mDirection == 0 || mDirection == 1) {
            mPanoThumbnailTexBackground.setSize(halfRadius * 2 + (mViewSize.width / 2.0f), dirMaxSize);
            if (mDirection == 0) {
                if (mOrientation == 0 || mOrientation == 270) {
                    thumbOffset = -mViewSize.width;
                } else {
                    thumbOffset = mViewSize.width;
                }
            } else {
                if (mOrientation == 0 || mOrientation == 270) {
                    thumbOffset = mViewSize.width;
                } else {
                    thumbOffset = -mViewSize.width;
                }
            }
            mPanoThumbnailTexBackground.setPostTranslation(thumbOffset / 4, defaultOffset, 0.0f);
            return;
        }
        // The vertical length is half the progress bar height plus 44 dp, and
        // getProgessBarVerHeight is computed again for the offset.
        float dirHalfMaxSize = getProgessBarVerHeight() / 2.0f;
        mPanoThumbnailTexBackground.setSize(dirMaxSize, dirHalfMaxSize + (halfRadius * 2));
        if (mDirection == 2) {
            if (mOrientation == 0 || mOrientation == 270) {
                thumbOffset = getProgessBarVerHeight();
            } else {
                thumbOffset = -getProgessBarVerHeight();
            }
        } else {
            if (mOrientation == 0 || mOrientation == 270) {
                thumbOffset = -getProgessBarVerHeight();
            } else {
                thumbOffset = getProgessBarVerHeight();
            }
        }

        mPanoThumbnailTexBackground.setPostTranslation(0.0f, thumbOffset / 4 + defaultOffset, 0.0f);
    }

    /**
     * Showing starts a 2000 ms, 360-degree rotation of the spinner in slot 0; hiding cancels every
     * tracked animation, not only the spinner's.
     */
    public final void setSavingProgressVisible(boolean visible) {
        if (visible) {
            GeneralAnimation rotateAnimation = new GeneralAnimation(new ComponentAnimationCallback(this, 3),
                    2000L, 360.0f, 0.0f, 2, -1);
            rotateAnimation.startAnimation(mOrientation, mSavingProgressTex);
            mAnimationTracker.addAnimation(rotateAnimation, 0);
        } else {
            mAnimationTracker.cancelAnimations();
        }
        mSavingProgressTex.setVisibility(visible);
    }

    /**
     * With the guide on, the target grows to 44 dp at the bottom offset and the four arrows are
     * placed 46 px, not scaled by density, beyond its right, top, left and bottom edges, then
     * blink in an 1800 ms sequence in slot 2: 200 in, 200 out, 400 pause, twice, then a final 200
     * ms fade in. With it off, the target shrinks to 40 dp and hides with the arrows, and every
     * tracked animation is cleared.
     */
    public final void showIdleAnimation(boolean isFourGuideEnable) {
        mIsIdleArrowDisplayed = isFourGuideEnable;
        final ArrayList<XmlTexture> arrowTextures = mIdleArrowTextures;
        SmoothRectangleTexture circleTexture = mTargetCircleTex;
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        float density = renderer.getSurfaceDensity();

        if (isFourGuideEnable) {
            circleTexture.setSize(density * 44, renderer.getSurfaceDensity() * 44);
            mTargetCircleTex.mRadius = renderer.getSurfaceDensity() * 44 * 0.5f;
            float yOffset =
                    ((LayoutManager) renderer.getLayoutManager())
                            .getYOffsetIfNotWideScreen();
            float offsetIfNotWideScreen = getPaddingBottom() + yOffset;
            mTargetCircleTex.setPostTranslation(0f, offsetIfNotWideScreen, 0f);

            mTargetCircleTex.setColor(mCaptureColor);
            RectWrapper textureRect = mTargetCircleTex.getRect();
            float newTransLate = 46f;
            arrowTextures.get(0).setPostTranslation(textureRect.mRectF.right + newTransLate,
                    offsetIfNotWideScreen, 0f);
            arrowTextures.get(1).setPostTranslation(0f,
                    textureRect.mRectF.top + newTransLate, 0f);
            arrowTextures.get(2).setPostTranslation(textureRect.mRectF.left - newTransLate,
                    offsetIfNotWideScreen, 0f);
            arrowTextures.get(3).setPostTranslation(0f,
                    textureRect.mRectF.bottom - newTransLate, 0f);
        } else {
            circleTexture.setSize(density * 40, renderer.getSurfaceDensity() * 40);
            mTargetCircleTex.mRadius = renderer.getSurfaceDensity() * 40 * 0.5f;
        }

        mTargetCircleTex.setVisibility(isFourGuideEnable);
        for (XmlTexture arrowTexture : arrowTextures) {
            arrowTexture.setVisibility(isFourGuideEnable);
        }

        if (isFourGuideEnable) {
            // The array is sized for the four idle arrows made in loadTextures.
            XmlTexture[] texs = arrowTextures.toArray(new XmlTexture[4]);
            Animation fadeOneAnimation = new FadeAnimation(null, 400L, 0.0f, 0.0f, 2, 0);
            fadeOneAnimation.mInterpolator = new LinearInterpolator();
            Animation fadeInAnimation = new FadeAnimation(null, 200L, 0.0f, 1.0f, 2, 0);
            fadeInAnimation.mInterpolator = new LinearInterpolator();
            Animation fadeOutAnimation = new FadeAnimation(null, 200L, 1.0f, 0.0f, 2, 0);
            fadeOutAnimation.mInterpolator = new LinearInterpolator();
            SequenceAnimation sequenceAnimation = new SequenceAnimation(
                    new PanoUIComponentMultiAnimationAdapter(0, this, texs));
            sequenceAnimation.addSequence(fadeInAnimation);
            sequenceAnimation.addSequence(fadeOutAnimation);
            sequenceAnimation.addSequence(fadeOneAnimation);
            sequenceAnimation.addSequence(fadeInAnimation);
            sequenceAnimation.addSequence(fadeOutAnimation);
            sequenceAnimation.addSequence(fadeOneAnimation);
            sequenceAnimation.addSequence(fadeInAnimation);
            sequenceAnimation.startAnimation(texs, mOrientation);
            mAnimationTracker.addAnimation(sequenceAnimation, 2);
        } else {
            mAnimationTracker.clearAnimations();
        }
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent event) {
        if (!SettingsHelper.isPanoramaMode()) {
            return;
        }

        float targetLineSize;
        float targetStartPos;
        // Entering idle resets the overlay for a new capture: a 40 dp target with an 8 dp outline
        // and transparent fill moved 250 dp down in y from the bottom offset, the spinner at the
        // same spot, the chain hidden and the per-capture flags cleared.
        if (event.isEntering(PanoStates.PANO_IDLE_KEY)) {
            mIsIdle = true;
            targetLineSize = ((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager()).
                    getYOffsetIfNotWideScreen();
            targetStartPos = getPaddingBottom() + targetLineSize;
            // Publishes the surface size and bottom padding to PanoHelper's static fields.
            PanoHelper.sSurfaceSize = new Size(mViewSize.width, mViewSize.height);
            PanoHelper.sPaddingBottom = getPaddingBottom();
            // 83 dp at density 3 is 249 px, and a 1920 × 1080 preview size then gives a width of
            // 1080 × 249 / 1920 ≈ 140 px.
            mSmallPreviewHeight = 83 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            PreviewSize previewSize = new PreviewSize(
                    (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
            mSmallPreviewWidth = (float) previewSize.height * mSmallPreviewHeight / (float) previewSize.width;
            targetStartPos -= ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 250;
            mTargetCircleTex.clearScale();
            mTargetCircleTex.setSize(40 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity(),
                    40 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
            mTargetCircleTex.mRadius = (40 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()) * 0.5f;
            mTargetCircleTex.setLineWidth(8 * ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity());
            mTargetCircleTex.setBgColor(GlToolBox.Color.TRANSPARENT);
            mTargetCircleTex.setPostTranslation(0f, targetStartPos, -1f);
            mTargetCircleTex.setColor(GlToolBox.Color.WHITE);
            mTargetCircleTex.clearScale();
            float newTransLate = targetStartPos + mProgressPadding;
            mSavingProgressTex.setPostTranslation(0f, newTransLate, 0f);
            setSavingProgressVisible(false);

            mPanoMiniPreviewGuideTex.hide();
            mPanoMiniPreviewGuideTex.updateTranslation(
                    mSplitMode,
                    mSmallPreviewHeight,
                    mSmallPreviewWidth,
                    mViewSize,
                    true);
            mPanoMiniPreviewGuideTex.updatePanoGuideIdleText(false);
            mPanoMiniPreviewGuideTex.setGuideIdleTextVisible(true);
            mPanoThumbnailTexBackground.setVisibility(false);

            for (SmoothRectangleTexture circleTexture : mMovingCircleHorTexList) {
                circleTexture.setVisibility(false);
            }
            for (LineTexture lineTexture : mPanoGuideLineHorTexList) {
                lineTexture.setVisibility(false);
            }
            mPlayTransAnim = false;
            mInitPanoCirlce = false;
            mPlayTransForWrongDirection = false;
            // The idle arrows start only once per idle stay, and not at all in split mode, where
            // the argument is false.
            if (!mIsIdleArrowDisplayed) {
                showIdleAnimation(!LayoutManagerUtil.
                        isSplitMode(((SurfaceTextureRenderer) mRenderer).getLayoutManager()));
            }
            return;
        }

        // A repeated idle state only refreshes the guide text.
        if (event.isReentering(PanoStates.PANO_IDLE_KEY)) {
            mIsIdle = true;
            mPanoMiniPreviewGuideTex.updatePanoGuideIdleText(false);
            return;
        }

        if (event.isExiting(PanoStates.PANO_IDLE_KEY)) {
            mIsIdle = false;
            mIsIdleArrowDisplayed = false;
            showIdleAnimation(false);
            mPanoMiniPreviewGuideTex.hide();
            return;
        }

        // Entering the shot state sets the preview area sizes the chain length comes from (396 and
        // 380 dp less 2 dp, truncated to int) and clears the position trackers to their unset 0.
        if (event.isEntering(PanoShotStates.PANO_SHOT_KEY)) {
            float paddingDis = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 40 * WRONG_DIRECTION_BOUND;
            PanoHelper.sPreviewAreaHeight = (int) (((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 396
                    - paddingDis);
            PanoHelper.sPreviewAreaWidth = (int) (((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 380
                    - paddingDis);
            mReversing = false;
            mPreTrans = 0.0f;
            mDirectionDeepTrans = 0.0f;
            mTargetCircleTex.setVisibility(false);
            mPanoArrowTexture.setVisibility(false);

            for (XmlTexture arrowTexture : mIdleArrowTextures) {
                arrowTexture.setVisibility(false);
            }

            mTargetCircleTex.setColor(mCaptureColor);

            mPanoMiniPreviewGuideTex.setGuideIdleTextVisible(true);
            mPanoMiniPreviewGuideTex.updatePanoGuideIdleText(true);
            return;
        }

        // Capture start freezes rotation handling in onRotate and clears the direction until the
        // first progress update.
        if (event.isEntering(PanoShotStates.PS_CAPTURE_KEY)) {
            mCapturing = true;
            mDirection = -1;
            mPanoMiniPreviewGuideTex.mCapturing = true;
            return;
        }

        // Each progress update arrives as a re-entry of the capture state carrying the shot
        // bundle, which progressCapture consumes.
        if (event.isReentering(PanoShotStates.PS_CAPTURE_KEY)) {
            mPanoMiniPreviewGuideTex.setGuideIdleTextVisible(false);
            mTargetCircleTex.setVisibility(true);
            mTargetCircleTex.setColor(mCaptureColor);
            progressCapture(((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.PANO_SHOT));
            return;
        }

        // Capture end applies any rotation held back in mRotationChange and hides the target and
        // chain.
        if (event.isExiting(PanoShotStates.PS_CAPTURE_KEY)) {
            mCapturing = false;
            mDirection = -1;
            mOrientation = mRotationChange;
            mPanoMiniPreviewGuideTex.mCapturing = false;
            mPanoMiniPreviewGuideTex.setDisplayOrientation(mOrientation);
            mTargetCircleTex.setVisibility(false);

            for (SmoothRectangleTexture mTex : mMovingCircleHorTexList) {
                mTex.setVisibility(false);
            }
            for (LineTexture mLineTex : mPanoGuideLineHorTexList) {
                mLineTex.setVisibility(false);
            }
            return;
        }

        if (event.isEntering(PanoShotStates.PS_STOP_CAPTURE_KEY)) {
            mPanoMiniPreviewGuideTex.hide();
            mPanoThumbnailTexBackground.setVisibility(false);
            return;
        }

        // Saving starts the spinner and hides the capture visuals.
        if (event.isEntering(PanoShotStates.PS_SAVING_KEY)) {
            setSavingProgressVisible(true);
            mTargetCircleTex.setVisibility(false);

            for (SmoothRectangleTexture mTex : mMovingCircleHorTexList) {
                mTex.setVisibility(false);
            }
            for (LineTexture mLineTex : mPanoGuideLineHorTexList) {
                mLineTex.setVisibility(false);
            }
            return;
        }

        // Reached only when no earlier check matched this event.
        if (event.isExiting(PanoShotStates.PANO_SHOT_KEY)) {
            mPanoMiniPreviewGuideTex.setGuideIdleTextVisible(false);
        }
    }

    @Override
    public final void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mSavingProgressTex.unloadTexture();
        mPanoMiniPreviewGuideTex.unloadTexture();
        mTargetCircleTex.unloadTexture();
        mPanoThumbnailTexBackground.unloadTexture();
        mPanoArrowTexture.unloadTexture();

        for (XmlTexture arrowTexture : mIdleArrowTextures) {
            arrowTexture.unloadTexture();
        }

        mIdleArrowTextures.clear();
        for (Texture circleTexture : mMovingCircleHorTexList) {
            circleTexture.unloadTexture();
        }
        mMovingCircleHorTexList.clear();
        for (LineTexture lineTexture : mPanoGuideLineHorTexList) {
            lineTexture.unloadTexture();
        }
        mPanoGuideLineHorTexList.clear();
        mAnimationTracker.clearAnimations();
        Notifier.sNotifier.removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
    }
}
