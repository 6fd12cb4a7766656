/*
 * Shows a dual-screen preview on the CLI display: a secondary GL surface that renders with an EGL
 * context shared from the provider held by DualPreviewManager, plus a recording indicator made of
 * an icon and an elapsed-time text. onViewInflated runs first to find the child views and
 * configure the surface. onViewAdded and onViewRemoved then resume or pause rendering and join or
 * leave VideoRecordingIndicationComponent's shared timer-callback list. updateVideoIndicator
 * records the recording state and picks which indicator parts are visible.
 * updateVideoIndicatorLayout, also called on orientation changes, rotates the indicator about its
 * top-left corner and moves it by the offsets from getRecordingIndicatorX and
 * getRecordingIndicatorY.
 */
package com.motorola.camera.cli.content.presentation;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import com.motorola.camera.ui.widgets.gl.RendererSharedContext;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CtaPrivacyClickListener;
import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.DualPreviewManager;
import com.motorola.camera.cli.VideoTimerCallback;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.controls_2020.indicatorbar.VideoRecordingIndicationComponent;
import com.motorola.camera.ui.widgets.gl.SecondarySurfaceView;
import com.motorola.camera.ui.widgets.gl.SharedContextProvider;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera3.R;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class CliDualPreviewPresentation extends BaseCliPresentationViewHolder implements VideoTimerCallback {
    public static final String TAG = Reflection.getOrCreateKotlinClass(CliDualPreviewPresentation.class).getSimpleName();
    public View blackFrame;
    public ConstraintLayout recordingLayout;
    public ImageView recordingIcon;
    public SecondarySurfaceView secondarySurfaceView;
    public TextView recordingTimer;
    /**
     * Last state passed to updateVideoIndicator; 1 shows the recording icon, and onViewAdded
     * re-applies it so changes made while detached are not lost.
     */
    public int videoState;

    /**
     * The null check runs after the super call, so a null listener is rejected only once the base
     * holder has been built.
     */
    public CliDualPreviewPresentation(CliEventListener cliEventListener) {
        super(cliEventListener);
        Intrinsics.checkNotNullParameter(cliEventListener, "eventListener");
    }

    /**
     * Horizontal translation for the indicator's top-left pivot. Rotation 0 subtracts the layout
     * width, 270 subtracts the layout height, and 90 or 180 keep the full width, then the start
     * margin is taken off. Example: view width 1000, layout width 200, margin 16, rotation 0 gives
     * 1000 - 200 - 16 = 784. It returns 0 when either view is missing.
     */
    public final float getRecordingIndicatorX(int rotation) {
        View view = this.view;
        Resources resources;
        int layoutHeight = 0;
        int width = view == null ? 0 : view.getMeasuredWidth();
        int layoutWidth;
        ConstraintLayout constraintLayout = this.recordingLayout;
        if (constraintLayout == null) {
            layoutWidth = 0;
        } else {
            layoutWidth = constraintLayout.getWidth();
        }
        ConstraintLayout constraintLayout2 = this.recordingLayout;
        if (constraintLayout2 != null) {
            layoutHeight = constraintLayout2.getHeight();
        }
        float dimension;
        if (view == null || (resources = view.getResources()) == null) {
            dimension = 0.0f;
        } else {
            dimension = resources.getDimension(R.dimen.indicator_bar_margin_start);
        }
        if (this.view == null || this.recordingLayout == null) {
            return 0.0f;
        }
        // Rotations other than 0 and 270 fall through with the full measured width.
        if (rotation != 0) {
            if (rotation == 270) {
                width -= layoutHeight;
            }
        } else {
            width -= layoutWidth;
        }
        return ((float) width) - dimension;
    }

    /**
     * Vertical translation for the indicator's pivot. Rotation 0 returns just the margin, placing
     * the indicator near the top. Rotation 90 subtracts the layout width from the measured height,
     * because the layout is turned on its side. Any other rotation uses the full height; each
     * non-zero case then subtracts the margin. Example: height 600, layout width 200, margin 16,
     * rotation 90 gives 600 - 200 - 16 = 384.
     */
    public final float getRecordingIndicatorY(int rotation) {
        View view = this.view;
        Resources resources;
        int layoutWidth;
        int height = view == null ? 0 : view.getMeasuredHeight();
        ConstraintLayout constraintLayout = this.recordingLayout;
        if (constraintLayout == null) {
            layoutWidth = 0;
        } else {
            layoutWidth = constraintLayout.getWidth();
        }
        float dimension;
        if (view == null || (resources = view.getResources()) == null) {
            dimension = 0.0f;
        } else {
            dimension = resources.getDimension(R.dimen.indicator_bar_margin_start);
        }
        if (this.view == null || this.recordingLayout == null) {
            return 0.0f;
        }
        if (rotation != 0) {
            if (rotation == 90) {
                height -= layoutWidth;
            }
        } else {
            return dimension;
        }
        return ((float) height) - dimension;
    }

    /**
     * Re-places the indicator, then updates the surface's display rotation in degrees; with
     * PORTRAIT_LANDSCAPE_CLI the value is shifted back by 90 degrees.
     */
    @Override
    public final void onOrientationChanged() {
        updateVideoIndicatorLayout(getCliOrientation());
        SecondarySurfaceView secondarySurfaceView = this.secondarySurfaceView;
        if (secondarySurfaceView != null) {
            secondarySurfaceView.displayRotation = OrientationEvent.getSurfaceRotationDegrees(OrientationEvent.getCliDisplayRotation(secondarySurfaceView.getContext()));
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI)) {
                secondarySurfaceView.displayRotation -= 90.0f;
            }
        }
    }

    /**
     * Registration is skipped when already present, so repeated adds cannot make this holder
     * receive each timer callback twice.
     */
    @Override
    public final void onViewAdded() {
        acquireCliWakeLock();
        SecondarySurfaceView secondarySurfaceView = this.secondarySurfaceView;
        if (secondarySurfaceView != null) {
            secondarySurfaceView.onResume();
        }
        ArrayList inflationStates = VideoRecordingIndicationComponent.INFLATION_STATES;
        CopyOnWriteArrayList copyOnWriteArrayList = VideoRecordingIndicationComponent.videoTimerCallbackList;
        if (!(copyOnWriteArrayList.contains(this))) {
            copyOnWriteArrayList.add(this);
        }
        // Re-applies the stored state so the indicator matches recording that changed while the
        // view was detached.
        updateVideoIndicator(this.videoState);
    }

    /**
     * Must run before onViewAdded, since it fills in the fields that the other methods read.
     */
    @Override
    public final void onViewInflated() {
        View view;
        View view_new;
        View view_new2;
        View iconView;
        TextView textView;
        View view2 = this.view;
        if (view2 == null) {
            view = null;
        } else {
            view = view2.findViewById(R.id.secondary_surface_view);
        }
        this.secondarySurfaceView = (SecondarySurfaceView) view;
        RendererSharedContext obtainEGLContext;
        // Reads the provider's weak reference under the DualPreviewManager class lock; a cleared
        // reference is treated the same as none.
        synchronized (DualPreviewManager.class) {
            Reference sharedContextProviderWeakReference = DualPreviewManager.sharedContextProviderWeakReference;
            SharedContextProvider provider;
            if (sharedContextProviderWeakReference != null
                    && (provider = (SharedContextProvider) sharedContextProviderWeakReference.get()) != null) {
                obtainEGLContext = new RendererSharedContext((SurfaceTextureRenderer) provider);
            } else {
                obtainEGLContext = null;
            }
        }
        // Without a shared context the surface field is nulled, so resume, pause and rotation
        // updates skip it. The early return also leaves the click listener unset and the indicator
        // fields null, so updateVideoIndicator then changes nothing visible.
        if (obtainEGLContext == null) {
            Log.w(TAG, "Cannot get SharedContext instance");
            this.secondarySurfaceView = null;
            return;
        }
        SecondarySurfaceView secondarySurfaceView2 = this.secondarySurfaceView;
        if (secondarySurfaceView2 != null) {
            secondarySurfaceView2.setEGLContextFactory(secondarySurfaceView2.new SecondaryContextFactory(obtainEGLContext));
            secondarySurfaceView2.setEGLWindowSurfaceFactory(new SecondarySurfaceView.WindowSurfaceFactory());
            // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an
            // 8-bit stencil buffer.
            secondarySurfaceView2.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
            SecondarySurfaceView.SecondaryRenderer secondaryRenderer = secondarySurfaceView2.new SecondaryRenderer(obtainEGLContext);
            secondarySurfaceView2.secondaryRenderer = secondaryRenderer;
            secondarySurfaceView2.setRenderer(secondaryRenderer);
            secondarySurfaceView2.setRenderMode(0);
        }
        View view3 = this.view;
        if (view3 != null) {
            view3.setOnClickListener(new CtaPrivacyClickListener(this, 8));
        }
        View view4 = this.view;
        if (view4 == null) {
            view_new = null;
        } else {
            view_new = view4.findViewById(R.id.black_frame);
        }
        this.blackFrame = view_new;
        View view5 = this.view;
        if (view5 == null) {
            view_new2 = null;
        } else {
            view_new2 = view5.findViewById(R.id.dual_screen_video_recording_layout);
        }
        this.recordingLayout = (ConstraintLayout) view_new2;
        View view6 = this.view;
        if (view6 == null) {
            iconView = null;
        } else {
            iconView = view6.findViewById(R.id.dual_screen_recording_icon);
        }
        this.recordingIcon = (ImageView) iconView;
        View view7 = this.view;
        if (view7 == null) {
            textView = null;
        } else {
            textView = (TextView) view7.findViewById(R.id.dual_screen_recording_length);
        }
        this.recordingTimer = textView;
    }

    @Override
    public final void onViewRemoved() {
        SecondarySurfaceView secondarySurfaceView = this.secondarySurfaceView;
        if (secondarySurfaceView != null) {
            secondarySurfaceView.onPause();
        }
        ArrayList inflationStates = VideoRecordingIndicationComponent.INFLATION_STATES;
        VideoRecordingIndicationComponent.videoTimerCallbackList.remove(this);
    }

    @Override
    public final int presentationLayoutRes() {
        return R.layout.cli_dual_preview_presentation;
    }

    /**
     * Mode is re-read from SettingsHelper on every call, so the same state can show or hide the
     * indicator depending on the current camera mode.
     */
    public final void updateVideoIndicator(int videoState_new) {
        this.videoState = videoState_new;
        if(SettingsHelper.isDualScreenSupportedVideoMode(SettingsHelper.getCurrentMode())) {
            if (this.videoState == 1) {
                ImageView imageView = this.recordingIcon;
                if (imageView != null) {
                    imageView.setVisibility(0);
                }
                TextView textView = this.recordingTimer;
                if (textView != null) {
                    textView.setVisibility(0);
                }
            } else {
                // When not recording, the timer is reset to the zero elapsed-time text and stays
                // visible while the icon is removed (GONE).
                TextView textView2 = this.recordingTimer;
                if (textView2 != null) {
                    textView2.setText(DateUtils.formatElapsedTime((StringBuilder) null, 0L));
                }
                ImageView imageView2 = this.recordingIcon;
                if (imageView2 != null) {
                    imageView2.setVisibility(8);
                }
                TextView textView3 = this.recordingTimer;
                if (textView3 != null) {
                    textView3.setVisibility(0);
                }
            }

            ConstraintLayout constraintLayout = this.recordingLayout;
            if (constraintLayout != null) {
                constraintLayout.setVisibility(0);
            }
            View view = this.view;
            if (view != null) {
                // Before layout, measured sizes are still 0 and the offsets would be wrong.
                // Positioning is therefore deferred to a one-shot layout listener.
                if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested()) {
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Runs once, on the first layout pass after the indicator changed.
                            v.removeOnLayoutChangeListener(this);
                            updateVideoIndicatorLayout(getCliOrientation());
                        }
                    });
                } else {
                    updateVideoIndicatorLayout(getCliOrientation());
                }
            }
        } else {
            // In an unsupported mode everything becomes INVISIBLE, which keeps the views' layout
            // space, rather than GONE.
            ConstraintLayout constraintLayout2 = this.recordingLayout;
            if (constraintLayout2 != null) {
                constraintLayout2.setVisibility(4);
            }
            ImageView imageView3 = this.recordingIcon;
            if (imageView3 != null) {
                imageView3.setVisibility(4);
            }
            TextView textView4 = this.recordingTimer;
            if (textView4 != null) {
                textView4.setVisibility(4);
            }
        }
    }

    /**
     * Does nothing until both the root view and the indicator layout exist.
     */
    public final void updateVideoIndicatorLayout(int cliOrientation) {
        View view = this.view;
        if (view != null) {
            ConstraintLayout constraintLayout = this.recordingLayout;
            if (constraintLayout != null) {
                // A top-left pivot makes rotation turn the layout around its corner, which is the
                // point the X and Y offsets position.
                constraintLayout.setPivotX(0.0f);
                constraintLayout.setPivotY(0.0f);
                // A hidden layout jumps straight to its target, while a visible one animates
                // rotation and translation together.
                if (constraintLayout.getVisibility() != 0) {
                    constraintLayout.setRotation((float) cliOrientation);
                    constraintLayout.setTranslationX((float) getRecordingIndicatorX(cliOrientation));
                    constraintLayout.setTranslationY((float) getRecordingIndicatorY(cliOrientation));
                    return;
                }
                constraintLayout.animate().rotation((float) cliOrientation).translationX(getRecordingIndicatorX(cliOrientation)).translationY(getRecordingIndicatorY(cliOrientation)).start();
            }
        }
    }
}
