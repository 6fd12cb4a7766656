/*
 * Runs a scan-result bar in the camera UI, driven by state-machine transitions. The views are
 * inflated lazily, and each view field stays null until then, so every access checks for null.
 * Entering photo idle adds this component's detector callback to the shared ScanningEngine.
 * Leaving photo idle, entering the clean states, entering the smart camera actions UI (only while
 * a result is held) and app-closing exit remove it. Other transitions post ScanBarUiRunnable
 * variants to the UI thread. The control panel and zoom slider visibility listeners are registered
 * on camera-init inflation and unregistered when app closing exits.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.BaseTidbitData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.ITidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.AlwaysAwareStates;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class ScanBarComponent extends AbstractComponent {
    /**
     * Bound to the main looper, so runnables posted from reset run on the UI thread after the
     * current message finishes.
     */
    public final Handler handler;

    public TextView actionText;
    public ConstraintLayout scanBar;
    public TextView descriptionText;
    public ImageButton moreButton;
    public ImageView qrIcon;
    /**
     * Null means no result is held, and stateChanged then skips the smart camera actions UI work
     * in both directions; reset clears it through a posted runnable.
     */
    public Tidbit lastResult;
    public boolean isOtherComponentVisible;
    /**
     * Created once and kept for the object's lifetime, so the same instance that is added to the
     * engine's callbacks can later be removed.
     */
    public final ScanBarDetectorCallback scanBarCallback;
    /**
     * Held strongly here because the visibility subject receives it only through a WeakReference;
     * without this field the listener could be garbage-collected.
     */
    public final ScanBarVisibilityListener otherComponentsVisibilityListener;
    /**
     * LazyThreadSafetyMode.NONE builds the subject on the first getValue without locking, so it
     * relies on single-threaded access.
     */
    public final Lazy multiVisibilitySubject$delegate;

    /**
     * These constants are read from resources when the class loads, so CameraApp.sInstance must
     * already exist at that point.
     */
    public static final long QR_CODE_TIMEOUT;
    public static final long QR_CODE_START_ANIMATION_TIME;
    public static final long TEXT_WAIT_TIME;
    public static final List AUTO_LAUNCH_DATA;
    public static final float DEFAULT_SIZE;
    public static final float SHRINK_SIZE;
    public static final float PIVOT_VALUE;
    public static final long FLIP_DURATION;
    public static final long FLIP_OFFSET;

    /**
     * Holds one key; it is returned by viewStubInflationStates and is also the first branch tested
     * in stateChanged.
     */
    public static final ArrayList INFLATION_STATES;
    public static final Set CLEAN_STATES;
    /**
     * Union of every key that stateChanged tests, so each branch there has its key in this set.
     */
    public static final Set LISTENED_STATES;
    public static final List LISTENED_VISIBILITY_NOTIFIERS;

    static {
        QR_CODE_TIMEOUT = CameraApp.sInstance.getResources()
                .getInteger(R.integer.scan_bar_timeout);
        QR_CODE_START_ANIMATION_TIME = CameraApp.sInstance.getResources()
                .getInteger(R.integer.scan_bar_start_animation_time);
        TEXT_WAIT_TIME = CameraApp.sInstance.getResources()
                .getInteger(R.integer.scan_bar_text_wait_time);
        AUTO_LAUNCH_DATA = CollectionsKt.listOf(
                BaseTidbitData.Kind.MotoRdpConnection
        );
        DEFAULT_SIZE = CameraApp.sInstance.getResources()
                .getFloat(R.dimen.qr_flip_anim_default_size);
        SHRINK_SIZE = CameraApp.sInstance.getResources()
                .getFloat(R.dimen.qr_flip_anim_shrink_size);
        PIVOT_VALUE = CameraApp.sInstance.getResources()
                .getFloat(R.dimen.qr_flip_anim_pivot_value);
        FLIP_DURATION = CameraApp.sInstance.getResources()
                .getInteger(R.integer.scan_bar_flip_anim_duration);
        FLIP_OFFSET = CameraApp.sInstance.getResources()
                .getInteger(R.integer.scan_bar_flip_anim_start_offset);

        Reflection.getOrCreateKotlinClass(ScanBarComponent.class).getQualifiedName();

        StateKey[] inflationKeys = new StateKey[1];
        inflationKeys[0] = CameraModeSwitch.MODE_WAIT_LOADING_KEY;
        INFLATION_STATES = CollectionsKt.arrayListOf(inflationKeys);

        Set<StateKey> cleanStates = new ArraySet<>();
        cleanStates.addAll(Arrays.asList(
                CameraModeSwitch.MODE_CHANGE_KEY
        ));
        cleanStates.addAll(Arrays.asList(
                CameraModeSwitch.MODE_SHOW_UI_KEY
        ));
        CLEAN_STATES = cleanStates;

        Set<StateKey> listenedStates = new ArraySet<>();
        listenedStates.addAll(INFLATION_STATES);
        listenedStates.addAll(CLEAN_STATES);
        listenedStates.addAll(Arrays.asList(
                GalleryStates.GALLERY_OPEN_KEY
        ));
        listenedStates.addAll(Arrays.asList(
                PhotoStates.PHOTO_IDLE_KEY
        ));
        listenedStates.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        listenedStates.addAll(Arrays.asList(
                SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY
        ));
        listenedStates.addAll(Arrays.asList(
                AlwaysAwareStates.CONNECT_WIFI_KEY
        ));
        LISTENED_STATES = listenedStates;

        // The notifier types whose visibility events the MultiVisibilitySubject is built to
        // follow.
        LISTENED_VISIBILITY_NOTIFIERS = CollectionsKt.listOf(new Notifier.TYPE[]{
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED,
            Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
        });
    }

    public ScanBarComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
        this.handler = new Handler(Looper.getMainLooper());
        this.scanBarCallback = new ScanBarDetectorCallback(this, 0);
        this.otherComponentsVisibilityListener = new ScanBarVisibilityListener(this, 0);
        this.multiVisibilitySubject$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> new MultiVisibilitySubject(LISTENED_VISIBILITY_NOTIFIERS, new WeakReference(otherComponentsVisibilityListener)));
    }

    /**
     * Touches only the text and more-button views; qrIcon and scanBar keep their own visibility.
     */
    public final void setInternalElementsVisibility(int visibility) {
        if (actionText != null) {
            actionText.setVisibility(visibility);
        }
        if (descriptionText != null) {
            descriptionText.setVisibility(visibility);
        }
        if (moreButton != null) {
            moreButton.setVisibility(visibility);
        }
    }

    /**
     * In RTL the pivot sits at the measured width, so the view shrinks toward its right edge:
     * width 200 at scale 0.5 draws over 100..200 instead of 0..100. Pivot Y is left unchanged.
     */
    public final void setInternalElementsScale(float scale) {
        boolean rtlLayout = CameraApp.sInstance.isRtlLayout();
        if (actionText != null) {
            actionText.setPivotX(rtlLayout ? actionText.getMeasuredWidth() : 0.0F);
            actionText.setScaleX(scale);
            actionText.setScaleY(scale);
        }
        if (descriptionText != null) {
            descriptionText.setPivotX(rtlLayout ? descriptionText.getMeasuredWidth()
                    : 0.0F);
            descriptionText.setScaleX(scale);
            descriptionText.setScaleY(scale);
        }
        if (moreButton != null) {
            moreButton.setPivotX(rtlLayout ? moreButton.getMeasuredWidth() : 0.0F);
            moreButton.setScaleX(scale);
            moreButton.setScaleY(scale);
        }
    }

    @Override
    public final Collection getStatesToListenFor() {
        return LISTENED_STATES;
    }

    @Override
    public final List viewStubInflationStates() {
        return INFLATION_STATES;
    }

    @Override
    public final void inflateViewStub() {
        // A ViewStub can be inflated only once, so the reference is dropped right after inflation.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        scanBar = mParentView != null ? mParentView.findViewById(R.id.scan_bar) : null;
        actionText = mParentView != null ? mParentView.findViewById(R.id.scan_bar_action) : null;
        descriptionText = mParentView != null
                ? mParentView.findViewById(R.id.scan_bar_description) : null;
        moreButton = mParentView != null ? mParentView.findViewById(R.id.scan_bar_more) : null;
        qrIcon = mParentView != null ? mParentView.findViewById(R.id.scan_bar_qr_code_icon) : null;

        if (moreButton != null) {
            // Only the more button gets a click listener; the other views stay passive.
            moreButton.setOnClickListener(new ScanBarClickListener(this, 0));
        }
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);
        // Branches are checked in this order and each returns, so one change event is handled by
        // at most one branch, even if it matches several keys.
        if (changeEvent.isEntering(INFLATION_STATES)) {
            boolean isCameraInit = CameraModeSwitch.isUseCase(
                    (FsmContext) changeEvent.mFsmContext,
                    UseCase.CAMERA_INIT
            );
            // Non-init use cases still return here without touching the listeners.
            if (isCameraInit) {
                // Cleared before registering, so a fresh camera init starts from "no other
                // component visible".
                isOtherComponentVisible = false;
                MultiVisibilitySubject multiVisibilitySubject =
                        (MultiVisibilitySubject) multiVisibilitySubject$delegate.getValue();
                multiVisibilitySubject.registerListeners(true);
            }
            return;
        } else if (changeEvent.isEntering(AlwaysAwareStates.CONNECT_WIFI_KEY)) {
            BgServiceCompanion.enableWiFiPanel(mEventHandler);
            return;
        } else if (changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)) {
            // Detection keeps running when the actions UI opens without a held result; the
            // callback is removed only once a result exists.
            if (lastResult != null) {
                runOnUiThread(new ScanBarUiRunnable(this, 1));
                ScanningEngine scanningEngine = ScanningEngine.getInstance();
                // Every add and remove in this class locks the engine's callback collection
                // itself, so all of them share one lock.
                synchronized (scanningEngine.mCallbacks) {
                    scanningEngine.mCallbacks.remove(scanBarCallback);
                }
            }
            return;
        } else if (changeEvent.isExiting(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)) {
            if (lastResult == null) {
                return;
            }
            runOnUiThread(new ScanBarUiRunnable(this, 2));
            return;
        } else if (changeEvent.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)) {
            MultiVisibilitySubject multiVisibilitySubject =
                    (MultiVisibilitySubject) multiVisibilitySubject$delegate.getValue();
            multiVisibilitySubject.registerListeners(false);
            ScanningEngine scanningEngine = ScanningEngine.getInstance();
            synchronized (scanningEngine.mCallbacks) {
                scanningEngine.mCallbacks.remove(scanBarCallback);
            }
            runOnUiThread(new ScanBarUiRunnable(this, 3));
            return;
        } else if (changeEvent.isEntering(CLEAN_STATES)) {
            ScanningEngine scanningEngine = ScanningEngine.getInstance();
            synchronized (scanningEngine.mCallbacks) {
                scanningEngine.mCallbacks.remove(scanBarCallback);
            }
            runOnUiThread(new ScanBarUiRunnable(this, 4));
            return;
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            BaseBundle galleryBundle = ((FsmContext) changeEvent.mFsmContext)
                    .getBundle(FsmContext.BundleType.GALLERY);
            // A missing gallery bundle, or a false or absent flag, skips the runnable.
            if (galleryBundle == null || !galleryBundle.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            runOnUiThread(new ScanBarUiRunnable(this, 5));
            return;
        } else if (changeEvent.isEntering(PhotoStates.PHOTO_IDLE_KEY)) {
            Byte trueByte = SettingsHelper.TRUE_BYTE;
            boolean shouldStartDetector = false;
            // The detector is attached only outside desktop mode and in photo mode, and then only
            // if the per-camera config flag allows it.
            if (!CameraApp.sInstance.mDesktopMode && SettingsHelper.isPhotoMode()) {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                // The config array is indexed by the current camera type's JSON index, so each
                // camera type has its own barcode-detection flag.
                shouldStartDetector = JsonConfig.mDeviceConfigHolder.mBarcodeDetectionEnabled[
                        JsonConfig.getJsonIndex(currentCameraType)];
            }
            if (shouldStartDetector) {
                ScanningEngine scanningEngine = ScanningEngine.getInstance();
                synchronized (scanningEngine.mCallbacks) {
                    scanningEngine.mCallbacks.add(scanBarCallback);
                }
            }
            return;
        } else if (changeEvent.isExiting(PhotoStates.PHOTO_IDLE_KEY)) {
            // Leaving photo idle always detaches the callback, even when the entry branch never
            // added it.
            ScanningEngine scanningEngine = ScanningEngine.getInstance();
            synchronized (scanningEngine.mCallbacks) {
                scanningEngine.mCallbacks.remove(scanBarCallback);
            }
            runOnUiThread(new ScanBarUiRunnable(this, 6));
        }
    }

    /**
     * Runs the tidbit's primary action if it has one, logs it, then always dispatches
     * EXIT_SMART_CAMERA. Logging and the exit event happen even when the action is null; the null
     * is then passed to logTidbitAction.
     */
    public final void executePrimaryAction(Tidbit tidbit) {
        ITidbitAction action = tidbit.getPrimaryAction();
        if (action != null) {
            action.execute(mEventHandler);
        }
        CameraApp.sInstance.getAnalytics().logTidbitAction(tidbit, tidbit.getPrimaryAction());
        Trigger trigger = new Trigger(Trigger.Event.EXIT_SMART_CAMERA);
        mEventHandler.dispatchEvent(trigger);
    }

    public final void reset() {
        // INVISIBLE keeps the icon's layout space, while the text elements below use GONE and
        // collapse.
        if (qrIcon != null) {
            qrIcon.setVisibility(View.INVISIBLE);
        }
        setInternalElementsVisibility(View.GONE);
        // the last result is cleared on the next loop pass
        handler.post(new ScanBarUiRunnable(this, 10));
        // Tells other components that the scan bar is no longer selected, using the
        // SCAN_BAR_TRIGGERED notifier type.
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_SELECTED", false);
        Notifier.TYPE type = Notifier.TYPE.SCAN_BAR_TRIGGERED;
        Notifier.sNotifier.notify(type, bundle);
    }

/**
 * Maps positions in BaseTidbitData.Kind.values() to case numbers 1 through 5; any position not set
 * stays 0.
 */
public static abstract class WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to the number of Kind values, so every index written below must be lower than that
        // count.
        int[] mapping = new int[BaseTidbitData.Kind.values().length];
        // Each assignment sits in its own try block, so a NoSuchFieldError on one entry skips only
        // that entry and leaves the rest of the table filled.
        try {
            mapping[9] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[11] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[7] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[0] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
}
