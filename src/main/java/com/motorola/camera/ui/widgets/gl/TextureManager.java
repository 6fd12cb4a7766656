/*
 * Manages the GL components of the camera UI, which are built in the constructor and stored by
 * draw order. It listens to camera state-machine transitions, sets readiness flags and sends
 * numbered loading tasks to the GL thread or the main handler. Components are queued into
 * mLoadComponents in two stages, main UI first and deferred later, and each stage is queued once
 * until its flag is cleared. Touch events are converted to GL world coordinates and offered to
 * components from the last draw order backwards. unloadTextures tears down component textures,
 * buffers, shaders and flags so that a later init starts from scratch.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder;

import android.util.Log;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraInit;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textureatlas.TextureAtlasComponent;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;


public final class TextureManager extends StateChangeListener implements iTextureManager {
    /**
     * First load stage, queued by checkMainUiLoading. HDR10 is registered only when the device
     * supports it, so a missing entry gives a null lookup and is skipped.
     */
    public static final List STAGE_MAIN_UI_LOAD = Collections.unmodifiableList(Arrays.asList(DrawOrder.POST_CAPTURE, DrawOrder.PICTURE_REVIEW, DrawOrder.MODES_SLIDER, DrawOrder.HDR10));
    /**
     * Second load stage, queued by checkDeferredLoading once the context, session and loading
     * flags are all set. Entries with no registered component are skipped the same way.
     */
    public static final List STAGE_DEFERRED_LOAD = Collections.unmodifiableList(Arrays.asList(DrawOrder.TILT_SHIFT, DrawOrder.ZOOM_INDICATOR, DrawOrder.ZOOM_INDICATOR_FRONT, DrawOrder.ZOOM_INDICATOR_REAR_MASTER, DrawOrder.ZOOM_INDICATOR_REAR_SLAVE, DrawOrder.TOUCH_TO_EXPOSE, DrawOrder.NAV_BAR_BACKGROUND, DrawOrder.DEBUG_ID, DrawOrder.MOTION_PHOTOS, DrawOrder.CINEMAGRAPH, DrawOrder.MEDIA_CODEC, DrawOrder.DOC_SCAN_UI, DrawOrder.FOCUS_INDICATOR, DrawOrder.FACE_DETECT, DrawOrder.SHUTTER_INDICATOR, DrawOrder.HISTOGRAM, DrawOrder.ALWAYS_AWARE, DrawOrder.CALIBRATION_ERROR_MESSAGE, DrawOrder.MODES_MENU, DrawOrder.TIMER_COUNTDOWN, DrawOrder.HOLD_STILL, DrawOrder.PANO_UI_COMPONENT, DrawOrder.GROUP_SELFIE_UI_COMPONENT, DrawOrder.COMPOSITION_GUIDE, DrawOrder.MLRN_GROUND_TRUTHS_SELECTOR, DrawOrder.FRONT_FLASH, DrawOrder.HELP_TOOLTIPS, DrawOrder.SIMPLE_TOAST, DrawOrder.UX_DUMP));
    public VboManager mVboManager;
    public int mDefaultClearColor;
    public int[] mViewPort;
    public PreviewSize mPreviewSize;
    public PreviewSize mViewSize;
    public final iRenderer mRenderer;
    /**
     * Components keyed by DrawOrder. EnumMap iterates in enum declaration order, which
     * onMotionEvent reverses for hit testing.
     */
    public final EnumMap mComponents = new EnumMap(DrawOrder.class);
    public final ArrayList mDrawComponents = new ArrayList(DrawOrder.values().length);
    /**
     * Components waiting to be loaded. The two stage methods append to it while holding this
     * manager's lock.
     */
    public final ArrayList mLoadComponents = new ArrayList(DrawOrder.values().length);
    public Matrices mMatrices = new Matrices();
    public final float[] mVMatrix = new float[16];
    public int mOrientation;
    public int mProjection;
    /**
     * Readiness bits for the Flag values below. They gate both load stages and are all cleared by
     * unloadTextures.
     */
    public final Flags mFlags = new Flags(TextureManager.Flag.class);
    /**
     * RGB clear color as floats from 0 to 1, taken from mDefaultClearColor. For example, a channel
     * byte of 0x20 becomes 32/255, about 0.125.
     */
    public final float[] mClearColor = new float[3];
    public final Handler mHandler;
    public boolean mTranslucent;
    /**
     * Component that consumed the last ACTION_DOWN, so a later DOWN or UP can close its gesture if
     * another component takes the event.
     */
    public iGlComponent mPreTouchDownCmp;
    /**
     * Weak reference to the state-machine context, refreshed from state events so this manager
     * does not keep the context alive.
     */
    public WeakReference mFsmContext;

    /**
     * Sets or clears CONTEXT_VALID and FIRST_FRAME together. When the context becomes invalid and
     * the state-machine context is still reachable, FsmContextTask 0 is posted to that context's
     * handler.
     */
    public final void setValidContext(boolean valid) {
        TextureManager.Flag flag = TextureManager.Flag.CONTEXT_VALID;
        Flags flags = this.mFlags;
        flags.addOrRemoveIf(valid, flag);
        flags.addOrRemoveIf(valid, TextureManager.Flag.FIRST_FRAME);
        if (!valid) {
            WeakReference weakReference = this.mFsmContext;
            FsmContext fsmContext = weakReference != null ? (FsmContext) weakReference.get() : null;
            if (fsmContext != null) {
                fsmContext.mHandler.post(new FsmContextTask(fsmContext, 0));
            }
        }
    }

    /**
     * Runs under the manager's lock. The first call after LOAD_MAIN_UI_COMPONENT is cleared queues
     * the main-stage components and sets mRenderRequest. Later calls find the flag set, leave the
     * list empty and request nothing.
     */
    public final synchronized void checkMainUiLoading() {
        ArrayList arrayList = new ArrayList();
        Flags flags = this.mFlags;
        TextureManager.Flag flag = TextureManager.Flag.LOAD_MAIN_UI_COMPONENT;
        if (!flags.contains(flag)) {
            arrayList.addAll(STAGE_MAIN_UI_LOAD);
            this.mFlags.add(flag);
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            iGlComponent component = getComponent((DrawOrder) it.next());
            if (component != null) {
                this.mLoadComponents.add(component);
            }
        }
        if (!arrayList.isEmpty()) {
            ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
        }
    }

    public final iGlComponent getComponent(DrawOrder drawOrder) {
        return (iGlComponent) this.mComponents.get(drawOrder);
    }

    @Override // com.motorola.camera.fsm.camera.StateChangeListener
    public final Collection getStatesToListenFor() {
        StateKeyCollectionBuilder consumerAdapter = new StateKeyCollectionBuilder();
        consumerAdapter.add(StateHelper.STATE_KEYS_APP_CLOSING);
        consumerAdapter.add(CameraInit.INIT_GET_CHARACTERISTICS_KEY);
        consumerAdapter.add(GalleryStates.GALLERY_OPEN_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY);
        consumerAdapter.add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
        consumerAdapter.add(ErrorState.ERROR_KEY);
        return (Set) consumerAdapter.mKeys;
    }

    /**
     * Returns false until onSurfaceChanged has set mViewSize. The component list is copied and
     * reversed, so the component with the highest draw order is tried first. The first component
     * that accepts the event ends the search.
     */
    public final boolean onMotionEvent(MotionEvent motionEvent, ComponentMotionEventFunction eventFunction) {
        if (this.mViewSize == null) {
            return false;
        }
        boolean handled = false;
        MotionEvent convertToGlWorldCoords = GlToolBox.convertToGlWorldCoords(motionEvent, this.mViewSize);
        ArrayList arrayList = new ArrayList(this.mComponents.values());
        Collections.reverse(arrayList);
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            iGlComponent icomponent = (iGlComponent) it.next();
            // Only non-null components whose mTexInitState equals 3 are offered the event.
            // unloadTextures resets this state to 1, which takes unloaded components out of hit
            // testing.
            if (icomponent != null && 3 == icomponent.mTexInitState && ((Boolean) eventFunction.apply(icomponent, convertToGlWorldCoords)).booleanValue()) {
                handled = true;
                // Action 0 is ACTION_DOWN. If a different component held the previous DOWN, it is
                // sent a copied event with the action changed to ACTION_UP, so it does not stay in
                // a pressed gesture.
                if (convertToGlWorldCoords.getAction() == 0) {
                    iGlComponent icomponent2 = this.mPreTouchDownCmp;
                    if (icomponent2 != null && icomponent2 != icomponent) {
                        MotionEvent obtain = MotionEvent.obtain(convertToGlWorldCoords);
                        obtain.setAction(1);
                        this.mPreTouchDownCmp.onUiEvent(obtain);
                    }
                    this.mPreTouchDownCmp = icomponent;
                } else if (convertToGlWorldCoords.getAction() == 1) {
                    iGlComponent icomponent3 = this.mPreTouchDownCmp;
                    if (icomponent3 != null && icomponent3 != icomponent) {
                        icomponent3.onUiEvent(convertToGlWorldCoords);
                    }
                    this.mPreTouchDownCmp = null;
                }
                break;
            }
        }
        // The converted event is recycled here, so components must not keep a reference to it
        // after apply or onUiEvent returns.
        convertToGlWorldCoords.recycle();
        return handled;
    }

    /**
     * The preview size is read from settings, not passed in. If the view size or the preview size
     * differs from the stored one, or force is true, both are stored and every component is
     * notified. Otherwise only the preview, post-capture, review and, if present, face-detect
     * components are refreshed. For example, the same 1080x2400 view and an unchanged preview
     * setting with force false take the short path.
     */
    public final synchronized void onSurfaceChanged(PreviewSize previewSize, boolean force) {
        PreviewSize previewSize2 = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
        if (!previewSize.equals(this.mViewSize) || !previewSize2.equals(this.mPreviewSize) || force) {
            this.mViewSize = previewSize;
            this.mPreviewSize = previewSize2;
            Iterator it = this.mComponents.values().iterator();
            while (it.hasNext()) {
                iGlComponent icomponent = (iGlComponent) it.next();
                if (icomponent != null) {
                    icomponent.doSurfaceChanged(this.mViewSize, this.mPreviewSize);
                }
            }
        } else {
            // These three components are always put in the constructor, so they are not
            // null-checked here. FACE_DETECT may be absent and is checked.
            getComponent(DrawOrder.CAMERA_PREVIEW).doSurfaceChanged(previewSize, previewSize2);
            getComponent(DrawOrder.POST_CAPTURE).doSurfaceChanged(previewSize, previewSize2);
            getComponent(DrawOrder.PICTURE_REVIEW).doSurfaceChanged(previewSize, previewSize2);
            iGlComponent component = getComponent(DrawOrder.FACE_DETECT);
            if (component != null) {
                component.doSurfaceChanged(previewSize, previewSize2);
            }
        }
    }

    @Override // com.motorola.camera.fsm.camera.StateChangeListener
    public final void stateChanged(ChangeEvent changeEvent) {
        Runnable runnable;
        boolean isExiting = changeEvent.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY);
        TextureManager.Flag flag = TextureManager.Flag.LOAD_MAIN_UI_COMPONENT;
        if (isExiting) {
            // Leaving characteristics init captures the context and re-reads the clear color from
            // the UI context before task 0 is queued on the GL thread.
            this.mFsmContext = new WeakReference((FsmContext) changeEvent.mFsmContext);
            Context uiContext = ((SurfaceTextureRenderer) this.mRenderer).getUiContext();
            this.mDefaultClearColor = ContextCompat.getColor(uiContext, R.color.window_background);
            Color color = Color.valueOf(this.mDefaultClearColor);
            float[] clearColor = this.mClearColor;
            clearColor[0] = color.red();
            clearColor[1] = color.green();
            clearColor[2] = color.blue();
            runnable = new TextureLoadingTask(this, 0);
        } else {
            boolean isEntering = changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY);
            TextureManager.Flag flag2 = TextureManager.Flag.SURFACE_READY;
            Flags flags = this.mFlags;
            if (isEntering) {
                // Entering wait-for-surfaces only records the context and marks SURFACE_READY. No
                // task is queued.
                this.mFsmContext = new WeakReference((FsmContext) changeEvent.mFsmContext);
                flags.add(flag2);
                return;
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY) && CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                flags.add(TextureManager.Flag.SESSION_CREATED_FLG);
                runnable = new TextureLoadingTask(this, 1);
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
                this.mHandler.post(new TextureLoadingTask(this, 2));
                return;
            } else {
                boolean isEntering2 = changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
                TextureManager.Flag flag3 = TextureManager.Flag.WAIT_LOADING_FLG;
                if (isEntering2 && CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                    flags.add(flag3);
                    flags.add(TextureManager.Flag.SESSION_CREATED_FLG);
                    // Together with CONTEXT_VALID, the two flags set here are the conditions
                    // checkDeferredLoading requires before it queues the deferred stage.
                    runnable = new TextureLoadingTask(this, 3);
                } else if (changeEvent.isExiting(GalleryStates.GALLERY_OPEN_KEY)) {
                    // Closing the gallery restores the stored default color without reading
                    // resources again.
                    Color color2 = Color.valueOf(this.mDefaultClearColor);
                    float[] clearColor2 = this.mClearColor;
                    clearColor2[0] = color2.red();
                    clearColor2[1] = color2.green();
                    clearColor2[2] = color2.blue();
                    return;
                } else {
                    // Transitions other than app closing or error are ignored.
                    if (!changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) && !changeEvent.isEntering(ErrorState.ERROR_KEY)) {
                        return;
                    }
                    // Clearing both stage flags and the readiness flags makes the next init queue
                    // both stages again.
                    flags.remove(TextureManager.Flag.LOAD_DEFERRED_COMPONENT);
                    flags.remove(flag);
                    flags.remove(flag2);
                    flags.remove(flag3);
                    return;
                }
            }
        }
        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(runnable);
    }

    // Queues the deferred components for loading once the context, capture session and loading stage are all ready.
    public static void checkDeferredLoading(TextureManager textureManager) {
        // Synchronizes on the instance, so this static method shares a lock with the synchronized
        // instance methods. Like the main stage, the list is filled only on the first call after
        // LOAD_DEFERRED_COMPONENT is cleared.
        synchronized (textureManager) {
            Flags flags = textureManager.mFlags;
            if (flags.contains(TextureManager.Flag.CONTEXT_VALID) && flags.contains(TextureManager.Flag.SESSION_CREATED_FLG) && flags.contains(TextureManager.Flag.WAIT_LOADING_FLG)) {
                ArrayList arrayList = new ArrayList();
                TextureManager.Flag flag = TextureManager.Flag.LOAD_DEFERRED_COMPONENT;
                if (!flags.contains(flag)) {
                    arrayList.addAll(STAGE_DEFERRED_LOAD);
                    textureManager.mFlags.add(flag);
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    iGlComponent component = textureManager.getComponent((DrawOrder) it.next());
                    if (component != null) {
                        textureManager.mLoadComponents.add(component);
                    }
                }
                if (!arrayList.isEmpty()) {
                    ((SurfaceTextureRenderer) textureManager.mRenderer).mRenderRequest = true;
                }
            }
        }
    }

    /**
     * Components are created on construction in a fixed set. Stages may still look up draw orders
     * that were never registered.
     */
    public TextureManager(SurfaceTextureRenderer renderer) {
        Looper mainLooper = Looper.getMainLooper();
        // Handler on the main looper, used by stateChanged to run TextureLoadingTask 2 off the GL
        // thread.
        this.mHandler = new Handler(mainLooper);
        this.mRenderer = renderer;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        this.mComponents.put(DrawOrder.TEXTURE_ATLAS, new TextureAtlasComponent(renderer, this));
        this.mComponents.put(DrawOrder.CAMERA_PREVIEW, new CameraPreview(renderer, this));
        this.mComponents.put(DrawOrder.POST_CAPTURE, new PostCapture(renderer, this));
        this.mComponents.put(DrawOrder.PICTURE_REVIEW, new PostCaptureReview(renderer, this));
        boolean supportSmallCli = FeaturesUtil.SUPPORT_SMALL_CLI;
        // The small-CLI mode component is used only when the feature is enabled and the renderer
        // reports a CLI display. Otherwise the slider is used.
        this.mComponents.put(DrawOrder.MODES_SLIDER, supportSmallCli && renderer.isCliDisplay() ? new SmallCliModeComponent(renderer, this) : new ModeSliderComponent(renderer, this));
        if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported()) {
            this.mComponents.put(DrawOrder.HDR10, new HDR10ModeComponent(renderer, this));
        }
        Context uiContext = renderer.getUiContext();
        this.mDefaultClearColor = ContextCompat.getColor(uiContext, R.color.window_background);
        Color color = Color.valueOf(this.mDefaultClearColor);
        float[] clearColor = this.mClearColor;
        clearColor[0] = color.red();
        clearColor[1] = color.green();
        clearColor[2] = color.blue();
        // With KPI debugging on, logs how many milliseconds component construction took.
        if (Util.KPI_DEBUG) {
            Log.d("TextureManager", new StringBuilder("component init dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
        }
    }

    /**
     * Runs under the manager's lock, and each component is reset under its own lock. Manager and
     * component sizes are set to null, so the next onSurfaceChanged fails its equality check,
     * takes the full path and notifies every component.
     */
    public final synchronized void unloadTextures() {
        this.mPreTouchDownCmp = null;
        Iterator it = this.mComponents.values().iterator();
        while (it.hasNext()) {
            iGlComponent icomponent = (iGlComponent) it.next();
            if (icomponent != null && icomponent.isTexInitialized()) {
                synchronized (icomponent) {
                    icomponent.unloadTextures();
                    icomponent.mTexInitState = 1;
                    icomponent.mViewSize = null;
                    icomponent.mPreviewSize = null;
                }
            }
        }
        ((SurfaceTextureRenderer) this.mRenderer).unregisterStateChangeListener(this.mComponents.values());
        VboManager vboManager = this.mVboManager;
        if (vboManager != null) {
            // Deletes every buffer id and empties the map, so no deleted id remains in use.
            EnumMap<VboManager.VboType, Integer> enumMap = vboManager.mVbos;
            enumMap.forEach((type, vbo) -> VboManager.deleteBuffer(vbo));
            enumMap.clear();
        }
        ((SurfaceTextureRenderer) this.mRenderer).mSurfaceView.getShaderFactory().mShaders.clear();
        this.mViewSize = null;
        this.mPreviewSize = null;
        // Clears every flag, including CONTEXT_VALID and both stage flags, so loading starts fresh
        // after the next context.
        this.mFlags.clear();
        int sVersion = GlToolBox.sVersion;
    }

/**
 * Readiness and stage markers held in mFlags. The stage flags stop a stage from being queued
 * twice. The others record progress through the camera state machine.
 */
public enum Flag {
    WAIT_LOADING_FLG,
    SESSION_CREATED_FLG,
    SURFACE_READY,
    CONTEXT_VALID,
    SURFACE_VALID,
    FIRST_FRAME,
    LOAD_MAIN_UI_COMPONENT,
    LOAD_DEFERRED_COMPONENT;

    Flag() {
    }
}
}
