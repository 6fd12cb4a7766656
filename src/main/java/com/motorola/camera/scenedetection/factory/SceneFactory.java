/*
 * Turns a detected Scene.Type into the scene to present, with a vendor subclass chosen once from
 * device config. getFactory lazily builds one shared instance, and callers then use getScene.
 * getScene dispatches on the type's ordinal either to overridable per-type getters or to inline
 * branches that build mode-change and zoom-jump suggestions. Those branches read camera settings
 * at call time, so the same type can give different scenes, or null, as camera, mode or the video
 * flag change.
 */
package com.motorola.camera.scenedetection.factory;

import android.util.Log;
import android.util.Size;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.scenedetection.scene.AndroidAWBTag;
import com.motorola.camera.scenedetection.scene.AndroidSceneTag;
import com.motorola.camera.scenedetection.scene.FocusMode;
import com.motorola.camera.scenedetection.scene.ModeChangeScene;
import com.motorola.camera.scenedetection.scene.OpenLensScene;
import com.motorola.camera.scenedetection.scene.PortraitModeScene;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.scenedetection.scene.ZoomJumpScene;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera.utility.lens.LensApiHelper;
import com.motorola.camera3.R;

import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base factory mapping a Scene.Type to a Scene, or null when no scene applies. Subclasses override
 * the per-type getters.
 */
public abstract class SceneFactory {
    /**
     * Kotlin's lazy(initializer) is synchronized, so the initializer runs once, on the first
     * getValue. The device config is read at that moment, not at class load, and later config
     * changes do not swap the factory.
     */
    public static final Lazy factory$delegate;

    static {
        // The device config's scene detection platform picks the vendor factory; "none", the
        // default, picks the one that sends no vendor scene tags and so works on any device.
        Function0 initializer = () -> {
            // Upper-casing with Locale.ROOT keeps the lookup independent of the device language.
            // The resulting int picks the factory: for example, 3 yields QcChiSceneFactory, and
            // any value outside 2 to 6 falls to EmptySceneFactory.
            switch (TransitionHelpersKt.valueOf(JsonConfig.mDeviceConfigHolder.mSceneDetectionPlatform.toUpperCase(Locale.ROOT))) {
                case 2:
                    return new SLSISceneFactory();
                case 3:
                    return new QcChiSceneFactory();
                case 4:
                    return new QcMmcamSceneFactory();
                case 5:
                    return new MtkSceneFactory();
                case 6:
                    return new BlackSesameSceneFactory();
                default:
                    return new EmptySceneFactory();
            }
        };
        factory$delegate = LazyKt.lazy(initializer);
    }

    /**
     * Every call returns the same instance. The first call triggers the config-driven choice
     * above.
     */
    public static SceneFactory getFactory() {
        return (SceneFactory) factory$delegate.getValue();
    }

    /**
     * Suggests leaving the back macro camera. The target is the zoom-blending camera when the
     * device has one and the current mode supports it, else BACK_MAIN. When the current camera is
     * not back macro, it logs a warning and returns null.
     */
    public static ZoomJumpScene getFocusTooFarScene() {
        if (SettingsManager.isCurrentBackMacroCamera()) {
            CameraType targetCameraType = SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.isZoomBlendingSupportedMode() ? CameraType.ZOOM_BLENDING : CameraType.BACK_MAIN;
            Scene.Type focusTooFarType = Scene.Type.FOCUS_TOO_FAR;
            return new ZoomJumpScene(focusTooFarType, 1, getLensSceneTextResource(focusTooFarType), 1.0f, false, CameraType.BACK_MACRO, targetCameraType, null, false);
        }
        Log.w("SceneFactory", "Macro exit scene raised by MCF in non-macro mode?");
        return null;
    }

    /**
     * The base answers null so the type produces no scene unless a vendor factory overrides the
     * getter. Flash, flower and greenery work the same way.
     */
    public Scene getBlueSkyScene() {
        return null;
    }

    public Scene getFireworksScene() {
        return new AndroidSceneTag(Scene.Type.FIREWORKS, R.string.ai_scene_adjustment_fireworks, 12, true, FocusMode.INFINITY);
    }

    public Scene getFlashScene() {
        return null;
    }

    public Scene getFlowerScene() {
        return null;
    }

