/*
 * Runs TextureManager's staged loading, with the work picked by the integer passed at
 * construction. Kinds 0 and 1 and the default only call into TextureManager. Kind 2 builds the
 * second batch of GL components into a local map, then hands each one the current surface sizes
 * and orientation. It registers them with the renderer as state listeners and only then copies
 * them into TextureManager's shared mComponents map. Every kind-2 run ends by dispatching the
 * UI_3D_COMPONENT_INIT_COMPLETE trigger through the renderer, whether it built components or only
 * re-registered them.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.SystemClock;

import android.util.Log;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.uicomponents.UxDumpGlComponent;
import com.motorola.camera.ui.widgets.components.HoldStillComponent;

import java.util.EnumMap;
import java.util.Iterator;

/**
 * GL-thread or main-thread tasks for TextureManager: 0 runs main UI loading, 1 and 3 run deferred
 * loading, 2 runs stage-two component creation.
 */
public final /* synthetic */ class TextureLoadingTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    /**
     * The TextureManager that every branch reads from or fills.
     */
    public final /* synthetic */ TextureManager f$0;

    public /* synthetic */ TextureLoadingTask(TextureManager textureManager, int classId) {
        this.$r8$classId = classId;
        this.f$0 = textureManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.$r8$classId;
        TextureManager textureManager = this.f$0;
        switch (classId) {
            case 0:
                textureManager.checkMainUiLoading();
                return;
            case 1:
                TextureManager.checkDeferredLoading(textureManager);
                return;
            case 2: {
                // Start time for the KPI_DEBUG duration log at the end of the build branch.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // A local EnumMap iterates in DrawOrder declaration order; it gathers this run's
                // components so that none of them is published before setup.
                EnumMap enumMap = new EnumMap(DrawOrder.class);
                EnumMap components = textureManager.mComponents;
                DrawOrder touchOrder = DrawOrder.TOUCH_TO_EXPOSE;
                // TOUCH_TO_EXPOSE is created only in this stage, so its presence shows that stage
                // two already ran. That avoids building duplicate components.
                boolean alreadyCreated = components.containsKey(touchOrder);
                iRenderer iRenderer = textureManager.mRenderer;
                if (alreadyCreated) {
                    // Components already exist: only re-register the state listeners.
                    enumMap.putAll(components);
                    // Atlas and preview are never registered as state listeners here, matching the
                    // else branch, which registers only the newly built components plus the named
                    // first-stage ones.
                    enumMap.remove(DrawOrder.TEXTURE_ATLAS);
                    enumMap.remove(DrawOrder.CAMERA_PREVIEW);
                    ((SurfaceTextureRenderer) iRenderer).registerStateChangeListener(enumMap.values());
                } else {
                    enumMap.put(DrawOrder.ZOOM_INDICATOR, new ZoomComponent(iRenderer, textureManager));
                    SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) iRenderer;
                    // The dual-capture result depends on whether the renderer is on the CLI
                    // display, and it is reused below for the MEDIA_CODEC decision.
                    boolean dualCaptureSupported = SettingsHelper.isDualCaptureSupported(renderer.isCliDisplay());
                    if (dualCaptureSupported) {
                        enumMap.put(DrawOrder.ZOOM_INDICATOR_REAR_MASTER, new RearMasterZoomComponent(iRenderer, textureManager));
                        enumMap.put(DrawOrder.ZOOM_INDICATOR_FRONT, new FrontZoomComponent(iRenderer, textureManager));
                        // The rear-slave indicator needs both dual capture and the RR check;
                        // without dual capture none of the three extra zoom indicators is built.
                        if (SettingsHelper.isDualCaptureRRSupported()) {
                            enumMap.put(DrawOrder.ZOOM_INDICATOR_REAR_SLAVE, new RearSlaveZoomComponent(iRenderer, textureManager));
                        }
                    }
                    boolean cliDisplay = renderer.isCliDisplay();
                    boolean selectiveColorUnsupported = cliDisplay
                            ? !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_SELECTIVE_COLOR)
                            : !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR_VIDEO);
                    // MEDIA_CODEC is created if selective color video or face beauty video is
                    // supported, or if dual capture is. On CLI displays, the selective-color check
                    // uses the CLI feature.
                    if (!(selectiveColorUnsupported && !SettingsHelper.isFaceBeautyVideoSupported()) || dualCaptureSupported) {
                        // Example: on a main display without SELECTIVE_COLOR_VIDEO and without
                        // face beauty video, both inner terms are true, the negation gives false,
                        // and MEDIA_CODEC is built only if dual capture is supported.
                        enumMap.put(DrawOrder.MEDIA_CODEC, new MediaCodecComponent(iRenderer, textureManager));
                    }
                    enumMap.put(DrawOrder.FOCUS_INDICATOR, new FocusComponent(iRenderer, textureManager));
                    enumMap.put(DrawOrder.SHUTTER_INDICATOR, new ShutterComponent(iRenderer, textureManager));
                    enumMap.put(DrawOrder.TIMER_COUNTDOWN, new TimerCountdown(iRenderer, textureManager));
                    enumMap.put(DrawOrder.FACE_DETECT, new FaceUiComponent(iRenderer, textureManager));
                    // Putting TOUCH_TO_EXPOSE here is what the alreadyCreated check looks for, but
                    // a later run sees it only after components.putAll below.
                    enumMap.put(touchOrder, new TouchRoiComponent(iRenderer, textureManager));
                    enumMap.put(DrawOrder.FRONT_FLASH, new FrontDisplayFlash(iRenderer, textureManager));
                    enumMap.put(DrawOrder.HELP_TOOLTIPS, new HelpTooltips(iRenderer, textureManager));
                    enumMap.put(DrawOrder.NAV_BAR_BACKGROUND, new NavBarBackground(iRenderer, textureManager));
                    // Needs both the small-CLI feature flag and rendering on the CLI display.
                    boolean smallCli = FeaturesUtil.SUPPORT_SMALL_CLI && ((SurfaceTextureRenderer) iRenderer).isCliDisplay();
                    DrawOrder order = DrawOrder.HOLD_STILL;
                    iGlComponent component;
                    // On a small CLI display, the hold-still component takes the HOLD_STILL slot,
                    // and the composition guide and modes menu are not created. Otherwise
                    // HOLD_STILL and MODES_MENU are both filled.
                    if (smallCli) {
                        component = new SmallCliHoldStillComponent(iRenderer, textureManager);
                    } else {
                        enumMap.put(DrawOrder.COMPOSITION_GUIDE, new CompositionGuide(iRenderer, textureManager));
                        enumMap.put(order, new HoldStillComponent(iRenderer, textureManager));
                        // order is reused: HOLD_STILL has been filled directly, so moving it on
                        // makes the shared put below store the mode menu.
                        order = DrawOrder.MODES_MENU;
                        component = new ModeMenuComponent(iRenderer, textureManager);
                    }
                    // Stores SmallCliHoldStillComponent under HOLD_STILL or ModeMenuComponent
                    // under MODES_MENU, depending on the branch taken.
                    enumMap.put(order, component);
                    if (SettingsHelper.isDocScanSupported() || SettingsHelper.isSlideScanSupported()) {
                        enumMap.put(DrawOrder.DOC_SCAN_UI, new DocScanUiComponent(iRenderer, textureManager));
                    }
                    // Developer-menu components exist only if the menu is enabled when this first
                    // runs; a later run takes the alreadyCreated branch and adds nothing.
                    if (DeveloperMenu.isMenuEnabled()) {
                        enumMap.put(DrawOrder.MLRN_GROUND_TRUTHS_SELECTOR, new MLrnGroundTruthsSelector(iRenderer, textureManager));
                        enumMap.put(DrawOrder.UX_DUMP, new UxDumpGlComponent(iRenderer, textureManager));
                    }
                    enumMap.put(DrawOrder.PANO_UI_COMPONENT, new PanoUIComponent(iRenderer, textureManager));
                    if (SettingsHelper.isGroupSelfieSupported(renderer.isCliDisplay())) {
                        enumMap.put(DrawOrder.GROUP_SELFIE_UI_COMPONENT, new WideSelfieUIComponent(iRenderer, textureManager));
                    }
                    enumMap.put(DrawOrder.MOTION_PHOTOS, new MotionPhotosComponent(iRenderer, textureManager));
                    if (Util.TEST_BUILD) {
                        enumMap.put(DrawOrder.DEBUG_ID, new DebugIdComponent(iRenderer, textureManager));
                    }
                    if (SettingsHelper.isCinemagraphSupported()) {
                        enumMap.put(DrawOrder.CINEMAGRAPH, new CinemagraphComponent(iRenderer, textureManager));
                    }
                    enumMap.put(DrawOrder.HISTOGRAM, new HistogramComponent(iRenderer, textureManager));
                    if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.TILT_SHIFT)) {
                        enumMap.put(DrawOrder.TILT_SHIFT, new TiltShiftUIComponent(iRenderer, textureManager));
                    }
                    // New components get the current sizes and orientation before they are
                    // published, because they missed the earlier surface and rotate callbacks.
                    Iterator it = enumMap.values().iterator();
                    while (it.hasNext()) {
                        iGlComponent icomponent = (iGlComponent) it.next();
                        if (icomponent != null) {
                            // Uses the view size, preview size and orientation that TextureManager
                            // holds at this moment.
                            icomponent.doSurfaceChanged(textureManager.mViewSize, textureManager.mPreviewSize);
                            icomponent.onRotate(textureManager.mOrientation);
                        }
                    }
                    renderer.registerStateChangeListener(enumMap.values());
                    // MODES_SLIDER, POST_CAPTURE and PICTURE_REVIEW are not built here; they are
                    // looked up in TextureManager's own map and registered alongside the new
                    // components.
                    renderer.registerStateChangeListener(textureManager.getComponent(DrawOrder.MODES_SLIDER));
                    renderer.registerStateChangeListener(textureManager.getComponent(DrawOrder.POST_CAPTURE));
                    renderer.registerStateChangeListener(textureManager.getComponent(DrawOrder.PICTURE_REVIEW));
                    if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported()) {
                        renderer.registerStateChangeListener(textureManager.getComponent(DrawOrder.HDR10));
                    }
                    // Published only after setup and registration, so mComponents never holds a
                    // half-initialized stage-two component.
                    components.putAll(enumMap);
                    // Logs the build time in ms; for example, elapsedRealtime going from 1000 to
                    // 1042 logs 42.
                    if (Util.KPI_DEBUG) {
                        Log.d("TextureManager", new StringBuilder("constructorStage2 init dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
                    }
                }
                ((SurfaceTextureRenderer) iRenderer).dispatchEvent(new Trigger(Trigger.Event.UI_3D_COMPONENT_INIT_COMPLETE));
                return;
            }
            // Kind 3 and any other unlisted value land here and behave exactly like kind 1.
            default:
                TextureManager.checkDeferredLoading(textureManager);
                return;
        }
    }
}
