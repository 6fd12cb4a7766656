/*
 * Routes setting-change callbacks for many kinds of owner through one listener type. The owner is
 * stored untyped, and the id given at construction must match the owner's class, otherwise the
 * cast in onChange throws ClassCastException. Handlers either act at once, post a Runnable to the
 * application (id 0), or pass view work to the component's runOnUiThread. Several branches first
 * compare setting.mKey with a SettingsManager key name and ignore other keys. The rest react to
 * every change delivered to them.
 */
package com.motorola.camera;

import android.view.View;
import android.widget.ListView;

import com.motorola.camera.cli.content.CliContentManager;
import com.motorola.camera.fragments.SettingsManagerFragment;
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.McfMlSettingManager;
import com.motorola.camera.mcfmanagers.McfSettingManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.MirrorComponent;
import com.motorola.camera.ui.controls_2020.VideoDvBoardComponent;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModel;
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelItemAdapter;
import com.motorola.camera.ui.controls_2020.dualcapture.AudioLensSwitchToggleComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.CaptureBarDualCaptureControlComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent;
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapComponent;
import com.motorola.camera.ui.controls_2020.indicatorbar.SceneDetectionPillComponent;
import com.motorola.camera.ui.controls_2020.modesmenu.SmallScreenModesMenuComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.LongExposureComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.VideoPortraitComponent;
import com.motorola.camera.ui.controls_2020.superslowmotion.SuperSlowMotionComponent;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.FrontDisplayFlash;
import com.motorola.camera.ui.widgets.gl.HelpTooltips;
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent;
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent;
import com.motorola.camera.ui.widgets.gl.NavBarBackground;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;
import com.motorola.camera3.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Setting change listener shared by several owners; classId selects which owner's handler runs.
 */
public final class SettingChangeDispatcher implements SettingChangeListener {
    /**
     * Ids 0 to 25 have their own branch; any other id falls through to the NavBarBackground
     * branch.
     */
    public final int classId;
    /**
     * Cast in onChange to the type its classId expects; the branch uses it as the object whose
     * fields and methods it calls.
     */
    public final Object target;

