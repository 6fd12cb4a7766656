/*
 * Shows and hides the camera's on-screen toast. Callers build a ToastFeature with
 * ToastFeatureBuilder, whose build() fills in defaults for each style and records the result in
 * the static mLastToastFeature, then send it as SHOW_TOAST data through the Notifier. onUpdate
 * queues showToast on mHandler; showToast inflates the view stub on first use, resolves the
 * alignment, applies text, icon and style, and arms message 0 so animateHide runs when the
 * duration ends. stateChanged registers the listeners on init, removes them on app closing, and
 * hides or reshows the toast around mode switches, gallery, online help, panorama and timer
 * captures. updateToastLayout places the root layout against the preview rectangle, and
 * updateLayoutParams positions the frame inside it from mAlignment and mOrientation.
 */
package com.motorola.camera.ui.uicomponents;

import android.content.Context;
import android.graphics.RectF;
import android.os.BaseBundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraInit;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.OnlineHelpStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.RotateLayout;
import com.motorola.camera.ui.widgets.gl.NavBarBackground;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera3.R;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import kotlin.Unit;

public final class ToastUIComponent extends AbstractComponent implements Notifier.Listener {
    /**
     * Alignment in effect for the current toast. showToast resolves it from the feature and the
     * display type, and updateLayoutParams and updateToastLayout read it.
     */
    public Align mAlignment;
    public ConstraintLayout mBackground;
    public RotateLayout mFrame;
    /**
     * Alignment of the toast before the current one. On the cli display, show and showToast
     * compare it with mAlignment to force a relayout when the two differ.
     */
    public Align mPreAlignment;
    /**
     * Preview rectangle used by the last layout pass. updateToastLayout recomputes only when the
     * current preview rectangle differs from it or a caller forces the update.
     */
    public RectF mPreviewRect;
    public RelativeLayout mRootLayout;
    public TextView mTextDescription;
    /**
     * Static flag, set on entering MODE_SHOW_UI_KEY and cleared on idle. While it is set,
     * onControlPanelInvisible leaves the toast alone.
     */
    public static boolean mIsModesMenuOpen;
    /**
     * Static record of the most recently built feature, written by every build() call. The state
     * and control panel handlers read it to choose their hide and restore rules.
     */
    public static ToastFeature mLastToastFeature;
    /**
     * Split-screen state seen at inflation or at the last APPLY_PREVIEW_DONE. A change forces
     * updateToastLayout to relayout even when the preview rectangle is unchanged.
     */
    public boolean mIsSplitScreen;
    public ImageView mImage;
    public TextView mText;
    /**
     * Assigned in showToast only for styles 5 and 6. Before the style switch runs, it still holds
     * the value from an earlier toast, and the frame orientation check reads it at that point.
     */
    public int mToastStyle;
    /**
     * When true, TOP and BOTTOM toasts in landscape (orientation 90 or 270) off the cli display
     * are also centered vertically by updateLayoutParams.
     */
    public boolean mLandscapeAlignCenter = true;
    // Message 0 is the toast's timer: when it runs out the toast fades away.
    public final Handler mHandler = new Handler(msg -> {
        animateHide();
        return true;
    });

    /**
     * In landscape, updateLayoutParams maps TOP and BOTTOM onto the left and right screen edges.
     * Which edge each one gets depends on whether the rotation is 90 or 270.
     */
    public enum Align {
        /*
         * Toast should be aligned with the top border of the preview
         */
        TOP,

        /*
         * Toast should be vertically center aligned with preview, may or may not of the same height.
         */
        CENTER,

        /*
         * Toast should be aligned with the bottom border of the preview
         */
        BOTTOM
    }

    /**
     * Fixed description of a single toast. ToastFeatureBuilder.build creates it, and onUpdate
     * passes it to showToast as SHOW_TOAST data.
     */
    public static final class ToastFeature {
        public final boolean mAutoHide;
        public final String mText;
        public final int mTextResource;
        public final int mImageResource;
        public final int mToastDuration;
        public final Align mAlignment;
        public final boolean mLandscapeAlignCenter;
        public final int mToastStyle;
        public final String mTextDescriptionStr;
        public final String mContentDescription;
        public final boolean mIgnoreVisibilityRules;
        public final boolean mDismissOnCaptureStarts;
        public final boolean mCenterRotation;

