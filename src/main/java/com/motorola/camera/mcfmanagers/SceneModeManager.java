/*
 * Keeps the camera's MCF scene mode, and whether flash goes with it, in class-wide static fields
 * guarded by the class lock. updateSceneMode maps a requested scene through getModeSpecificScene
 * and stores the result as the waiting pair. That mapping covers IQ JSON overrides, bokeh, raw
 * super resolution, moon detection and manual-exposure overrides. updateCurrentScene promotes the
 * waiting pair to current once the MCF state machine allows a stream change, then notifies MCF
 * state listeners, reprocesses each streaming request builder and sends a full-frame config
 * trigger. getNextCaptureScene derives the scene for the next shot, which can be FALL_BACK under
 * job-queue or thermal pressure. Entering the wait-for-surfaces state reseeds every scene field
 * from the sensor's initial-scene capability.
 */
package com.motorola.camera.mcfmanagers;

import android.hardware.camera2.CaptureRequest;
import android.os.BaseBundle;
import android.util.Log;
import android.view.Window;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelperPredicate;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.runnables.guards.QcfaShotGuardRunnable;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine.ExposureInfo;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.limitfunctionality.ThermalHandler;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ScreenBrightnessHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Stream;
import java.util.Objects;

public final class SceneModeManager extends StateChangeListener {
  /**
   * Raw (unmapped) scene reported through onDeducedRawSceneMode; updateCurrentRawScene copies
   * sWaitingRawScene into it, and mode init sets both to the capability scene without mode
   * mapping.
   */
  public static Mcf.SceneMode sCurrentRawScene;
  /**
   * Reset to false at the start of every getNextCaptureScene call and set to true only on the
   * paths that return FALL_BACK, so it describes the most recent capture decision.
   */
  public static boolean sIsFallBackCapture = false;
  /**
   * Scene passed to updateSceneMode after the QCFA downgrade but before mode mapping; at mode init
   * it instead takes the mapped scene.
   */
  public static Mcf.SceneMode sLastSceneIntentRequested;
  /**
   * Result of the last moon check in getModeSpecificScene, DEFAULT meaning no moon scene; it is
   * also compared with the current scene to apply the looser stay threshold.
   */
  public static Mcf.SceneMode sMoonChooseScene;
  public static Mcf.SceneMode sOrig_MoonChooseScene;
  /**
   * While true, updateSceneMode only fills the waiting pair without promoting it, and
   * getNextCaptureScene uses the current scene unmapped; mode init clears it.
   */
  public static boolean sSceneLockedForCapture;
  public static final HashMap sSceneParams = new HashMap(1);
  public static Mcf.SceneMode sWaitingRawScene;
  /**
   * Replaced as a whole rather than mutated, so a reader holding the class lock sees a scene and
   * flash flag that were set together.
   */
  public static SceneModeManager.SceneFlashPair sCurrentScene;
  /**
   * Latest computed pair; updateCurrentScene compares it by value with sCurrentScene to decide
   * whether anything changed.
   */
  public static SceneModeManager.SceneFlashPair sWaitingScene;

  static {
    // Scenes start as NORMAL without flash and the moon choices as DEFAULT, until the mode-init
    // listener reseeds them.
    Mcf.SceneMode sceneMode = Mcf.SceneMode.NORMAL;
    sLastSceneIntentRequested = sceneMode;
    sCurrentRawScene = sceneMode;
    sWaitingRawScene = sceneMode;
    sCurrentScene = new SceneModeManager.SceneFlashPair(sceneMode, false);
    sWaitingScene = new SceneModeManager.SceneFlashPair(sceneMode, false);
    sOrig_MoonChooseScene = Mcf.SceneMode.DEFAULT;
    sMoonChooseScene = Mcf.SceneMode.DEFAULT;
  }

  public static synchronized boolean isFlashExpected() {
    boolean isFlash;
    synchronized (SceneModeManager.class) {
      isFlash = sCurrentScene.mIsFlash;
    }
    return isFlash;
  }

