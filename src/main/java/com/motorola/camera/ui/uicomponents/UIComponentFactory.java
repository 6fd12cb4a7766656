/*
 * Builds the UI components for one creation pass. getComponents walks the given type array and
 * keeps only the types whose mOrder equals the requested pass. For each kept type it looks up the
 * parent view under root, then maps the type's enum ordinal to a concrete component. Most of these
 * mappings are gated by feature flags, SettingsHelper checks, or whether the listener reports the
 * CLI display. Types without a host view go through a separate, much smaller switch. Each
 * component that gets created is initialised at once, appended in array order, and has its
 * creation time checked against Util.isKpiWarning.
 */
package com.motorola.camera.ui.uicomponents;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.cli.onboard.component.CliOnboardComponent;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.compose.component.ComposeComponentManager;
import com.motorola.camera.ui.controls_2020.BannerPromptComponent;
import com.motorola.camera.ui.controls_2020.CutoutModeComponent;
import com.motorola.camera.ui.controls_2020.MirrorComponent;
import com.motorola.camera.ui.controls_2020.RecordingToastComponent;
import com.motorola.camera.ui.controls_2020.ScanBarCardComponent;
import com.motorola.camera.ui.controls_2020.ScanBarComponent;
import com.motorola.camera.ui.controls_2020.SceneDetectionOptInComponent;
import com.motorola.camera.ui.controls_2020.UIGuidelinesComponent;
import com.motorola.camera.ui.controls_2020.UpdatePromptComponent;
import com.motorola.camera.ui.controls_2020.VideoDvBoardComponent;
import com.motorola.camera.ui.controls_2020.VideoDvTimerComponent;
import com.motorola.camera.ui.controls_2020.VideoDvTutorialComponent;
import com.motorola.camera.ui.controls_2020.VideoNvPromptComponent;
import com.motorola.camera.ui.controls_2020.VideoPortraitToastComponent;
import com.motorola.camera.ui.controls_2020.VstabIhcComponent;
import com.motorola.camera.ui.controls_2020.VstabIhcLuxToastComponent;
import com.motorola.camera.ui.controls_2020.appinfo.AppInfoComponent;
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarCameraSwitchComponent;
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent;
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureControlButtonComponent;
import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterComponent;
import com.motorola.camera.ui.controls_2020.capturebar.video.VideoInCaptureComponent;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent;
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.AudioLensSwitchToggleComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.CaptureBarDualCaptureControlComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureStateHelper;
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapNewComponent;
import com.motorola.camera.ui.controls_2020.indicatorbar.IndicatorBarComponent;
import com.motorola.camera.ui.controls_2020.indicatorbar.SceneDetectionPillComponent;
import com.motorola.camera.ui.controls_2020.indicatorbar.VideoRecordingIndicationComponent;
import com.motorola.camera.ui.controls_2020.modesmenu.SmallScreenModesMenuComponent;
import com.motorola.camera.ui.controls_2020.multicamera.ZoomToggleCliComponent;
import com.motorola.camera.ui.controls_2020.multicamera.ZoomToggleSmallCliComponent;
import com.motorola.camera.ui.controls_2020.probar.ProModeBarComponent;
import com.motorola.camera.ui.controls_2020.scan.SlideScanController;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.LongExposureComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.MotionCaptureComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.PortraitBokehSliderBar;
import com.motorola.camera.ui.controls_2020.sliderbar.SelectColorSliderBar;
import com.motorola.camera.ui.controls_2020.sliderbar.TimeLapseSliderBar;
import com.motorola.camera.ui.controls_2020.sliderbar.VideoPortraitComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyComponent;
import com.motorola.camera.ui.controls_2020.superslowmotion.SuperSlowMotionComponent;
import com.motorola.camera.ui.controls_2020.tutorial.component.AutoEnhanceSelectorComponent;
import com.motorola.camera.ui.controls_2020.tutorial.component.CliTutorialComponent;
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent;
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialModeComponent;
import com.motorola.camera.ui.widgets.gl.TalkBackComponent;
import com.motorola.camera.ui.widgets.gl.UiMaskComponent;

import java.util.ArrayList;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * Holds only the static getComponents; being abstract, it cannot be instantiated directly and is
 * used through that method.
 */