        /**
         * Class constructor for {@link ToastFeature}.
         *
         * @param autoHide Whether the toast is dismissed automatically.
         * @param text The toast text; when null, textResource is used.
         * @param textResource String Resource id for toast text.
         * @param imageResource Toast icon.
         * @param toastDuration Duration of the toast when it's showing.
         * @param alignment The position of the toast.
         * @param landscapeAlignCenter If the toast is aligned to the right border in landscape,
         *      whether the toast should be vertically aligned with center of the preview.
         * @param toastStyle A stylized toast that shows a different background and format.
         * @param textDescriptionStr Text description for the setting confirmation style.
         * @param contentDescription Toast Content Description for accessibility.
         * @param ignoreVisibilityRules Should show toasts regardless of Control Panel's visibility
         *      and camera modes.
         * @param dismissOnCaptureStarts Should dismiss the toast once a capture starts.
         * @param centerRotation Should toast rotate in center align.
         */
        public ToastFeature(boolean autoHide, String text, int textResource, int imageResource,
                            int toastDuration, Align alignment, boolean landscapeAlignCenter,
                            int toastStyle, String textDescriptionStr, String contentDescription,
                            boolean ignoreVisibilityRules, boolean dismissOnCaptureStarts,
                            boolean centerRotation) {
            mAutoHide = autoHide;
            mText = text;
            mTextResource = textResource;
            mImageResource = imageResource;
            mToastDuration = toastDuration;
            mAlignment = alignment;
            mLandscapeAlignCenter = landscapeAlignCenter;
            mToastStyle = toastStyle;
            mTextDescriptionStr = textDescriptionStr;
            mContentDescription = contentDescription;
            mIgnoreVisibilityRules = ignoreVisibilityRules;
            mDismissOnCaptureStarts = dismissOnCaptureStarts;
            mCenterRotation = centerRotation;
        }
    }

    /**
     * Each constructor sets either literal text or a string resource; showToast prefers mText when
     * it is non-null. The defaults are auto-hide on, style 3 and no capture dismissal.
     */
    public static final class ToastFeatureBuilder {
        public boolean mAutoHide = true;
        public String mText;
        public int mTextResource;
        public int mImageResource;
        /**
         * Boxed so that null means the caller set no duration; build() then fills it from the
         * style or from 4000 ms.
         */
        public Integer mToastDuration;
        public Align mAlignment;
        public boolean mLandscapeAlignCenter = true;
        public boolean mDismissOnCaptureStart = false;
        /**
         * Style 3 takes the default branch both in build() and in showToast's style switch, so it
         * gets the standard background and 4000 ms.
         */
        public int mToastStyle = 3;
        public String mTextDescriptionStr;
        public String mContentDescription;
        public boolean mIgnoreVisibilityRules = false;
        public boolean mCenterRotation = false;

        public ToastFeatureBuilder(String text) {
            mText = text;
        }

        public ToastFeatureBuilder(@StringRes int text) {
            mTextResource = text;
        }

        /**
         * Duration of the toast when it's showing.
         */
        public ToastFeatureBuilder duration(int duration) {
            // A value set here wins over every style default, because build() fills in the
            // duration only when it is still null.
            mToastDuration = duration;
            return this;
        }

        /**
         * Build a toast.
         */
        public ToastFeature build() {
            // Worked defaults. Style 1 gets 2000 ms. Style 6 gets 3000 ms and BOTTOM. Style 5 gets
            // 2000 ms and TOP. Style 4 gets CENTER and 4000 ms. Style 3 gets 4000 ms and keeps a
            // null alignment, which showToast later resolves to CENTER on the cli display and TOP
            // elsewhere.
            int toastDurationDefault = 4000;
            // Style specific defaults for duration and alignment
            switch (mToastStyle) {
                case 1:
                    if (mToastDuration == null) {
                        mToastDuration = 2000;
                    }
                    break;
                case 6:
                    if (mToastDuration == null) {
                        mToastDuration = 3000;
                    }
                    if (mAlignment == null) {
                        mAlignment = Align.BOTTOM;
                    }
                    break;
                case 5:
                    // The setting confirmation style needs a non-empty description, which
                    // showToast displays under the main text; an empty one stops the build with an
                    // exception.
                    if (mTextDescriptionStr.isEmpty()) {
                        throw new IllegalStateException("Text Description is empty for Setting "
                                + "Confirmation");
                    }
                    if (mToastDuration == null) {
                        mToastDuration = 2000;
                    }
                    if (mAlignment == null) {
                        mAlignment = Align.TOP;
                    }
                    break;
                case 4:
                    if (mAlignment == null) {
                        mAlignment = Align.CENTER;
                    }
                    break;
            }

            if (mToastDuration == null) {
                mToastDuration = toastDurationDefault;
            }

            // Every build() call overwrites the static mLastToastFeature, even when the feature is
            // never shown, so later visibility checks follow the latest build.
            return mLastToastFeature = new ToastFeature(mAutoHide, mText,
                    mTextResource, mImageResource, mToastDuration, mAlignment,
                    mLandscapeAlignCenter, mToastStyle, mTextDescriptionStr, mContentDescription,
                    mIgnoreVisibilityRules, mDismissOnCaptureStart, mCenterRotation);
        }
    }

    //<editor-fold desc="Battery limit toast checks">
    /**
     * Check if a battery limit toast applies.
     *
     * @return Boolean indicating if a battery handler limits features.
     */
    public static boolean hasLimitToast() {
            // Looks up each battery handler by its class simple name. True when either one
            // currently limits features, and it gates the panorama limit toast paths in
            // stateChanged and rotate.
            return FeatureLimiter.isHandlerLimited(BatterySaverHandler.class.getSimpleName()) ||
                    FeatureLimiter.isHandlerLimited(BatteryHandler.class.getSimpleName());
    }
    //</editor-fold>