    /**
     * Among the defaults, only food uses AndroidAWBTag rather than AndroidSceneTag.
     */
    public Scene getFoodScene() {
        return new AndroidAWBTag(Scene.Type.FOOD, R.string.ai_scene_adjustment_food, 5, false, 48);
    }

    public Scene getGreeneryScene() {
        return null;
    }

    public Scene getHolidayLightsScene() {
        return new AndroidSceneTag(Scene.Type.HOLIDAY_LIGHTS, R.string.ai_scene_adjustment_holiday_lights, 14, true, 32);
    }

    public Scene getMoonScene() {
        return new AndroidSceneTag(Scene.Type.MOON, R.string.ai_scene_adjustment_moon, 5, true, FocusMode.INFINITY);
    }

    public Scene getPetMotionScene() {
        return new AndroidSceneTag(Scene.Type.PET_MOTION, R.string.ai_scene_adjustment_motion, 2, false, 48);
    }

    /**
     * Vendor overrides take effect only through this dispatch. Since cases are ordinals,
     * reordering or inserting Scene.Type constants shifts every case here and in
     * getLensSceneTextResource. Ordinals without a case (0, 3, 5, 18 and anything above 20) yield
     * null.
     */
    public Scene getScene(Scene.Type type, boolean isVideo) {
        Intrinsics.checkNotNullParameter(type, "sceneType");
        // Cases are the ordinals of the Scene.Type constants
        switch (type.ordinal()) {
            case 1:
                return getFoodScene();
            case 2:
                return getTextScene();
            case 4:
                return getPetMotionScene();
            case 6:
                return getToddlerMotionScene();
            case 7:
                return new PortraitModeScene();
            case 8: {
                // Trace for night: a back-camera still with super night support gets the first
                // mode change. Front camera or video with super portrait support gets the second.
                // A back-camera still without super night gets null even when super portrait is
                // supported, because the second test needs backCameraStill to be false.
                boolean backCameraStill = SettingsHelper.isCurrentBackCamera() && !isVideo;
                boolean superNightSupported = SettingsHelper.isSuperNightSupported();
                Scene.Type nightType = Scene.Type.NIGHT;
                if (superNightSupported && backCameraStill) {
                    return new ModeChangeScene(nightType, 14, R.string.ai_scene_suggestion_night, 24);
                }
                if (SettingsHelper.isSuperPortraitSupported() && !backCameraStill) {
                    return new ModeChangeScene(nightType, 14, R.string.ai_scene_suggestion_night, 31);
                }
                return null;
            }
            case 9:
                return getHolidayLightsScene();
            case 10:
                return getSunsetScene();
            case 11:
                return getMoonScene();
            case 12:
                return getFireworksScene();
            case 13: {
                // Macro always yields a jump from the current camera to BACK_MACRO, with no camera
                // check here, unlike focus-too-far.
                Scene.Type macroType = Scene.Type.MACRO;
                int lensSceneTextResource = getLensSceneTextResource(macroType);
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                Intrinsics.checkNotNullExpressionValue(currentCameraType, "getCurrentCameraType()");
                CameraType macroCameraType = CameraType.BACK_MACRO;
                return new ZoomJumpScene(macroType, 1, lensSceneTextResource, 1.0f, false, currentCameraType, macroCameraType, null, true);
            }
            case 14:
                return getBlueSkyScene();
            case 15:
                return getFocusTooFarScene();
            case 16: {
                // Group shot prefers a zoom jump to a wider camera. Only when none qualifies does
                // a front camera fall back to a group-selfie mode change.
                boolean isFrontFacing = SettingsManager.isCurrentFrontFacing();
                boolean isGroupSelfieSupported = SettingsHelper.isGroupSelfieSupported(isVideo);
                boolean hasWideCamera;
                if (isFrontFacing) {
                    hasWideCamera = SettingsManager.hasFrontUwCamera();
                } else {
                    boolean zoomRangeLimited = false;
                    if (SettingsHelper.isQcfaUpscaleOnlyInBackMain()) {
                        Setting pictureSize = SettingsManager.get(SettingsManager.PICTURE_SIZE);
                        // Reads the picture size stored for BACK_MAIN, whatever the current camera
                        // is. A limited zoom range at that size rules out the back wide jump.
                        zoomRangeLimited = SettingsHelper.isZoomRangeLimited((Size) pictureSize.mPersistBehavior.load(CameraType.BACK_MAIN, pictureSize, pictureSize.mValue));
                    }
                    hasWideCamera = SettingsManager.hasBackWideCamera() && !zoomRangeLimited;
                }
                Scene.Type groupShotType = Scene.Type.GROUPSHOT;
                if (hasWideCamera) {
                    CameraType targetCameraType;
                    if (isFrontFacing) {
                        targetCameraType = CameraType.FRONT_WIDE;
                    } else if (SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.isZoomBlendingSupportedMode()) {
                        targetCameraType = CameraType.ZOOM_BLENDING;
                    } else {
                        targetCameraType = CameraType.BACK_WIDE;
                    }
                    boolean isBackMacroMode = SettingsHelper.isCurrentBackMacroMode();
                    // Jumping back is refused for the FRONT_WIDE target, and for ZOOM_BLENDING
                    // while in back macro mode. For example, a back camera with zoom blending
                    // outside macro mode gives true.
                    boolean jumpBackAllowed = targetCameraType != CameraType.FRONT_WIDE
                            && (!isBackMacroMode || targetCameraType != CameraType.ZOOM_BLENDING);
                    // Two steps only on the front main camera with the groupshot jump setting on;
                    // otherwise one.
                    int jumpSteps = SettingsManager.isCurrentFrontMainCamera() && ((Boolean) SettingsManager.get(SettingsManager.AI_SCENE_DETECTION_GROUPSHOT_JUMP).mValue).booleanValue() ? 2 : 1;
                    // A segment is passed only when the target counts as a zoom-blending type,
                    // which pins the jump to the UW segment.
                    ZoomSegment zoomSegment = SettingsManager.isZoomBlendingCameraType(targetCameraType) ? ZoomSegment.UW : null;
                    // The target zoom is the manual-blending UI minimum in the knife-switch case,
                    // else the target camera's minimum real zoom.
                    float minZoom = SettingsHelper.isBackKnifeSwitchCase() ? ZoomHelper.getManualBlendingMinUIZoomX() : ZoomHelper.getMinRealZoomX(targetCameraType, false);
                    CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                    Intrinsics.checkNotNullExpressionValue(currentCameraType, "getCurrentCameraType()");
                    Intrinsics.checkNotNullExpressionValue(targetCameraType, "cameraType");
                    return new ZoomJumpScene(groupShotType, jumpSteps, R.string.ai_scene_suggestion_wide_zoom, minZoom, jumpBackAllowed, currentCameraType, targetCameraType, zoomSegment, false);
                }
                // On the back camera without a qualifying wide camera, the result is null.
                if (isGroupSelfieSupported && isFrontFacing) {
                    return new ModeChangeScene(groupShotType, R.drawable.ic_group_selfie, R.string.ai_scene_suggestion_group_shot, 9);
                }
                return null;
            }
            case 17:
                return getFlashScene();
            case 19:
                return getFlowerScene();
            case 20:
                return getGreeneryScene();
            default:
                return null;
        }
    }