    public SettingChangeDispatcher(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onChange(Setting setting) {
        switch (classId) {
            case 0: {
                LocationManager manager = (LocationManager) target;
                LocationRunnableDispatcher runnable;
                // Unboxes the value, so the setting must hold a Boolean. True posts a start
                // (runnable id 1) and false a stop (id 2); both run later instead of inside this
                // callback.
                if ((Boolean) setting.mValue) {
                    runnable = new LocationRunnableDispatcher(manager, 1);
                } else {
                    runnable = new LocationRunnableDispatcher(manager, 2);
                }
                CameraApp.sInstance.postRunnable(runnable);
                return;
            }
            case 1: {
                CliContentManager manager = (CliContentManager) target;
                // The check depends on which display the manager serves; when animation is off for
                // that display, the cartoon content is closed instead of refreshed.
                if (SettingsHelper.isDualScreenAnimationEnabled(manager.isCliDisplay)) {
                    manager.changeAnimationContentStatus();
                } else {
                    manager.closeCameraCartoonContent();
                }
                return;
            }
            case 2: {
                SettingsManagerFragment fragment = (SettingsManagerFragment) target;
                // Read first, so a list or adapter that is not there yet just skips the update
                // without losing anything else.
                boolean enabled = (Boolean) setting.mValue;
                SettingsManager.Key key = SettingsManager.PREVIEW_SIZE;
                ListView listView = fragment.mListView;
                if (listView != null) {
                    SettingsManagerFragment.SettingsManagerAdapter adapter = (SettingsManagerFragment.SettingsManagerAdapter) listView.getAdapter();
                    if (adapter != null) {
                        HashMap views = adapter.mViews;
                        View previewSizeView = null;
                        // Linear scan of the adapter's view map for the PREVIEW_SIZE entry; the
                        // first match wins, and nothing changes if no such row view exists yet.
                        for (Object item : views.entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            if (key.equals(entry.getKey())) {
                                previewSizeView = (View) entry.getValue();
                                break;
                            }
                        }
                        if (previewSizeView != null) {
                            previewSizeView.setEnabled(enabled);
                            // Notifying the adapter makes the list redraw with the row's new
                            // enabled state.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }
            case 3: {
                TorchControlStateMachine machine = (TorchControlStateMachine) target;
                int torchMode = (Integer) setting.mValue;
                // Mode 2 marks torch control as running only when the current camera supports it.
                // Any mode from 0 to 3, including 2 on an unsupported camera, stops it and turns
                // the torch off. Values outside 0 to 3 leave it as it is.
                if (torchMode == 2 && SettingsHelper.isTorchControlEnabledForCurrentCamera()) {
                    machine.mRunning = true;
                } else if (torchMode >= 0 && torchMode <= 3) {
                    machine.mRunning = false;
                    machine.turnOffTorch();
                }
                return;
            }
            case 4: {
                McfMlSettingManager manager = (McfMlSettingManager) target;
                String settingKey = setting.mKey;
                // One listener serves several settings, so the key picks the handler: gesture,
                // scene detection (three keys share one handler) or smile. Other keys are ignored.
                if (SettingsManager.MCF_AUTO_CAPTURE_GESTURE.mName.equals(settingKey)) {
                    manager.handleGestureAutoCapture();
                } else if (SettingsManager.MCF_AISD.mName.equals(settingKey)
                        || SettingsManager.MCF_ML_MODEL_SCENE_DETECTION.mName.equals(settingKey)
                        || SettingsManager.AI_SCENE_DETECTION.mName.equals(settingKey)) {
                    manager.handleSceneDetection();
                } else if (SettingsManager.MCF_AUTO_CAPTURE_SMILE.mName.equals(settingKey)) {
                    manager.handleSmileDetection();
                }
                return;
            }
            case 5: {
                McfSettingManager manager = (McfSettingManager) target;
                // A change is dropped unless the manager is enabled, the current mode supports MCF
                // and MCF has started.
                if (manager.mEnable && SettingsHelper.isMcfSupportedByCurrentMode() && Mcf.isStarted()) {
                    String settingKey = setting.mKey;
                    // Map the changed setting to its MCF parameter
                    int parameter;
                    // The first matching key wins. For example, FLASH yields 3, and
                    // AUTO_NIGHT_VISION_LIT yields 24, the same number as MCF_SN_ENABLE.
                    if (SettingsManager.HDR.mName.equals(settingKey)) {
                        parameter = 2;
                    } else if (SettingsManager.FACE_BEAUTY.mName.equals(settingKey)) {
                        parameter = 4;
                    } else if (SettingsManager.FACE_BEAUTY_LEVEL.mName.equals(settingKey)) {
                        parameter = 5;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL.mName.equals(settingKey)) {
                        parameter = 6;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE.mName.equals(settingKey)) {
                        parameter = 7;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL.mName.equals(settingKey)) {
                        parameter = 8;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL.mName.equals(settingKey)) {
                        parameter = 9;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL.mName.equals(settingKey)) {
                        parameter = 10;
                    } else if (SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL.mName.equals(settingKey)) {
                        parameter = 11;
                    } else if (SettingsManager.RTBOKEH_LEVEL.mName.equals(settingKey)) {
                        parameter = 12;
                    } else if (SettingsManager.SELECTIVE_COLOR.mName.equals(settingKey)) {
                        parameter = 19;
                    } else if (SettingsManager.SELECTIVE_COLOR_PIXEL.mName.equals(settingKey)) {
                        parameter = 20;
                    } else if (SettingsManager.SELECTIVE_COLOR_THRESHOLD.mName.equals(settingKey)) {
                        parameter = 21;
                    } else if (SettingsManager.MINIATURE_BOKEH.mName.equals(settingKey)) {
                        parameter = 48;
                    } else if (SettingsManager.MINIATURE_BOKEH_PARAMS.mName.equals(settingKey)) {
                        parameter = 49;
                    } else if (SettingsManager.FLASH.mName.equals(settingKey)) {
                        parameter = 3;
                    } else if (SettingsManager.MCF_DEBUG_MASK0.mName.equals(settingKey)) {
                        parameter = 13;
                    } else if (SettingsManager.MCF_DEBUG_MASK1.mName.equals(settingKey)) {
                        parameter = 14;
                    } else if (SettingsManager.MCF_DEBUG_MASK2.mName.equals(settingKey)) {
                        parameter = 15;
                    } else if (SettingsManager.MCF_DEBUG_LOGDD_MASK.mName.equals(settingKey)) {
                        parameter = 16;
                    } else if (SettingsManager.MCF_DEBUG_LOGAD_MASK.mName.equals(settingKey)) {
                        parameter = 17;
                    } else if (SettingsManager.MCF_DEBUG_LOGML_MASK.mName.equals(settingKey)) {
                        parameter = 18;
                    } else if (SettingsManager.MOTION_PHOTOS.mName.equals(settingKey)) {
                        parameter = 22;
                    } else if (SettingsManager.MOTION_PHOTOS_DURATIONS.mName.equals(settingKey)) {
                        parameter = 23;
                    } else if (SettingsManager.MCF_SN_ENABLE.mName.equals(settingKey)
                            || SettingsManager.AUTO_NIGHT_VISION_LIT.mName.equals(settingKey)) {
                        parameter = 24;
                    } else if (SettingsManager.MCF_SP_ENABLE.mName.equals(settingKey)) {
                        parameter = 35;
                    } else if (SettingsManager.SINGLE_BOKEH_LEVEL.mName.equals(settingKey)) {
                        parameter = 26;
                    } else if (SettingsManager.SINGLE_BOKEH.mName.equals(settingKey)) {
                        parameter = 27;
                    } else if (SettingsManager.PORTRAIT_LENS_ZOOM.mName.equals(settingKey)) {
                        parameter = 43;
                    } else if (SettingsManager.MCF_MLRN_GROUND_TRUTHS.mName.equals(settingKey)) {
                        parameter = 29;
                    } else if (SettingsManager.MCF_AUTO_CAPTURE_SMILE.mName.equals(settingKey)) {
                        parameter = 31;
                    } else if (SettingsManager.MCF_AUTO_CAPTURE_GESTURE.mName.equals(settingKey)) {
                        parameter = 32;
                    } else if (SettingsManager.MCF_COMPOSITION_CAPTURE.mName.equals(settingKey)) {
                        parameter = 33;
                    } else if (SettingsManager.MCF_AISD.mName.equals(settingKey)
                            || SettingsManager.AI_SCENE_DETECTION.mName.equals(settingKey)) {
                        // Two keys share 34 here; the pairs mapped to 36 and 39 work the same way,
                        // so either key resends the same parameter.
                        parameter = 34;
                    } else if (SettingsManager.AI_LOW_LIGHT_SELFIE_BESTSHOT.mName.equals(settingKey)
                            || SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.mName.equals(settingKey)) {
                        parameter = 36;
                    } else if (SettingsManager.AE_COMPENSATION.mName.equals(settingKey)) {
                        parameter = 38;
                    } else if (SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT.mName.equals(settingKey)
                            || SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE.mName.equals(settingKey)) {
                        parameter = 39;
                    } else if (SettingsManager.AUTO_DISPLAY_FLASH_FIRE.mName.equals(settingKey)) {
                        parameter = 40;
                    } else if (SettingsManager.MEISHE_LUT_FILE_NAME.mName.equals(settingKey)) {
                        parameter = 41;
                    } else if (SettingsManager.MCF_MEISHE_EFFECTS_MODE.mName.equals(settingKey)) {
                        parameter = 42;
                    } else if (SettingsManager.MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE.mName.equals(settingKey)) {
                        parameter = 44;
                    } else if (SettingsManager.AUTO_NIGHT_VISION.mName.equals(settingKey)) {
                        parameter = 45;
                    } else if (SettingsManager.AI_SCENE_DETECT_TYPE.mName.equals(settingKey)) {
                        parameter = 46;
                    } else if (SettingsManager.MCF_BST_DSLR_MODE.mName.equals(settingKey)) {
                        parameter = 47;
                    } else if (SettingsManager.MOTION_CAPTURE_ENABLE.mName.equals(settingKey)) {
                        parameter = 25;
                    } else {
                        // Unmapped keys return before sendMcfParameters, so no parameter is sent
                        // for them.
                        return;
                    }
                    // One call per accepted change, carrying only the mapped number.
                    manager.sendMcfParameters(parameter);
                }
                return;
            }
            case 6: {
                MirrorComponent component = (MirrorComponent) target;
                // A null effect counts as type 0, so the argument is true for every type except 3.
                // For example, type 2 gives true and type 3 gives false.
                RenderEffectItem effect = (RenderEffectItem) setting.mValue;
                component.resetShowTime((effect != null ? effect.effectType : 0) != 3);
                RenderEffectItem currentEffect = (RenderEffectItem) setting.mValue;
                // The toast shows once per component: firstShowEffect is cleared after the first
                // type-2 effect, so later type-2 effects stay silent.
                if (currentEffect != null && currentEffect.effectType == 2 && component.firstShowEffect) {
                    Notifier notifier = Notifier.sNotifier;
                    Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_explore_more_effects);
                    builder.mAlignment = ToastUIComponent.Align.CENTER;
                    builder.mCenterRotation = true;
                    builder.mLandscapeAlignCenter = false;
                    notifier.notify(type, builder.build());
                    component.firstShowEffect = false;
                }
                return;
            }
            case 7: {
                VideoDvBoardComponent component = (VideoDvBoardComponent) target;
                // The direction button is refreshed on the UI thread with a fixed false; the
                // changed setting's value is not used.
                component.runOnUiThread(() -> component.updateDirectionButton(false));
                return;
            }
            case 8: {
                ControlBarComponent component = (ControlBarComponent) target;
                // Intrinsics.areEqual is a null-safe equals; only the current FLASH or TORCH
                // setting triggers an update.
                if (Intrinsics.areEqual(setting, SettingsManager.get(SettingsManager.FLASH))
                        || Intrinsics.areEqual(setting, SettingsManager.get(SettingsManager.TORCH))) {
                    // Computed before posting, so the posted runnable uses the value at the time
                    // of the change.
                    boolean displayFlashEnabled = SettingsHelper.isDisplayFlashEnabled(setting);
                    component.runOnUiThread(() -> component.updateSettingsButton(
                            displayFlashEnabled));
                }
                return;
            }
            case 9: {
                ControlBarViewModel model = (ControlBarViewModel) target;
                // Every change is forwarded unfiltered to the view model's own listener.
                model.settingChangedListener.onChange(setting);
                return;
            }
            case 10: {
                ControlPanelItemAdapter adapter = (ControlPanelItemAdapter) target;
                // Any change fires the adapter's callback; the setting itself is not passed on.
                adapter.onSettingChanged.invoke();
                return;
            }
            case 11: {
                AudioLensSwitchToggleComponent component = (AudioLensSwitchToggleComponent) target;
                // The value comes from the component's own audioLensSwitchSetting rather than the
                // changed setting and is captured before posting.
                if (Intrinsics.areEqual(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH.mName, setting.mKey)) {
                    Boolean switchValue = (Boolean) component.audioLensSwitchSetting.mValue;
                    component.runOnUiThread(() -> component.setupAudioLensSwitchDrawable(
                            switchValue));
                }
                return;
            }
            case 12: {
                CaptureBarDualCaptureControlComponent component = (CaptureBarDualCaptureControlComponent) target;
                if (Intrinsics.areEqual(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH.mName, setting.mKey)) {
                    Object switchValue = setting.mValue;
                    // True hides the dual-capture control and false shows it; the choice is made
                    // now, and only the chosen action runs on the UI thread.
                    component.runOnUiThread(((Boolean) switchValue).booleanValue()
                            ? (Runnable) component::hide
                            : (Runnable) component::show);
                }
                return;
            }
            case 13: {
                DualCaptureLayoutSelectComponent component = (DualCaptureLayoutSelectComponent) target;
                if (Intrinsics.areEqual(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH.mName, setting.mKey)) {
                    Object switchValue = setting.mValue;
                    Runnable action;
                    if ((Boolean) switchValue) {
                        action = component::hide;
                    } else {
                        // Turning the switch off after a mode change posts nothing, so the icons
                        // are not refreshed here in that case.
                        if (component.getModeChanged()) {
                            return;
                        }
                        action = component::updateIconsVisibility;
                    }
                    component.runOnUiThread(action);
                }
                return;
            }
            case 14: {
                PreviewSwapComponent component = (PreviewSwapComponent) target;
                if (Intrinsics.areEqual(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH.mName, setting.mKey)) {
                    Object switchValue = setting.mValue;
                    Runnable action;
                    if ((Boolean) switchValue) {
                        // shouldHide is set before any posting, even in the branch that returns
                        // without posting anything.
                        component.shouldHide = true;
                        action = component::hide;
                    } else {
                        component.shouldHide = false;
                        // Show is posted only when shouldShow agrees; otherwise the component
                        // keeps its current visibility.
                        if (!component.shouldShow()) {
                            return;
                        }
                        action = component::show;
                    }
                    component.runOnUiThread(action);
                }
                return;
            }
            case 15: {
                SceneDetectionPillComponent component = (SceneDetectionPillComponent) target;
                // Runs on the calling thread, refreshing detection before visibility so the
                // visibility check sees the new detection.
                component.updateSceneDetection();
                component.updateVisibility();
                return;
            }
            case 16: {
                SmallScreenModesMenuComponent component = (SmallScreenModesMenuComponent) target;
                component.runOnUiThread(component::updateModePillText);
                return;
            }
            case 17: {
                FilterMeisheComponent component = (FilterMeisheComponent) target;
                component.runOnUiThread(component::onTextUpdate);
                return;
            }
            case 18: {
                LongExposureComponent component = (LongExposureComponent) target;
                // LONG_EXPOSURE_TYPE is read inside the posted runnable, so it reflects the value
                // at run time rather than at the change.
                component.runOnUiThread(() -> {
                    // Only an open bar (or one without a button yet) shows the new mode text.
                    if (component.buttonControl == null || component.buttonControl.isSelected()) {
                        component.updateModeText((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue);
                    }
                });
                return;
            }
            case 19: {
                ToggleBarComponent component = (ToggleBarComponent) target;
                if (Intrinsics.areEqual(SettingsManager.SW_FLASH.mName, setting.mKey)) {
                    // Only SW_FLASH changes recolor the bar, and the display-flash check uses the
                    // changed setting itself.
                    component.runOnUiThread(() -> component.reverseColor(SettingsHelper.isDisplayFlashEnabled(setting)));
                }
                return;
            }
            case 20: {
                VideoPortraitComponent component = (VideoPortraitComponent) target;
                // firstOpenSliderBar becomes the opposite of the new Boolean. A false value sets
                // it true and also posts an icon refresh, while true posts only the button action.
                component.firstOpenSliderBar = !(Boolean) setting.mValue;
                component.runOnUiThread(() -> component.selectButtonAction(component.buttonControl, (Boolean) setting.mValue));
                if (component.firstOpenSliderBar) {
                    component.runOnUiThread(component::updateIconsVisibility);
                }
                return;
            }
            case 21: {
                SuperSlowMotionComponent component = (SuperSlowMotionComponent) target;
                if (Intrinsics.areEqual(SettingsManager.SUPER_SLOW_MOTION_ENABLE.mName, setting.mKey)) {
                    Object enabledValue = setting.mValue;
                    boolean enabled = (Boolean) enabledValue;
                    SaveImageService.SaveListener slowMotionSaveListener = component.slowMotionSaveListener;
                    if (enabled) {
                        // Enabling super slow motion subscribes the component's save listener and
                        // disabling unsubscribes it; other keys are ignored.
                        SaveImageService.addSaveListener(slowMotionSaveListener);
                    } else {
                        SaveImageService.removeSaveListener(slowMotionSaveListener);
                    }
                }
                return;
            }
            case 22: {
                FrontDisplayFlash flash = (FrontDisplayFlash) target;
                // Any change resets AUTO_DISPLAY_FLASH_FIRE to false. An armed countdown also
                // loses its pending disable runnable and is marked off, so it cannot fire later.
                SettingsManager.set(SettingsManager.AUTO_DISPLAY_FLASH_FIRE, Boolean.FALSE);
                if (flash.mEnableCountDownTimer) {
                    flash.mHandler.removeCallbacks(flash.mDisabledRunnable);
                    flash.mEnableCountDownTimer = false;
                }
                return;
            }
            case 23: {
                HelpTooltips tooltips = (HelpTooltips) target;
                SettingsManager.Key key = SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL;
                // Acts only while the first-time flag is set and the current tooltip is the
                // spot-color level tooltip that still wants to show. Clearing the flag before
                // dismissing keeps this from repeating on later changes.
                if ((Boolean) SettingsManager.get(key).mValue) {
                    HelpTooltips.Tooltip currentTooltip = tooltips.mCurrentTooltip;
                    if (currentTooltip != null
                            && currentTooltip instanceof HelpTooltips.SpotColorAdjustLevelTooltip
                            && currentTooltip.shouldShow(tooltips.mRenderer, tooltips.mTextureManager)) {
                        SettingsManager.set(key, Boolean.FALSE);
                        tooltips.animateDismissCurrentTooltip();
                    }
                }
                return;
            }
            case 24: {
                ModeSliderComponent component = (ModeSliderComponent) target;
                component.onSettingChanged(setting);
                return;
            }
            case 25: {
                MotionPhotosComponent component = (MotionPhotosComponent) target;
                if (SettingsManager.MOTION_PHOTOS.mName.equals(setting.mKey)) {
                    Integer previousValue = component.mPreviousSettingValue;
                    Object newValue = setting.mValue;
                    // Engine work happens only when the value differs from the last one seen.
                    // Enabling starts the engine only once setup has been entered, while disabling
                    // always stops it.
                    if (previousValue != newValue) {
                        component.mPreviousSettingValue = (Integer) newValue;
                        if (SettingsHelper.isMotionPhotoEnabled(((SurfaceTextureRenderer) component.mRenderer)
                                .isCliDisplay())) {
                            if (component.mIsEnterSetupState) {
                                component.startEngine();
                            }
                        } else {
                            component.stopEngine();
                        }
                    }
                }
                return;
            }
            default: {
                // Reached by any classId outside 0 to 25. Only SW_FLASH changes recolor the
                // background, using the stored SW_FLASH setting.
                NavBarBackground background = (NavBarBackground) target;
                SettingsManager.Key key = SettingsManager.SW_FLASH;
                if (key.mName.equals(setting.mKey)) {
                    background.reverseColor(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(key)));
                }
                return;
            }
        }
    }
}