    public ToastUIComponent(@NonNull View view, EventListener eventHandler) {
        super(view, eventHandler);
    }

    public Context getContext() {
        // Before the stub is inflated, mParentView is null, so the stub's context is used instead.
        return mParentView == null ? mViewStub.getContext() : mParentView.getContext();
    }

    /**
     * Left empty so the stub is not inflated together with the component; showToast inflates it
     * the first time a toast is shown.
     */
    @Override
    public void inflateViewStub() {
        // override needed
    }

    @NonNull
    @Override
    public Collection<StateKey> getStatesToListenFor() {
        // Lists every state key that stateChanged tests.
        StateKeyCollectionBuilder states = new StateKeyCollectionBuilder();
        states.add(StateHelper.STATE_KEYS_APP_CLOSING);
        states.add(StateHelper.STATE_KEYS_IDLE);
        states.add(SingleShotStates.SS_CAPTURE_TIMER_KEY);
        states.add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY);
        states.add(CameraModeSwitch.MODE_CHANGE_KEY);
        states.add(CameraModeSwitch.MODE_SHOW_UI_KEY);
        states.add(GalleryStates.GALLERY_OPEN_KEY);
        states.add(PanoStates.PANO_KEY);
        states.add(PanoShotStates.PS_SAVING_KEY);
        states.add(CameraInit.INIT_KEY);
        states.add(OnlineHelpStates.ONLINE_HELP_OPEN_KEY);
        states.add(OnlineHelpStates.ONLINE_HELP_CLOSED_KEY);
        return (Set<StateKey>) states.mKeys;
    }

    @Override
    public void stateChanged(ChangeEvent stateEvent) {
        // Each branch either finishes its work inline and returns, or stores a runnable that the
        // single runOnUiThread call at the end then runs.
        Runnable runnable = null;

        // On init, the component starts listening for show and dismiss requests and for control
        // panel visibility. It listens for preview-apply completion only on devices with a cli
        // display, and the app-closing branch undoes the same set.
        if (stateEvent.isEntering(CameraInit.INIT_KEY)) {
            Notifier.sNotifier.addListener(Notifier.TYPE.SHOW_TOAST, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.DISMISS_TOAST, this);

            if (SettingsHelper.hasCliDisplay()) {
                Notifier.sNotifier.addListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
            }
            ComponentVisibilityControl.registerControlPanelListener(true, mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            return;
        } else if (stateEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            Notifier.sNotifier.removeListener(Notifier.TYPE.SHOW_TOAST, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.DISMISS_TOAST, this);

            if (SettingsHelper.hasCliDisplay()) {
                Notifier.sNotifier.removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
            }
            ComponentVisibilityControl.registerControlPanelListener(false, mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            // Clears the panorama limit flag before the view is removed, so it does not persist
            // past closing.
            SettingsManager.set(SettingsManager.LIMITED_TOAST_PANO_CONTROL, false);
            runnable = this::remove;
        } else if (stateEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            // On the cli display the toast goes back to orientation 0 while the modes menu is
            // open.
            if (mEventHandler.isCliDisplay()) {
                runOnUiThread(() -> rotate(0));
            }

            mIsModesMenuOpen = true;

            // A toast built with ignoreVisibilityRules stays visible over the modes menu. With no
            // toast built yet, there is nothing to hide.
            if (mLastToastFeature == null || mLastToastFeature.mIgnoreVisibilityRules) {
                return;
            }
            runnable = this::animateHide;
        } else if (stateEvent.isEntering(OnlineHelpStates.ONLINE_HELP_OPEN_KEY)) {
            runnable = this::animateHide;
        } else if (stateEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // Fade out the toast when the gallery opens with a custom animation.
            final BaseBundle bundle = ((FsmContext) stateEvent.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
            // Without a gallery bundle, or without the custom animation flag set in it, the toast
            // stays as it is.
            if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            runnable = this::animateHide;
        } else if (stateEvent.isExiting(OnlineHelpStates.ONLINE_HELP_CLOSED_KEY)) {
            // After online help closes, toasts that stay on until dismissed are re-evaluated.
            SettingsHelper.handleAlwaysOnToastsStateChange();
            return;
        } else if (stateEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // True only in portrait lens mode when the switch is a mode switch or a camera switch.
            boolean isPanoLens = SettingsHelper.isPortraitLensMode()
                    && CameraModeSwitch.isUseCaseAny((FsmContext) stateEvent.mFsmContext,
                    UseCase.MODE_SWITCH, UseCase.CAMERA_SWITCH);
            // Hides the toast on a mode change unless the change comes from camera init or a
            // control panel reopen or change. A toast must have been built and must not ignore
            // visibility rules, and the control panel must be closed. In portrait lens mode, only
            // mode or camera switches hide it. The hide is queued here so it still runs when the
            // branch returns below.
            if (!CameraModeSwitch.isUseCaseAny((FsmContext) stateEvent.mFsmContext,
                    UseCase.CAMERA_INIT, UseCase.CONTROL_PANEL_REOPEN,
                    UseCase.CONTROL_PANEL_CHANGE)
                    && mLastToastFeature != null
                    && !mLastToastFeature.mIgnoreVisibilityRules
                    && !mIsControlPanelOpen
                    && (!SettingsHelper.isPortraitLensMode() || isPanoLens)) {
                runOnUiThread(this::animateHide);
            }

            // Entering panorama while a battery limit applies clears the panorama limit flag and
            // fades the toast back in.
            if (hasLimitToast() && SettingsHelper.isPanoramaMode()) {
                SettingsManager.set(SettingsManager.LIMITED_TOAST_PANO_CONTROL, false);
                runnable = this::animateShow;
            } else {
                return;
            }
        } else if (stateEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            // Returning to idle closes the modes menu. A toast that does not auto-hide and is no
            // longer visible is then restored through the always-on toast handling.
            mIsModesMenuOpen = false;
            if (mLastToastFeature == null || mLastToastFeature.mAutoHide) {
                return;
            }
            boolean toastAvailable = mParentView != null && mParentView.getVisibility() == View.VISIBLE;
            if (toastAvailable) {
                return;
            }
            SettingsHelper.handleAlwaysOnToastsStateChange();
            return;
        } else if (stateEvent.isEntering(PanoStates.PANO_KEY)) {
            if (hasLimitToast()) {
                // Orientation 90 or 270 counts as landscape and is passed straight to
                // handlePanoLimitToast.
                boolean isTabletActive = mOrientation == 90 || mOrientation == 270;
                handlePanoLimitToast(isTabletActive);
            }
            return;
        } else if (stateEvent.isEntering(PanoShotStates.PS_SAVING_KEY)) {
            if (!hasLimitToast() || !SettingsHelper.isPanoramaMode()) {
                return;
            }
            // When a panorama shot is saving under a battery limit in landscape, the flag is set
            // and the toast is shown for 2000 ms.
            boolean isTabletInactive = mOrientation != 90 && mOrientation != 270;
            if (isTabletInactive) {
                return;
            }
            SettingsManager.set(SettingsManager.LIMITED_TOAST_PANO_CONTROL, true);
            runnable = () -> {
                // Removing message 0 first cancels any pending hide from an earlier toast, so only
                // the new 2000 ms timer remains.
                mHandler.removeMessages(0);
                show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            };
        } else if (stateEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) && mEventHandler.isCliDisplay()) {
            Notifier.sNotifier.removeListener(Notifier.TYPE.SHOW_TOAST, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.DISMISS_TOAST, this);
            runnable = this::hide;
        } else if (stateEvent.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) && mEventHandler.isCliDisplay()) {
            Notifier.sNotifier.addListener(Notifier.TYPE.SHOW_TOAST, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.DISMISS_TOAST, this);

            SettingsHelper.handleAlwaysOnToastsStateChange();
            return;
        } else if ((mLastToastFeature != null) && (mLastToastFeature.mDismissOnCaptureStarts) &&
                (stateEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))) {
            runnable = this::hide;
        } else {
            return;
        }
        runOnUiThread(runnable);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        Runnable runnable;
        if (Notifier.TYPE.SHOW_TOAST == type) {
            // SHOW_TOAST data must be a ToastFeature; the cast fails otherwise.
            runnable = () -> showToast((ToastFeature) data);
        } else if (Notifier.TYPE.DISMISS_TOAST == type) {
            // DISMISS_TOAST data may be a String or a string resource Integer. The toast is
            // dismissed only when it is shown and its text matches. For example, an Integer
            // resource is resolved with getString and compared with the displayed text. Any other
            // data type resolves to null, which never matches.
            if (mParentView == null
                    || !mParentView.isShown()
                    || !Objects.equals(
                    ((data instanceof String) ? (String) data
                            : (data instanceof Integer) ? mParentView.getContext().getString(
                                    (Integer) data) : null), mText.getText().toString())) {
                return;
            }
            // Cancels the hide timer so animateHide does not fire after the toast has been
            // removed.
            mHandler.removeMessages(0);
            runnable = this::remove;
        } else {
            // Once the stub is inflated, preview-apply completion relays out the toast. The
            // relayout is forced when the split-screen state flipped; otherwise it happens only if
            // the preview rectangle moved.
            if (Notifier.TYPE.APPLY_PREVIEW_DONE == type && isViewStubInflated()) {
                boolean isSplitScreen = mEventHandler.isSplitScreen();
                updateToastLayout(mIsSplitScreen != isSplitScreen);
                mIsSplitScreen = isSplitScreen;
            }
            return;
        }
        // Show and dismiss work runs on mHandler, the same handler that carries the hide timer.
        mHandler.post(runnable);
    }

    @Override
    public void onConfigurationChanged(boolean windowSizeChanged) {
        // When the split-screen state has changed, nothing is done here; the APPLY_PREVIEW_DONE
        // branch of onUpdate relays out and refreshes mIsSplitScreen.
        if (mEventHandler.isSplitScreen() == mIsSplitScreen && isViewStubInflated()) {
            updateToastLayout(true);
        }
    }

    @Override
    public void rotate(int degree) {
        // 90 and 270 count as landscape, and each rotation re-evaluates the panorama limit toast.
        // Toasts built as centered with rotation, and mirror mode, cancel the landscape case. For
        // example, 90 on the cli display with neither applying gives onDisplay true, which pins
        // the toast at 0; with centerRotation set, the toast turns to 90.
        boolean isTabletActive = degree == 90 || degree == 270;
        if (hasLimitToast() && SettingsHelper.isPanoramaMode()) {
            handlePanoLimitToast(isTabletActive);
        }

        boolean centerRotation = mLastToastFeature != null
                && mLastToastFeature.mAlignment == Align.CENTER
                && mEventHandler.isCliDisplay()
                && mLastToastFeature.mCenterRotation;
        if (centerRotation) {
            isTabletActive = false;
        }

        if (SettingsHelper.isMirrorMode()) {
            isTabletActive = false;
        }

        boolean onDisplay = mEventHandler.isCliDisplay() && isTabletActive;
        // mOrientation is updated inside the posted runnable. Before the first inflation mFrame is
        // null, so only the orientation is stored for showToast to use.
        CameraApp.sInstance.postRunnable(() -> {
            // Landscape on the cli display keeps the toast at orientation 0
            int orientation = onDisplay ? 0 : degree;
            mOrientation = orientation;
            if (mFrame != null) {
                mFrame.setOrientation(orientation);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                updateLayoutParams(layoutParams);
                mFrame.setLayoutParams(layoutParams);
            }
            // In split screen the safe top depends on orientation, so the root layout is
            // recomputed as well.
            if (mIsSplitScreen && isViewStubInflated()) {
                updateToastLayout(true);
            }
        });
    }

    @Override
    public void show() {
        // On the cli display an alignment change forces a relayout. Otherwise updateToastLayout
        // runs only if the preview rectangle moved.
        boolean alignChanged = mEventHandler.isCliDisplay() && mPreAlignment != null && mPreAlignment != mAlignment;
        updateToastLayout(alignChanged);
        super.show();
    }

    public void showToast(@NonNull ToastFeature feature) {

        // The first call inflates the stub and caches the child views. Setting mViewStub to null
        // makes later calls reuse those views.
        if (mViewStub != null) {
            mParentView = mViewStub.inflate();
            mRootLayout = mParentView.findViewById(R.id.toast);
            mFrame = mParentView.findViewById(R.id.toast_frame);
            mBackground = mParentView.findViewById(R.id.toast_background);
            mText = mParentView.findViewById(R.id.toast_message);
            mTextDescription = mParentView.findViewById(R.id.toast_setting_text);
            mImage = mParentView.findViewById(R.id.toast_image);

            mIsSplitScreen = mEventHandler.isSplitScreen();

            mViewStub = null;
        }

        boolean isCliDisplay = mEventHandler.isCliDisplay();
        // Compares the two alignments recorded before this toast is applied. When they differ on
        // the cli display, rotate reapplies the current orientation and layout.
        boolean alignChanged = isCliDisplay && mPreAlignment != null && mPreAlignment != mAlignment;
        if (alignChanged) {
            rotate(mOrientation);
        }

        mPreAlignment = mAlignment;
        // Without an explicit alignment, a toast is centered on the cli display and placed at the
        // top elsewhere. Style 5 is forced to TOP again further down.
        mAlignment = isCliDisplay ? feature.mAlignment == null ? Align.CENTER : feature.mAlignment : Objects.requireNonNullElse(feature.mAlignment, Align.TOP);
        // Always true on the cli display; elsewhere it follows the feature's landscapeAlignCenter.
        mLandscapeAlignCenter = !mEventHandler.isCliDisplay() && !feature.mLandscapeAlignCenter ? false : true;

        // The frame keeps its previous orientation only for a style 5 toast on the cli display in
        // landscape, and mToastStyle here still holds the previous toast's style.
        if (mToastStyle != 5 || !mEventHandler.isCliDisplay() ||
                (mOrientation != 90 && mOrientation != 270)) {
            mFrame.setOrientation(mOrientation);
        }

        // Fresh params carry no rules, so rules set for a previous alignment or orientation cannot
        // carry over into this placement.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateLayoutParams(layoutParams);
        mFrame.setLayoutParams(layoutParams);

        if (feature.mText != null) {
            mText.setText(feature.mText);
        } else {
            mText.setText(feature.mTextResource);
        }

        // An image resource of 0 means no icon. GONE, rather than INVISIBLE, removes the icon's
        // space from the toast.
        if (feature.mImageResource != 0) {
            mImage.setImageDrawable(ContextCompat.getDrawable(getContext(), feature.mImageResource));
            mImage.setVisibility(View.VISIBLE);
        } else {
            mImage.setVisibility(View.GONE);
        }

        // Style 1 is the compact overline toast. Style 5 is the setting confirmation, with a
        // visible description line. Style 6 is the caption toast. Every other value uses the
        // standard background and the Toast text appearance.
        switch (feature.mToastStyle) {
            case 1:
                mBackground.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.bg_toast));
                mText.setTextAppearance(R.style.Overline);
                mTextDescription.setVisibility(View.GONE);
                break;
            case 5:
                mAlignment = Align.TOP;
                mToastStyle = 5;
                mTextDescription.setText(feature.mTextDescriptionStr);
                mBackground.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.bg_toast_setting_confirmation));
                mText.setTextAppearance(R.style.Subtitle4_Elevation);
                mTextDescription.setVisibility(View.VISIBLE);
                break;
            case 6:
                mToastStyle = 6;
                mBackground.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.bg_toast));
                mText.setTextAppearance(R.style.Caption);
                mTextDescription.setVisibility(View.GONE);
                break;
            default:
                mBackground.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.bg_toast_standard));
                mText.setTextAppearance(R.style.Toast);
                mTextDescription.setVisibility(View.GONE);
        }

        // Message 0 is the toast's timer, scheduled only after show() is queued for auto-hide
        // toasts, with the feature's duration (for example 4000 ms for the default style).
        runOnUiThread(() -> {
            // Clearing message 0 before show() keeps a pending hide from a previous toast from
            // closing this one early.
            mHandler.removeMessages(0);
            show();
            if (feature.mAutoHide) {
                mHandler.sendEmptyMessageDelayed(0, feature.mToastDuration);
            }
        });

        // An explicit content description wins. Otherwise the visible text is used, with the
        // description appended for style 5; for example, text "HDR" and description "On" give "HDR
        // On".
        if (TextUtils.isEmpty(feature.mContentDescription)) {
            String contentText = Objects.requireNonNullElseGet(feature.mText, () ->
                    getContext().getResources().getString(feature.mTextResource));
            if (feature.mToastStyle == 5) {
                contentText += " " + feature.mTextDescriptionStr;
            }
            mBackground.setContentDescription(contentText);
        } else {
            mBackground.setContentDescription(feature.mContentDescription);
        }
    }

    /**
     * The background always wraps its content. The frame params get their rules and margins from
     * the effective alignment and mOrientation, and the outer margin is 0 on the cli display.
     */
    public void updateLayoutParams(RelativeLayout.LayoutParams params) {
        ViewGroup.LayoutParams toastLayoutParams = mBackground.getLayoutParams();
        toastLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        toastLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBackground.setLayoutParams(toastLayoutParams);

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        boolean onDisplay = mEventHandler.isCliDisplay();
        int paddingOutterDP = onDisplay ? 0 :
                mRootLayout.getResources().getDimensionPixelSize(R.dimen.toast_margin);
        int nearPaddingDP = mRootLayout.getResources().getDimensionPixelSize(R.dimen.toast_margin_normal);

        Align alignment = mAlignment;
        // Upside down on a cli display with cutout, top and bottom swap
        if (mOrientation == 180 && onDisplay && LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager())) {
            switch (alignment) {
                case TOP:
                    alignment = Align.BOTTOM;
                    break;
                case BOTTOM:
                    alignment = Align.TOP;
                    break;
            }
        }

        // CENTER sets only a centering rule and leaves every margin at 0.
        if (alignment == Align.CENTER) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (alignment == Align.TOP || alignment == Align.BOTTOM) {
            // At 90 degrees, TOP goes to the left edge and BOTTOM to the right edge. On the cli
            // display the toast is always centered vertically and its left margin is the outer
            // margin, which is 0 there. Off the display, the near margin is applied on the edge
            // the toast sits against.
            switch (mOrientation) {
                case 90:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

                    if (onDisplay) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                                alignment == Align.BOTTOM ? 0 : 1);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                                alignment == Align.BOTTOM ? 1 : 0);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                        params.leftMargin = paddingOutterDP;
                        break;
                    }

                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                            alignment == Align.TOP ? 1 : 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            alignment == Align.BOTTOM ? 1 : 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL,
                            mLandscapeAlignCenter ? 1 : 0);
                    params.leftMargin = alignment == Align.TOP ? nearPaddingDP : 0;
                    params.rightMargin = alignment == Align.BOTTOM ?
                            nearPaddingDP : 0;
                    break;
                // At 180 degrees the vertical rules match portrait. Without split screen the
                // bottom and side margins apply, and the top margin applies only off the cli
                // display. In split screen only near top and bottom margins apply.
                case 180:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                            alignment == Align.BOTTOM ? 0 : 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            alignment == Align.BOTTOM ? 1 : 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    if (!mEventHandler.isSplitScreen()) {
                        if (!mEventHandler.isCliDisplay()) {
                            params.topMargin = paddingOutterDP;
                        }
                        params.bottomMargin = paddingOutterDP;
                        params.leftMargin = nearPaddingDP;
                        params.rightMargin = nearPaddingDP;
                    } else {
                        params.topMargin = nearPaddingDP;
                        params.bottomMargin = nearPaddingDP;
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    break;
                // At 270 degrees the sides are mirrored from 90: TOP goes to the right edge and
                // BOTTOM to the left. On the cli display the right margin is the outer margin,
                // which is 0 there.
                case 270:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

                    if (onDisplay) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                                alignment == Align.BOTTOM ? 1 : 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                                alignment == Align.BOTTOM ? 0 : 1);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                        params.rightMargin = paddingOutterDP;
                        break;
                    }

                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                            alignment == Align.BOTTOM ? 1 : 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            alignment == Align.TOP ? 1 : 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL,
                            mLandscapeAlignCenter ? 1 : 0);
                    params.rightMargin = alignment == Align.TOP ? nearPaddingDP : 0;
                    params.leftMargin = alignment == Align.BOTTOM ? nearPaddingDP : 0;
                    break;
                // Orientation 0, and any value not handled above, gets portrait placement. The
                // bottom outer margin applies only off the cli display.
                default:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                            alignment == Align.BOTTOM ? 0 : 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            alignment == Align.BOTTOM ? 1 : 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    if (!mEventHandler.isSplitScreen()) {
                        params.topMargin = paddingOutterDP;
                        if (!mEventHandler.isCliDisplay()) {
                            params.bottomMargin = paddingOutterDP;
                        }
                        params.leftMargin = nearPaddingDP;
                        params.rightMargin = nearPaddingDP;
                    } else {
                        params.topMargin = nearPaddingDP;
                        params.bottomMargin = nearPaddingDP;
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Sets the root layout's size and margins from the preview rectangle, clamped to a safe area
     * between the indicator bar and the navigation bar. Preview values are in surface density and
     * are converted to view pixels with viewDescRatio. For example, view density 3 and surface
     * density 2 give a ratio of 1.5, so a top of 200 becomes a margin of 300.
     */
    public void updateToastLayout(boolean paramsChanged) {
        // A copy, so a later change to the app's preview rectangle cannot alter the stored
        // mPreviewRect.
        RectF previewRect = new RectF(CameraApp.sInstance.mPreviewRect);
        if (!previewRect.equals(mPreviewRect) || paramsChanged) {
            mPreviewRect = previewRect;

            PreviewSize viewSize = CameraApp.sInstance.mViewSize;
            if (viewSize == null) {
                return;
            }

            ILayoutManager layoutManager = mEventHandler.getLayoutManager();
            float preTop = previewRect.top;
            float pixelDensity = ((LayoutManager) layoutManager).mSurfaceDensity;
            float safeTop;
            // In split screen the safe top is 0 in landscape and the top inset otherwise. Full
            // screen uses the indicator bar plus its margin scaled by density, and 21:9 layouts
            // add another indicator bar height.
            if (mEventHandler.isSplitScreen()) {
                safeTop = mOrientation == 90 || mOrientation == 270 ?
                        0 : ((LayoutManager)layoutManager).mInsets.top;
            } else {
                safeTop = pixelDensity * ((LayoutManager) layoutManager).getIndicatorBarAndTopMargin();
                if (((LayoutManager)layoutManager).isLayout21_9()) {
                    safeTop += (layoutManager.getIndicatorBarHeight() * pixelDensity);
                }
            }
            float top = Math.max(preTop, safeTop);

            float viewDescRatio = DisplayMetricsHelper.getDensity(getContext()) / pixelDensity;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootLayout.getLayoutParams();

            float preBottom = previewRect.bottom;
            // The bottom stays above twice the navigation bar height. Panorama keeps the full
            // preview bottom instead.
            float safeBottom = viewSize.height - NavBarBackground.getProperlyHeight(
                    mEventHandler.getLayoutManager(), mEventHandler.isCliDisplay()) * 2;
            float bottom = SettingsHelper.isPanoramaMode() ? preBottom : Math.min(preBottom, safeBottom);

            // Split screen takes the preview width as is. Otherwise the full view width is
            // converted by viewDescRatio.
            layoutParams.width =
                    (int)(mEventHandler.isSplitScreen() ? previewRect.width()
                            : viewSize.width * viewDescRatio);
            // On the cli display the height wraps the content, so the preview-based bottom only
            // matters elsewhere.
            layoutParams.height =
                    mEventHandler.isCliDisplay() ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int)((bottom - top) * viewDescRatio);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            if (mEventHandler.isCliDisplay()) {
                // On the cli display the root is centered vertically only for CENTER toasts in
                // mirror mode.
                boolean isCentered = mAlignment == Align.CENTER && SettingsHelper.isMirrorMode();
                if (isCentered) {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                } else {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                }
            }

            int toastTopMargin = (int)(top * viewDescRatio);
            int toastBottomMargin = 0;

            // On the cli display the preview-based top margin is replaced. Center-rotation toasts
            // are centered with no margin; others get a fixed top margin. With a cutout the
            // padding is toast_margin minus toast_padding_small. For example, a 120 px cutout with
            // 48 and 16 gives 32, so the margin on the cutout side is 88.
            if (mEventHandler.isCliDisplay()) {
                boolean centerRotation = mLastToastFeature != null
                        && mLastToastFeature.mAlignment == Align.CENTER
                        && mEventHandler.isCliDisplay()
                        && mLastToastFeature.mCenterRotation;
                if (centerRotation) {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    toastTopMargin = 0;
                } else {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);

                    toastTopMargin = SettingsHelper.isCurrentMode(9) ?
                            (int) getContext().getResources().getDimension(R.dimen.wide_control_half_top) :
                            (int) mParentView.getResources().getDimension(R.dimen.toast_margin);

                    if (LayoutManagerUtil.hasCliCutout(layoutManager)) {
                        float padding = getContext().getResources()
                                .getDimension(R.dimen.toast_margin)
                                - getContext().getResources()
                                .getDimension(R.dimen.toast_padding_small);
                        if (LayoutManagerUtil.isCliCutoutOnBottom(layoutManager)) {
                            toastBottomMargin = (int) (((LayoutManager) layoutManager)
                                    .mDisplayCutout.getBoundingRectBottom().height() - padding);
                        } else {
                            toastBottomMargin =
                                    (int)(((LayoutManager)layoutManager)
                                            .mDisplayDensity * layoutManager.getTsbMarginHeight());
                            toastTopMargin = (int) (((LayoutManager) layoutManager)
                                    .mDisplayCutout.getBoundingRectTop().height() - padding);
                        }
                    }
                }
            }

            layoutParams.topMargin = toastTopMargin;
            layoutParams.bottomMargin = toastBottomMargin;
            mRootLayout.setLayoutParams(layoutParams);
            // Keeps the toast drawn above sibling views in the same parent.
            mRootLayout.bringToFront();
        }
    }

    /**
     * Callers pass true when the orientation is 90 or 270. In that case a visible toast sets the
     * panorama limit flag and is shown again for 2000 ms. Otherwise the flag is cleared and the
     * toast fades back in.
     */
    public void handlePanoLimitToast(boolean isTabletInactive) {
        Runnable runnable;

        if (isTabletInactive) {
            View parentView = mParentView;
            // In landscape nothing happens unless a toast is already visible.
            if (parentView == null || parentView.getVisibility() != View.VISIBLE) {
                return;
            }
            SettingsManager.set(SettingsManager.LIMITED_TOAST_PANO_CONTROL, true);
            runnable = () -> {
                mHandler.removeMessages(0);
                show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            };
        } else {
            SettingsManager.set(SettingsManager.LIMITED_TOAST_PANO_CONTROL, false);
            runnable = this::animateShow;
        }
        runOnUiThread(runnable);
    }

    //<editor-fold desc="Control Panel Visibility callbacks">
    public boolean mIsControlPanelOpen = false;
    /**
     * Wraps the two callbacks below for control panel visibility. stateChanged registers it on
     * init and unregisters it on app closing.
     */
    public final ControlVisibilityListener mControlPanelVisibilityListener =
            ComponentVisibilityControl.createControlVisibilityByNotifier(
                    this::onControlPanelVisible,
                    this::onControlPanelInvisible,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

    /**
     * On the cli display in landscape the toast returns to orientation 0. A visible toast hides
     * only after some feature has been built.
     */
    private Unit onControlPanelVisible() {
        mIsControlPanelOpen = true;
        if (mEventHandler.isCliDisplay() && (mOrientation == 90 || mOrientation == 270)) {
            runOnUiThread(() -> rotate(0));
        }

        if (mParentView != null) {
            if (mLastToastFeature != null) {
                boolean toastAvailable = mParentView != null && mParentView.getVisibility() == View.VISIBLE;
                if (toastAvailable) {
                    runOnUiThread(this::hide);
                }
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Unless the modes menu is open, a visible toast fades back in and, if it auto-hides, its
     * timer is re-armed with the last feature's duration. A hidden toast is restored through the
     * always-on toast handling unless it ignores visibility rules.
     */
    private Unit onControlPanelInvisible() {
        mIsControlPanelOpen = false;

        if (mParentView != null && !mIsModesMenuOpen) {
            boolean toastAvailable = mParentView != null && mParentView.getVisibility() == View.VISIBLE;
            if (toastAvailable) {
                animateShow();
                if (mLastToastFeature.mAutoHide) {
                    mHandler.sendEmptyMessageDelayed(0, mLastToastFeature.mToastDuration);
                }
            } else {
                if (!mLastToastFeature.mIgnoreVisibilityRules) {
                    SettingsHelper.handleAlwaysOnToastsStateChange();
                }
            }
        }

        return Unit.INSTANCE;
    }
    //</editor-fold>
}
