/*
 * Draws the wide-selfie capture overlay on the GL surface: a small live preview with a frame, a
 * curved strip of the stitched result, direction guides, a hint text and a saving spinner. Camera
 * state-machine events arrive in stateChanged, which resets the session on idle entry, starts and
 * stops the rotation detector around capture, and feeds stitched previews into the strip. While
 * capturing, updateAngle turns the detector's accumulated angles into preview movement, guide
 * changes and CAPTURE or CAPTURE_STOP triggers. loadTextures must run before drawing, rotation or
 * capture; a rotation seen earlier is replayed from onSurfaceChanged.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Size;
import android.view.animation.LinearInterpolator;


import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.lenovo.core.WideSelfieRotationDetector;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.CurvedBitmapTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.widgets.gl.textures.SelfieLivePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.SelfieRectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.XmlTexture;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.Timer;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class WideSelfieUIComponent extends iGlComponent
        implements WideSelfieRotationDetector.RotationDetectorListener {
    /**
     * Animation slots used here: 0 for the saving spinner, 1 for the live-preview fade-in, 2 for
     * the fade-out on rotation and 3 for the guide flicker. Slots 1, 2 and 3 are cancelled before
     * they are reused.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Latest angles passed to updateAngle. The _whenFirstShoot copies are baselines taken at the
     * first capture, and X or Z going more than 15 past them stops the capture. Idle entry zeroes
     * all of them.
     */
    public float mAccumulateX = 0f;
    public float mAccumulateX_whenFirstShoot = 0f;
    public float mAccumulateZ = 0f;
    public float mAccumulateZ_whenFirstShoot = 0f;
    public float mAccumulateY = 0f;
    /**
     * Yaw distance to the shot windows, recomputed as 15 or 20 in each capturing update. A window
     * spans threshold to threshold+10 on either side, and anything beyond threshold+25 counts as
     * out of range.
     */
    public float mAccumulateY_whenOKtoShoot = 20.0f;
    /**
     * Image id for the current update. Ids 0, 1 and 2 dispatch a capture; 3 and 4 mean an already
     * claimed side was reached again; 5 stops capture; -1 means nothing to do. It is reset to -1
     * at the end of every capturing update. Idle entry sets 1, so the first update with yaw and
     * tilt in range dispatches the initial shot.
     */
    public int mImageIdNeedtoShoot = 1;
    /**
     * Id left by the previous update. It is consulted when a pending delayed capture is cancelled,
     * to decide which side flag to reopen.
     */
    public int mPreImageIdNeedtoShoot = 1;
    /**
     * 0 or 1 for whether the shot on each side has been claimed. The right flag belongs to
     * positive yaw and the left flag to negative yaw. A flag is set when its window is first
     * reached and is cleared only by idle entry or by cancelling a pending delayed capture.
     */
    public int mRightImageAlreadyShotFlag = 0;
    public int mLeftImageAlreadyShotFlag = 0;
    /**
     * True until the first capture trigger is dispatched. While it is true, a neutral yaw keeps
     * the pending id instead of clearing it.
     */
    public boolean mFirstShoot = true;
    /**
     * True from posting a delayed capture in updateAngle until that capture runs.
     */
    public boolean mHandlerIsProcessing = false;
    /**
     * On-screen size of the small preview in pixels. The height comes from
     * PanoHelper.sSelfiePreviewHeight (83 dp) and the width follows the preview aspect ratio. At
     * 90 and 270 the two swap roles.
     */
    public float mSmallPreviewHeight = 0f;
    public float mSmallPreviewWidth = 0f;
    /**
     * On-screen length of the stitched strip, set from the bundle sizes in getProgressMessage and
     * from the stitching ratio in updateAngle. It also fixes the radius of the 4 degree arc.
     */
    public float mDisplayWidth = 0f;
    /**
     * Holds the integer accumulated Y as x and the integer accumulated X as y, taken at the first
     * positioned capturing update. Later offsets subtract it. It is cleared when capture is
     * stopping.
     */
    public Point mStartPoint = null;
    public int mResourceIndex = 0;
    public XmlTexture mGuideBackgroundTexture;
    public XmlTexture mGuideForegroundTexture;
    /**
     * True while the repeating guide-flash timer is scheduled, so that a second Timer is not
     * started.
     */
    public boolean mTimerIsRunning = false;
    public Timer mSetGuideResourceTimer;
    /**
     * Orientation last applied by onRotate after the textures were ready. It drives the guide
     * offsets and is copied into mOrientation when the shot starts, fixing the capture
     * orientation.
     */
    public int mRotationChange = 0;
    public SelfieLivePreviewTexture mWideSelfieLivePreviewTexture;
    public SelfieRectangleTexture mWideSelfieRectangleTexture;
    /**
     * Vertical offset computed in onSurfaceChanged. On idle entry it becomes
     * PanoHelper.sPaddingBottom and the spinner's Y position.
     */
    public float mPreviewOffset;
    /**
     * Drawables indexed 0 to 4 as centre, left, right, down, up. setGuideResource picks the index,
     * and index 0 uses the same centre drawable for both layers.
     */
    public int[] mGuideBackgroundResources;
    public int[] mGuideForegroundResources;
    public ResourceTexture mSavingProgressTex;
    /**
     * Theme primary colour, used to tint the guide foreground and the frame during a shot.
     */
    public final int mGuideRectColor;
    /**
     * True from entering or re-entering WS_CAPTURE until leaving it. While false, updateAngle only
     * stores the angles; while true, a rotation stops the capture.
     */
    public boolean mIsCapturing = false;
    /**
     * Set when onRotate runs before the textures exist; onSurfaceChanged replays that rotation.
     */
    public boolean mDeferredRotation = false;
    /**
     * Set by the control-panel actions. While it is true, setVisibility keeps the preview and
     * frame hidden whatever it is asked.
     */
    public boolean mBeingCovered;
    
    /**
     * Registered on idle entry. Unregistered on MODE_SHOW_UI in mode 9 and on
     * MODE_WAIT_FOR_SURFACES in any other mode.
     */
    public final ControlVisibilityListener mPanelTriggeredListener;
    public CurvedBitmapTexture mCurvedBitmapTexture;
    public WideSelfieRotationDetector mAccumlateXDetector;
    /**
     * Split-mode state from the last surface change; a change re-selects the gyroscope.
     */
    public boolean mSplitMode;
    public float mDensity;
    /**
     * Posted 150 ms after idle entry when that entry came from a mode or camera switch, instead of
     * showing the preview at once. Idle exit removes it.
     */
    public final FadeOutRunnable mVisibleSelfieSmallPreviewTexRunnable;
    public TextTexture mTextTexture;

    public WideSelfieUIComponent(final iRenderer renderer, final TextureManager textureManager) {
        super(renderer, textureManager);
        // Action 0 marks the component covered and hides the preview and frame; action 1 clears
        // the mark and shows them. Both are handed to the helper with CONTROL_PANEL_TRIGGERED.
        this.mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new WideSelfieVisibilityAction(this, 0),
                new WideSelfieVisibilityAction(this, 1),
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        this.mVisibleSelfieSmallPreviewTexRunnable = new FadeOutRunnable(this, 4);
        // The renderer must be a SurfaceTextureRenderer, because every renderer access in the
        // class casts to it.
        this.mGuideRectColor = ((SurfaceTextureRenderer) renderer).getColors().primaryMain;
    }
    
    public void animateFlickerGuide() {
        // Cancelling slot 3 first makes a restart replace the flicker rather than stack a second
        // one. The fade runs between alpha 0.6 and 1.0 over 600 ms on both guide layers, and
        // listener id 1 keeps rendering continuous while it runs.
        this.mAnimationTracker.cancelAnimation(3);
        final FadeAnimation fadeAnimation = new FadeAnimation(new WideSelfieAnimationListener(this, 1), 600L, 0.6f, 1.0f, 1, 1000);
        fadeAnimation.startAnimation(new Texture[] { this.mGuideBackgroundTexture, this.mGuideForegroundTexture }, this.mOrientation);
        fadeAnimation.mInterpolator = new LinearInterpolator();
        this.mAnimationTracker.addAnimation(fadeAnimation, 3);
    }
    
    public void animateShowLivePreview() {
        // Fades the preview and frame from 0 to 1 over 200 ms in slot 1. Listener id 2 falls to
        // the default case and returns the renderer to render-when-dirty at the end.
        this.mAnimationTracker.cancelAnimation(1);
        final FadeAnimation fadeAnimation = new FadeAnimation(new WideSelfieAnimationListener(this, 2), 200L, 0.0f, 1.0f, 2, 0);
        fadeAnimation.startAnimation(new Texture[] { this.mWideSelfieLivePreviewTexture, this.mWideSelfieRectangleTexture }, this.mOrientation);
        fadeAnimation.mInterpolator = new LinearInterpolator();
        this.mAnimationTracker.addAnimation(fadeAnimation, 1);
    }
    
    /**
     * Horizontal guide offset. It is zero in portrait and on the cli display. In landscape on the
     * main display it is 38 dp plus half the small preview width, negated at 270. Example: density
     * 3 and width 249 give 114 + 124.5 = 238.5, or -238.5 at 270.
     */
    public float getGuideCenterX() {
        float n = 0.0f;
        if ((this.mRotationChange == 90 || this.mRotationChange == 270) && !((SurfaceTextureRenderer)this.mRenderer).isCliDisplay()) {
            n = this.mDensity * 38.0f + this.mSmallPreviewWidth / 2.0f;
            if (this.mRotationChange == 270) {
                n = -n;
            }
        }
        return n;
    }
    
    /**
     * On the cli display the argument is ignored and the result is the thumbnail centre, which is
     * 0 there, plus 98 dp, so 294 at density 3. In portrait on the main display, 38 + 40 = 78 dp
     * is subtracted from the given Y. In landscape the Y is returned unchanged.
     */
    public float getGuideCenterY(float n) {
        if (((SurfaceTextureRenderer)this.mRenderer).isCliDisplay()) {
            n = this.getThumbnailCenterY();
            return n + this.mDensity * 98.0f;
        }
        if (this.mRotationChange == 0 || this.mRotationChange == 180) {
            n -= (this.mDensity * 38.0f + this.mDensity * 40.0f);
        }
        return n;
    }
    
    /**
     * Rebuilds the curved strip from the stitched preview in the PANO_SHOT bundle. The bitmap is
     * removed from the bundle and recycled here, so the caller must not reuse it. A missing bitmap
     * leaves the strip unchanged.
     */
    public void getProgressMessage(final Bundle bundle) {
        final Bitmap bitmap = (Bitmap)bundle.getParcelable("preview");
        if (bitmap == null) {
            return;
        }
        float mSmallPreviewHeight;
        // The strip height is the small preview's short side on screen: its height in portrait,
        // its width at 90 or 270.
        if (this.mOrientation != 90 && this.mOrientation != 270) {
            mSmallPreviewHeight = this.mSmallPreviewHeight;
        }
        else {
            mSmallPreviewHeight = this.mSmallPreviewWidth;
        }
        bundle.putParcelable("preview", null);
        final int int1 = bundle.getInt("maxWidth");
        final int int2 = bundle.getInt("maxHeight");
        // Scales maxWidth by the factor that maps maxHeight to the strip height. Example: maxWidth
        // 1200, maxHeight 240 and height 249 give a strip 1245 wide.
        this.mDisplayWidth = int1 * mSmallPreviewHeight / int2;
        final Bitmap bitmap2 = Bitmap.createBitmap((int)this.mDisplayWidth, (int)mSmallPreviewHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap2);
        // Clears the new bitmap to fully transparent before drawing into it.
        canvas.drawColor(0, PorterDuff.Mode.SRC);
        canvas.save();
        // This works back to maxWidth (1245 / (249 / 240) = 1200), so the source rect covers the
        // full maxWidth by maxHeight region and is scaled into the whole target.
        final float n = this.mDisplayWidth / (mSmallPreviewHeight / int2);
        canvas.drawBitmap(bitmap, new Rect((int)(int1 - n) / 2, 0, (int)(int1 + n) / 2, int2), new Rect(0, 0, (int)this.mDisplayWidth, (int)mSmallPreviewHeight), null);
        bitmap.recycle();
        this.mCurvedBitmapTexture.setBitmap(bitmap2, true);
        this.mCurvedBitmapTexture.mScales[1] = null;
        this.mCurvedBitmapTexture.applyMatrix();
        // Lay the stitched strip on a 4 degree arc split into 100 segments (101 vertex pairs)
        final double arcDegrees = 4.0f;
        // The radius makes the 4 degree arc as long as the strip: 1245 / 0.0698 is about 17835.
        final double radius = this.mDisplayWidth / Math.toRadians(arcDegrees);
        final double halfArc = arcDegrees / 2.0;
        final float bottom = -mSmallPreviewHeight / 2.0f;
        final float top = mSmallPreviewHeight / 2.0f;
        final float[] vertices = new float[1010];
        for (int segment = 0; segment <= 100; segment++) {
            final int offset = segment * 10;
            // The angle runs from +2 degrees down to -2 in 0.04 degree steps while u runs from 1
            // to 0. So u = 1 sits at positive x and the image is not mirrored.
            final double angle = halfArc - segment * 0.04f;
            final float u = 1.0f - segment * 0.01f;
            // Each 10-float block holds a bottom vertex then a top vertex as x, y, z, u, v. z is
            // r·cos - r, which is zero at the centre and negative towards the ends.
            vertices[offset] = (float)(Math.sin(Math.toRadians(angle)) * radius);
            vertices[offset + 1] = bottom;
            vertices[offset + 2] = (float)(Math.cos(Math.toRadians(angle)) * radius - radius);
            vertices[offset + 3] = u;
            vertices[offset + 4] = 1.0f;
            vertices[offset + 5] = (float)(Math.sin(Math.toRadians(angle)) * radius);
            vertices[offset + 6] = top;
            vertices[offset + 7] = (float)(Math.cos(Math.toRadians(angle)) * radius - radius);
            vertices[offset + 8] = u;
            vertices[offset + 9] = 0.0f;
        }
        final CurvedBitmapTexture curvedTexture = this.mCurvedBitmapTexture;
        // The array, the count and the update flag are replaced under the texture's lock, so any
        // reader holding that lock sees them together.
        synchronized (curvedTexture) {
            final float[] verticesData = new float[1010];
            curvedTexture.mVerticesData = verticesData;
            curvedTexture.mVerticesCount = 202;
            System.arraycopy(vertices, 0, verticesData, 0, 1010);
            curvedTexture.mUpdateVertices = true;
        }
        this.mCurvedBitmapTexture.setVisibility(true);
    }
    
    public float getThumbnailCenterY() {
        // Y of the thumbnail centre. It is 0 on the cli display. In split mode it is the indicator
        // bar bottom plus 40 dp, or 30 px less with gesture navigation off on a default or large
        // display size. Otherwise it is the bar bottom minus 56 dp. Example at density 3 with bar
        // bottom 600: 720 or 690 in split mode, 432 otherwise.
        final iRenderer mRenderer = this.mRenderer;
        if (((SurfaceTextureRenderer)mRenderer).isCliDisplay()) {
            return 0.0f;
        }
        if (this.mSplitMode) {
            final float indicatorBarBottomPosition = ((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getIndicatorBarBottomPosition(this.mViewSize);
            float n = this.mDensity * 40.0f;
            final String displaySize = ((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getDisplaySize();
            if (!CameraApp.sInstance.isGestureNavigateEnabled() && !TextUtils.isEmpty(displaySize) && (displaySize.equals("default") || displaySize.equals("large"))) {
                n -= 30.0f;
            }
            return indicatorBarBottomPosition + n;
        }
        return ((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getIndicatorBarBottomPosition(this.mViewSize) - this.mDensity * 56.0f;
    }
    
    public boolean ifAllowtoTakePicture() {
        // True for -1, 3 and 4. The id is reset to -1 after each capturing update, so this is
        // false only while the idle value 1 is still pending. That keeps side shots from being
        // claimed before the first capture.
        return this.mImageIdNeedtoShoot == -1 || this.mImageIdNeedtoShoot == 3 || this.mImageIdNeedtoShoot == 4;
    }
    
    @Override
    public boolean loadTextures() {
        if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
            // The cli display uses its own drawable set; both sets follow the same index order.
            this.mGuideBackgroundResources = new int[] {R.drawable.ic_ws_cli_bg_center, R.drawable.ic_ws_cli_bg_left, R.drawable.ic_ws_cli_bg_right, R.drawable.ic_ws_cli_bg_down, R.drawable.ic_ws_cli_bg_up};
            this.mGuideForegroundResources = new int[] {R.drawable.ic_ws_cli_bg_center, R.drawable.ic_ws_cli_fg_left, R.drawable.ic_ws_cli_fg_right, R.drawable.ic_ws_cli_fg_down, R.drawable.ic_ws_cli_fg_up};
        }
        else {
            this.mGuideBackgroundResources = new int[] {R.drawable.ic_ws_bg_center, R.drawable.ic_ws_bg_left, R.drawable.ic_ws_bg_right, R.drawable.ic_ws_bg_down, R.drawable.ic_ws_bg_up};
            this.mGuideForegroundResources = new int[] {R.drawable.ic_ws_bg_center, R.drawable.ic_ws_fg_left, R.drawable.ic_ws_fg_right, R.drawable.ic_ws_fg_down, R.drawable.ic_ws_fg_up};
        }
        this.mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
        final float mDensity = this.mDensity;
        // The shared selfie preview height is fixed at 83 dp, 249 px at density 3. On idle entry
        // it becomes mSmallPreviewHeight.
        PanoHelper.sSelfiePreviewHeight = (int)(83.0f * mDensity);
        this.mWideSelfieLivePreviewTexture = new SelfieLivePreviewTexture(this.mRenderer, this.mTextureManager);
        this.mSavingProgressTex = new ResourceTexture(this.mRenderer, 5);
        this.mWideSelfieRectangleTexture = new SelfieRectangleTexture(this.mRenderer);
        this.mGuideBackgroundTexture = new XmlTexture(this.mRenderer);
        this.mGuideForegroundTexture = new XmlTexture(this.mRenderer);
        final RectangleTexture mWideSelfieRectangleTexture = this.mWideSelfieRectangleTexture;
        // The frame outline is 1 dp wide.
        final float n = 1.0f * this.mDensity;
        synchronized (mWideSelfieRectangleTexture) {
            mWideSelfieRectangleTexture.mLineWidth = n;
        }
        this.mCurvedBitmapTexture = new CurvedBitmapTexture(this.mRenderer);
        this.mAccumlateXDetector = new WideSelfieRotationDetector(LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()));
        (this.mTextTexture = new TextTexture(this.mRenderer, CameraApp.sInstance.getString(R.string.dialog_group_selfie_guide_to_capture), 16.0f, -1, 0)).setBackgroundColor(Color.argb(0.18f, 0.0f, 0.0f, 0.0f));
        synchronized (this.mWideSelfieRectangleTexture) {
        }
        // Every texture starts hidden; idle entry and the shot states make them visible.
        this.mWideSelfieRectangleTexture.mDisplayOrientation = this.mOrientation;
        this.mWideSelfieRectangleTexture.setPreRotation(0.0f, 0.0f, 0.0f, 1.0f);
        this.mWideSelfieRectangleTexture.setPreTranslation(0.0f, 0.0f, 0.0f);
        this.mWideSelfieRectangleTexture.setVisibility(false);
        this.mGuideBackgroundTexture.loadTexture();
        this.mGuideBackgroundTexture.setAlpha(1.0f);
        this.mGuideBackgroundTexture.setDisplayOrientation(this.mOrientation);
        this.mGuideBackgroundTexture.setVisibility(false);
        this.mGuideForegroundTexture.loadTexture();
        this.mGuideForegroundTexture.setAlpha(1.0f);
        this.mGuideForegroundTexture.setDisplayOrientation(this.mOrientation);
        this.mGuideForegroundTexture.setVisibility(false);
        // setGuideResource maps type 1 to no drawable, so this call changes no resource.
        this.setGuideResource(1, this.mOrientation);
        this.mSavingProgressTex.loadTexture();
        this.mSavingProgressTex.setAlpha(1.0f);
        this.mSavingProgressTex.setDisplayOrientation(this.mOrientation);
        this.mSavingProgressTex.setVisibility(false);
        this.mWideSelfieLivePreviewTexture.setAlpha(1.0f);
        // The live preview stays disabled until idle entry enables it.
        this.mWideSelfieLivePreviewTexture.setEnabled(false);
        this.mWideSelfieLivePreviewTexture.setRotation(2, null);
        this.mWideSelfieLivePreviewTexture.loadTexture();
        this.mWideSelfieLivePreviewTexture.setDisplayOrientation(this.mOrientation);
        this.mWideSelfieLivePreviewTexture.setPreRotation(0.0f, 0.0f, 0.0f, 1.0f);
        this.mWideSelfieLivePreviewTexture.setPreTranslation(0.0f, 0.0f, 0.0f);
        this.mWideSelfieLivePreviewTexture.setVisibility(false);
        this.mCurvedBitmapTexture.loadTexture();
        this.mCurvedBitmapTexture.setAlpha(1.0f);
        this.mCurvedBitmapTexture.setDisplayOrientation(this.mOrientation);
        this.mCurvedBitmapTexture.setPreRotation(0.0f, 0.0f, 0.0f, 1.0f);
        this.mCurvedBitmapTexture.setVisibility(false);
        this.mTextTexture.loadTexture();
        this.mTextTexture.setVisibility(false);
        // Opaque black shadow under the hint text.
        this.mTextTexture.setShadowLayer(1.0f, 1.0f, 1.0f, -16777216);
        this.mTextTexture.setDisplayOrientation(this.mOrientation);
        TextTexture mTextTexture;
        float viewWidth;
        float n2;
        if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
            mTextTexture = this.mTextTexture;
            viewWidth = this.mViewSize.width;
            n2 = this.mDensity * 61.0f;
        }
        else {
            mTextTexture = this.mTextTexture;
            viewWidth = this.mViewSize.width;
            n2 = this.mDensity * 40.0f;
        }
        // Wraps the hint to the view width minus a margin on each side: 61 dp on the cli display,
        // 40 dp otherwise. At 1080 px and density 3 that gives 1080 - 240 = 840. mViewSize must
        // already be set here.
        mTextTexture.setWordWrapWidth((int)(viewWidth - 2.0f * n2));
        return true;
    }
    
    @Override
    public void onDraw(final float[] array, final float[] array2, final float[] array3) {
        // Draw order sets the layering: spinner, strip, live preview, frame, guides, text. The
        // spinner, preview and frame use CameraPreview.VIEW_MATRIX, refreshed by
        // getViewMatrixOrigin before each. The strip, guides and text use the matrices passed in.
        CameraPreview.getViewMatrixOrigin();
        final float[] viewMatrix = CameraPreview.VIEW_MATRIX;
        this.mSavingProgressTex.draw(viewMatrix, array3);
        this.mCurvedBitmapTexture.draw(array, array2);
        CameraPreview.getViewMatrixOrigin();
        this.mWideSelfieLivePreviewTexture.draw(viewMatrix, array3);
        CameraPreview.getViewMatrixOrigin();
        this.mWideSelfieRectangleTexture.draw(viewMatrix, array3);
        this.mGuideBackgroundTexture.draw(array, array3);
        this.mGuideForegroundTexture.draw(array, array3);
        this.mTextTexture.draw(array, array3);
    }
    
    @Override
    public boolean onPreDraw(final float[] array, final float[] array2, final float[] array3) {
        // Advances every tracked animation, then reports whether the spinner, the frame or either
        // guide is visible. The live preview, strip and text are not counted.
        this.mAnimationTracker.animationUpdate(array);
        return this.mSavingProgressTex.isVisible() || this.mWideSelfieRectangleTexture.isVisible() || this.mGuideBackgroundTexture.isVisible() || this.mGuideForegroundTexture.isVisible();
    }
    
    @Override
    public void onRotate(final int n) {
        // The orientation is stored even when the rotation is deferred, so the replay from
        // onSurfaceChanged uses the latest value.
        this.mOrientation = n;
        if (!this.isTexInitialized()) {
            this.mDeferredRotation = true;
            return;
        }
        this.mRotationChange = n;
        // The guides are mirrored, not rotated: on both axes at 180, horizontally at 270, and not
        // at all otherwise, including 90.
        switch (this.mOrientation) {
            case 180: {
                this.mGuideBackgroundTexture.setPreScale(-1.0f, -1.0f);
                this.mGuideForegroundTexture.setPreScale(-1.0f, -1.0f);
                break;
            }
            case 270: {
                this.mGuideBackgroundTexture.setPreScale(-1.0f, 1.0f);
                this.mGuideForegroundTexture.setPreScale(-1.0f, 1.0f);
                break;
            }
            default: {
                this.mGuideBackgroundTexture.setPreScale(1.0f, 1.0f);
                this.mGuideForegroundTexture.setPreScale(1.0f, 1.0f);
                break;
            }
        }
        // The detector gets the new orientation, and the strip is turned about Z to match.
        this.mAccumlateXDetector.mCurOrientaion = this.mOrientation;
        this.mCurvedBitmapTexture.clearRotation();
        this.mCurvedBitmapTexture.setRotation(this.mOrientation, 0.0f, 0.0f, 1.0f);
        // On the main display the hint rotates with the device and follows the guide sideways. On
        // the cli display it rotates only to 0 or 180 and otherwise keeps its last rotation.
        if (!((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
            this.mTextTexture.setRotation(this.mOrientation, 0.0f, 0.0f, 1.0f);
            this.mTextTexture.setPostTranslation(this.getGuideCenterX(), this.mTextTexture.getTranslation(4).y, 0.0f);
        }
        else if (this.mOrientation == 0 || this.mOrientation == 180) {
            this.mTextTexture.setRotation(this.mOrientation, 0.0f, 0.0f, 1.0f);
        }
        // Nothing below runs before a view size exists.
        if (this.mViewSize == null) {
            return;
        }
        // Rotating during capture ends it: the flicker is cancelled and CAPTURE_STOP is
        // dispatched.
        if (this.mIsCapturing) {
            this.mAnimationTracker.cancelAnimation(3);
            ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE_STOP));
        }
        else {
            // While the saving spinner shows, the preview is left untouched.
            if (this.mSavingProgressTex.isVisible()) {
                return;
            }
            // A visible preview fades out over 200 ms in slot 2. Listener id 0 then lays the
            // component out for the new orientation and fades the preview back in.
            if (this.mWideSelfieLivePreviewTexture.isVisible()) {
                this.mAnimationTracker.cancelAnimation(2);
                final FadeAnimation fadeAnimation = new FadeAnimation(new WideSelfieAnimationListener(this, 0), 200L, 1.0f, 0.0f, 2, 0);
                fadeAnimation.startAnimation(new Texture[] { this.mWideSelfieLivePreviewTexture, this.mWideSelfieRectangleTexture }, this.mOrientation);
                fadeAnimation.mInterpolator = new LinearInterpolator();
                this.mAnimationTracker.addAnimation(fadeAnimation, 2);
            }
        }
    }
    
    @Override
    public void onSurfaceChanged(final PreviewSize previewSize, final PreviewSize previewSize2) {
        final iRenderer mRenderer = this.mRenderer;
        final boolean splitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer)mRenderer).getLayoutManager());
        // Only a change of split mode re-selects the gyroscope. For each sensor of type 4
        // (gyroscope) in the full list (-1), split mode takes the camera-aligned one and otherwise
        // the default one. A detector without a sensor manager is left alone.
        if (this.mSplitMode != splitMode) {
            final WideSelfieRotationDetector mAccumlateXDetector = this.mAccumlateXDetector;
            if (mAccumlateXDetector.mSensorManager != null) {
                for (final Sensor sensor : mAccumlateXDetector.mSensorManager.getSensorList(-1)) {
                    if (sensor.getType() == 4) {
                        Sensor gyroscope;
                        if (splitMode) {
                            final SensorManager sensorManager = CameraApp.sInstance.getSystemService(SensorManager.class);
                            gyroscope = com.motorola.camera.shared.Util.getCamAlignedSensor(sensorManager, 4);
                        }
                        else {
                            gyroscope = mAccumlateXDetector.mSensorManager.getDefaultSensor(4);
                        }
                        mAccumlateXDetector.mGyroscope = gyroscope;
                    }
                }
            }
            this.mSplitMode = splitMode;
        }
        // Replays a rotation that arrived before the textures were ready.
        if (this.mDeferredRotation) {
            this.mDeferredRotation = false;
            this.onRotate(this.mOrientation);
        }
        float mPreviewOffset;
        // Main display only. The offset is the Y offset for a non-wide screen, plus, when that
        // offset is 0, half of (nav bar height + 12 dp + capture button height). The button rect
        // is always 72 dp tall, so density 3 and a 126 px nav bar give (126 + 36 + 216) / 2 = 189.
        if (!((SurfaceTextureRenderer)mRenderer).isCliDisplay()) {
            final float yOffsetIfNotWideScreen = ((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
            final LayoutManager layoutManager = (LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager();
            final float n = layoutManager.mHeightDp / 2.0f - layoutManager.getCaptureBarGuideLine() + 36.0f;
            final float mSurfaceDensity = layoutManager.mSurfaceDensity;
            final RectF rectF = new RectF(-36.0f * mSurfaceDensity, n * mSurfaceDensity + 36.0f * mSurfaceDensity, 36.0f * mSurfaceDensity, n * mSurfaceDensity - 36.0f * mSurfaceDensity);
            final float n2 = rectF.top - rectF.bottom;
            final float mDensity = this.mDensity;
            float y;
            // The nav bar height counts only when hasSoftTSB returns true.
            if (CameraApp.sInstance.hasSoftTSB()) {
                y = ((SurfaceTextureRenderer)mRenderer).getNavBarSize().y;
            }
            else {
                y = 0.0f;
            }
            float n3;
            if (((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen() == 0.0f) {
                n3 = (y + mDensity * 12.0f + n2) / 2.0f;
            }
            else {
                n3 = 0.0f;
            }
            mPreviewOffset = yOffsetIfNotWideScreen + n3;
        }
        else {
            mPreviewOffset = 0.0f;
        }
        this.mPreviewOffset = mPreviewOffset;
        // Recomputes the width from the new preview size at the current height. Example: 1080 *
        // 249 / 1920 ≈ 140.
        this.mSmallPreviewWidth = previewSize2.height * this.mSmallPreviewHeight / previewSize2.width;
        // Layout runs later on mHandler instead of inside this callback.
        this.mHandler.post(this::setupUIPosition);
    }
    
    /**
     * Maps a guide type and an orientation to a drawable index. Type 2 picks left (1) at 0 or 180,
     * down (3) at 90 and up (4) at 270. Type 3 picks right (2), up (4) at 90 and down (3) at 270.
     * Any other non-zero type returns without changing anything. Each change re-tints the
     * foreground with the theme colour.
     */
    public void setGuideResource(int guideType, final int n) {
        if (guideType == 0) {
            throw null;
        }
        switch (guideType - 1) {
            default: {
                guideType = 0;
                break;
            }
            case 1: {
                if (n == 90) {
                    guideType = 4;
                    break;
                }
                if (n == 270) {
                    guideType = 5;
                    break;
                }
                guideType = 2;
                break;
            }
            case 2: {
                if (n == 90) {
                    guideType = 5;
                    break;
                }
                if (n == 270) {
                    guideType = 4;
                    break;
                }
                guideType = 3;
                break;
            }
        }
        int ordinal = -1;
        if (guideType != 0) {
            ordinal = guideType - 1;
        }
        if (ordinal == -1) {
            return;
        }
        this.mGuideBackgroundTexture.setResource(this.mGuideBackgroundResources[ordinal]);
        this.mGuideForegroundTexture.setResource(this.mGuideForegroundResources[ordinal]);
        this.mGuideForegroundTexture.setColor(this.mGuideRectColor);
    }
    
    public void setSavingProgressVisible(final boolean b) {
        // Showing starts a rotation from 360 to 0 degrees over 2000 ms on the spinner in slot 0.
        // Hiding cancels every tracked animation, not only the spinner.
        if (b) {
            final GeneralAnimation generalAnimation = new GeneralAnimation(new ComponentAnimationCallback(this, 4), 2000L, 360.0f, 0.0f, 2, -1);
            generalAnimation.startAnimation(this.mOrientation, this.mSavingProgressTex);
            this.mAnimationTracker.addAnimation(generalAnimation, 0);
        }
        else {
            this.mAnimationTracker.cancelAnimations();
        }
        this.mSavingProgressTex.setVisibility(b);
    }
    
    public void setVisibility(final boolean b) {
        // A covered component stays hidden even when asked to show.
        this.mWideSelfieLivePreviewTexture.setVisibility(b && !this.mBeingCovered);
        this.mWideSelfieRectangleTexture.setVisibility(b && !this.mBeingCovered);
    }
    
    public void setupUIPosition() {
        // Lays everything out around the thumbnail centre Y. It needs mViewSize and loaded
        // textures.
        final float thumbnailCenterY = this.getThumbnailCenterY();
        final float[] mProjectMatrix = this.mCurvedBitmapTexture.mProjectMatrix;
        final int width = this.mViewSize.width;
        final int height = this.mViewSize.height;
        // The frustum spans the view in pixels and is shifted so the strip's origin lands at the
        // thumbnail centre. The near plane is at 19.99 and the far plane at 100.
        Matrix.frustumM(mProjectMatrix, 0, -width / 2.0f - 0.0f, width / 2.0f - 0.0f, -height / 2.0f - thumbnailCenterY, height / 2.0f - thumbnailCenterY, 19.99f, 100.0f);
        final SelfieLivePreviewTexture mWideSelfieLivePreviewTexture = this.mWideSelfieLivePreviewTexture;
        mWideSelfieLivePreviewTexture.mPreviewSize = this.mViewSize;
        // Translation slot 0 holds this base position. Within this class slot 1 is set only by
        // updateAngle and reset on stopping, so the base and the movement do not overwrite each
        // other.
        mWideSelfieLivePreviewTexture.mTranslation[0] = new Vector3F(0.0f, thumbnailCenterY, 0.0f);
        mWideSelfieLivePreviewTexture.mUpdateProjectMatrix = true;
        final SelfieRectangleTexture mWideSelfieRectangleTexture = this.mWideSelfieRectangleTexture;
        mWideSelfieRectangleTexture.mPreviewSize = this.mViewSize;
        mWideSelfieRectangleTexture.mTranslation[0] = new Vector3F(0.0f, thumbnailCenterY, 0.0f);
        mWideSelfieRectangleTexture.mUpdateProjectMatrix = true;
        this.mGuideBackgroundTexture.setPostTranslation(this.getGuideCenterX(), this.getGuideCenterY(thumbnailCenterY), 0.0f);
        this.mGuideForegroundTexture.setPostTranslation(this.getGuideCenterX(), this.getGuideCenterY(thumbnailCenterY), 0.0f);
        final Texture mTextTexture = this.mTextTexture;
        final float guideCenterX = this.getGuideCenterX();
        float n;
        float textOffset;
        // On the cli display the hint centre is half the view height, less 20 dp, less half the
        // text height. On the main display it is the thumbnail centre minus 40 + 68 = 108 dp,
        // which is 324 px at density 3.
        if (((SurfaceTextureRenderer)this.mRenderer).isCliDisplay()) {
            n = this.mViewSize.height / 2.0f - this.mDensity * 20.0f;
            textOffset = this.mTextTexture.getScaledHeight() / 2.0f;
        }
        else {
            n = thumbnailCenterY;
            textOffset = this.mDensity * 40.0f + 68.0f * this.mDensity;
        }
        mTextTexture.setPostTranslation(guideCenterX, n - textOffset, 0.0f);
    }

    /**
     * Synchronized on the component. The branches below are exclusive and checked in order; the
     * app-closing check after them runs independently.
     */
    @Override
    public synchronized void stateChanged(final ChangeEvent changeEvent) {
        // Idle entry starts a fresh session: angles, baselines, side flags and the first-shot flag
        // are reset, and the id returns to 1.
        if (changeEvent.isEntering(WideSelfieStates.LENOVO_SELFIE_IDLE_KEY)) {
            this.mAccumulateX_whenFirstShoot = 0.0f;
            this.mAccumulateZ_whenFirstShoot = 0.0f;
            this.mAccumulateX = 0.0f;
            this.mAccumulateY = 0.0f;
            this.mAccumulateZ = 0.0f;
            this.mFirstShoot = true;
            this.mImageIdNeedtoShoot = 1;
            this.mRightImageAlreadyShotFlag = 0;
            this.mLeftImageAlreadyShotFlag = 0;
            PanoHelper.sPaddingBottom = this.mPreviewOffset;
            // Example: an sSelfiePreviewHeight of 249 and a 1920 x 1080 preview size give a width
            // of 1080 * 249 / 1920 ≈ 140.
            this.mSmallPreviewHeight = PanoHelper.sSelfiePreviewHeight / 1.0f;
            final PreviewSize previewSize = new PreviewSize((Size)SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
            this.mSmallPreviewWidth = previewSize.height * this.mSmallPreviewHeight / previewSize.width;
            // Both quads are placed at offset 0 with a display width of 1.
            this.mWideSelfieRectangleTexture.set3dTranslationX(0.0f, 1.0f, this.mSmallPreviewWidth, this.mSmallPreviewHeight);
            // The frame is white (-1) while idle; the shot tints it with the theme colour.
            this.mWideSelfieRectangleTexture.setColor(-1);
            this.mWideSelfieLivePreviewTexture.set3dTranslationX(0.0f, 1.0f, this.mSmallPreviewWidth, this.mSmallPreviewHeight);
            this.mWideSelfieLivePreviewTexture.setEnabled(true);
            // After a mode or camera switch the preview appears through the runnable 150 ms later;
            // otherwise it is shown at once. Any earlier post is removed first, so only one is
            // queued.
            if (CameraModeSwitch.isUseCaseAny(CameraModeSwitch.getUseCase((FsmContext)changeEvent.mFsmContext), new UseCase[] { UseCase.MODE_SWITCH, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH })) {
                this.mHandler.removeCallbacks(this.mVisibleSelfieSmallPreviewTexRunnable);
                this.mHandler.postDelayed(this.mVisibleSelfieSmallPreviewTexRunnable, 150L);
            }
            else {
                this.setVisibility(true);
            }
            this.setupUIPosition();
            this.animateShowLivePreview();
            this.mCurvedBitmapTexture.setVisibility(false);
            // The strip is hidden and its texture is flagged for deletion under its lock, so a new
            // session does not show the last stitched image.
            final CurvedBitmapTexture curvedTexture = this.mCurvedBitmapTexture;
            synchronized (curvedTexture) {
                curvedTexture.mDeleteTex = true;
            }
            this.mSavingProgressTex.setPostTranslation(0.0f, this.mPreviewOffset, 0.0f);
            this.setSavingProgressVisible(false);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            this.mTextTexture.setVisibility(true);
        }
        else if (changeEvent.isExiting(WideSelfieStates.LENOVO_SELFIE_IDLE_KEY)) {
            // Idle exit cancels a still-pending delayed show, so the preview does not reappear
            // after leaving idle.
            this.mHandler.removeCallbacks(this.mVisibleSelfieSmallPreviewTexRunnable);
            this.setVisibility(false);
            this.mTextTexture.setVisibility(false);
        }
        else if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) && SettingsHelper.getCurrentMode() == 9) {
            ComponentVisibilityControl.registerControlPanelListener(false, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        }
        else if (changeEvent.isEntering(WideSelfieShotStates.SELFIEWIDE_SHOT_KEY)) {
            // The capture orientation is fixed from mRotationChange. The frame takes the theme
            // colour, the preview shows and the hint hides.
            this.mOrientation = this.mRotationChange;
            this.mWideSelfieRectangleTexture.setColor(this.mGuideRectColor);
            this.setVisibility(true);
            this.mTextTexture.setVisibility(false);
        }
        else if (changeEvent.isExiting(WideSelfieShotStates.WS_SET_REPEATING_KEY)) {
            // Tracking starts once the repeating request is set. The detector gets the current
            // orientation, this component as its listener and zeroed accumulators. It then
            // registers for the gyroscope and the linear accelerometer at SENSOR_DELAY_UI (2), for
            // each sensor that exists.
            final WideSelfieRotationDetector mAccumlateXDetector = this.mAccumlateXDetector;
            mAccumlateXDetector.mCurOrientaion = this.mOrientation;
            mAccumlateXDetector.mRotationDetectorListener = this;
            mAccumlateXDetector.mTimestamp = 0.0f;
            mAccumlateXDetector.mAccumulateX = 0.0f;
            mAccumlateXDetector.mAccumulateY = 0.0f;
            mAccumlateXDetector.mAccumulateZ = 0.0f;
            if (mAccumlateXDetector.mGyroscope != null) {
                mAccumlateXDetector.mSensorManager.registerListener(mAccumlateXDetector, mAccumlateXDetector.mGyroscope, 2);
            }
            if (mAccumlateXDetector.mLineraAccelerometer != null) {
                mAccumlateXDetector.mSensorManager.registerListener(mAccumlateXDetector, mAccumlateXDetector.mLineraAccelerometer, 2);
            }
        }
        else if (changeEvent.isEntering(WideSelfieShotStates.WS_CAPTURE_KEY) || changeEvent.isReentering(WideSelfieShotStates.WS_CAPTURE_KEY)) {
            // The stitched preview is applied before mIsCapturing is set. Re-entering the state
            // with a new bundle refreshes the strip.
            this.getProgressMessage(((FsmContext)changeEvent.mFsmContext).getBundle(FsmContext.BundleType.PANO_SHOT));
            this.mIsCapturing = true;
        }
        else if (changeEvent.isExiting(WideSelfieShotStates.WS_CAPTURE_KEY)) {
            // Leaving capture zeroes the detector and unregisters it from all sensors.
            this.mIsCapturing = false;
            final WideSelfieRotationDetector mAccumlateXDetector2 = this.mAccumlateXDetector;
            mAccumlateXDetector2.mTimestamp = 0.0f;
            mAccumlateXDetector2.mAccumulateX = 0.0f;
            mAccumlateXDetector2.mAccumulateY = 0.0f;
            mAccumlateXDetector2.mAccumulateZ = 0.0f;
            mAccumlateXDetector2.mSensorManager.unregisterListener(mAccumlateXDetector2);
        }
        else if (changeEvent.isEntering(WideSelfieShotStates.WS_STOPPING_CAPTURE_KEY)) {
            // The guides are touched only when the textures exist. The movement in slot 1 of both
            // quads is reset, the strip is hidden, the spinner starts and the preview hides.
            // mStartPoint is cleared for the next capture.
            if (this.isTexInitialized()) {
                this.mGuideBackgroundTexture.setVisibility(false);
                this.mGuideForegroundTexture.setVisibility(false);
            }
            this.mWideSelfieRectangleTexture.mTranslation[1] = new Vector3F(0.0f, 0.0f, 0.0f);
            this.mWideSelfieRectangleTexture.mUpdateProjectMatrix = true;
            this.mCurvedBitmapTexture.setVisibility(false);
            this.mWideSelfieLivePreviewTexture.mTranslation[1] = new Vector3F(0.0f, 0.0f, 0.0f);
            this.mWideSelfieLivePreviewTexture.mUpdateProjectMatrix = true;
            this.setSavingProgressVisible(true);
            this.mStartPoint = null;
            this.setVisibility(false);
        }
        else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY) && SettingsHelper.getCurrentMode() != 9) {
            ComponentVisibilityControl.registerControlPanelListener(false, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            // Leaving for another mode also stops the guide-flash timer.
            if (this.mSetGuideResourceTimer != null) {
                this.mSetGuideResourceTimer.cancel();
            }
        }
        // App closing cancels and clears all animations and stops the flash timer, whichever
        // branch above ran.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            this.mAnimationTracker.cancelAnimations();
            this.mAnimationTracker.clearAnimations();
            if (this.mSetGuideResourceTimer != null) {
                this.mSetGuideResourceTimer.cancel();
            }
        }
    }

    @Override
    public Collection getStatesToListenFor() {
        // The set merges the app-closing keys with the pano and wide-selfie keys and drops
        // duplicates.
        final Set set = new ArraySet<>();
        set.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        set.addAll(Arrays.asList(CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                PanoShotStates.PANO_SHOT_KEY, PanoShotStates.PS_CAPTURE_KEY,
                PanoShotStates.PS_SAVING_KEY, WideSelfieStates.LENOVO_SELFIE_IDLE_KEY,
                WideSelfieShotStates.WS_CAPTURE_KEY, WideSelfieShotStates.SELFIEWIDE_SHOT_KEY,
                WideSelfieShotStates.WS_SAVING_KEY,
                WideSelfieShotStates.WS_STOPPING_CAPTURE_KEY,
                WideSelfieShotStates.WS_SET_REPEATING_KEY));
        return set;
    }
    
    @Override
    public String getTag() {
        return "WideSelfieUIComponent";
    }
    
    @Override
    public void unloadTextures() {
        // Stops the flash timer and drops every pending handler post, including delayed captures
        // and the delayed preview show, before releasing textures.
        if (this.mSetGuideResourceTimer != null) {
            this.mSetGuideResourceTimer.cancel();
        }
        this.mHandler.removeCallbacksAndMessages(null);
        this.mGuideBackgroundTexture.unloadTexture();
        this.mGuideForegroundTexture.unloadTexture();
        this.mWideSelfieLivePreviewTexture.unloadTexture();
        this.mSavingProgressTex.unloadTexture();
        this.mCurvedBitmapTexture.unloadTexture();
        this.mTextTexture.unloadTexture();
    }
    
    /**
     * Takes accumulated X, Y and Z angles. They are always stored, but classification, movement,
     * guides and triggers run only while mIsCapturing is set.
     */
    public void updateAngle(final float mAccumulateX, final float mAccumulateY, final float mAccumulateZ) {
        int n = 0;
        this.mAccumulateX = mAccumulateX;
        this.mAccumulateY = mAccumulateY;
        this.mAccumulateZ = mAccumulateZ;
        if (this.mIsCapturing) {
            // Threshold per orientation. At 0 and 180 it is 20, or 15 on the cli display unless
            // the preview is square. At any other orientation it is 15, or 20 when square.
            switch (this.mOrientation) {
                case 0: {
                    this.mAccumulateY_whenOKtoShoot = 20.0f;
                    if (PreviewSize.isTrueAspectRatio(this.mPreviewSize, PreviewSize.AspectRatio.SQUARE)) {
                        this.mAccumulateY_whenOKtoShoot = 20.0f;
                        break;
                    }
                    if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
                        this.mAccumulateY_whenOKtoShoot = 15.0f;
                        break;
                    }
                    break;
                }
                case 180: {
                    this.mAccumulateY_whenOKtoShoot = 20.0f;
                    if (PreviewSize.isTrueAspectRatio(this.mPreviewSize, PreviewSize.AspectRatio.SQUARE)) {
                        this.mAccumulateY_whenOKtoShoot = 20.0f;
                        break;
                    }
                    if (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
                        this.mAccumulateY_whenOKtoShoot = 15.0f;
                        break;
                    }
                    break;
                }
                default: {
                    this.mAccumulateY_whenOKtoShoot = 15.0f;
                    if (PreviewSize.isTrueAspectRatio(this.mPreviewSize, PreviewSize.AspectRatio.SQUARE)) {
                        this.mAccumulateY_whenOKtoShoot = 20.0f;
                    }
                    break;
                }
            }
            // Classify the current yaw: a shot window on either side, the neutral middle (3) or out of range (6)
            switch (this.mOrientation) {
                case 0: {
                    // Example with threshold 20 at 0 degrees: Y 25 gives 1, Y -22 gives 2, Y 50
                    // gives 6, and Y 35 or 0 gives 3. Each orientation has its own pair of window
                    // codes: 1/2, 4/5, 7/8 and 10/11.
                    if (mAccumulateY >= this.mAccumulateY_whenOKtoShoot && mAccumulateY <= this.mAccumulateY_whenOKtoShoot + 10.0f) {
                        n = 1;
                    }
                    else if (mAccumulateY <= -this.mAccumulateY_whenOKtoShoot && mAccumulateY >= -this.mAccumulateY_whenOKtoShoot - 10.0f) {
                        n = 2;
                    }
                    else if (mAccumulateY < -this.mAccumulateY_whenOKtoShoot - 25.0f || mAccumulateY > this.mAccumulateY_whenOKtoShoot + 25.0f) {
                        n = 6;
                    }
                    else {
                        n = 3;
                    }
                    break;
                }
                case 90: {
                    if (mAccumulateY >= this.mAccumulateY_whenOKtoShoot && mAccumulateY <= this.mAccumulateY_whenOKtoShoot + 10.0f) {
                        n = 4;
                    }
                    else if (mAccumulateY <= -this.mAccumulateY_whenOKtoShoot * 1.0f && mAccumulateY >= -this.mAccumulateY_whenOKtoShoot * 1.0f - 10.0f) {
                        n = 5;
                    }
                    else if (mAccumulateY < -this.mAccumulateY_whenOKtoShoot * 1.0f - 25.0f || mAccumulateY > this.mAccumulateY_whenOKtoShoot * 1.0f + 25.0f) {
                        n = 6;
                    }
                    else {
                        n = 3;
                    }
                    break;
                }
                case 180: {
                    if (mAccumulateY >= this.mAccumulateY_whenOKtoShoot && mAccumulateY <= this.mAccumulateY_whenOKtoShoot + 10.0f) {
                        n = 7;
                    }
                    else if (mAccumulateY <= -this.mAccumulateY_whenOKtoShoot && mAccumulateY >= -this.mAccumulateY_whenOKtoShoot - 10.0f) {
                        n = 8;
                    }
                    else if (mAccumulateY < -this.mAccumulateY_whenOKtoShoot - 25.0f || mAccumulateY > this.mAccumulateY_whenOKtoShoot + 25.0f) {
                        n = 6;
                    }
                    else {
                        n = 3;
                    }
                    break;
                }
                case 270: {
                    if (mAccumulateY >= this.mAccumulateY_whenOKtoShoot * 1.0f && mAccumulateY <= this.mAccumulateY_whenOKtoShoot * 1.0f + 10.0f) {
                        n = 10;
                    }
                    else if (mAccumulateY <= -this.mAccumulateY_whenOKtoShoot && mAccumulateY >= -this.mAccumulateY_whenOKtoShoot - 10.0f) {
                        n = 11;
                    }
                    else if (mAccumulateY < -this.mAccumulateY_whenOKtoShoot - 25.0f || mAccumulateY > this.mAccumulateY_whenOKtoShoot + 25.0f) {
                        n = 6;
                    }
                    else {
                        n = 3;
                    }
                    break;
                }
                default: {
                    n = 3;
                    break;
                }
            }
            // Tilt check against the first-shot baselines. With an X baseline of 3, X above 18 or
            // below -18 stops the capture, because the lower bound negates the baseline. Before
            // the first shot both baselines are 0, which gives ±15.
            if (this.mAccumulateX > this.mAccumulateX_whenFirstShoot + 15.0f || this.mAccumulateX < -this.mAccumulateX_whenFirstShoot - 15.0f || this.mAccumulateZ > this.mAccumulateZ_whenFirstShoot + 15.0f || this.mAccumulateZ < -this.mAccumulateZ_whenFirstShoot - 15.0f) {
                ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE_STOP));
                this.mAnimationTracker.cancelAnimation(3);
                n = 6;
            }
            // Turns the code into an image id. The first visit to a side window claims that side
            // and sets 0 or 2; staying there sets 4 (positive yaw) or 3 (negative yaw) with no
            // capture. At 0 and 270, positive yaw gives id 0 and negative gives 2; at 90 and 180
            // it is the reverse. The middle clears the id once the first shot is taken, and out of
            // range sets 5.
            switch (n) {
                case 1:
                case 10: {
                    if (this.ifAllowtoTakePicture() && this.mRightImageAlreadyShotFlag == 0) {
                        this.mRightImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 0;
                        break;
                    }
                    if (this.ifAllowtoTakePicture() && this.mRightImageAlreadyShotFlag == 1) {
                        this.mImageIdNeedtoShoot = 4;
                        break;
                    }
                    break;
                }
                case 2:
                case 11: {
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 0) {
                        this.mLeftImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 2;
                        break;
                    }
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 1) {
                        this.mImageIdNeedtoShoot = 3;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (!this.mFirstShoot) {
                        this.mImageIdNeedtoShoot = -1;
                        break;
                    }
                    break;
                }
                case 4:
                case 7: {
                    if (this.ifAllowtoTakePicture() && this.mRightImageAlreadyShotFlag == 0) {
                        this.mRightImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 2;
                        break;
                    }
                    if (this.ifAllowtoTakePicture() && this.mRightImageAlreadyShotFlag == 1) {
                        this.mImageIdNeedtoShoot = 4;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 0) {
                        this.mLeftImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 0;
                        break;
                    }
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 1) {
                        this.mImageIdNeedtoShoot = 3;
                        break;
                    }
                    break;
                }
                case 6: {
                    this.mImageIdNeedtoShoot = 5;
                    break;
                }
                case 8: {
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 0) {
                        this.mLeftImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 0;
                        break;
                    }
                    if (this.ifAllowtoTakePicture() && this.mLeftImageAlreadyShotFlag == 1) {
                        this.mLeftImageAlreadyShotFlag = 1;
                        this.mImageIdNeedtoShoot = 3;
                        break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // x is the yaw and y is the X angle, both truncated to ints.
            final int n2 = (int)mAccumulateY;
            final int n3 = (int)mAccumulateX;
            if (this.mViewSize != null && this.mIsCapturing) {
                if (this.mStartPoint == null) {
                    this.mStartPoint = new Point(n2, n3);
                }
                final SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)this.mRenderer;
                Size selfiePreviewSize;
                // Stitched size: the cli display uses PanoHelper's selfie preview size, the main
                // display a fixed 320 x 240. The scale is 1 plus twice the stitching ratio.
                // Example: a ratio of 0.5 gives 2, so in portrait the stitched image is 240 * 2 =
                // 480 by 320.
                if (renderer.isCliDisplay()) {
                    selfiePreviewSize = PanoHelper.getSelfiePreviewSize(true, null);
                }
                else {
                    selfiePreviewSize = new Size(320, 240);
                }
                final float stitchingScale = PanoHelper.getWideSelfieStitchingRatio(this.mOrientation, renderer.isCliDisplay()) * 2.0f + 1.0f;
                float stitchedWidth = selfiePreviewSize.getHeight() * stitchingScale;
                float stitchedHeight = selfiePreviewSize.getWidth();
                // At 90 and 270 the other side is stretched, and the small preview's width and
                // height swap roles.
                if (this.mOrientation == 90 || this.mOrientation == 270) {
                    stitchedWidth = selfiePreviewSize.getWidth() * stitchingScale;
                    stitchedHeight = selfiePreviewSize.getHeight();
                }
                final int mOrientation = this.mOrientation;
                float mSmallPreviewHeight;
                if (mOrientation != 90 && mOrientation != 270) {
                    mSmallPreviewHeight = this.mSmallPreviewHeight;
                }
                else {
                    mSmallPreviewHeight = this.mSmallPreviewWidth;
                }
                float mSmallPreviewWidth;
                if (mOrientation != 90 && mOrientation != 270) {
                    mSmallPreviewWidth = this.mSmallPreviewWidth;
                }
                else {
                    mSmallPreviewWidth = this.mSmallPreviewHeight;
                }
                // Strip length on screen at the preview's height. Example: 480 * 249 / 320 ≈ 373.
                this.mDisplayWidth = stitchedWidth * mSmallPreviewHeight / stitchedHeight;
                // Maps yaw to pixels so that reaching the threshold moves the preview by half the
                // spare strip length. Example: length 373, preview 140 and threshold 20 give 233 /
                // 40 ≈ 5.8 px per unit, so yaw 20 gives 116.
                final int n6 = (int)(n2 * ((this.mDisplayWidth - mSmallPreviewWidth) / (this.mAccumulateY_whenOKtoShoot * 2.0f)));
                // n7 subtracts mStartPoint.x, a raw yaw, from the scaled yaw. n8 subtracts the X
                // angle from mStartPoint.y. Both are scaled by 0.9.
                final float n7 = (n6 - this.mStartPoint.x) * 0.9f;
                final float n8 = (this.mStartPoint.y - n3) * 0.9f;
                final SelfieLivePreviewTexture mWideSelfieLivePreviewTexture = this.mWideSelfieLivePreviewTexture;
                final SelfieRectangleTexture mWideSelfieRectangleTexture = this.mWideSelfieRectangleTexture;
                double depth;
                if (mOrientation == 90 || mOrientation == 270) {
                    float angle = n7;
                    // On the cli display without a cli camera the preview's angle is negated; the
                    // frame below uses n7 as is.
                    if (renderer.isCliDisplay() && !SettingsManager.hasCliCamera()) {
                        angle = -n7;
                    }
                    // Place the live preview and its frame on the same 4 degree arc as the stitched strip
                    final float displayWidth = this.mDisplayWidth;
                    final float previewWidth = this.mSmallPreviewWidth;
                    final double previewHeight = this.mSmallPreviewHeight;
                    // Same radius as the strip, so an offset equal to displayWidth turns the quad
                    // by 4 degrees about X. Example: an offset of 93 on a 373 strip is about 1
                    // degree.
                    final double radius = displayWidth / Math.toRadians(4);
                    final double rotation = -Math.toRadians(4 * angle / displayWidth);
                    // The quad's edges lie ±h/2 from the arc point and rotate with it: y = r·sin θ
                    // ∓ (h/2)·cos θ and z = r·cos θ - r ± (h/2)·sin θ.
                    final float bottomY = (float)(Math.sin(rotation) * radius - Math.cos(rotation) * previewHeight / 2.0);
                    final float bottomZ = (float)(Math.sin(rotation) * previewHeight / 2.0 + Math.cos(rotation) * radius - radius);
                    final float topY = (float)(Math.cos(rotation) * previewHeight / 2.0 + Math.sin(rotation) * radius);
                    final float topZ = (float)(Math.cos(rotation) * radius - Math.sin(rotation) * previewHeight / 2.0 - radius);
                    // Four vertices as x, y, z, u, v, in the order bottom-left, top-left,
                    // bottom-right, top-right. v is 0 at the bottom.
                    final float[] vertices = new float[20];
                    vertices[0] = -previewWidth / 2.0f;
                    vertices[1] = bottomY;
                    vertices[2] = bottomZ;
                    vertices[3] = 0.0f;
                    vertices[4] = 0.0f;
                    vertices[5] = -previewWidth / 2.0f;
                    vertices[6] = topY;
                    vertices[7] = topZ;
                    vertices[8] = 0.0f;
                    vertices[9] = 1.0f;
                    vertices[10] = previewWidth / 2.0f;
                    vertices[11] = bottomY;
                    vertices[12] = bottomZ;
                    vertices[13] = 1.0f;
                    vertices[14] = 0.0f;
                    vertices[15] = previewWidth / 2.0f;
                    vertices[16] = topY;
                    vertices[17] = topZ;
                    vertices[18] = 1.0f;
                    vertices[19] = 1.0f;
                    mWideSelfieLivePreviewTexture.setVerticesData(vertices);
                    mWideSelfieLivePreviewTexture.setEnabled(true);
                    // Depth used for the push-back: how far the quad's edge sinks at the smaller
                    // of atan(h / 2r) and 4 degrees. It does not depend on the current angle.
                    final double maxTilt = Math.min(Math.atan(previewHeight / (radius * 2.0)), Math.toRadians(4));
                    depth = (float)(Math.sin(maxTilt) * previewHeight / 2.0 + Math.cos(maxTilt) * radius - radius);
                    final double frameRotation = -Math.toRadians(n7 * 4.0f / displayWidth);
                    final float frameBottomY = (float)(Math.sin(frameRotation) * radius - Math.cos(frameRotation) * previewHeight / 2.0);
                    final float frameBottomZ = (float)(Math.sin(frameRotation) * previewHeight / 2.0 + Math.cos(frameRotation) * radius - radius);
                    final float frameTopY = (float)(Math.cos(frameRotation) * previewHeight / 2.0 + Math.sin(frameRotation) * radius);
                    final float frameTopZ = (float)(Math.cos(frameRotation) * radius - Math.sin(frameRotation) * previewHeight / 2.0 - radius);
                    // The frame reuses the same edges as a 12-float outline: bottom-left,
                    // top-left, top-right, bottom-right.
                    final float[] mVertices = mWideSelfieRectangleTexture.mVertices;
                    mVertices[0] = -previewWidth / 2.0f;
                    mVertices[1] = frameBottomY;
                    mVertices[2] = frameBottomZ;
                    mVertices[3] = -previewWidth / 2.0f;
                    mVertices[4] = frameTopY;
                    mVertices[5] = frameTopZ;
                    mVertices[6] = previewWidth / 2.0f;
                    mVertices[7] = frameTopY;
                    mVertices[8] = frameTopZ;
                    mVertices[9] = previewWidth / 2.0f;
                    mVertices[10] = frameBottomY;
                    mVertices[11] = frameBottomZ;
                    // In landscape the cross-strip offset n8 moves the quads along X; in portrait
                    // it moves them along Y.
                    mWideSelfieLivePreviewTexture.mTranslation[1] = new Vector3F(n8, 0.0f, 0.0f);
                    mWideSelfieLivePreviewTexture.mUpdateProjectMatrix = true;
                    mWideSelfieRectangleTexture.mTranslation[1] = new Vector3F(n8, 0.0f, 0.0f);
                    mWideSelfieRectangleTexture.mUpdateProjectMatrix = true;
                }
                else {
                    // set3dTranslationX places the portrait quads and returns their depth.
                    depth = mWideSelfieLivePreviewTexture.set3dTranslationX(n7, this.mDisplayWidth, this.mSmallPreviewWidth, this.mSmallPreviewHeight);
                    mWideSelfieRectangleTexture.set3dTranslationX(n7, this.mDisplayWidth, this.mSmallPreviewWidth, this.mSmallPreviewHeight);
                    mWideSelfieLivePreviewTexture.mTranslation[1] = new Vector3F(0.0f, n8, 0.0f);
                    mWideSelfieLivePreviewTexture.mUpdateProjectMatrix = true;
                    mWideSelfieRectangleTexture.mTranslation[1] = new Vector3F(0.0f, n8, 0.0f);
                    mWideSelfieRectangleTexture.mUpdateProjectMatrix = true;
                }
                // A positive depth pushes the preview, frame and strip back by int(depth)+1 and
                // scales them by (that + 20) / 20. Example: depth 3.4 gives a push of 4 and a
                // scale of 1.2, which offsets the perspective shrink near the 19.99 near plane.
                // The scales are reapplied only when the strip's scale differs.
                if (depth > 0.0) {
                    final double n11 = (int)depth + 1;
                    final float pushBack = (float)-n11;
                    this.mWideSelfieLivePreviewTexture.setPostTranslation(0.0f, 0.0f, pushBack);
                    this.mWideSelfieRectangleTexture.setPostTranslation(0.0f, 0.0f, pushBack);
                    this.mCurvedBitmapTexture.setPostTranslation(0.0f, 0.0f, pushBack);
                    final float n12 = (float)((n11 + 20.0) / 20.0);
                    if (this.mCurvedBitmapTexture.getScale(4).x != n12) {
                        this.mWideSelfieLivePreviewTexture.setPostScale(n12, n12, 1.0f);
                        this.mWideSelfieRectangleTexture.setPostScale(n12, n12, 1.0f);
                        this.mCurvedBitmapTexture.setPostScale(n12, n12, 1.0f);
                    }
                }
                else {
                    // Otherwise all three drop their extra translation and scale.
                    this.mCurvedBitmapTexture.clearTranslation();
                    this.mWideSelfieLivePreviewTexture.clearTranslation();
                    this.mWideSelfieRectangleTexture.clearTranslation();
                    this.mCurvedBitmapTexture.clearScale();
                    this.mWideSelfieLivePreviewTexture.clearScale();
                    this.mWideSelfieRectangleTexture.clearScale();
                }
                // Before either side is claimed, the guide follows the preview's drift. Past +10
                // it points one way, past -10 the other, and in the middle a repeating task runs
                // every 500 ms starting now. Leaving the middle cancels that timer and starts the
                // flicker.
                if (this.mRightImageAlreadyShotFlag == 0 && this.mLeftImageAlreadyShotFlag == 0) {
                    if (n7 > 10.0f) {
                        if (this.mTimerIsRunning) {
                            this.mSetGuideResourceTimer.cancel();
                            this.animateFlickerGuide();
                        }
                        this.mTimerIsRunning = false;
                        // At 90 the positive drift uses type 2; at any other orientation it uses
                        // type 3.
                        this.setGuideResource((this.mOrientation == 90) ? 2 : 3, this.mOrientation);
                    }
                    else if (n7 < -10.0f) {
                        if (this.mTimerIsRunning) {
                            this.mSetGuideResourceTimer.cancel();
                            this.animateFlickerGuide();
                        }
                        this.mTimerIsRunning = false;
                        this.setGuideResource((this.mOrientation != 90) ? 2 : 3, this.mOrientation);
                    }
                    else {
                        this.mAnimationTracker.cancelAnimation(3);
                        if (!this.mTimerIsRunning) {
                            (this.mSetGuideResourceTimer = new Timer()).schedule(new FrontDisplayFlashTask(this, 3), 0L, 500L);
                            this.mTimerIsRunning = true;
                        }
                    }
                }
                else if (this.mRightImageAlreadyShotFlag == 0 && this.mLeftImageAlreadyShotFlag == 1) {
                    // Once one side is claimed, the guide points to the other side. With only the
                    // left claimed it uses the positive-drift type; with only the right claimed,
                    // the negative-drift type. With both claimed the guide is left as it is.
                    this.setGuideResource((this.mOrientation == 90) ? 2 : 3, this.mOrientation);
                }
                else if (this.mRightImageAlreadyShotFlag == 1 && this.mLeftImageAlreadyShotFlag == 0) {
                    this.setGuideResource((this.mOrientation != 90) ? 2 : 3, this.mOrientation);
                }
                // The guides are repositioned at z -1 and made visible on every positioned update.
                final float yCenter = this.getThumbnailCenterY();
                this.mGuideBackgroundTexture.setPostTranslation(this.getGuideCenterX(), this.getGuideCenterY(yCenter), -1.0f);
                this.mGuideBackgroundTexture.setVisibility(true);
                this.mGuideForegroundTexture.setPostTranslation(this.getGuideCenterX(), this.getGuideCenterY(yCenter), -1.0f);
                this.mGuideForegroundTexture.setVisibility(true);
            }
            // Ids 0, 1 and 2 send a capture carrying the angles and the id. The first capture goes
            // out immediately and fixes the tilt baselines. Later ones are delayed 200 ms at 0 or
            // 180 and 100 ms otherwise, and the branch below can cancel them while they are
            // pending.
            if (this.mImageIdNeedtoShoot == 2 || this.mImageIdNeedtoShoot == 0 || this.mImageIdNeedtoShoot == 1) {
                final Bundle bundle = new Bundle();
                bundle.putFloat("WIDE_SELFIE_ROTATION_X", this.mAccumulateX);
                bundle.putFloat("WIDE_SELFIE_ROTATION_Y", this.mAccumulateY);
                bundle.putInt("PANO_SELFIE_IMAGE_ID", this.mImageIdNeedtoShoot);
                if (this.mFirstShoot) {
                    this.mAccumulateX_whenFirstShoot = this.mAccumulateX;
                    this.mAccumulateZ_whenFirstShoot = this.mAccumulateZ;
                    final Trigger trigger = new Trigger(Trigger.Event.CAPTURE, bundle, false);
                    final iRenderer mRenderer2 = this.mRenderer;
                    ((SurfaceTextureRenderer)mRenderer2).dispatchEvent(trigger);
                    this.mFirstShoot = false;
                }
                else {
                    this.mHandlerIsProcessing = true;
                    final Handler mHandler = this.mHandler;
                    final int mOrientation2 = this.mOrientation;
                    int n12;
                    if (mOrientation2 == 0 || mOrientation2 == 180) {
                        n12 = 200;
                    }
                    else {
                        n12 = 100;
                    }
                    mHandler.postDelayed(() -> {
                        // The delayed shot sends the same capture trigger as the first one.
                        this.mHandlerIsProcessing = false;
                        ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE, bundle, false));
                    }, n12);
                }
            }
            else if (this.mImageIdNeedtoShoot == -1) {
                // Back in the middle with a delayed capture pending, every handler post is
                // dropped. The side is reopened only if the previous update reached its repeat id.
                // Example: update A claims right (id 0, posted), update B is still there (id 4),
                // and update C is back in the middle before the delay ends, so the right flag
                // returns to 0.
                if ((this.mRightImageAlreadyShotFlag != 0 || this.mLeftImageAlreadyShotFlag != 0) && this.mHandlerIsProcessing) {
                    this.mHandler.removeCallbacksAndMessages(null);
                    this.mHandlerIsProcessing = false;
                    if (this.mPreImageIdNeedtoShoot == 4) {
                        this.mRightImageAlreadyShotFlag = 0;
                    }
                    else if (this.mPreImageIdNeedtoShoot == 3) {
                        this.mLeftImageAlreadyShotFlag = 0;
                    }
                }
            }
            else if (this.mImageIdNeedtoShoot == 5) {
                // Out of range or too much tilt ends the flicker and stops the capture.
                this.mAnimationTracker.cancelAnimation(3);
                ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAPTURE_STOP));
            }
            // Keeps this update's id for the next cancel check and clears the current id, so each
            // update starts from -1.
            this.mPreImageIdNeedtoShoot = this.mImageIdNeedtoShoot;
            this.mImageIdNeedtoShoot = -1;
        }
    }
}