  /**
   * A display flash makes this false before anything else is checked; MCF-backed modes then read
   * the stored flag, and other modes ask isHalFlash from the live AE state and flash setting.
   */
  public static boolean isFlashExpected(FsmContext fsmContext) {
    if (SettingsHelper.isDisplayFlashAvailable()) {
      return false;
    }
    return SettingsHelper.isMcfSupportedByCurrentMode() ? isFlashExpected() : isHalFlash(fsmContext);
  }

  /**
   * Returns the first matching candidate in a fixed order: raw HDR portrait, raw HDR, raw night
   * portrait, multi-frame bokeh, then the single-frame bokeh path. Each capability check only lets
   * the IQ override through when it is one of the listed kinds; otherwise control falls to the
   * next check. Example: HDR scene, SF_BOKEH, none of those capabilities, depth ready, no advanced
   * override support, HDR bokeh supported, so the last line returns HDR_BOKEH.
   */
  public static Mcf.SceneMode getBokehScene(Mcf.SceneMode sceneMode, Mcf.SceneMode bokehScene, boolean hdrBokehSupported, boolean cliDisplay) {
    // DEPTH_RENDER without a ready depth shot drops to NORMAL, unless the sensor lists raw HDR
    // portrait modes, in which case the checks below still run.
    if (bokehScene == Mcf.SceneMode.DEPTH_RENDER && !SettingsHelper.isDepthShotReady()) {
      // A non-null int[] from the capability lookup counts as support; its length is not examined.
      boolean hasRawHdrPortrait = Mcf.isInitialized() && ((int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay), Mcf.AVAILABLE_RAW_HDR_PORTRAIT_MODES)) != null;
      if (!hasRawHdrPortrait) {
        return Mcf.SceneMode.NORMAL;
      }
    }
    boolean rawHdrPortraitSupported = Mcf.isInitialized() && ((int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay), Mcf.AVAILABLE_RAW_HDR_PORTRAIT_MODES)) != null;
    if (rawHdrPortraitSupported) {
      Mcf.SceneMode overrideScene = IqConfigManager.getIqJsonOverrideScene(sceneMode, false);
      if (overrideScene == Mcf.SceneMode.RAW_HDR_PORTRAIT || overrideScene == Mcf.SceneMode.FAST_NORMAL) {
        return overrideScene;
      }
    }
    boolean rawHdrSupported = Mcf.isInitialized() && ((int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.RAW_HDR_MCF_SUPPORTED)) != null;
    if (rawHdrSupported) {
      Mcf.SceneMode overrideScene = IqConfigManager.getIqJsonOverrideScene(sceneMode, false);
      if (overrideScene == Mcf.SceneMode.RAW_HDR || overrideScene == Mcf.SceneMode.RAW_HDR_NIGHT || overrideScene == Mcf.SceneMode.RAW_NR) {
        return overrideScene;
      }
    }
    boolean rawNvPortraitSupported = Mcf.isInitialized() && ((int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay), Mcf.AVAILABLE_RAW_NV_PORTRAIT_MODES)) != null;
    if (rawNvPortraitSupported) {
      Mcf.SceneMode overrideScene = IqConfigManager.getIqJsonOverrideScene(sceneMode, false);
      if (overrideScene == Mcf.SceneMode.RAW_NV_PORTRAIT || overrideScene == Mcf.SceneMode.FAST_NORMAL) {
        return overrideScene;
      }
    }
    // With multi-frame bokeh supported, an override other than MULTI_FRAME_BOKEH skips the
    // single-frame branch and goes straight to the final line.
    if (SettingsHelper.isMcfMultiFrameBokehSupported(cliDisplay)) {
      Mcf.SceneMode overrideScene = IqConfigManager.getIqJsonOverrideScene(sceneMode, false);
      if (overrideScene == Mcf.SceneMode.MULTI_FRAME_BOKEH) {
        return overrideScene;
      }
    } else if (bokehScene.isSFBokeh()) {
      // Without a ready depth shot the plain scene is kept rather than any bokeh scene.
      if (!SettingsHelper.isDepthShotReady()) {
        return sceneMode;
      }
      // The bokeh candidate itself goes through the IQ override. It is returned directly when
      // advanced overrides are supported and HDR bokeh does not apply, because the overridden base
      // scene is not HDR or HDR bokeh is unsupported.
      bokehScene = IqConfigManager.getIqJsonOverrideScene(bokehScene, false);
      if (IqConfigManager.supportsIqJsonOverrideSceneAdvanced()
          && (!IqConfigManager.getIqJsonOverrideScene(sceneMode, false).isHdr() || !hdrBokehSupported)) {
        return bokehScene;
      }
    }
    return (sceneMode.isHdr() && hdrBokehSupported) ? Mcf.SceneMode.HDR_BOKEH : bokehScene;
  }

  public static synchronized Mcf.SceneMode getCurrentScene() {
    Mcf.SceneMode sceneMode;
    synchronized (SceneModeManager.class) {
      sceneMode = sCurrentScene.mScene;
    }
    return sceneMode;
  }

  /**
   * Runs stages in order, each able to replace the previous result: per-mode mapping, then
   * video/desktop or raw super resolution, then moon detection, then the manual-exposure map. When
   * moon detection is supported it also writes sMoonChooseScene as a side effect.
   */
  public static Mcf.SceneMode getModeSpecificScene(Mcf.SceneMode sceneMode, boolean isFlash, FsmContext fsmContext, boolean mcfSupported) {
    boolean photoOrTiltShift = SettingsHelper.isPhotoMode() || SettingsHelper.isTiltShiftMode();
    // The four night families apply only in photo or tilt-shift mode and only auto variants are
    // overridden; a matched non-auto night scene is kept as is, and the bokeh and MFNR branches
    // are not reached.
    if (sceneMode.isRawSuperNight() && photoOrTiltShift) {
      if (sceneMode.isAutoNV()) {
        sceneMode = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
      }
    } else if (sceneMode.isJGSuperNight() && photoOrTiltShift) {
      if (sceneMode.isAutoNV()) {
        sceneMode = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
      }
    } else if (sceneMode.isLRNVAuto() && photoOrTiltShift) {
      if (sceneMode.isAutoNV()) {
        sceneMode = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
      }
    } else if (sceneMode.isASAutoSuperNight() && photoOrTiltShift) {
      if (sceneMode.isAutoNV()) {
        sceneMode = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
      }
    } else if (SettingsHelper.isMfnrEnabledForCurrentMode()) {
      Mcf.SceneMode overrideScene = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
      if (SettingsHelper.isSingleBokehMode() && SettingsHelper.isDepthShotReady()) {
        sceneMode = getBokehScene(sceneMode,
            overrideScene.isMfnr() ? Mcf.SceneMode.HAL_FRAME_STACK_SF_BOKEH : Mcf.SceneMode.SF_BOKEH,
            SettingsHelper.isMcfHdrScBokehSupported(fsmContext.isCliDisplay()), fsmContext.isCliDisplay());
      } else {
        sceneMode = overrideScene;
      }
    } else if (SettingsHelper.isSingleBokehMode()) {
      sceneMode = getBokehScene(sceneMode, Mcf.SceneMode.SF_BOKEH,
          SettingsHelper.isMcfHdrScBokehSupported(fsmContext.isCliDisplay()), fsmContext.isCliDisplay());
    } else if (SettingsHelper.isCurrentMode(6)) {
      // HDR bokeh is passed as false here, so this path never yields HDR_BOKEH.
      sceneMode = getBokehScene(sceneMode, Mcf.SceneMode.DEPTH_RENDER, false, fsmContext.isCliDisplay());
    } else {
      sceneMode = IqConfigManager.getIqJsonOverrideScene(sceneMode, isFlash);
    }
    boolean videoOrDesktop = SettingsHelper.isVideoMode() || SettingsHelper.isSpotColorVideoMode()
        || SettingsHelper.isFaceBeautyVideoMode() || CameraApp.sInstance.mDesktopMode;
    // Video-type modes, desktop mode, or mcfSupported false all replace the scene with
    // FAST_NORMAL; otherwise an SR scene that is not super-remosaic may be upgraded.
    if (!videoOrDesktop && mcfSupported) {
      if (sceneMode.isSR() && !sceneMode.isSuperRemosaic()) {
        boolean cliDisplay = fsmContext.isCliDisplay();
        boolean rawSrSupported = false;
        if (Mcf.isInitialized()) {
          boolean mcfRawSr = ((int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay), Mcf.MCF_TF_RAW_SR_SUPPORTED)) != null;
          Byte cameraCharacteristic = (Byte) SettingsManager.getCameraCharacteristic(CustomKeyHelper.TF_RAW_SR_SUPPORTED_KEY);
          OptionalInt halRawSr = cameraCharacteristic == null ? OptionalInt.empty() : OptionalInt.of(cameraCharacteristic.byteValue());
          // Raw SR needs both the MCF capability and a HAL characteristic byte above zero; an
          // absent characteristic becomes an empty OptionalInt and counts as unsupported.
          rawSrSupported = mcfRawSr && halRawSr.isPresent() && halRawSr.getAsInt() > 0;
        }
        if (rawSrSupported) {
          sceneMode = Mcf.SceneMode.RAW_SUPER_RESOLUTION;
        }
      }
    } else {
      sceneMode = Mcf.SceneMode.FAST_NORMAL;
    }
    if (SettingsHelper.isMoonDetectSupported(fsmContext.isCliDisplay())) {
      float lightValue = Mcf.mLight_value_alt;
      // The alternate light value is used only when positive; zero, negative or NaN values fall
      // back to mLight_value, since the negated comparison is true for NaN.
      if (!(lightValue > 0.0f)) {
        lightValue = Mcf.mLight_value;
      }
      float zoom = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
      float inverseZoom = 1.0f;
      if (zoom > 0.0f) {
        inverseZoom = 1.0f / zoom;
      }
      float[] minZoomRatio = (float[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.MCF_MOON_MIN_ZOOM_RATIO);
      float[] luxRange = (float[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.MCF_MOON_LIGHT_LUX_VALUE_RANGE);
      float[] degreeOffset = (float[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.MCF_MOON_DEGREE_OFFSET);
      // At least one ratio, two lux values and two degree offsets are required; with any missing,
      // the moon scene is off and sMoonChooseScene resets to DEFAULT.
      boolean hasMoonCapabilities = minZoomRatio != null && minZoomRatio.length > 0 && luxRange != null && luxRange.length > 1
          && degreeOffset != null && degreeOffset.length > 1;
      boolean enterMoon = false;
      boolean stayInMoon = false;
      if (hasMoonCapabilities) {
        // index 0 is the threshold to enter the moon scene, index 1 the one to stay in it
        enterMoon = getOrientation(degreeOffset[0]) == 1 && lightValue <= luxRange[0];
        // Hysteresis: with entry and stay lux thresholds of, say, 5 and 10, a light value of 8
        // cannot enter the moon scene but keeps it while the current scene already equals the
        // previous moon choice.
        stayInMoon = getOrientation(degreeOffset[1]) == 1 && lightValue <= luxRange[1]
            && getCurrentScene() == sMoonChooseScene;
      }
      Mcf.SceneMode moonScene;
      if (hasMoonCapabilities && inverseZoom >= minZoomRatio[0] && (enterMoon || stayInMoon)) {
        // valueOf needs the capability string to match an enum constant name exactly.
        moonScene = Mcf.SceneMode.valueOf((String) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.MCF_MOON_CHOOSE_SCENE_MODE));
      } else {
        moonScene = Mcf.SceneMode.DEFAULT;
      }
      sMoonChooseScene = moonScene;
      if (moonScene != Mcf.SceneMode.DEFAULT) {
        sceneMode = sMoonChooseScene;
      }
    }
    // With nonzero exposure compensation, the entry for the current mode is used, or the
    // MODE_DEFAULT entry when the mode has none. Its expMap maps scene names, and unmapped names
    // map to themselves. Example: an entry mapping "HDR" to "NORMAL" turns an HDR scene into
    // NORMAL. A null map only logs an error and keeps the scene.
    if (((Integer) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue).intValue() != 0) {
      int currentMode = SettingsHelper.getCurrentMode();
      Map overrideMap = JsonConfig.mDeviceConfigHolder.mManualExposureOverrideMap;
      Optional<Mcf.SceneMode> exposureOverride;
      if (overrideMap == null) {
        Log.e("JsonConfig", "getManualExposureOverrideMap is null!");
        exposureOverride = Optional.empty();
      } else if (!overrideMap.isEmpty()) {
        JsonConfig.ManualExposureOverride defaultOverride = (JsonConfig.ManualExposureOverride) overrideMap.get("MODE_DEFAULT");
        JsonConfig.ManualExposureOverride modeOverride = (JsonConfig.ManualExposureOverride) overrideMap.getOrDefault(JsonConfig.modeToString(currentMode), defaultOverride);
        if (modeOverride != null) {
          String sceneName = sceneMode.toString();
          exposureOverride = Optional.of(Mcf.SceneMode.valueOf((String) modeOverride.expMap.getOrDefault(sceneName, sceneName)));
        } else {
          exposureOverride = Optional.empty();
        }
      } else {
        exposureOverride = Optional.empty();
      }
      if (exposureOverride.isPresent()) {
        sceneMode = exposureOverride.get();
      }
    }
    return sceneMode;
  }

  /**
   * When MFNR is enabled for the mode or the scene is locked, the stored scene is used as is;
   * otherwise it is remapped, which also refreshes the moon choice.
   */
  public static synchronized Mcf.SceneMode getNextCaptureScene(FsmContext fsmContext) {
    Mcf.SceneMode sceneMode;
    synchronized (SceneModeManager.class) {
      sceneMode = sCurrentScene.mScene;
      // Flash scenes ask whether flash hardware is available; other scenes ask the HAL decision
      // from AE state and the flash setting.
      boolean isFlashAvailable = sceneMode.isFlash() ? SettingsHelper.isFlashAvailable() : isHalFlash(fsmContext);
      Mcf.SceneMode modeSpecificScene = (SettingsHelper.isMfnrEnabledForCurrentMode() || sSceneLockedForCapture) ? sceneMode : getModeSpecificScene(sceneMode, isFlashAvailable, fsmContext, SettingsHelper.isMcfSupportedByCurrentMode());
      boolean fallBack = false;
      sIsFallBackCapture = false;
      // Fall-back is considered only when the current pair carries no flash, and has two triggers:
      // a full job queue with a JSON-listed fall-back scene, or the thermal conditions below.
      if (!sCurrentScene.mIsFlash) {
        if (isFastCapture(fsmContext, sCurrentScene.mScene) && JsonConfig.isFallBackScene(modeSpecificScene)) {
          sIsFallBackCapture = true;
          return Mcf.SceneMode.FALL_BACK;
        } else if (JsonConfig.mDeviceConfigHolder.mTriggerFallBackInThermal) {
          boolean thermalThrottled = ThermalHandler.mThermalLevel >= 1;
          Window cameraActivityWindow = CameraApp.sInstance.getCameraActivityWindow();
          boolean brightScreen = cameraActivityWindow != null && ScreenBrightnessHelper.getBrightnessByLayoutParam(cameraActivityWindow) > 0.85f;
          int fallbackModePeriod = JsonConfig.mDeviceConfigHolder.mFallbackModePeriod;
          BaseBundle bundle = fsmContext.getBundle(FsmContext.BundleType.ACTIVITY);
          boolean periodElapsed = false;
          if (bundle != null) {
            long enterTime = bundle.getLong("ENTER_PHOTO_MODE_TIME", -1L);
            // period is in minutes
            periodElapsed = enterTime > 0L && (System.currentTimeMillis() - enterTime) / 60000L > fallbackModePeriod;
          }
          if (thermalThrottled && brightScreen && periodElapsed) {
            fallBack = true;
          }
          if (fallBack) {
            sIsFallBackCapture = true;
            return Mcf.SceneMode.FALL_BACK;
          }
        }
      }
      // Single bokeh mode without a ready depth shot returns a non-bokeh current scene unchanged.
      // It downgrades a bokeh one to HAL_FRAME_STACK when the mapping chose
      // HAL_FRAME_STACK_SF_BOKEH, otherwise to NORMAL.
      if (SettingsHelper.isSingleBokehMode() && !SettingsHelper.isDepthShotReady()) {
        if (!sCurrentScene.mScene.isBokeh()) {
          return sCurrentScene.mScene;
        }
        return modeSpecificScene == Mcf.SceneMode.HAL_FRAME_STACK_SF_BOKEH ? Mcf.SceneMode.HAL_FRAME_STACK : Mcf.SceneMode.NORMAL;
      }
      if (SettingsHelper.isScanMode()) {
        return modeSpecificScene;
      }
      sceneMode = modeSpecificScene;
    }
    return sceneMode;
  }

  // 1 when the device faces upward within the given degree offset, otherwise 2
  public static int getOrientation(float degreeOffset) {
    double pitch = Mcf.mOri_degrees[1];
    double accelZ = Mcf.mAcc_values[2];
    // Needs a non-positive Z acceleration and a pitch inside a band narrowed by the offset: with
    // an offset of 30, pitch must lie in 0..60 or -60..0.
    if (accelZ <= 0.0d && pitch >= 0.0d && pitch <= 90.0f - degreeOffset) {
      return 1;
    }
    return accelZ <= 0.0d && pitch >= degreeOffset + -90.0f && pitch <= 0.0d ? 1 : 2;
  }

  /**
   * Adds this state machine's counted MCF jobs to the foreground save-processing entries; for
   * example, a limit of 3 with 2 jobs and 1 foreground entry gives 3 >= 3, so true.
   */
  public static boolean isFastCapture(FsmContext fsmContext, Mcf.SceneMode sceneMode) {
    int maxAllowedJobs = SingleShotStates.getMaxAllowedJobs(fsmContext, sceneMode);
    McfStateMachine mcfStateMachine = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
    Map stateMap = McfStateMachine.sStateMap;
    long pendingJobs;
    // The shared static map is locked while streamed, so entries cannot change mid-count; the
    // foreground map size is read afterwards without that lock.
    synchronized (stateMap) {
      Stream stream = stateMap.entrySet().stream();
      // The jobs of this state machine, except fall-back ones.
      pendingJobs = stream.filter(entry -> mcfStateMachine.mCurrentFsmJobs.contains(((Map.Entry) entry).getKey()))
          .map(entry -> ((Map.Entry) entry).getValue())
          .filter(new VideoHelperPredicate(1)).count();
    }
    int size = SaveImageService.LazyLoader.INSTANCE.mForegroundProcessingMediaDataMap.size();
    return pendingJobs + size >= maxAllowedJobs;
  }

  public static boolean isHalFlash(FsmContext fsmContext) {
    boolean halFlash = false;
    // No flash hardware means false before any exposure state is read.
    if (!SettingsHelper.isFlashAvailable()) {
      return false;
    }
    ExposureStateMachine exposureStateMachine = (ExposureStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE);
    ExposureInfo exposureInfo = exposureStateMachine.getExposureInfo(SettingsManager.getCurrentCameraId());
    // Missing exposure info for the current camera leaves the AE state null, so flashRequired is
    // false.
    Integer aeState = exposureInfo != null ? exposureInfo.mState : null;
    Integer flashMode = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;
    // AE state 4: flash required
    boolean flashRequired = aeState != null && 4 == aeState.intValue() && !SettingsHelper.isDisplayFlashAvailable();
    // A flash setting of 1 gives true regardless of AE state, a setting of 2 only when
    // flashRequired holds, and any other or null value gives false.
    if (flashMode != null && (1 == flashMode.intValue() || (2 == flashMode.intValue() && flashRequired))) {
      halFlash = true;
    }
    return halFlash;
  }

  public static void sendCurrentRawSceneToListeners(FsmContext fsmContext) {
    McfStateMachine mcfStateMachine = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
    // Adapters receive no scene argument here and read the raw scene themselves;
    // CopyOnWriteArraySet iterates over a snapshot, so adapters may register or leave during the
    // loop.
    for (McfStateMachine.McfStateAdapter adapter : (CopyOnWriteArraySet<McfStateMachine.McfStateAdapter>) mcfStateMachine.mStateListeners) {
      adapter.onDeducedRawSceneMode();
    }
  }

  public static void sendCurrentSceneToListeners(FsmContext fsmContext) {
    McfStateMachine mcfStateMachine = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
    // Read once before the loop so every adapter receives the same scene.
    Mcf.SceneMode sceneMode = sCurrentScene.mScene;
    for (McfStateMachine.McfStateAdapter adapter : (CopyOnWriteArraySet<McfStateMachine.McfStateAdapter>) mcfStateMachine.mStateListeners) {
      adapter.onDeducedSceneMode(sceneMode);
    }
  }

  /**
   * A change is applied only when the waiting raw scene differs and a stream-setup change is
   * allowed; otherwise it stays pending for a later call.
   */
  public static synchronized void updateCurrentRawScene(FsmContext fsmContext) {
    synchronized (SceneModeManager.class) {
      if (!sCurrentRawScene.equals(sWaitingRawScene) && McfStateMachine.canSafelyChangeStreamSetup()) {
        sCurrentRawScene = sWaitingRawScene;
        sendCurrentRawSceneToListeners(fsmContext);
      }
    }
  }

  /**
   * Same gating as the raw update; on a change the pair is copied, listeners are told first, then
   * streaming requests are rebuilt with the new scene.
   */
  public static synchronized void updateCurrentScene(FsmContext fsmContext) {
    synchronized (SceneModeManager.class) {
      if (!sCurrentScene.equals(sWaitingScene) && McfStateMachine.canSafelyChangeStreamSetup()) {
        if (Util.KPI_TIMELINE) {
          CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
          String progress = "updateCurrentScene - " + sWaitingScene.mScene;
          cameraKpi.getClass();
          CameraKpiRecorder.logKeyProgress(progress);
        }
        SceneModeManager.SceneFlashPair waitingScene = sWaitingScene;
        sCurrentScene = new SceneModeManager.SceneFlashPair(waitingScene.mScene, waitingScene.mIsFlash);
        sendCurrentSceneToListeners(fsmContext);
        updateStreamingRequests(fsmContext);
      }
    }
  }

  /**
   * Does nothing when enabled is false. Otherwise it downgrades for QCFA, maps the scene for the
   * mode and derives the flash flag. The result becomes the waiting pair, which is promoted
   * immediately unless capture holds the scene lock.
   */
  public static synchronized void updateSceneMode(FsmContext fsmContext, Mcf.SceneMode sceneMode, boolean enabled) {
    boolean isFlashAvailable;
    synchronized (SceneModeManager.class) {
      if (!enabled) {
        return;
      }
      // In QCFA mode, where the further JSON, ultra-res and upscale conditions hold, an HDR or MCF
      // low-light frame-stack request becomes NORMAL once the analog gain threshold is met.
      if (sceneMode != null && (sceneMode.isHdr() || sceneMode.isMcfLowLightFrameStack()) && SettingsHelper.isQcfaMode() && !SettingsHelper.isUltraResModeMcfShotOnly() && !SettingsHelper.isQcfaUpscaleOnly(SettingsManager.getCurrentCameraType()) && JsonConfig.mDeviceConfigHolder.mGainOnlyQcfaDecision && QcfaShotGuardRunnable.isAnalogGainThresholdMet(fsmContext)) {
        sceneMode = Mcf.SceneMode.NORMAL;
      }
      sLastSceneIntentRequested = sceneMode;
      if (sceneMode.isFlash()) {
        isFlashAvailable = SettingsHelper.isFlashAvailable();
      } else {
        isFlashAvailable = isHalFlash(fsmContext);
      }
      Mcf.SceneMode modeSpecificScene = getModeSpecificScene(sceneMode, isFlashAvailable, fsmContext, true);
      // Super-night scenes never carry flash. Example: flash available, mapped scene HDR, no
      // display flash, not a HAL frame-stack flash scene gives FLASH with the flag true. With a
      // display flash the scene stays HDR but the flag is still true.
      boolean isFlash = isFlashAvailable && !modeSpecificScene.isSuperNight();
      if (isFlash && !SettingsHelper.isDisplayFlashAvailable() && !modeSpecificScene.isHalFrameStackFlash()) {
        modeSpecificScene = Mcf.SceneMode.FLASH;
      }
      // When the QCFA debug setting ignores shot conditions in an MCF-only ultra-res mode with
      // post-processing, the scene is forced to HAL_FRAME_STACK.
      if (((Boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_IGNORE_SHOT_CONDITIONS).mValue).booleanValue() && SettingsHelper.isUltraResModeMcfShotOnly() && SettingsHelper.isPostProcSupported()) {
        modeSpecificScene = Mcf.SceneMode.HAL_FRAME_STACK;
      }
      synchronized (SceneModeManager.class) {
        sWaitingScene = new SceneModeManager.SceneFlashPair(modeSpecificScene, isFlash);
      }
      // While locked, the new pair waits until a later updateCurrentScene call promotes it.
      if (!sSceneLockedForCapture) {
        updateCurrentScene(fsmContext);
      }
    }
  }

  /**
   * Each streaming request with a builder has its MCF scene mode reprocessed, passing 2 when the
   * JSON high-quality preview flag for its camera type is set and 1 otherwise; one trigger follows
   * the loop.
   */
  public static void updateStreamingRequests(FsmContext fsmContext) {
    for (RequestWrapper requestWrapper : (ArrayList<RequestWrapper>) fsmContext.getModeSetup().getStreamingRequests()) {
      CaptureRequest.Builder builder = requestWrapper.mBuilder;
      if (builder != null) {
        RequestBuilderHelper.processMcfSceneMode(requestWrapper.mId, builder, fsmContext, !JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(requestWrapper.mCameraType)] ? 1 : 2, requestWrapper.mCameraId);
      }
    }
    fsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE));
  }

  @Override // com.motorola.camera.fsm.camera.StateChangeListener
  public final Collection getStatesToListenFor() {
    return StateHelper.STATE_KEYS_MODE_INIT;
  }

  @Override // com.motorola.camera.fsm.camera.StateChangeListener
  public final void stateChanged(ChangeEvent changeEvent) {
    // Only entry into the wait-for-surfaces state matters. The first INIT_SCENE_MODE entry, or
    // NORMAL when MCF is uninitialized or the list is empty, seeds the raw fields unmapped. The
    // current and waiting pairs get the mapped scene, the lock is cleared and both listener kinds
    // are notified.
    if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
      FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
      synchronized (SceneModeManager.class) {
        boolean isHalFlash = isHalFlash(fsmContext);
        int[] initSceneModes = Mcf.isInitialized() ? (int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.INIT_SCENE_MODE) : null;
        Mcf.SceneMode sceneMode = initSceneModes != null && initSceneModes.length > 0 ? Mcf.SceneMode.getSceneMode(initSceneModes[0]) : Mcf.SceneMode.NORMAL;
        Mcf.SceneMode modeSpecificScene = getModeSpecificScene(sceneMode, isHalFlash, fsmContext, SettingsHelper.isMcfSupportedByCurrentMode());
        boolean isFlash = isHalFlash && !modeSpecificScene.isSuperNight();
        sSceneLockedForCapture = false;
        sCurrentScene = new SceneModeManager.SceneFlashPair(modeSpecificScene, isFlash);
        sWaitingScene = new SceneModeManager.SceneFlashPair(modeSpecificScene, isFlash);
        sCurrentRawScene = sceneMode;
        sWaitingRawScene = sceneMode;
        sLastSceneIntentRequested = modeSpecificScene;
        sendCurrentSceneToListeners(fsmContext);
        sendCurrentRawSceneToListeners(fsmContext);
      }
    }
  }

/**
 * Immutable scene/flash value; equals and hashCode cover both fields, which lets
 * updateCurrentScene detect changes by value.
 */
public static final class SceneFlashPair {
  public final boolean mIsFlash;
  public final Mcf.SceneMode mScene;

  public SceneFlashPair(Mcf.SceneMode sceneMode, boolean isFlash) {
    this.mScene = sceneMode;
    this.mIsFlash = isFlash;
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    // Requires the exact class, and compares the enum scene by identity along with the flag.
    if (obj == null || obj.getClass() != SceneFlashPair.class) {
      return false;
    }
    SceneFlashPair sceneFlashPair = (SceneFlashPair) obj;
    return this.mIsFlash == sceneFlashPair.mIsFlash && this.mScene == sceneFlashPair.mScene;
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return Objects.hash(this.mScene, Boolean.valueOf(this.mIsFlash));
  }

  @Override // java.lang.Object
  public final String toString() {
    StringBuilder sb = new StringBuilder("SceneFlashPair{mScene=");
    sb.append(this.mScene);
    sb.append(", mIsFlash=");
    sb.append(this.mIsFlash);
    sb.append('}');
    return sb.toString();
  }
}
}
