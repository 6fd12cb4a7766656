/*
 * Shows a SurfaceView for HDR10 video preview and hands its surface to the camera state machine.
 * stateChanged decides whether the view is active when a mode change starts, or after the activity
 * resumes on first launch. On entering the wait-for-surfaces state it sizes the view and either
 * dispatches SET_SURFACE at once or records WAIT_FOR_SURFACE so that surfaceCreated dispatches it
 * later. Both paths check SURFACE_READY and WAIT_FOR_SURFACE under a lock on mFlags.
 * applyPreviewChange scales and shifts the view to the fitted preview and, while active, publishes
 * the resulting preview rect.
 */
package com.motorola.camera.ui.uicomponents;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BaseBundle;
import android.util.ArraySet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Camera Surface view component that is used for hdr10 video preview
 *
 */
public final class CameraSurfaceViewComponent extends AbstractComponent implements SurfaceHolder.Callback {

    protected static final String TAG = "CameraSurfaceViewComponent";

    /**
     * This surface view is used for HDR10 preview
     */
    public AutoFitSurfaceView mPreviewSurfaceView;

    /**
     * Flags to indentify the current states
     *
     * @see Flag for definitions and description of each flag
     */
    public final Flags mFlags = new Flags(Flag.class, true);

    /**
     * Hold a reference to the surface holder.
     */
    public static WeakReference<SurfaceHolder> mSurfaceHolder;

