/*
 * Draws the document or slide scan overlay over the camera preview and gives the capture pipeline
 * the chosen document corners. Corner quads arrive on listener callbacks from DocScanMcfListener
 * and DocScanMlStateAdapter. They are smoothed either by the nested PointFilter or, in ML slide
 * mode, by SlidePointTuning, and onDraw reads the filter under its own monitor. stateChanged
 * drives the life cycle: it attaches listeners on idle, sets detection modes when mode setup
 * exits, writes DOC_POINTS when a shot waits for memory, and tears down on mode change, app
 * closing or gallery open. loadTextures must run before onPreDraw, onDraw or updateTipsPosition,
 * which dereference textures without null checks.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveListener;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.slidedoc.SlidePointTuning;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.DocScanRectTexture;
import com.motorola.camera.ui.widgets.gl.textures.DocScanThumbnailTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import com.motorola.camera.ui.widgets.gl.textures.BitmapTexture;
import android.os.Handler;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import androidx.media3.common.util.MessageCallback;
import java.util.LinkedList;

public final class DocScanUiComponent extends iGlComponent implements SaveListener {
    /**
     * Static, so it is shared by all instances. The instruction backdrop is drawn only while it is
     * true, and action id 2 clears it when the instructional toast hides.
     */
    public static boolean mInstructionEnable;
    public float mDensity;
    public DocScanRectTexture mDocTex;
    public int mDisplayOrientation;
    /**
     * Gate for quad and tips drawing. It is set from scan mode on idle and cleared on mode UI
     * show, app closing and gallery open.
     */
    public boolean mEnableDrawRectOrTips;
    /**
     * Toggled by actions 0 and 1 from the control-panel listener; quad and tips drawing pauses
     * while it is true.
     */
    public boolean mIsControlPanelOn = false;

    public DocScanUiComponent.InstructionTexture mInstructionTex;
    public final ControlVisibilityListener mPanelTriggeredListener;
    public final DocScanMcfListener mMcfDocScanListener = new DocScanMcfListener(this);
    public final DocScanMlStateAdapter mMcfMlStateAdapter = new DocScanMlStateAdapter(this);
    public final DocScanUiComponent.PointFilter mPointFilter;
    public final int mOutlineColor;
    // Countdown of detection updates until the next auto zoom check
    public int mCheckValue = 5;
    /**
     * finishOneZoom and finishZoomTick form the auto zoom handshake. Exiting an auto ZOOM_SET sets
     * the flag and zeroes the tick, and DocScanMlStateAdapter counts updates until it clears both.
     */
    public int finishZoomTick = 0;
    public boolean finishOneZoom = false;
    /**
     * Shared with DocScanMlStateAdapter. Its lock is taken there when updating showingPoints and
     * here when trimming pointsFlow.
     */
    public final SlidePointTuning slidePointTuning = new SlidePointTuning();
    /**
     * The show side uses Main.NoAction; hiding the instructional toast runs action id 2.
     */
    public final ControlVisibilityListener mInstructionalToastListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Main.NoAction(), new DocScanUiComponentAction(this, 2), Notifier.TYPE.INSTRUCTIONAL_TOAST);
    public DocScanThumbnailTexture mThumb;
    public TextTexture mTipsTex;
    public TextTexture mTipsTittleTex;

    /**
     * Accepts exactly four non-null corners inside the preview bounds (inclusive) whose first two
     * sides differ in length by at most a factor of 10. Sides of 300 and 40 give 7.5 and pass; 500
     * and 40 give 12.5 and fail. A zero-length side makes the ratio infinite or NaN, which also
     * fails.
     */
    public boolean isValidPoints(Point[] points) {
        if (points == null || points.length != 4 || points[0] == null) {
            return false;
        }
        for (Point point : points) {
            if (point == null || point.x < 0 || point.x > this.mPreviewSize.width || point.y < 0 || point.y > this.mPreviewSize.height) {
                return false;
            }
        }
        Point point2 = points[0];
        Point point3 = points[1];
        double sqrt = Math.sqrt(Math.pow(point2.x - point3.x, 2.0d) + Math.pow(point2.y - point3.y, 2.0d));
        Point point4 = points[2];
        double sqrt2 = Math.sqrt(Math.pow(point3.x - point4.x, 2.0d) + Math.pow(point3.y - point4.y, 2.0d));
        return Math.max(sqrt, sqrt2) / Math.min(sqrt, sqrt2) <= 10;
    }

    /**
     * The point filter and the control-panel listener are built here because both need this
     * instance. The renderer must be a SurfaceTextureRenderer for the UI context cast.
     */
    public DocScanUiComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        Context uiContext = ((SurfaceTextureRenderer) renderer).getUiContext();
        this.mOutlineColor = ContextCompat.getColor(uiContext, R.color.doc_outline_color);
        this.mPointFilter = new DocScanUiComponent.PointFilter(this);
        this.mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new DocScanUiComponentAction(this, 0), new DocScanUiComponentAction(this, 1), Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    }

    /**
     * True only in slide scan mode when the slide model is not in the update-required state. When
     * it is false, slide scan switches the MCF detector on instead, as the mode setup branch of
     * stateChanged shows.
     */
    public static boolean isMlSlideSupported() {
        if (!SettingsHelper.isSlideScanMode()) {
            return false;
        }
        // The release build kept the state as ordinal + 1; 5 is UPDATE_REQUIRED.
        int modelState = ContentAiProviderHelper.getModelState(ContentAiProviderHelper.Feature.SLIDE_SCAN).ordinal() + 1;
        return modelState != 5;
    }

    @Override
    public final String getTag() {
        return "DocScanUiComponent";
    }

    /**
     * Each key added here has a matching branch in stateChanged.
     */
    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        StateKeyCollectionBuilder consumerAdapter = new StateKeyCollectionBuilder();
        consumerAdapter.add(StateHelper.STATE_KEYS_APP_CLOSING);
        consumerAdapter.add(StateHelper.STATE_KEYS_IDLE);
        consumerAdapter.add(CameraModeSwitch.MODE_SETUP_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_CHANGE_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_SHOW_UI_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
        consumerAdapter.add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY);
        consumerAdapter.add(GalleryStates.GALLERY_OPEN_KEY);
        consumerAdapter.add(Zoom.ZOOM_SET_KEY);
        return (Set) consumerAdapter.mKeys;
    }

    /**
     * Only scan mode rescales. Outside split mode density is 1, so a 1080-wide view over a
     * 1440-high preview gives scale 0.75. In split mode density becomes old width over new width,
     * plus surface density times the tripod scale feature (default 1.0). stateChanged passes
     * mViewSize and mPreviewSize as the two sizes.
     */
    @Override
    public final void onSurfaceChanged(PreviewSize oldSurfSize, PreviewSize newSurfSize) {
        SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) this.mRenderer;
        if (!SettingsHelper.isScanMode()) {
            return;
        }
        float density = LayoutManagerUtil.isSplitMode(surfaceTextureRenderer.getLayoutManager()) ? (((float) oldSurfSize.width) * 1.0f) / newSurfSize.width + (this.mDensity * ((Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SCAN_TRIPOD_SCALE, 1.0f)).floatValue()) : 1.0f;
        float scale = ((float) this.mViewSize.width / this.mPreviewSize.height) * density;
        if (this.mDocTex != null) {
            this.mDocTex.setRotation(-this.mDisplayOrientation, 0.0f, 0.0f, 1.0f);
            this.mDocTex.setScale(scale, scale);
            this.mDocTex.setPostTranslation(0.0f, ((LayoutManager) surfaceTextureRenderer.getLayoutManager()).getYOffsetIfNotWideScreen(), 1.0f);
        }
        if (this.mInstructionTex != null) {
            this.mInstructionTex.setRotation(-this.mDisplayOrientation, 0.0f, 0.0f, 1.0f);
            this.mInstructionTex.setScale(scale, scale);
            this.mInstructionTex.setPostTranslation(0.0f, ((LayoutManager) surfaceTextureRenderer.getLayoutManager()).getYOffsetIfNotWideScreen(), 1.0f);
        }
    }

    @Override
    public final boolean loadTextures() {
        SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) this.mRenderer;
        // Density and display orientation are cached here and reused by onSurfaceChanged and
        // updateTipsPosition.
        this.mDensity = surfaceTextureRenderer.getSurfaceDensity();
        this.mDisplayOrientation = SettingsManager.getDisplayOrientation(SettingsManager.getCurrentCameraId(), surfaceTextureRenderer.isCliDisplay());
        this.mDocTex = new DocScanRectTexture(this.mRenderer);
        this.mDocTex.loadTexture();
        this.mDocTex.setRotation(-this.mDisplayOrientation, 0.0f, 0.0f, 1.0f);
        this.mDocTex.setPostTranslation(0.0f, ((LayoutManager) surfaceTextureRenderer.getLayoutManager()).getYOffsetIfNotWideScreen(), 1.0f);
        this.mDocTex.setVisibility(true);
        this.mInstructionTex = new DocScanUiComponent.InstructionTexture(this, this.mRenderer);
        this.mInstructionTex.loadTexture();
        this.mInstructionTex.setRotation(-this.mDisplayOrientation, 0.0f, 0.0f, 1.0f);
        this.mInstructionTex.setPostTranslation(0.0f, ((LayoutManager) surfaceTextureRenderer.getLayoutManager()).getYOffsetIfNotWideScreen(), 1.0f);
        this.mInstructionTex.setVisibility(true);
        this.mThumb = new DocScanThumbnailTexture(this.mRenderer);
        this.mThumb.loadTexture();
        this.mThumb.setVisibility(false);
        Resources resources = CameraApp.sInstance.getResources();
        int tipsTitleRes = R.string.document_tips_tittle;
        // Doc scan uses the document title and any other mode gets the slide title, the same
        // choice made on MODE_WAIT_LOADING.
        if (!SettingsHelper.isDocScanMode()) {
            tipsTitleRes = R.string.document_slide_tips_tittle;
        }
        this.mTipsTittleTex = new TextTexture(this.mRenderer, resources.getString(tipsTitleRes), 20.0f, -1, 1, null);
        this.mTipsTittleTex.setOutline(this.mDensity, this.mOutlineColor);
        this.mTipsTex = new TextTexture(this.mRenderer, resources.getString(R.string.document_tips_summary), 12.0f, -1, 0);
        this.mTipsTex.setOutline(this.mDensity, this.mOutlineColor);
        // Must follow creation of both text textures, which it measures and translates.
        updateTipsPosition();
        // Tips stay hidden until idle state shows them in doc scan mode, or until the
        // instructional toast hides.
        this.mTipsTittleTex.setVisibility(false);
        this.mTipsTex.setVisibility(false);
        return true;
    }

    /**
     * Null checks let this run even if loadTextures never did. The fields keep their references
     * afterwards.
     */
    @Override
    public final void unloadTextures() {
        if (this.mDocTex != null) {
            this.mDocTex.unloadTexture();
        }
        if (this.mInstructionTex != null) {
            this.mInstructionTex.unloadTexture();
        }
        if (this.mThumb != null) {
            this.mThumb.unloadTexture();
        }
        if (this.mTipsTittleTex != null) {
            this.mTipsTittleTex.unloadTexture();
        }
        if (this.mTipsTex != null) {
            this.mTipsTex.unloadTexture();
        }
    }

    /**
     * The quad or empty state is drawn only in scan mode with the control panel closed, a valid
     * preview size and drawing enabled; the instruction backdrop and thumbnail are drawn
     * regardless. ML slide mode draws SlidePointTuning's points, and any other scan mode draws the
     * PointFilter average.
     */
    @Override
    public final void onDraw(float[] rotMatrix, float[] transformMatrix, float[] viewMatrix) {
        if (SettingsHelper.isScanMode() && !this.mIsControlPanelOn && PreviewSize.isValid(this.mPreviewSize) && this.mEnableDrawRectOrTips) {
            if (isMlSlideSupported()) {
                ArrayList showingPoints = this.slidePointTuning.getShowingPoints();
                if (showingPoints.size() > 0) {
                    showDetection(showingPoints, rotMatrix, transformMatrix);
                } else {
                    showEmpty(rotMatrix, transformMatrix);
                }
            } else {
                // isAvailable needs five queued quads, and with fewer the empty state and tips
                // show. It also posts availability messages when the result changes.
                if (this.mPointFilter.isAvailable()) {
                    DocScanUiComponent.PointFilter pointFilter = this.mPointFilter;
                    ArrayList<Point> showingPoints2;
                    // The lock is the filter itself, the same monitor addPoints holds, so
                    // averaging here cannot interleave with a history update.
                    synchronized (pointFilter) {
                        // Reuse the averaged points for 100 ms
                        showingPoints2 = (SystemClock.uptimeMillis() - pointFilter.mLastTime >= 100 || pointFilter.mShowingPoint == null) ? pointFilter.getPoints() : pointFilter.mShowingPoint;
                    }
                    showDetection(showingPoints2, rotMatrix, transformMatrix);
                } else {
                    showEmpty(rotMatrix, transformMatrix);
                }
            }
        }
        if (this.mInstructionTex != null && mInstructionEnable) {
            this.mInstructionTex.draw(rotMatrix, transformMatrix);
        }
        this.mThumb.draw(rotMatrix, transformMatrix);
    }

    /**
     * Needs all five textures loaded. Returns true while the thumbnail is visible or detection
     * drawing is enabled.
     */
    @Override
    public final boolean onPreDraw(float[] rotMatrix, float[] transformMatrix, float[] matrix) {
        this.mDocTex.onPreDraw(rotMatrix, transformMatrix);
        this.mInstructionTex.onPreDraw(rotMatrix, transformMatrix);
        this.mThumb.onPreDraw(rotMatrix, transformMatrix);
        this.mTipsTittleTex.onPreDraw(rotMatrix, transformMatrix);
        this.mTipsTex.onPreDraw(rotMatrix, transformMatrix);
        return this.mThumb.isVisible() || this.mEnableDrawRectOrTips;
    }

    /**
     * The MCF listener and the save listener are added or removed together, then the ML adapter
     * the same way. Idle calls this with the scan mode flag, so callbacks arrive only while in
     * scan mode.
     */
    public final void manageListeners(FsmContext fsmContext, boolean isAdding) {
        McfStateMachine mcfStateMachine = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        DocScanMcfListener docScanMcfListener = this.mMcfDocScanListener;
        if (isAdding) {
            mcfStateMachine.addStateListener(docScanMcfListener);
            SaveImageService.addSaveListener(this);
        } else {
            mcfStateMachine.removeStateListener(docScanMcfListener);
            SaveImageService.removeSaveListener(this);
        }
        McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
        DocScanMlStateAdapter docScanMlStateAdapter = this.mMcfMlStateAdapter;
        if (isAdding) {
            mcfMlStateMachine.addStateListener(docScanMlStateAdapter);
        } else {
            mcfMlStateMachine.removeStateListener(docScanMlStateAdapter);
        }
    }

    @Override
    public final void onSaveError(CameraData item) {
    }

    @Override
    public final void onSaveComplete(CameraData item) {
    }

    /**
     * After the review save, marks the mask component complete and opens DocEditorActivity on the
     * saved URI with the sensor-corrected orientation. The other two save callbacks do nothing.
     */
    @Override
    public final void onReviewSaveComplete(Uri contentUri) {
        UiMaskComponent.mIsSaveComplete = true;
        Intent intent = new Intent();
        intent.setClass(CameraApp.sInstance.getBaseContext(), DocEditorActivity.class);
        intent.putExtra("DOCUMENT_ORIENTATION", Util.correctOrientationRelativeToSensor(false));
        intent.putExtra("DOCUMENT_SERVICE", true);
        intent.setFlags(3);
        intent.setData(contentUri);
        ((SurfaceTextureRenderer) this.mRenderer).startActivity(new Util.ActivityLaunchRequestInfo(intent, 11, 0, null));
    }

    /**
     * mOrientation is always stored, but the tips move only once textures exist, since
     * updateTipsPosition dereferences them.
     */
    @Override
    public final synchronized void onRotate(int deviceOrientation) {
        this.mOrientation = deviceOrientation;
        if (!isTexInitialized()) {
            return;
        }
        updateTipsPosition();
    }

    public final void registerListener(boolean isRegister) {
        // Registers or unregisters the control-panel and instructional-toast listeners in one
        // call, so both follow scan mode together.
        ComponentVisibilityControl.registerControlPanelListener(isRegister, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        ComponentVisibilityControl.registerControlPanelListener(isRegister, this.mInstructionalToastListener, Notifier.TYPE.INSTRUCTIONAL_TOAST);
    }

    public final void updateTipsPosition() {
        // The anchor is 152 x density above the indicator bar bottom, with a margin of 20 x
        // density and wrap widths of 240 x density upright and 180 x density sideways. At density
        // 3 these are 456, 60, 720 and 540 px. The title sits one margin from the anchor. The
        // summary center is moved from it by half the title height plus a margin, in the direction
        // set by orientation.
        float yPos = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getIndicatorBarBottomPosition(this.mViewSize) - (this.mDensity * 152.0f);
        float margin = this.mDensity * 20.0f;
        int horizontalWrapWidth = (int) (this.mDensity * 240.0f);
        int verticalWrapWidth = (int) (this.mDensity * 180.0f);
        this.mTipsTittleTex.clearTranslation();
        this.mTipsTex.clearTranslation();
        this.mTipsTittleTex.setPreRotation(this.mOrientation, 0.0f, 0.0f, 1.0f);
        this.mTipsTex.setPreRotation(this.mOrientation, 0.0f, 0.0f, 1.0f);
        Vector3F tippTittleCenter;
        int orientation = this.mOrientation;
        if (orientation == 0) {
            this.mTipsTittleTex.setWordWrapWidth(horizontalWrapWidth);
            this.mTipsTex.setWordWrapWidth(horizontalWrapWidth);
            tippTittleCenter = new Vector3F(0.0f, margin + yPos, 0.0f);
            this.mTipsTittleTex.setTranslation(4, tippTittleCenter);
            tippTittleCenter.subtract(0.0f, this.mTipsTittleTex.getLayoutSize().y / 2.0f + margin);
        } else if (orientation == 90) {
            this.mTipsTittleTex.setWordWrapWidth(verticalWrapWidth);
            this.mTipsTex.setWordWrapWidth(verticalWrapWidth);
            tippTittleCenter = new Vector3F(-margin, yPos, 0.0f);
            this.mTipsTittleTex.setTranslation(4, tippTittleCenter);
            tippTittleCenter.add(this.mTipsTittleTex.getLayoutSize().y / 2.0f + margin, 0.0f, 0.0f);
        } else if (orientation == 180) {
            this.mTipsTittleTex.setWordWrapWidth(horizontalWrapWidth);
            this.mTipsTex.setWordWrapWidth(horizontalWrapWidth);
            tippTittleCenter = new Vector3F(0.0f, yPos - margin, 0.0f);
            this.mTipsTittleTex.setTranslation(4, tippTittleCenter);
            tippTittleCenter.add(0.0f, this.mTipsTittleTex.getLayoutSize().y / 2.0f + margin, 0.0f);
        } else if (orientation == 270) {
            this.mTipsTittleTex.setWordWrapWidth(verticalWrapWidth);
            this.mTipsTex.setWordWrapWidth(verticalWrapWidth);
            tippTittleCenter = new Vector3F(margin, yPos, 0.0f);
            this.mTipsTittleTex.setTranslation(4, tippTittleCenter);
            tippTittleCenter.subtract(this.mTipsTittleTex.getLayoutSize().y / 2.0f + margin, 0.0f);
        } else {
            return;
        }
        this.mTipsTex.setTranslation(4, tippTittleCenter);
    }

    /**
     * Replaces the rect texture's corner list and redraws only when points exist. An empty list
     * draws nothing, not the empty state.
     */
    public final void showDetection(ArrayList<Point> points, float[] rotMatrix, float[] transformMatrix) {
        this.mDocTex.mPoints.clear();
        this.mDocTex.mPoints.addAll(points);
        if (!this.mDocTex.mPoints.isEmpty()) {
            this.mDocTex.updateTexture(this.mPreviewSize.width, this.mPreviewSize.height, 2);
            this.mDocTex.draw(rotMatrix, transformMatrix);
        }
    }

    /**
     * Unlike showDetection, this also draws both tip texts after the rect texture in its other
     * update mode.
     */
    public final void showEmpty(float[] rotMatrix, float[] transformMatrix) {
        this.mDocTex.updateTexture(this.mPreviewSize.width, this.mPreviewSize.height, 3);
        this.mDocTex.draw(rotMatrix, transformMatrix);
        this.mTipsTittleTex.draw(rotMatrix, transformMatrix);
        this.mTipsTex.draw(rotMatrix, transformMatrix);
    }

    /**
     * Requests an automatic zoom that enlarges the detected quad, when the feature and its setting
     * are both on. Only slide scan mode counts mCheckValue down, so doc scan mode never requests a
     * zoom here. Corners are read as 0 top-left, 1 top-right, 2 bottom-right and 3 bottom-left,
     * giving left, top, right and bottom margins. The smallest margin is measured against the
     * preview width if it is left or right, and the height if it is top or bottom.
     */
    public void checkSmartScale(ArrayList<Point> points) {
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_AUTO_ZOOM) && ((Boolean) SettingsManager.get(SettingsManager.SCAN_AUTO_ZOOM_ENABLE).mValue).booleanValue()) {
            boolean shouldCheck = false;
            if (SettingsHelper.isSlideScanMode()) {
                int checkValue = this.mCheckValue - 1;
                this.mCheckValue = checkValue;
                if (checkValue < 0) {
                    shouldCheck = true;
                    this.mCheckValue = 5;
                }
            }
            // A check with null or empty points is skipped but has already restarted the countdown
            // at 5, so the sixth following update runs the next check.
            if (shouldCheck && points != null && !points.isEmpty()) {
                float smallest = Math.min(points.get(0).x, points.get(3).x);
                float smallest2 = Math.min(points.get(0).y, points.get(1).y);
                float smallest3 = Math.min(this.mPreviewSize.width - points.get(1).x, this.mPreviewSize.width - points.get(2).x);
                float smallest4 = Math.min(this.mPreviewSize.height - points.get(2).y, this.mPreviewSize.height - points.get(3).y);
                float smallest5 = Math.min(Math.min(Math.min(smallest, smallest2), smallest3), smallest4);
                PreviewSize previewSize = this.mPreviewSize;
                float secondSmallest = smallest5 == smallest || smallest5 == smallest3 ? previewSize.width : previewSize.height;
                // Zoom in only when every margin around the detected quad is wider than 20%
                if (smallest5 / secondSmallest <= 0.2f) {
                    return;
                }
                PreviewSize previewSize2 = this.mPreviewSize;
                // Each ratio is the share of the preview left after trimming that margin minus 50
                // px on both sides. Example: a 1000x800 preview with corners spanning x 250..750
                // and y 200..600 gives a smallest (top) margin of 200, which is 0.25 of 800, so
                // the zoom proceeds. The ratios are 0.6, 0.6, 0.625 and 0.625, so max is 0.625.
                float max = Math.max(Math.max(Math.max(((previewSize2.width - ((smallest - 50.0f) * 2.0f)) * 1.0f) / previewSize2.width, ((previewSize2.width - ((smallest3 - 50.0f) * 2.0f)) * 1.0f) / previewSize2.width), (((previewSize2.height - ((smallest2 - 50.0f) * 2.0f)) * 1.0f) / previewSize2.height)), (((previewSize2.height - ((smallest4 - 50.0f) * 2.0f)) * 1.0f) / previewSize2.height));
                if (!(SettingsHelper.isDocScanMode() && !this.mPointFilter.isAvailable())) {
                    // A dispatched zoom restarts the countdown at 10, so the eleventh following
                    // update runs the next check.
                    this.mCheckValue = 10;
                    float floatValue = ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue();
                    // At zoom 1.0 the example gives 1/0.625 = 1.6. Above 1.0 the target is scaled
                    // by 1 plus half the excess, so at zoom 2.0 it is 0.8 times 1.5 = 1.2.
                    float targetZoom = 1.0f / (max * floatValue);
                    if (floatValue > 1.0f) {
                        targetZoom *= ((0.5f * (floatValue - 1.0f)) / 1.0f) + 1.0f;
                    }
                    CameraType cameraType = CameraType.ZOOM_BLENDING;
                    // The blending camera's max digital zoom caps the jump, and the manual
                    // blending minimum UI zoom is its floor.
                    CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraType);
                    if (characteristics != null) {
                        secondSmallest = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();
                    } else {
                        secondSmallest = 0.0f;
                    }
                    float max2 = Math.max(ZoomHelper.getManualBlendingMinUIZoomX(), targetZoom);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("ZOOM_JUMP_X", Math.min(max2, secondSmallest));
                    bundle.putParcelable("CAMERA_TYPE", cameraType);
                    bundle.putBoolean("VIDEO_RECORDING", false);
                    bundle.putBoolean("SMOOTH_ZOOM_JUMP", SettingsHelper.isSmoothZoomJumpSupported());
                    // IS_AUTO_ZOOM is read back on ZOOM_SET entry and exit, to trim the slide
                    // history and to start the ML adapter's post-zoom tick count.
                    bundle.putBoolean("IS_AUTO_ZOOM", true);
                    ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.ZOOM_JUMP, bundle, false));
                }
            }
        }
    }

    /**
     * Ignored entirely when neither doc nor slide scan is supported. Otherwise at most one branch
     * runs per event: the first whose state matches.
     */
    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        if (!SettingsHelper.isDocScanSupported() && !SettingsHelper.isSlideScanSupported()) {
            return;
        }
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            // Listeners are attached in scan mode and detached otherwise, and the tips become
            // visible only in doc scan mode.
            manageListeners((FsmContext) changeEvent.mFsmContext, SettingsHelper.isScanMode());
            this.mEnableDrawRectOrTips = SettingsHelper.isScanMode();
            boolean isDocScanMode = SettingsHelper.isDocScanMode();
            if (isTexInitialized()) {
                this.mDocTex.setVisibility(true);
                this.mTipsTittleTex.setVisibility(isDocScanMode);
                this.mTipsTex.setVisibility(isDocScanMode);
            }
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            if (!SettingsHelper.isScanMode()) {
                return;
            }
            // Showing the mode UI stops detection drawing and callbacks until idle is entered
            // again.
            manageListeners((FsmContext) changeEvent.mFsmContext, false);
            this.mEnableDrawRectOrTips = false;
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            if (!SettingsHelper.isScanMode()) {
                // Outside scan mode the DOC_POINTS setting is reset to its default, and nothing is
                // added to the shot bundle.
                SettingsManager.set(SettingsManager.DOC_POINTS, SettingsManager.DEFAULT_DOC_POINT);
                return;
            }
            Bundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
            PreviewSize previewSize = this.mPreviewSize;
            // A missing preview size writes 0 by 0, and the fallback corners then all collapse to
            // 0,0.
            int width = previewSize != null ? previewSize.width : 0;
            PreviewSize previewSize2 = this.mPreviewSize;
            int height = previewSize2 != null ? previewSize2.height : 0;
            bundle.putInt("DOCUMENT_WIDTH", width);
            bundle.putInt("DOCUMENT_HEIGHT", height);
            if (isMlSlideSupported()) {
                Point[] pointArray = this.slidePointTuning.showingPoints;
                if (pointArray == null) {
                    // Fall back to a centered rectangle covering 80% of the preview
                    int left = (int) ((0.19999999f * width) / 2.0f);
                    // Width 1000 gives left 99 and right 899, because the float product is
                    // truncated; height is computed the same way.
                    int right = ((int) (width * 0.8f)) + left;
                    int top = (int) ((0.19999999f * height) / 2.0f);
                    int bottom = ((int) (height * 0.8f)) + top;
                    pointArray = new Point[]{new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
                }
                // DOC_POINTS stores the first corner as its value and all four as allowed values.
                // getDocPoints reads it back into the bundle at the end of this branch, so this
                // must come first.
                Setting setting = SettingsManager.get(SettingsManager.DOC_POINTS);
                setting.setValue(pointArray[0]);
                setting.setAllowedValues(Arrays.asList(pointArray));
                // Shows the no-detection toast when no slide points are showing.
                this.mPointFilter.resendDelayMessage(true, true);
            } else {
                DocScanUiComponent.PointFilter pointFilter = this.mPointFilter;
                synchronized (pointFilter) {
                    ArrayList<Point> arrayList = pointFilter.mShowingPoint;
                    // The averaged quad is used only while the filter is available and has
                    // averaged at least once; otherwise the same centered 80% rectangle is stored.
                    if (!pointFilter.isAvailable() || arrayList == null) {
                        int left = (int) ((0.19999999f * width) / 2.0f);
                        int right = ((int) (width * 0.8f)) + left;
                        int top = (int) ((0.19999999f * height) / 2.0f);
                        int bottom = ((int) (height * 0.8f)) + top;
                        ArrayList<Point> arrayList2 = new ArrayList<>();
                        arrayList2.add(new Point(left, top));
                        arrayList2.add(new Point(right, top));
                        arrayList2.add(new Point(right, bottom));
                        arrayList2.add(new Point(left, bottom));
                        Setting setting2 = SettingsManager.get(SettingsManager.DOC_POINTS);
                        setting2.setValue(arrayList2.get(0));
                        setting2.setAllowedValues(arrayList2);
                    } else {
                        Setting setting3 = SettingsManager.get(SettingsManager.DOC_POINTS);
                        setting3.setValue(arrayList.get(0));
                        setting3.setAllowedValues(arrayList);
                    }
                }
                // Doc path: the toast is shown only when no quad is queued.
                this.mPointFilter.resendDelayMessage(true, false);
            }
            bundle.putIntegerArrayList("DOCUMENT_POINTS", SettingsHelper.getDocPoints());
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            if (isTexInitialized()) {
                // A mode change hides the overlay, drops the quad history and the showing quad,
                // and cancels every pending filter message, so nothing from the old mode is
                // delivered later.
                this.mDocTex.setVisibility(false);
                this.mTipsTittleTex.setVisibility(false);
                this.mTipsTex.setVisibility(false);
            }
            DocScanUiComponent.PointFilter pointFilter = this.mPointFilter;
            if (pointFilter != null) {
                synchronized (pointFilter) {
                    if (!pointFilter.mPointsFlow.isEmpty()) {
                        pointFilter.mPointsFlow.clear();
                    }
                    pointFilter.mShowingPoint = null;
                }
                pointFilter.mHandler.removeCallbacksAndMessages(null);
            }
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_SETUP_KEY)) {
            McfParameters mcfParameters = new McfParameters();
            // Doc scan uses only the ML document detector. Slide scan uses the ML slide detector
            // when supported and the MCF detector otherwise. All other modes switch all three off.
            if (SettingsHelper.isDocScanMode()) {
                mcfParameters.addJsonObject("setDocScanDetectionMode", McfParameters.Modes.OFF.getJsonValue());
                mcfParameters.addJsonObject("setMlDocScanDetectionMode", McfParameters.Modes.ON.getJsonValue());
            } else if (SettingsHelper.isSlideScanMode()) {
                if (isMlSlideSupported()) {
                    mcfParameters.addJsonObject("setDocScanDetectionMode", McfParameters.Modes.OFF.getJsonValue());
                    mcfParameters.setMlSlideScanDetectionMode(McfParameters.Modes.ON);
                } else {
                    mcfParameters.addJsonObject("setDocScanDetectionMode", McfParameters.Modes.ON.getJsonValue());
                    mcfParameters.setMlSlideScanDetectionMode(McfParameters.Modes.OFF);
                }
            } else {
                mcfParameters.addJsonObject("setDocScanDetectionMode", McfParameters.Modes.OFF.getJsonValue());
                mcfParameters.addJsonObject("setMlDocScanDetectionMode", McfParameters.Modes.OFF.getJsonValue());
                mcfParameters.setMlSlideScanDetectionMode(McfParameters.Modes.OFF);
            }
            CameraService.mcfSetEvents(mcfParameters);
            // Re-applies texture scale and offset from the current view and preview sizes once
            // setup is done.
            onSurfaceChanged(this.mViewSize, this.mPreviewSize);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            if (SettingsHelper.isScanMode()) {
                // The control-panel and toast listeners follow scan mode, and the tips title is
                // reset for the doc or slide type.
                registerListener(true);
                if (!isTexInitialized()) {
                    return;
                }
                int tipsTitleRes = R.string.document_tips_tittle;
                if (!SettingsHelper.isDocScanMode()) {
                    tipsTitleRes = R.string.document_slide_tips_tittle;
                }
                this.mTipsTittleTex.setText(CameraApp.sInstance.getString(tipsTitleRes));
                // Without a toast: if no quad is queued, all pending messages are cleared and the
                // availability messages are restarted.
                this.mPointFilter.resendDelayMessage(false, false);
            } else {
                registerListener(false);
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            if (!SettingsHelper.isDocScanSupported() && !SettingsHelper.isSlideScanSupported()) {
                return;
            }
            // Closing the app detaches every listener and stops drawing.
            manageListeners((FsmContext) changeEvent.mFsmContext, false);
            registerListener(false);
            this.mEnableDrawRectOrTips = false;
        } else if (changeEvent.isEntering(Zoom.ZOOM_SET_KEY)) {
            // Only auto zooms trim the slide history, leaving just its newest entry.
            if (((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.ZOOM).getBoolean("IS_AUTO_ZOOM", false)) {
                SlidePointTuning slidePointTuning = this.slidePointTuning;
                List pointsFlow = slidePointTuning.pointsFlow;
                ReentrantLock reentrantLock = slidePointTuning.lock;
                try {
                    reentrantLock.lock();
                    while (pointsFlow.size() > 1) {
                        pointsFlow.remove(0);
                    }
                } catch (Exception e) {
                    Log.e("SlidePointTuning", e.getMessage(), e);
                } finally {
                    reentrantLock.unlock();
                }
            }
        } else if (changeEvent.isExiting(Zoom.ZOOM_SET_KEY)) {
            if (((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.ZOOM).getBoolean("IS_AUTO_ZOOM", false)) {
                // Arms the post-zoom handshake that DocScanMlStateAdapter counts through.
                this.finishOneZoom = true;
                this.finishZoomTick = 0;
            }
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            BaseBundle bundle2 = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
            // Only a gallery opened with the custom animation tears the overlay down; other
            // gallery opens leave it running.
            if (bundle2 == null || !bundle2.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            if (!SettingsHelper.isDocScanSupported() && !SettingsHelper.isSlideScanSupported()) {
                return;
            }
            manageListeners((FsmContext) changeEvent.mFsmContext, false);
            registerListener(false);
            this.mEnableDrawRectOrTips = false;
        }
    }

/**
 * A full-preview translucent backdrop for instructions: a bitmap filled with the black_50 color,
 * rebuilt whenever the preview size changes and recycled on unload.
 */
public static final class InstructionTexture extends BitmapTexture {
    public final int mBackColor = CameraApp.sInstance.getColor(R.color.black_50);
    public Bitmap mFixedBitmap;
    public int mHeight;
    public int mWidth;
    public final DocScanUiComponent owner;

    public InstructionTexture(DocScanUiComponent owner, iRenderer renderer) {
        super(renderer);
        this.owner = owner;
    }

    @Override
    public final synchronized void unloadTexture() {
        super.unloadTexture();
        if (this.mFixedBitmap != null) {
            this.mFixedBitmap.recycle();
            this.mFixedBitmap = null;
        }
    }

    /**
     * Reads the owner's preview size on every draw. A new size or a missing bitmap recycles the
     * old bitmap and builds a new one before it is handed to the base texture.
     */
    @Override
    public final void draw(float[] rotMatrix, float[] transformMatrix) {
        PreviewSize previewSize = ((iGlComponent) this.owner).mPreviewSize;
        int width = previewSize.width;
        int height = previewSize.height;
        if (this.mFixedBitmap == null || this.mWidth != width || this.mHeight != height) {
            this.mWidth = width;
            this.mHeight = height;
            if (this.mFixedBitmap != null) {
                this.mFixedBitmap.recycle();
            }
            this.mFixedBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
            // SRC mode writes the color including its alpha, replacing every pixel of the new
            // bitmap.
            new Canvas(this.mFixedBitmap).drawColor(this.mBackColor, PorterDuff.Mode.SRC);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            setBitmap(this.mFixedBitmap, false);
        }
        super.draw(rotMatrix, transformMatrix);
    }

    @Override
    public final void onPreDraw(float[] rotMatrix, float[] transformMatrix) {
    }
}

/**
 * Keeps the last five doc quads, averages them for drawing and repairs a single jumping corner. It
 * also posts handler messages 0 and 1, which are handled through the MessageCallback. Callers
 * synchronize on the filter itself around the history and the showing quad.
 */
public static final class PointFilter {
    public final Handler mHandler;
    /**
     * The last availability result, so that isAvailable posts messages only on transitions.
     */
    public volatile boolean mLastIsAvailable = true;
    public long mLastTime = 0;
    /**
     * Oldest quad first; addPoints caps the list at five.
     */
    public final LinkedList<List<Point>> mPointsFlow = new LinkedList<>();
    /**
     * The last averaged quad. It is null until getPoints first averages, and again after a mode
     * change.
     */
    public ArrayList<Point> mShowingPoint;
    public final DocScanUiComponent owner;

    public PointFilter(DocScanUiComponent owner) {
        this.owner = owner;
        this.mHandler = new Handler(new MessageCallback(this, 9));
    }

    public void addPoints(Point[] points) {
        // Holds the filter's monitor, which onDraw and stateChanged also take, for the whole
        // update including the zoom check.
        synchronized (this) {
            if (this.mShowingPoint != null) {
                // Corners are compared with the oldest queued quad. A corner is flagged when
                // either point is null or either coordinate differs by 20 px or more.
                List<Point> list = this.mPointsFlow.getFirst();
                ArrayList<Integer> close = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    Point point = list.get(i);
                    Point point1 = points[i];
                    if (!(point != null && point1 != null && Math.abs(point.x - point1.x) < 20 && Math.abs(point.y - point1.y) < 20)) {
                        close.add(Integer.valueOf(i));
                    }
                }
                // A single corner that jumped is moved by the offset of the following corner
                if (close.size() == 1) {
                    int near = (close.get(0).intValue() + 1) % 4;
                    // Example: corner 2 is flagged and corner 3 is now 5 px right and 3 px up of
                    // its showing spot, so corner 2 becomes its own showing spot moved by +5, -3.
                    // The caller's array is changed in place.
                    int dX = points[near].x - this.mShowingPoint.get(near).x;
                    int dY = points[near].y - this.mShowingPoint.get(near).y;
                    points[close.get(0).intValue()].set(this.mShowingPoint.get(close.get(0).intValue()).x + dX, this.mShowingPoint.get(close.get(0).intValue()).y + dY);
                }
            }
            // Arrays.asList wraps the caller's array rather than copying it.
            this.mPointsFlow.add(Arrays.asList(points));
            if (this.mPointsFlow.size() > 5) {
                this.mPointsFlow.removeFirst();
            }
            // Message 1 is pushed one second forward on every quad, so it fires only after a full
            // second without new points.
            this.mHandler.removeMessages(1);
            Handler handler = this.mHandler;
            handler.sendMessageDelayed(handler.obtainMessage(1), 1000L);
            // Passes the previous average, not the quad just added.
            this.owner.checkSmartScale(this.mShowingPoint);
        }
    }

    /**
     * Computes the integer average of each corner over the queued quads; for example x values 100,
     * 102, 104, 106 and 108 give 104. With no quads it returns an empty list and leaves
     * mShowingPoint and mLastTime unchanged. onDraw calls it while holding the filter's monitor.
     */
    public final ArrayList<Point> getPoints() {
        ArrayList<Point> newShowingPonit = new ArrayList<>();
        int flowLength = this.mPointsFlow.size();
        if (flowLength != 0) {
            for (int i = 0; i < 4; i++) {
                newShowingPonit.add(new Point());
            }
            for (int i2 = 0; i2 < flowLength; i2++) {
                List<Point> rectPoints = this.mPointsFlow.get(i2);
                for (int j = 0; j < 4; j++) {
                    Point originPos = newShowingPonit.get(j);
                    originPos.offset(rectPoints.get(j).x, rectPoints.get(j).y);
                }
            }
            for (int j2 = 0; j2 < 4; j2++) {
                newShowingPonit.get(j2).set(newShowingPonit.get(j2).x / flowLength, newShowingPonit.get(j2).y / flowLength);
            }
            this.mShowingPoint = newShowingPonit;
            this.mLastTime = SystemClock.uptimeMillis();
        }
        return newShowingPonit;
    }

    /**
     * Available means five queued quads. Becoming available posts message 0 with false at once,
     * after removing pending ones. Becoming unavailable posts message 0 with true four seconds
     * later.
     */
    public final boolean isAvailable() {
        boolean newIsAvailable;
        int flowLength = this.mPointsFlow.size();
        if (flowLength >= 5) {
            if (!this.mLastIsAvailable) {
                this.mHandler.removeMessages(0);
                Handler handler = this.mHandler;
                handler.sendMessage(handler.obtainMessage(0, false));
            }
            newIsAvailable = true;
        } else {
            newIsAvailable = false;
            if (this.mLastIsAvailable) {
                Handler handler2 = this.mHandler;
                handler2.sendMessageDelayed(handler2.obtainMessage(0, true), 4000L);
            }
        }
        this.mLastIsAvailable = newIsAvailable;
        return newIsAvailable;
    }

    /**
     * Acts only when nothing is detected, judged by the slide showing points or the doc queue. It
     * posts message 0 with false now and with true after five seconds. With isNeedToast, only
     * pending message 0 is cleared and a centered four-second no-detection toast is shown;
     * otherwise every pending message is cleared. The analytics flag records on every call whether
     * the toast was shown.
     */
    public void resendDelayMessage(boolean isNeedToast, boolean isSlideMode) {
        boolean isShowToast = false;
        if ((isSlideMode && this.owner.slidePointTuning.getShowingPoints().isEmpty()) || (!isSlideMode && this.mPointsFlow.isEmpty())) {
            if (isNeedToast) {
                this.mHandler.removeMessages(0);
            } else {
                this.mHandler.removeCallbacksAndMessages(null);
            }
            Handler handler = this.mHandler;
            handler.sendMessage(handler.obtainMessage(0, false));
            if (isNeedToast) {
                isShowToast = true;
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.document_no_detection_toast);
                builder.mAlignment = ToastUIComponent.Align.CENTER;
                builder.duration(4000);
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
            }
            Handler handler2 = this.mHandler;
            handler2.sendMessageDelayed(handler2.obtainMessage(0, true), 5000L);
        }
        AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        analytics.mSessionValues.putBoolean("ANALYTICS_DOC_SCAN_TOAST", isShowToast);
    }
}
}
