/*
 * Keeps the camera's mode slider and mode menu in settings, and works out which facings each mode
 * can use and which preview aspect ratio it gets. The slider list and the menu order are stored as
 * dash-separated integer strings (MODE_MENU_LIST, MODE_MENU_ORDER). getSlider and getMenuOrder
 * parse them, and saveSlider and setMenuOrder write them. The one extra menu mode is kept in
 * MODE_MENU. The conversion methods fold paired mode numbers onto whichever one the slider holds,
 * so that neighbour lookups and membership tests compare like with like. getPreviewRatio chooses a
 * ratio from mode, facing and stored sizes, snapping some values through getTargetPreviewRatio.
 * getScissorRect turns a ratio into a clip rectangle.
 */
package com.motorola.camera.settings;

import android.graphics.RectF;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize.AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeUtils;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import com.motorola.camera.utility.SizeUtility;

/**
 * Holds no fields and every member is static; all state comes from SettingsManager and the
 * application instance.
 */
public abstract class ModeSettingsHelper
{
    /**
     * Swaps oldModeType for newModeType in both the menu mode and the slider, keeping the slider
     * position. For example, slider [3,1,0,6,4] with old 6 and new 18 is saved as "3-1-0-18-4-".
     * setSliderMenuMode may store 1000 instead if newModeType is already in the slider.
     */
    public static void adjustSliderMode(int oldModeType, int newModeType) {
        if (getSliderMenuMode() == oldModeType) {
            setSliderMenuMode(newModeType);
        }
        // Excludes the menu mode so that saving does not write it into the slider list; in desktop
        // mode saveSlider ignores the write.
        ArrayList<Integer> slider = getSlider(false);
        if (slider.contains(oldModeType)) {
            int i = slider.indexOf(oldModeType);
            slider.set(i, newModeType);
            saveSlider(slider);
        }
    }

    /**
     * Folds modes 6 and 18 onto whichever of the pair the small CLI slider holds, checking 6
     * first. Because that slider always contains 6, an input of 18 returns 6; every other mode
     * passes through unchanged.
     */
    public static int convertSmallCliToSliderMode(int mode) {
        int menuMode = mode;
        if (menuMode == 6 || menuMode ==18) {
            ArrayList<Integer> slider = getSmallCliSlider();
            if (slider.contains(6)) {
                menuMode = 6;
            } else if (slider.contains(18)) {
                menuMode = 18;
            }
        }
        return menuMode;
    }

    /**
     * Partial inverse of convertToSliderMode. Slider mode 1 becomes 44 only outside desktop mode,
     * when the front camera type supports CUD preview and the current front camera is the main
     * one. Every other value, including -1 from the neighbour lookups, is returned unchanged.
     */
    public static int convertToRealMode(int modeType) {
        int target;

        switch (modeType) {
            case 1:
                if (!CameraApp.sInstance.mDesktopMode && SettingsHelper.isCudPreviewSupported(SettingsManager.getFrontCameraType()) && SettingsManager.isCurrentFrontMainCamera()) {
                    target = 44;
                    break;
                } else {
                    target = modeType;
                    break;
                }
            default:
                target = modeType;
                break;
        }
        return target;
    }

    /**
     * Maps a mode onto the value the stored slider uses. The pairs 6/18 and 24/31 become whichever
     * member the slider holds, checking 6 or 24 first, and stay unchanged if it holds neither.
     * Modes 44 and 46 become 1, and 47 becomes 0. For example, with 18 but not 6 in the slider,
     * mode 6 gives 18.
     */
    public static int convertToSliderMode(int mode) {
        int menuMode = mode;
        switch (menuMode) {
            case 6:
            case 18:
                ArrayList<Integer> slider = getSlider(false);
                if (slider.contains(6)) {
                    menuMode = 6;
                } else if (slider.contains(18)) {
                    menuMode = 18;
                }
                break;
            case 24:
            case 31:
                ArrayList<Integer> slider3 = getSlider(false);
                if (slider3.contains(24)) {
                    menuMode = 24;
                } else if (slider3.contains(31)) {
                    menuMode = 31;
                }
                break;
            case 44:
            case 46:
                menuMode = 1;
                break;
            case 47:
                menuMode = 0;
                break;
        }
        return menuMode;
    }