    /**
     * Class constructor
     * @param parentView parent view of this object
     * @param eventListener event listener
     */
    public CameraSurfaceViewComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
    }

    @Override
    public final List viewStubInflationStates() {
        return Collections.singletonList(CameraModeSwitch.MODE_CHANGE_KEY);
    }

    @Override
    public final void inflateViewStub() {
        if (isViewStubInflated()) {
            return;
        }

        mParentView = mViewStub.inflate();
        mViewStub = null;

        mPreviewSurfaceView = mParentView.findViewById(R.id.preview_surface_view);

        // Kept in a static weak reference; surfaceCreated replaces it and surfaceDestroyed sets it
        // to null, so initSurface must check both the reference and its referent.
        mSurfaceHolder = new WeakReference<>(mPreviewSurfaceView.getHolder());
        mPreviewSurfaceView.getHolder().addCallback(this);
        // Applies whatever SURFACE_VIEW_ACTIVE holds at the moment of inflation, so a decision
        // made before the stub existed still takes effect.
        mPreviewSurfaceView.setVisibility(mFlags.contains(Flag.SURFACE_VIEW_ACTIVE) ? View.VISIBLE
                : View.GONE);

    }

    @Override
    public final Collection getStatesToListenFor() {
        // The set holds the app-closing keys plus the three mode-switch keys handled in
        // stateChanged.
        Set statesToListenFor = new ArraySet();
        statesToListenFor.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        statesToListenFor.addAll(Arrays.asList(CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_RESUME_ACTIVITY_KEY));
        return statesToListenFor;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);

        boolean visible = false;

        if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // First launch is skipped here and handled instead on exiting
            // MODE_WAIT_FOR_RESUME_ACTIVITY_KEY, where the stored settings decide.
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                return;
            }

            final BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(
                    FsmContext.BundleType.MODE);

            final UseCase useCase = CameraModeSwitch.getUseCase(
                    (FsmContext) changeEvent.mFsmContext);

            int currentMode = SettingsHelper.getCurrentMode();
            // -1 means the bundle carries no MODE, so the current setting stays in use.
            final int newMode = bundle.getInt("MODE", -1);

            if (newMode != -1) {
                currentMode = newMode;
            }

            int currentFacing = bundle.getInt("FROM_FACING", -1);

            if (currentFacing == -1) {
                currentFacing = SettingsHelper.getCameraFacing();
            }

            // FROM_FACING names the side being left, so a camera switch flips it to the side being
            // entered; for example, back becomes front before the HDR10 check.
            if (useCase == UseCase.CAMERA_SWITCH) {
                currentFacing = currentFacing == CameraCharacteristics.LENS_FACING_BACK
                        ? CameraCharacteristics.LENS_FACING_FRONT
                        : CameraCharacteristics.LENS_FACING_BACK;
            }

            final Constants.SwitchCase switchCase = CameraModeSwitch.getHDR10SwitchCase(
                    (FsmContext) changeEvent.mFsmContext);

            // An explicit control-panel HDR10 entry always shows the view; any other non-null
            // switch case hides it; only a null switch case falls back to the mode and facing
            // check.
            visible = switchCase == Constants.SwitchCase.CONTROL_PANEL_ENTER_HDR10
                    || (switchCase == null && SettingsHelper.isVideoHDR10Mode(
                            currentMode, currentFacing));
            if (!visible) {
                // Clearing resets all three flags, including SURFACE_READY and WAIT_FOR_SURFACE,
                // not only the active flag.
                mFlags.clear();
            }
            mFlags.addOrRemoveIf(visible, Flag.SURFACE_VIEW_ACTIVE);

            // Only showing happens here; hiding is deferred until MODE_WAIT_FOR_SURFACES_KEY is
            // entered and the flag is found unset.
            if (visible) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewSurfaceView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_FOR_RESUME_ACTIVITY_KEY)) {
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)
                    && SettingsHelper.isVideoHDR10Mode()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewSurfaceView.setVisibility(View.VISIBLE);
                    }
                });
                mFlags.add(Flag.SURFACE_VIEW_ACTIVE);
            }

        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
            // When inactive, the view is hidden and no preview surface is dispatched from this
            // component.
            if (!mFlags.contains(Flag.SURFACE_VIEW_ACTIVE)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         if(mPreviewSurfaceView != null) {
                             mPreviewSurfaceView.setVisibility(View.GONE);
                         }
                    }
                });
                return;
            }
            final Size captureSize = (Size) SettingsManager.get(
                    SettingsManager.PREVIEW_SIZE).mValue;
            runOnUiThread(() -> {
                // The larger side is always passed first, so a 1080x1920 preview size becomes
                // setAspectRatio(1920, 1080).
                if (captureSize.getWidth() > captureSize.getHeight()) {
                    mPreviewSurfaceView.setAspectRatio(captureSize.getWidth(),
                            captureSize.getHeight());
                    applyPreviewChange(true);
                } else {
                    mPreviewSurfaceView.setAspectRatio(captureSize.getHeight(),
                            captureSize.getWidth());
                    applyPreviewChange(true);
                }
            });
            // The lock pairs with surfaceCreated: whichever of the two runs second sees the
            // other's flag, so the surface is sent whether it is created before or after this
            // state is entered.
            synchronized (mFlags) {
                if (mFlags.contains(Flag.SURFACE_READY)) {
                    initSurface();
                } else {
                    mFlags.add(Flag.WAIT_FOR_SURFACE);
                }
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Closing drops every flag, so a later surfaceCreated will not dispatch a stale
            // surface.
            mFlags.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPreviewSurfaceView != null) {
                        mPreviewSurfaceView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public final void onConfigurationChanged(boolean uiChange) {
        // Before inflation there is no view to scale.
        if (!isViewStubInflated()) {
            return;
        }

        applyPreviewChange(true);
    }

    public final void initSurface(){
        // SET_SURFACE needs a created surface; without one, the request stays pending through
        // WAIT_FOR_SURFACE.
        if (!mFlags.contains(Flag.SURFACE_READY)) {
            return;
        }
        // Cleared first so that a later surfaceCreated does not dispatch the same surface a second
        // time.
        mFlags.remove(Flag.WAIT_FOR_SURFACE);
        final Size captureSize = (Size) SettingsManager.get(
                SettingsManager.PREVIEW_SIZE).mValue;

        if (mSurfaceHolder != null) {
            final SurfaceHolder holder = mSurfaceHolder.get();
            if (holder == null) {
                Log.w(TAG, "onPreviewSurfaceReady, null surface holder");
            } else {
                final String cameraId = SettingsManager.getCameraId(
                        SettingsManager.getCurrentCameraType());
                // The preview surface is sent with the preview-size setting, YUV_420_888 format
                // and the id of the current camera type.
                mEventHandler.dispatchEvent(new Trigger(Trigger.Event.SET_SURFACE,
                        new SurfaceManager.SurfaceHolder(cameraId, null,
                                SurfaceManager.SurfaceType.PREVIEW,
                                holder.getSurface(), captureSize,
                                ImageFormat.YUV_420_888),false));
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The reference is refreshed here because the view may create a new surface after an
        // earlier one was destroyed.
        mSurfaceHolder = new WeakReference<>(surfaceHolder);
        synchronized (mFlags) {
            mFlags.add(Flag.SURFACE_READY);
            if (mFlags.contains(Flag.WAIT_FOR_SURFACE)) {
                initSurface();
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = null;
        // Until the next surfaceCreated, initSurface returns early and stateChanged falls back to
        // setting WAIT_FOR_SURFACE.
        mFlags.remove(Flag.SURFACE_READY);
    }

    /**
     * Scales and vertically shifts the preview surface view to fit the layout area, animated if
     * animateChanges is true, and publishes the resulting preview rect while the surface view is
     * active.
     *
     * @param animateChanges Flag indicating if animation is needed.
     */
    public final void applyPreviewChange(boolean animateChanges) {
        if (!isViewStubInflated()) {
            return;
        }

        ILayoutManager layoutManager = mEventHandler.getLayoutManager();

        // Calculate layout preview position and size
        // Get the layout area size
        final PreviewSize viewAreaSize = new PreviewSize(mParentView.getWidth(),
                mParentView.getHeight());

        // Get preview size
        PreviewSize previewSize = new PreviewSize((Size) SettingsManager.get(
                SettingsManager.PREVIEW_SIZE).mValue);

        // For example, a parent that has not been laid out yet has zero size, and nothing is
        // changed.
        if (!PreviewSize.isValid(viewAreaSize) || !PreviewSize.isValid(previewSize)) {
            return;
        }

        PreviewFitTransform previewTransform = layoutManager.getPreviewFitTransform(viewAreaSize, previewSize);

        // Calculate preview scale factor
        float scale = 2 * ((Vector3F) previewTransform.format).x / viewAreaSize.width;

        // Calculate preview vertical shift
        float yOffset = ((LayoutManager) layoutManager).getYOffsetIfNotWideScreen();

        // Both branches set the same end values; only the 200 ms animation differs.
        if (animateChanges) {
            mPreviewSurfaceView.animate().scaleX(scale).scaleY(scale).translationY(-yOffset)
                    .setDuration(200L).start();
        } else {
            mPreviewSurfaceView.setScaleX(scale);
            mPreviewSurfaceView.setScaleY(scale);
            mPreviewSurfaceView.setTranslationY(-yOffset);
        }
        // The rect and APPLY_PREVIEW_DONE are published only while the HDR10 view is active, so an
        // inactive view leaves CameraApp.sInstance.mPreviewRect untouched.
        if(mFlags.contains(Flag.SURFACE_VIEW_ACTIVE)) {
            Rect previewRect = new Rect(0, 0,
                    Math.round(2 * ((Vector3F) previewTransform.format).x),
                    Math.round(2 * ((Vector3F) previewTransform.format).y));
            // The rect is centred and then raised by yOffset; for a 1080x2400 area and a 1080x1440
            // rect, left is 0 and top is 480 - yOffset.
            previewRect.offsetTo(Math.round((viewAreaSize.width - previewRect.width()) / 2.0f),
                    Math.round((viewAreaSize.height - previewRect.height()) / 2.0f - yOffset));
            CameraApp.sInstance.mPreviewRect = previewRect;
            Notifier.sNotifier.postNotify(Notifier.TYPE.APPLY_PREVIEW_DONE, null);
        }
    }

    /**
     * Flags that represents states of {@link CameraSurfaceViewComponent}.
     */
    public enum Flag {
        /**
         * Indicates that surface is ready and surfaceCreated has been called.
         */
        SURFACE_READY,
        /**
         * State that indicates hdr10 surface initilisation.
         */
        WAIT_FOR_SURFACE,
        /**
         * Flag to indicate if the hdr10 surface view is made visible at runtime according to
         * UseCase triggered.
         */
        SURFACE_VIEW_ACTIVE,
    }
}