    public Scene getSunsetScene() {
        return new AndroidSceneTag(Scene.Type.SUNRISE_SUNSET, R.string.ai_scene_adjustment_sunset_sunrise, 10, true, 32);
    }

    /**
     * Text yields a scene only when the Lens API reports availability, unless a vendor factory
     * overrides this getter.
     */
    public Scene getTextScene() {
        return LensApiHelper.Companion.getInstance().isGoogleLensAvailable() ? new OpenLensScene() : null;
    }

    public Scene getToddlerMotionScene() {
        return new AndroidSceneTag(Scene.Type.TODDLER_MOTION, R.string.ai_scene_adjustment_motion, 2, false, 48);
    }

    /**
     * Compares raw ordinals, so it shares the ordering dependency of getScene. Ordinal 15 gives
     * the photo suggestion and 13 the macro suggestion. Any other ordinal logs and returns the
     * unknown-short string rather than failing.
     */
    public static int getLensSceneTextResource(Scene.Type sceneType) {
        int ordinal = sceneType.ordinal();
        if (ordinal == 15) {
            return R.string.ai_scene_suggestion_photo;
        }
        if (ordinal == 13) {
            return R.string.ai_scene_suggestion_macro;
        }
        Log.d("SceneFactory", "Lens scene text resource not found");
        return R.string.warning_unknown_short;
    }
}