public abstract class UIComponentFactory
{
    /**
     * Returns a raw ArrayList of UIComponent objects for the requested pass. createOrder decides
     * both which types are considered and the order of the result. A type listed twice with a
     * matching mOrder is built twice. An empty array, or one with no matching mOrder, yields an
     * empty list. A type whose mOrder never equals any pass asked for is never built.
     */
    public static ArrayList getComponents(AbstractComponent.Type[] createOrder, int order, View root, EventListener eventListener)
    {
        // The result can be shorter than the number of matching types, because a type whose gate
        // fails adds nothing.
        ArrayList components = new ArrayList();
        for (AbstractComponent.Type componentType : createOrder)
        {
            // Example: asking for order 1 skips a type whose mOrder is 0 here, before any view
            // lookup or timing.
            if (componentType.mOrder == order)
            {
                UIComponent component = null;
                // Timing starts before the view lookup, so the measured duration covers
                // findViewById, the constructor and init() together.
                long start = SystemClock.elapsedRealtime();
                View componentView = null;
                // A type with no parent resource id never looks up a view and always falls to the
                // view-less switch below.
                if (componentType.mParentResId != null)
                {
                    // A non-null id whose view is not inside root's hierarchy also leaves
                    // componentView null. That type is then routed to the view-less switch, where
                    // only ordinals 13 to 15 build anything, so any other type produces no
                    // component in that situation.
                    componentView = root.findViewById(componentType.mParentResId);
                }
                // Cases are ordinals of AbstractComponent.Type
                if (componentView == null)
                {
                    // Only the three types that work without a host view are built here. They
                    // receive the listener, and for auto enhance also root, in place of a parent
                    // view.
                    switch (componentType.ordinal())
                    {
                    case 13:
                        component = new InactivityComponent(eventListener);
                        break;

                    case 14:
                    {
                        component = new MediaControlComponent(eventListener);
                        break;
                    }
                    case 15:
                    {
                        /*
                         * Only use full screen auto enhance when not on the CLI display
                         */
                        if (FeaturesUtil.SUPPORT_AUTO_ENHANCE && !eventListener.isCliDisplay())
                        {
                            // Unlike the other two view-less components, this one is given root
                            // itself, since no dedicated parent view was found for it.
                            component = new AutoEnhanceSelectorComponent(root, eventListener);
                        }
                        break;
                    }
                    //No compatible component map
                    default:
                        // Nothing to do here
                    }
                }
                else
                {
                    // Switching on ordinal() ties these case numbers to the declaration order of
                    // AbstractComponent.Type. Inserting or reordering a constant shifts every case
                    // below it. Ordinal 58 and anything above 66 have no case and produce no
                    // component.
                    switch (componentType.ordinal())
                    {

                    case 0:
                    {
                        component = new GlCameraPreviewComponent(componentView, eventListener);
                        break;
                    }
                    case 1:
                    {
                        component = new ComposeComponentManager(componentView, eventListener);
                        break;
                    }
                    case 2:
                    {
                        // The surface view component is created only where HDR10 or HDR10+ video
                        // is reported as supported. Elsewhere this type adds nothing, even when
                        // its view exists.
                        if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported())
                        {
                            component = new CameraSurfaceViewComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 3:
                    {
                        // Skipped only when the small-CLI feature is on and the current display is
                        // also the CLI one. On a small-CLI device's main display, or on any device
                        // without that feature, the toast component is built.
                        if (!FeaturesUtil.SUPPORT_SMALL_CLI || !eventListener.isCliDisplay())
                        {
                            component = new ToastUIComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 4:
                    {
                        component = new DialogPopup(componentView, eventListener);
                        break;
                    }
                    case 5:
                    {
                        component = new FirstLoadingComponent(componentView, eventListener);
                        break;
                    }
                    case 6:
                    {
                        component = new CaptureBarCameraSwitchComponent(componentView, eventListener);
                        break;
                    }
                    case 7:
                    {
                        // Same gate as the toast case: the gallery button is left out only on the
                        // CLI display of a small-CLI device.
                        if (!FeaturesUtil.SUPPORT_SMALL_CLI || !eventListener.isCliDisplay())
                        {
                            component = new CaptureBarGalleryComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 8:
                    {
                        // Three nested gates: not in service mode, the device has a CLI display,
                        // and the small-CLI feature is off. The middle check uses hasCliDisplay,
                        // which asks about the device rather than whether this listener is on that
                        // display. Example: a CLI device without SUPPORT_SMALL_CLI, outside
                        // service mode, builds this menu whichever display the listener reports.
                        // In service mode nothing is built.
                        if (!SettingsHelper.isServiceMode())
                        {
                            if (SettingsHelper.hasCliDisplay())
                            {
                                if (!FeaturesUtil.SUPPORT_SMALL_CLI)
                                {
                                    component = new SmallScreenModesMenuComponent(componentView, eventListener);
                                }
                            }
                        }
                        break;
                    }
                    case 9:
                    {
                        component = new CaptureBarShutterComponent(componentView, eventListener);
                        break;
                    }
                    case 10:
                    {
                        // Dual capture support is asked per display by passing isCliDisplay. This
                        // component and those in cases 41, 42 and 47 are all handed the value that
                        // DualCaptureStateHelper.lazyInstance yields.
                        if (SettingsHelper.isDualCaptureSupported(eventListener.isCliDisplay()))
                        {
                            component = new CaptureBarDualCaptureControlComponent(componentView, eventListener,
                                    (DualCaptureStateHelper) DualCaptureStateHelper.lazyInstance.getValue());
                        }
                        break;
                    }
                    case 11:
                    {
                        component = new IndicatorBarComponent(componentView, eventListener);
                        break;
                    }
                    case 12:
                    {
                        if (!eventListener.isCliDisplay())
                        {
                            // Case 26 is gated the opposite way on isCliDisplay, so a given
                            // display gets at most one of the control bar and the capture control
                            // button.
                            component = new ControlBarComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 16:
                    {
                        component = new PhotoBoothComponent(componentView, eventListener);
                        break;
                    }
                    case 17:
                    {
                        component = new OnlineHelpComponent(componentView, eventListener);
                        break;
                    }
                    case 18:
                    {
                        component = new ProModeBarComponent(componentView, eventListener);
                        break;
                    }
                    case 19:
                    {
                        component = new TalkBackComponent(componentView, eventListener);
                        break;
                    }
                    case 20:
                    {
                        if (!eventListener.isCliDisplay())
                        {
                            component = new InstructionalTextComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 21:
                    {
                        // Built only on the CLI display, and only when the layout manager reports
                        // no CLI cutout. A CLI display with a cutout gets no onboarding component.
                        if (eventListener.isCliDisplay() && !LayoutManagerUtil.hasCliCutout(eventListener.getLayoutManager()))
                        {
                            component = new CliOnboardComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 22:
                    {
                        if (FeaturesUtil.SUPPORT_CLI)
                        {
                            component = new ExternalDisplayTipsComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 23:
                    {
                        // Requires both the developer menu to be enabled and AI support; if either
                        // is off, the debug overlay is left out.
                        if (DeveloperMenu.isMenuEnabled() && FeaturesUtil.SUPPORT_AI)
                        {
                            component = new SceneDetectionDebugComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 24:
                    {
                        // Decided once, from the listener's cutout provider at creation time; this
                        // call does not look at the cutout again.
                        if (eventListener.getDisplayCutoutProvider().getHasCutout())
                        {
                            component = new DisplayCutoutCircleComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 25:
                    {
                        component = new ControlPanelComponent(componentView, eventListener);
                        break;
                    }
                    case 26:
                    {
                        if (eventListener.isCliDisplay())
                        {
                            component = new CaptureControlButtonComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 27:
                    {
                        // Both zoom toggles require the CLI display and hasCliUwCamera, so the
                        // main display never gets either. On the CLI display, the small-CLI
                        // feature picks the variant.
                        if (eventListener.isCliDisplay() && SettingsManager.hasCliUwCamera())
                        {
                            if (!FeaturesUtil.SUPPORT_SMALL_CLI)
                            {
                                component = new ZoomToggleCliComponent(componentView, eventListener);
                            }
                            else
                            {
                                component = new ZoomToggleSmallCliComponent(componentView, eventListener);
                            }
                        }
                        break;
                    }
                    case 28:
                    {
                        component = new RecordingToastComponent(componentView, eventListener);
                        break;
                    }
                    case 29:
                    {
                        component = new UIGuidelinesComponent(componentView, eventListener);
                        break;
                    }
                    case 30:
                    {
                        component = new VideoInCaptureComponent(componentView, eventListener);
                        break;
                    }
                    case 31:
                    {
                        // Example: with face beauty supported, the listener on the CLI display and
                        // SUPPORT_FACE_BEAUTY_MANUAL_CLI false, the result is null and nothing is
                        // added. With the manual-CLI flag true, the component is built on the CLI
                        // display too. With SUPPORT_FACE_BEAUTY false, it is built on no display.
                        if (FeaturesUtil.SUPPORT_FACE_BEAUTY &&
                                (!eventListener.isCliDisplay() || FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI))
                        {
                            component = new FaceBeautyComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 32:
                    {
                        // Motion capture needs its feature flag and the main display; on the CLI
                        // display it is never created.
                        if (FeaturesUtil.SUPPORT_MOTION_CAPTURE && !eventListener.isCliDisplay())
                        {
                            component = new MotionCaptureComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 33:
                    {
                        component = new TimeLapseSliderBar(componentView, eventListener);
                        break;
                    }
                    case 34:
                    {
                        // Cases 34 and 35 share the same per-display portrait-video check, so the
                        // slider and its toast are created together or not at all.
                        if (SettingsHelper.isPortraitVideoSupported(eventListener.isCliDisplay()))
                        {
                            component = new VideoPortraitComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 35:
                    {
                        if (SettingsHelper.isPortraitVideoSupported(eventListener.isCliDisplay()))
                        {
                            component = new VideoPortraitToastComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 36:
                    {
                        // Mirror exists only when CLI mirroring is supported and the listener is
                        // on the CLI display.
                        if (SettingsHelper.isCliMirrorSupported()  && eventListener.isCliDisplay())
                        {
                            component = new MirrorComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 37:
                    {
                        // Selective colour is gated through the lazily loaded AppFeatures instance
                        // rather than FeaturesUtil or SettingsHelper; cases 50, 51 and 53 use the
                        // same mechanism.
                        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR))
                        {
                            component = new SelectColorSliderBar(componentView, eventListener);
                        }
                        break;
                    }
                    case 38:
                    {
                        component = new PortraitBokehSliderBar(componentView, eventListener);
                        break;
                    }
                    case 39:
                    {
                        component = new FilterMeisheComponent(componentView, eventListener);
                        break;
                    }
                    case 40:
                    {
                        component = new LongExposureComponent(componentView, eventListener);
                        break;
                    }
                    case 41:
                    {
                        if (SettingsHelper.isDualCaptureSupported(eventListener.isCliDisplay()))
                        {
                            component = new DualCaptureLayoutSelectComponent(componentView, eventListener,
                                    (DualCaptureStateHelper) DualCaptureStateHelper.lazyInstance.getValue());
                        }
                        break;
                    }
                    case 42:
                    {
                        // Uses its own audio-lens-switch support check, so on a given display this
                        // toggle can be absent even when the other dual-capture components are
                        // built.
                        if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(eventListener.isCliDisplay()))
                        {
                            component = new AudioLensSwitchToggleComponent(componentView, eventListener,
                                    (DualCaptureStateHelper) DualCaptureStateHelper.lazyInstance.getValue());
                        }
                        break;
                    }
                    case 43:
                    {
                        component = new VideoRecordingIndicationComponent(componentView, eventListener);
                        break;
                    }
                    case 44:
                    {
                        if (FeaturesUtil.SUPPORT_SCENE_OPT_IN)
                        {
                            component = new SceneDetectionOptInComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 45:
                    {
                        // Cases 45 and 46 share the same main-display-only gate, so the scan bar
                        // and its card appear together.
                        if (!eventListener.isCliDisplay())
                        {
                            component = new ScanBarComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 46:
                    {
                        if (!eventListener.isCliDisplay())
                        {
                            component = new ScanBarCardComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 47:
                    {
                        if (SettingsHelper.isDualCaptureSupported(eventListener.isCliDisplay()))
                        {
                            component = new PreviewSwapNewComponent(componentView, eventListener,
                                    (DualCaptureStateHelper) DualCaptureStateHelper.lazyInstance.getValue());
                        }
                        break;
                    }
                    case 48:
                    {
                        // AppInfoComponent appears only while the developer menu is enabled, the
                        // same condition that also gates case 23.
                        if (DeveloperMenu.isMenuEnabled())
                        {
                            component = new AppInfoComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 49:
                    {
                        // Left out on the CLI display and whenever isPrcBuild returns true. This
                        // call uses the fully qualified shared Util, not the
                        // com.motorola.camera.Util imported above.
                        if (!eventListener.isCliDisplay() && !com.motorola.camera.shared.Util.isPrcBuild())
                        {
                            component = new UpdatePromptComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 50:
                    {
                        // Needs the SEGMENTATION_MODE feature and the main display; failing either
                        // gives no cutout mode component.
                        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SEGMENTATION_MODE) &&
                            !eventListener.isCliDisplay())
                        {
                            component = new CutoutModeComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 51:
                    {
                        if (!eventListener.isCliDisplay() &&
                                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_DOCUMENT))
                        {
                            // The UI mask is tied to the SCAN_DOCUMENT feature, not to a mask
                            // feature of its own, and is built only off the CLI display.
                            component = new UiMaskComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 52:
                    {
                        component = new BannerPromptComponent(componentView, eventListener);
                        break;
                    }
                    case 53:
                    {
                        if (!eventListener.isCliDisplay() &&
                                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_SLOW_MOTION))
                        {
                            // Super slow motion needs its AppFeatures entry and the main display.
                            component = new SuperSlowMotionComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 54:
                    {
                        // LevelerComponent and SlideScanController in case 55 each depend on a
                        // single SettingsHelper check, with no display condition.
                        if (SettingsHelper.isLevelerSupported())
                        {
                            component = new LevelerComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 55:
                    {
                        if (SettingsHelper.isSlideScanSupported())
                        {
                            component = new SlideScanController(componentView, eventListener);
                        }
                        break;
                    }
                    case 56:
                    {
                        // Whenever its view exists, this type always builds one of two tutorials:
                        // the CLI tutorial on the CLI display and the standard tutorial elsewhere.
                        if (eventListener.isCliDisplay())
                        {
                            component = new CliTutorialComponent(componentView, eventListener);
                        }
                        else
                        {
                            component = new TutorialComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 57:
                    {
                        component = new TutorialModeComponent(componentView, eventListener);
                        break;
                    }
                    case 59:
                    {
                        // The scene detection pill shares the AI flag with case 23, but is shown
                        // on the main display rather than behind the developer menu.
                        if (!eventListener.isCliDisplay() && FeaturesUtil.SUPPORT_AI)
                        {
                            component = new SceneDetectionPillComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 60:
                    {
                        if (FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING)
                        {
                            component = new AutoFocusTrackingComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 61:
                    {
                        // Cases 61 to 63 share the per-display video DV check, so the board and
                        // timer are created together.
                        if (SettingsHelper.isVideoDvSupported(eventListener.isCliDisplay()))
                        {
                            component = new VideoDvBoardComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 62:
                    {
                        if (SettingsHelper.isVideoDvSupported(eventListener.isCliDisplay()))
                        {
                            component = new VideoDvTimerComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 63:
                    {
                        // The tutorial also needs FIRST_TIME_USE_VIDEO_DV. Its mValue is cast to
                        // Boolean and unboxed, so it must hold a non-null Boolean. Example: with
                        // DV supported and the flag false, the board and timer are built but not
                        // the tutorial.
                        if (SettingsHelper.isVideoDvSupported(eventListener.isCliDisplay()) &&
                            (Boolean)SettingsManager.get(SettingsManager.FIRST_TIME_USE_VIDEO_DV).mValue)
                        {
                            component = new VideoDvTutorialComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 64:
                    {
                        if (SettingsHelper.isVideoNightVisionFHDSupported())
                        {
                            component = new VideoNvPromptComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 65:
                    {
                        // Cases 65 and 66 share isVstabIhcSupported, so the component and its lux
                        // toast come as a pair.
                        if (SettingsHelper.isVstabIhcSupported())
                        {
                            component = new VstabIhcComponent(componentView, eventListener);
                        }
                        break;
                    }
                    case 66:
                    {
                        if (SettingsHelper.isVstabIhcSupported())
                        {
                            component = new VstabIhcLuxToastComponent(componentView, eventListener);
                        }
                        break;
                    }
                    //No compatible component map
                    }
                }
                // Components are initialised before being added, so every element of the result
                // has already had init() called. If init throws, the exception leaves
                // getComponents and the partly built list is not returned.
                if (component != null)
                {
                    component.init();
                    components.add(component);
                    String id = component.getClass().getSimpleName();
                    // The duration is in milliseconds from elapsedRealtime. Example: a start of
                    // 1000 and a reading of 1045 give a dur of 45, which is logged only if
                    // isKpiWarning(45) is true.
                    long dur = SystemClock.elapsedRealtime() - start;
                    if (Util.isKpiWarning(dur))
                    {
                        // Logs under the literal tag "UIComponentFactory", for example
                        // "ControlBarComponent loading dur:45".
                        Log.d("UIComponentFactory", id + " loading dur:" + dur);
                    }
                }
            }
        }

        // The list follows the order of createOrder, not the numeric order of the switch cases.
        return components;
    }

}