    /**
     * Builds a new factory slider each call. Desktop mode gives [1,0]. The night-default feature
     * gives [4,1,0,6 or 18] plus 24 when super night is supported. The dual-video feature gives
     * [3,1,0,6 or 18,38]. Otherwise the slow-motion-style list is used, extended by a scan mode.
     */
    public static ArrayList<Integer> getDefaultSlider() {
        ArrayList<Integer> list = new ArrayList<>();
        if (CameraApp.sInstance.mDesktopMode) {
            list.add(1);
            list.add(0);
        } else if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SLIDER_DEFAULT_NIGHT)) {
            list.add(4);
            list.add(1);
            list.add(0);
            // DEPTH_ENABLED chooses 6 over 18, the same pair that convertToSliderMode folds
            // together.
            list.add(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DEPTH_ENABLED) ? 6 : 18);
            if (SettingsHelper.isSuperNightSupported()) {
                list.add(24);
            }
        } else if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SLIDER_DEFAULT_DUAL_VIDEO)) {
            list.add(3);
            list.add(1);
            list.add(0);
            list.add(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DEPTH_ENABLED) ? 6 : 18);
            list.add(38);
        } else {
            // Set when doc scan is supported and the scan-default feature is on; it decides
            // whether 39 is appended below or whether adobe scan mode 51 is considered instead.
            boolean replaceFastSlow = false;
            if (SettingsHelper.isDocScanSupported() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SLIDER_DEFAULT_SCAN)) {
                replaceFastSlow = true;
            }
            if (replaceFastSlow) {
                ArrayList<Integer> slider = getSliderStyleSlowMotion();
                if (SettingsHelper.isDocScanSupported()) {
                    slider.add(39);
                } else if (SettingsHelper.isSlideScanSupported()) {
                    slider.add(40);
                }
                list.addAll(slider);
            } else {
                if (SettingsHelper.isAdobeScanSupported() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SLIDER_ADOBE_SCAN)) {
                    replaceFastSlow = true;
                }
                ArrayList<Integer> slider2 = getSliderStyleSlowMotion();
                if (replaceFastSlow) {
                    slider2.add(51);
                }
                list.addAll(slider2);
            }
        }
        return list;
    }

    /**
     * Parses MODE_MENU_ORDER by splitting on "-". Empty pieces are skipped and repeats are
     * dropped, keeping first occurrences, so "5-12-5-" gives [5,12]. A non-numeric piece makes
     * Integer.parseInt throw. An empty result returns ModeUtils.MODES_ORDER itself rather than a
     * new list.
     */
    public static ArrayList<Integer> getMenuOrder() {
        String menuOrder = (String) SettingsManager.get(SettingsManager.MODE_MENU_ORDER).mValue;
        String[] element = menuOrder.split("-");
        ArrayList<Integer> list = new ArrayList<>();
        String[] parts = element;
        int length = parts.length;

        for (int index = 0; index < length; ++index) {
            String e = parts[index];
            if (e != null && !e.isEmpty()) {
                int mode = Integer.parseInt(e);
                if (!list.contains(mode)) {
                    list.add(mode);
                }
            }
        }
        return list.isEmpty() ? ModeUtils.MODES_ORDER : list;
    }

    /**
     * Returns the facings a mode may use, as 0 for front and 1 for back, after two filters at the
     * end. The list is empty when no case adds a facing, for example mode 16 when neither sensor
     * reports depth render modes.
     */
    public static ArrayList<Integer> getModeSupportFacing(int mode, boolean isCli) {
        ArrayList<Integer> itemList = new ArrayList<>();
        // facing values: 0 is the front camera, 1 the back camera
        Integer front = 0;
        Integer back = 1;
        switch (mode) {
            case 2:
            case 29:
            case 34:
            case 35:
            case 39:
            case 40:
            case 49:
            case 50:
            case 51:
                itemList.add(back);
                break;
            case 9:
            case 44:
            case 47:
                itemList.add(front);
                break;
            case 48:
                itemList.add(front);
                if (SettingsHelper.hasCliDisplay()) {
                    itemList.add(back);
                }
                break;
            case 6:
            case 18:
                // Uses the allowed modes of the main camera on the current facing to decide
                // whether the mode can stay there. The early returns below skip the CUD and
                // lid-closed filters at the end.
                int cameraFacing = ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue();
                Setting modeSetting = SettingsManager.get(SettingsManager.MODE);
                ArrayList<Integer> supportedModes = cameraFacing == 0 ? modeSetting.getAllowedSupportedValues(CameraType.FRONT_MAIN) : modeSetting.getAllowedSupportedValues(CameraType.BACK_MAIN);
                // the other facing is the only choice when the current one lacks the mode
                Integer otherFacing = cameraFacing == 0 ? back : front;
                if (!supportedModes.contains(6) && !supportedModes.contains(18)) {
                    itemList.add(otherFacing);
                    return itemList;
                }
                if (!supportedModes.contains(mode) && FeaturesUtil.SUPPORT_GAO_DING_NAME) {
                    itemList.add(otherFacing);
                    return itemList;
                }
                // The CUD restriction is checked for mode 18 whether the request is for 6 or 18,
                // so both modes share one answer.
                if (SettingsHelper.isFrontModeRestrictedByCud(18)) {
                    itemList.add(back);
                    return itemList;
                }
                itemList.add(front);
                itemList.add(back);
                break;
            case 16:
                // Once MCF is initialized, each facing is offered only when its sensor reports
                // dual-camera depth render modes; back is checked before front.
                String backCameraId = SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, isCli);
                String frontCameraId = SettingsManager.getMcfSensorName(CameraType.FRONT_MAIN, isCli);
                if (!Mcf.isInitialized()) {
                    itemList.add(back);
                    break;
                }
                if (Mcf.getCapabilities(backCameraId, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_MODES) != null) {
                    itemList.add(back);
                }
                if (Mcf.getCapabilities(frontCameraId, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_MODES) != null) {
                    itemList.add(front);
                }
                break;
            // Facings follow whether slow-motion video sizes exist for each main camera. With
            // isCli and sizes on both facings, front is added twice.
            case 3:
                if (SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).getSupportedValues(CameraType.FRONT_MAIN).size() > 0) {
                    itemList.add(front);
                }
                if (SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).getSupportedValues(CameraType.BACK_MAIN).size() > 0) {
                    itemList.add(back);
                    if (isCli) {
                        itemList.add(front);
                    }
                }
                break;
            case 24:
            case 31:
                if (SettingsHelper.isSuperNightSupported()) {
                    itemList.add(back);
                }
                if (SettingsHelper.isSuperPortraitSupported()) {
                    itemList.add(front);
                }
                break;
            case 1:
                // With CUD preview outside desktop mode only back is listed; the front path for
                // mode 1 then goes through 44, as convertToRealMode shows.
                if (SettingsHelper.isCudPreviewSupported(SettingsManager.getFrontCameraType()) && !CameraApp.sInstance.mDesktopMode) {
                    itemList.add(back);
                } else {
                    itemList.add(back);
                    itemList.add(front);
                }
                break;
            default:
                itemList.add(back);
                itemList.add(front);
                break;
        }
        // front and back are boxed Integers, so remove(Object) runs and deletes the first equal
        // element rather than treating the value as an index.
        if (SettingsHelper.isFrontModeRestrictedByCud(mode)) {
            itemList.remove(front);
        }

        // With the desktop lid closed the back facing is dropped even if it was the only entry,
        // which leaves an empty list.
        if (Util.isDesktopModeWithLidClosed()) {
            itemList.remove(back);
        }

        return itemList;
    }

    /**
     * Chooses the preview aspect ratio for a mode by a fixed order of checks. Mode 1000 snaps to
     * the nearest AspectRatio value, except on CLI. Fixed-ratio modes return a constant.
     * Video-family modes read VIDEO_SIZE, and photo-family modes read a persisted picture size for
     * the camera type the mode would use.
     */
    public static float getPreviewRatio(int mode, int facing, float previewRatio, boolean native43, boolean isCli) {
        float ratio;
        if (mode == 1000) {
            ratio = previewRatio;
            if (!isCli) {
                ratio = 1.0F;
                // Starting at Float.MAX_VALUE means the first candidate always wins at first. For
                // example, between candidates 1.33 and 1.78 an input of 1.70 picks 1.78, a
                // difference of 0.08 against 0.37.
                float min = 3.4028235E38F;
                AspectRatio[] ratios = AspectRatio.values();
                int length = ratios.length;

                for (int index = 0; index < length; ++index) {
                    AspectRatio ar = ratios[index];
                    float dif = Math.abs(ar.getTrueAspectRatio() - previewRatio);
                    if (dif < min) {
                        ratio = ar.getTrueAspectRatio();
                        min = dif;
                    }
                }
            }

            return ratio;
        } else if (!SettingsHelper.isDualCaptureMode(mode) && mode != 44 && mode != 2) {
            if (mode == 9) {
                Size selfieSize = (Size) SettingsManager.get(SettingsManager.PANO_SELFIE_PICTURE_SIZE).mValue;
                // DEFAULT_SIZE marks a selfie size not yet chosen, so the pano helper supplies one
                // before the ratio is taken.
                if (SettingsManager.DEFAULT_SIZE.equals(selfieSize)) {
                    selfieSize = PanoHelper.getSelfiePictureSize(null);
                }

                return SizeUtility.getAspectRatio(selfieSize);
            } else if (mode != 19 && mode != 39 && mode != 49) {
                if (mode != 40 && mode != 34) {
                    if (mode == 3) {
                        float hdRatio = AspectRatio.HD_WIDESCREEN.getTrueAspectRatio();
                        // Mode 3 on CLI uses the reciprocal of the HD widescreen ratio unless the
                        // CLI widescreen feature is on.
                        return !isCli || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_HD_WIDESCREEN_ASPECT_RATIO) ? hdRatio : 1.0F / hdRatio;
                    } else if (mode == 47) {
                        return AspectRatio.SQUARE.getTrueAspectRatio();
                    } else if (SettingsHelper.isStandardAspectRatioMode(mode, SettingsManager.getCurrentCameraType(), isCli)) {
                        return AspectRatio.STANDARD.getTrueAspectRatio();
                    } else {
                        float trueRatio;
                        Size previewSize;
                        if (!SettingsHelper.isPhotoFamilyMode(mode)) {
                            SettingsManager.Key videoSizeKey = SettingsManager.VIDEO_SIZE;
                            Size videoSize = ((VideoFormat) SettingsManager.get(videoSizeKey).mValue).mVideoSize;
                            // A zero dimension would make the ratio meaningless, so the initial
                            // video size is set first and the setting is re-read.
                            if (videoSize.getWidth() == 0 || videoSize.getHeight() == 0) {
                                SettingsManager.setInitialVideoSize(isCli, false, false);
                                videoSize = ((VideoFormat) SettingsManager.get(videoSizeKey).mValue).mVideoSize;
                            }

                            trueRatio = SizeUtility.getTrueAspectRatio(videoSize);
                            // Only ratios below 1 are snapped to a real preview size of the
                            // matching main camera; others are returned as computed.
                            if (trueRatio < 1.0F) {
                                return getTargetPreviewRatio(trueRatio,
                                        facing == 1 ? CameraType.BACK_MAIN : CameraType.FRONT_MAIN
                                );
                            } else {
                                return trueRatio;
                            }
                        } else {
                            // Mode 4 with a non-zero file format follows the live preview size
                            // when it is within 0.05 of STANDARD. The parameter previewRatio is
                            // overwritten here, and otherwise the picture-size path below runs.
                            if (mode == 4 && ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue() != 0) {
                                Size currentPreviewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
                                previewRatio = SizeUtility.getAspectRatio(currentPreviewSize);
                                if (Math.abs(previewRatio - AspectRatio.STANDARD.getTrueAspectRatio()) < 0.05F) {
                                    return AspectRatio.STANDARD.getTrueAspectRatio();
                                }
                            }

                            if (isCli) {
                                Setting setting = SettingsManager.get(SettingsManager.PICTURE_SIZE_CLI);
                                // Reads the CLI picture size persisted for CLI_MAIN and falls back
                                // to the setting's current value when that size is not valid.
                                Size cliSize = (Size) setting.mPersistBehavior.load(CameraType.CLI_MAIN, setting, (Size) setting.mDefaultValue);
                                return SizeUtility.getTrueAspectRatio(!SizeUtility.isSizeValid(cliSize) ? (Size) setting.mValue : cliSize);
                            }

                            // With native43 the current picture size is used directly and no
                            // per-camera persisted size is looked up.
                            boolean useCurrentSize = native43;
                            Setting setting = SettingsManager.get(SettingsManager.PICTURE_SIZE);
                            if (useCurrentSize) {
                                previewSize = (Size) setting.mValue;
                            } else if (facing == 1) {
                                CameraType cameraType;
                                // Picks which back camera's persisted picture size to read. Depth
                                // modes 16 and 6 on dual-logical devices use LOGICAL_DEPTH, keep a
                                // 3x or 1x depth physical type if one is set, and for mode 16
                                // prefer the secondary depth camera when it exists.
                                if ((mode == 16 || mode == 6) && SettingsHelper.isDualLogicalCameraSupported()) {
                                    CameraType backPhysicalType = (CameraType) SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue;
                                    cameraType = CameraType.LOGICAL_DEPTH;
                                    if (backPhysicalType == CameraType.LOGICAL_DEPTH3X || backPhysicalType == CameraType.LOGICAL_DEPTH1X) {
                                        cameraType = backPhysicalType;
                                    } else if (mode == 16) {
                                        cameraType = CameraType.LOGICAL_DEPTH_SECONDARY;
                                        if (!SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY)) {
                                            cameraType = CameraType.LOGICAL_DEPTH;
                                        }
                                    }
                                } else if (mode == 24 || mode == 50) {
                                    cameraType = CameraType.BACK_MAIN;
                                } else if (SettingsHelper.isQcfaSupported(SettingsManager.getBackMainCamera()) && SettingsHelper.isZoomBlendingSupported() && ZoomHelper.zoomBlendingSupportedModes().contains(Integer.valueOf(mode))) {
                                    cameraType = CameraType.ZOOM_BLENDING;
                                } else if (SettingsHelper.isCurrentBackMacroMode()) {
                                    cameraType = CameraType.BACK_MACRO;
                                } else {
                                    boolean isFrontVideoMode;
                                    if (mode == 44) {
                                        isFrontVideoMode = true;
                                    } else {
                                        isFrontVideoMode = false;
                                    }

                                    if (isFrontVideoMode) {
                                        cameraType = CameraType.FRONT_MAIN;
                                    } else {
                                        // The stored back physical type is kept only if the MODE
                                        // setting lists this mode for it; otherwise
                                        // decideCameraType chooses one for the back facing.
                                        cameraType = (CameraType) SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue;
                                        if (!SettingsManager.get(SettingsManager.MODE).getSupportedValues(cameraType).contains(Integer.valueOf(mode))) {
                                            cameraType = SettingsManager.decideCameraType(1, mode, isCli);
                                        }
                                    }
                                }

                                previewSize = (Size) setting.mPersistBehavior.load(cameraType, setting, (Size) setting.mDefaultValue);
                            } else {
                                previewSize = (Size) setting.mPersistBehavior.load(CameraType.FRONT_MAIN, setting, (Size) setting.mDefaultValue);
                            }
                            // An invalid stored size falls back to STANDARD. A valid size whose
                            // ratio matches STANDARD is snapped to an actual preview size for the
                            // main camera of that facing.
                            if (SizeUtility.isSizeValid(previewSize)) {
                                trueRatio = SizeUtility.getTrueAspectRatio(previewSize);
                                if (SizeUtility.isSameAspectRatio(trueRatio, AspectRatio.STANDARD.getAspectRatio())) {
                                    return getTargetPreviewRatio(trueRatio, facing == 1 ? CameraType.BACK_MAIN : CameraType.FRONT_MAIN);
                                } else {
                                    return trueRatio;
                                }
                            } else {
                                trueRatio = AspectRatio.STANDARD.getTrueAspectRatio();
                                return trueRatio;
                            }
                        }
                    }
                } else {
                    return AspectRatio.HD_WIDESCREEN.getTrueAspectRatio();
                }
            } else {
                return AspectRatio.STANDARD.getTrueAspectRatio();
            }
        } else {
            return AspectRatio.HD_WIDESCREEN.getTrueAspectRatio();
        }
    }

    /**
     * Builds a clip rectangle centred on the origin. The target size keeps the preview width and
     * sets height to width divided by the ratio, truncated; for example, width 1080 with ratio
     * 0.75 gives 1440. The layout manager's fit transform then supplies the half extents.
     */
    public static RectF getScissorRect(float previewRatio, int mode, PreviewSize previewSize, ILayoutManager layoutManager) {
        PreviewSize ps = new PreviewSize(previewSize.width, (int)((float)previewSize.width / previewRatio));
        PreviewFitTransform transform = layoutManager.getPreviewFitTransform(previewSize, ps);
        boolean isSplitMode = mode == 1000 && LayoutManagerUtil.isSplitMode(layoutManager);
        // In split layout with mode 1000 the half extents are forced to half the full preview size
        // and the vertical offset is dropped.
        if (isSplitMode) {
            ((Vector3F)transform.format).x = (float)previewSize.width / 2.0F;
            ((Vector3F)transform.format).y = (float)previewSize.height / 2.0F;
        }

        float yOffset = layoutManager.getYOffsetIfNotWideScreen(ps);
        float heightOffset = isSplitMode ? 0.0F : yOffset;
        // The rectangle spans -x to x and -y to y, so format's x and y act as half-width and
        // half-height, matching the split-mode values of width/2 and height/2.
        RectF scissorRect = new RectF(-((Vector3F)transform.format).x, -((Vector3F)transform.format).y, ((Vector3F)transform.format).x, ((Vector3F)transform.format).y);
        scissorRect.offset(0.0F, heightOffset);
        return scissorRect;
    }

    /**
     * Returns a new list on every path, so callers may change it. Service modes give a single
     * fixed mode, or an empty list when none matches. Desktop mode gives the default slider.
     * Otherwise MODE_MENU_LIST is parsed like the menu order. withCurrIncluded is applied only on
     * that last path.
     */
    public static ArrayList<Integer> getSlider(boolean withCurrIncluded) {
        ArrayList list;
        if (SettingsHelper.isServiceMode()) {
            list = new ArrayList<>();
            int sliderStr;
            if (SettingsHelper.isPhotoServiceMode()) {
                sliderStr = 0;
            } else if (SettingsHelper.isVideoServiceMode()) {
                sliderStr = 1;
            } else if (SettingsHelper.isDocServiceMode()) {
                sliderStr = 39;
            } else {
                if (!SettingsHelper.isSlideServiceMode()) {
                    return list;
                }

                sliderStr = 40;
            }
            list.add(sliderStr);
        } else if (CameraApp.sInstance.mDesktopMode) {
            list = getDefaultSlider();
        } else {
            list = new ArrayList<>();
            String menuList = (String) SettingsManager.get(SettingsManager.MODE_MENU_LIST).mValue;
            String[] element = menuList.split("-");
            String[] parts = element;
            int length = parts.length;

            for (int index = 0; index < length; ++index) {
                String e = parts[index];
                if (e != null && !e.isEmpty()) {
                    int mode = Integer.parseInt(e);
                    if (!list.contains(mode)) {
                        list.add(mode);
                    }
                }
            }

            if (!list.isEmpty()) {
                // A stored list with one entry is taken as bad data: it is logged, the setting is
                // cleared and the default slider is used. saveSlider can write such a list, which
                // then reads back as the default.
                if(list.size() == 1){
                    Log.e("ModeSettingsHelper", "menu list data error:" + list.get(0));
                    SettingsManager.set(SettingsManager.MODE_MENU_LIST, "");
                    list = getDefaultSlider();
                }
            } else {
                list = getDefaultSlider();
            }

            int sliderMenuMode = getSliderMenuMode();
            // The menu mode goes first, so getSliderLeftMode treats it as the leftmost entry; -1
            // and 1000 are never inserted.
            if (withCurrIncluded && sliderMenuMode != -1 && sliderMenuMode != 1000) {
                list.add(0, sliderMenuMode);
            }
        }

        return list;
    }

    // Returns the mode placed before the given one in the slider.
    public static int getSliderLeftMode(int mode) {
        // Walks the slider with the menu mode prepended. The current menu mode returns 0, and mode
        // 1000 wraps to the last entry without conversion. Otherwise the predecessor is converted
        // back with convertToRealMode. With slider [3,1,0,6,4], mode 44 becomes 1 and returns 3,
        // and mode 3 returns -1. An unmatched mode returns the converted last entry.
        ArrayList slider = getSlider(true);
        int sliderMode = getSliderMenuMode();
        if (sliderMode != 1000 && sliderMode == mode) {
            return 0;
        } else if (mode == 1000) {
            return ((Integer) slider.get(slider.size() - 1)).intValue();
        } else {
            int modeChange = convertToSliderMode(mode);
            int lastMode = -1;
            for (Object item : slider) {
                int currentMode = ((Integer) item).intValue();
                if (currentMode == modeChange) {
                    return convertToRealMode(lastMode);
                }
                lastMode = currentMode;
            }
            return convertToRealMode(lastMode);
        }
    }

    /**
     * Stored values 0 and 1 are reported as 1000, so those two modes are never treated as the
     * extra menu mode; for example, a stored 16 is returned as 16.
     */
    public static int getSliderMenuMode() {
        int menuMode = ((Integer) SettingsManager.get(SettingsManager.MODE_MENU).mValue).intValue();
        return menuMode != 0 && menuMode != 1 ? menuMode : 1000;
    }

    /**
     * Without the no-slow-motion feature and outside the sample APK this gives [3,1,0,6 or 18,4].
     * The sample APK drops both 3 and the depth entry, leaving [1,0,4].
     */
    public static ArrayList<Integer> getSliderStyleSlowMotion() {
        ArrayList<Integer> list = new ArrayList<>();
        AppFeatures features = AppFeatures.LazyLoader.INSTANCE;
        if (!features.supports(AppFeatures.Feature.NO_SLOW_MOTION_MODE) && !Util.isSampleApk()) {
            list.add(3);
        }

        list.add(1);
        list.add(0);
        if (!Util.isSampleApk()) {
            list.add(features.supports(AppFeatures.Feature.DEPTH_ENABLED) ? 6 : 18);
        }

        list.add(4);
        return list;
    }

    /**
     * A fixed list built fresh each call, so both small-CLI helpers can rely on 6 being present.
     */
    public static ArrayList<Integer> getSmallCliSlider() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(0);
        list.add(6);
        return list;
    }

    /**
     * Same walk as getSliderLeftMode over the small CLI slider. For example, mode 18 folds to 6,
     * so it returns 0, and mode 1 has no predecessor and returns -1.
     */
    public static int getSmallCliSliderLeftMode(int mode) {
        ArrayList slider = getSmallCliSlider();
        int sliderMode = getSliderMenuMode();
        if (sliderMode != 1000 && sliderMode == mode) {
            return 0;
        } else if (mode == 1000) {
            return ((Integer) slider.get(slider.size() - 1)).intValue();
        } else {
            int modeChange = convertSmallCliToSliderMode(mode);
            int lastMode = -1;
            for (Object item : slider) {
                int currentMode = ((Integer) item).intValue();
                if (currentMode == modeChange) {
                    return convertToRealMode(lastMode);
                }
                lastMode = currentMode;
            }
            return convertToRealMode(lastMode);
        }
    }

    /**
     * Hides the facing switch when the mode has at most one non-CLI facing. For 6 and 18 only the
     * CUD restriction on 18 decides, because the facing list for those modes depends on the
     * current facing.
     */
    public static boolean hideSwitch(int mode) {
        if (mode != 6 && mode != 18) {
            return getModeSupportFacing(mode, false).size() <= 1;
        }

        return SettingsHelper.isFrontModeRestrictedByCud(18);
    }

    /**
     * Compares the stored slider with the default position by position. A mismatch is allowed only
     * when both entries are 6 or 18, so [3,1,0,6,4] matches a default of [3,1,0,18,4]. If a menu
     * order is stored, it must also equal the allowed modes in MODES_ORDER order minus the slider
     * modes.
     */
    public static boolean isDefaultSlider() {
        ArrayList<Integer> list = ModeSettingsHelper.getDefaultSlider();
        List slider = ModeSettingsHelper.getSlider(false);
        if (list.size() == slider.size()) {
            for (int index = 0; index < list.size(); ++index) {
                if (!list.get(index).equals(slider.get(index))) {
                    boolean sliderListAboutMotionPhoto = list.get(index).intValue() == 6 || list.get(index).intValue() == 18;
                    boolean sliderListThatIsServiceMode = ((Integer) slider.get(index)).intValue() == 6 || ((Integer) slider.get(index)).intValue() == 18;
                    // Together these two checks return false for any differing position except one
                    // where both sides hold 6 or 18.
                    if (sliderListAboutMotionPhoto && !sliderListThatIsServiceMode) {
                        return false;
                    }

                    if (!sliderListAboutMotionPhoto) {
                        return false;
                    }
                }
            }

            boolean result = true;
            String order = (String) SettingsManager.get(SettingsManager.MODE_MENU_ORDER).mValue;
            if (order != null && !order.isEmpty()) {
                List modes = SettingsManager.get(SettingsManager.MODE).getAllowedValues();
                ArrayList visibleMode = new ArrayList<>(modes);
                ArrayList menuOrder = ModeSettingsHelper.getMenuOrder();
                ArrayList sliderModes = ModeSettingsHelper.getSlider(false);
                // Sorting by index in MODES_ORDER puts modes missing from it first, because
                // indexOf returns -1 for them.
                visibleMode.sort(Comparator.comparingInt(ModeUtils.MODES_ORDER::indexOf));
                visibleMode.removeAll(sliderModes);
                result = Arrays.equals(visibleMode.toArray(new Integer[0]), menuOrder.toArray(new Integer[0]));
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Writes 1000 directly, bypassing the conversion and slider check in setSliderMenuMode.
     */
    public static void resetSliderMenuMode() {
        SettingsManager.set(SettingsManager.MODE_MENU, 1000);
    }

    /**
     * Does nothing in desktop mode, where getSlider uses the default slider anyway. Otherwise it
     * removes duplicates, keeping first occurrences, drops -1 and 1000, and writes a trailing-dash
     * string. For example, [3,1,1,1000,4] becomes "3-1-4-", and getSlider's parser ignores the
     * empty piece at the end.
     */
    public static void saveSlider(ArrayList<Integer> input) {
        if (!CameraApp.sInstance.mDesktopMode) {
            ArrayList<Integer> slider = new ArrayList<>();
            Iterator iterator = input.iterator();

            while (iterator.hasNext()) {
                Integer item = (Integer) iterator.next();
                if (!slider.contains(item)) {
                    slider.add(item);
                }
            }

            StringBuilder builder = new StringBuilder();
            iterator = slider.iterator();

            while (iterator.hasNext()) {
                Integer item1 = (Integer) iterator.next();
                if (item1.intValue() != -1 && item1.intValue() != 1000) {
                    builder.append(item1);
                    builder.append("-");
                }
            }

            SettingsManager.set(SettingsManager.MODE_MENU_LIST, builder.toString());
        }
    }

    /**
     * A null or empty list stores "" so that getMenuOrder falls back to MODES_ORDER. Duplicates
     * are written as given and removed only when getMenuOrder reads them back.
     */
    public static void setMenuOrder(ArrayList<Integer> list) {
        SettingsManager.Key value;
        String order;
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Integer item = (Integer) iterator.next();
                if (item.intValue() != -1 && item.intValue() != 1000) {
                    builder.append(item);
                    builder.append("-");
                }
            }

            value = SettingsManager.MODE_MENU_ORDER;
            order = builder.toString();
        } else {
            value = SettingsManager.MODE_MENU_ORDER;
            order = "";
        }

        SettingsManager.set(value, order);
    }

    /**
     * Converts the mode to its slider form and stores 1000 if the slider already holds it, so the
     * menu mode never duplicates a slider entry. For example, with 18 in the slider, setting 6
     * stores 1000.
     */
    public static void setSliderMenuMode(int mode) {
        int modeTemp = convertToSliderMode(mode);
        if (modeTemp != 1000 && getSlider(false).contains(modeTemp)) {
            modeTemp = 1000;
        }

        SettingsManager.set(SettingsManager.MODE_MENU, modeTemp);
    }

    /**
     * Converting first makes, for example, mode 44 count as present whenever 1 is in the slider.
     */
    public static boolean sliderContainMode(int mode) {
        return getSlider(false).contains(convertToSliderMode(mode));
    }

    /**
     * Snaps a ratio to a real preview size of the given camera type that has the same height as
     * the current PREVIEW_SIZE. For example, at height 1080 with candidates 1.78 and 2.0, an input
     * of 2.05 returns 2.0, but an input of 2.5 is returned as is, because 0.5 is not below 0.1.
     */
    public static float getTargetPreviewRatio(float currentRatio, CameraType cameraType) {
        PreviewSize currentPreviewSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
        List<PreviewSize> sizes = (List<PreviewSize>) PreviewSize.transformFrom(Arrays.asList(SettingsManager.getPreviewSizes(cameraType)));
        PreviewSize targetSize = null;
        // Integer.MAX_VALUE makes the first same-height size always accepted. If no size has that
        // height, targetSize stays null and the input ratio is returned.
        float minRatioDif = Integer.MAX_VALUE;

        for (PreviewSize size : sizes) {
            if (size.height == currentPreviewSize.height) {
                float rationDif = Math.abs(size.getTrueAspectRatio() - currentRatio);
                if (rationDif < minRatioDif) {
                    minRatioDif = rationDif;
                    targetSize = size;
                }
            }
        }

        if (targetSize != null && minRatioDif < 0.1F) {
            return targetSize.getTrueAspectRatio();
        } else {
            return currentRatio;
        }
    }
}
