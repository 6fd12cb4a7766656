/*
 * Wraps the Intent that started the camera and turns it into launch decisions. The constructor
 * sorts the intent action into one of the CAPTURE_REQUEST codes, keeps a never-null copy of the
 * extras, and records whether a secure keyguard is locked. The query methods then read those
 * fields to choose a start mode, a camera facing, a launch action, a timer length, and whether
 * location may be used. getMatchingCameraFacing takes the mode that getMatchingMode produced, and
 * getMatchingMode may add a desktop-mode extra to the wrapped intent. The nested ReturnResult
 * carries a result code and an optional Intent across a Parcel.
 */
package com.motorola.camera.settings;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.launch.OnLaunchAction;
import com.motorola.camera.utility.KeyguardHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import com.motorola.camera.utility.ParcelCreator;

public final class CaptureIntent
{
    public final Intent mIntent;
    public final String mCallingPackage;
    /**
     * Never null: an empty Bundle stands in when the intent has no extras, so the getBoolean and
     * getInt reads below need no null checks.
     */
    public final Bundle mExtras;
    /**
     * Fixed by the constructor from the intent action and used by every query to pick a branch.
     */
    public final int mCaptureRequest;
    /**
     * Keyguard state at construction time only; it is not read again later.
     */
    public final boolean mSecure;

    public static final Intent INTENT_INLINE = new Intent("inline-data");

    public static final String ACTION_IMAGE_CAPTURE_EXT
        = "android.motorola.action.STILL_IMAGE_CAMERA_SECURE_CLI";
    public static final String ACTION_STILL_IMAGE_CAMERA_CLI
        = "android.motorola.action.STILL_IMAGE_CAMERA_CLI";
    public static final String ACTION_SHOW_ON_MAPS
        = "com.google.camera.action.LOCATION_SETTINGS";
    /**
     * Together with the two bounds below, used by getTimerVoiceAssistant to clamp a timer to
     * between 1 and 30 seconds and convert it to milliseconds.
     */
    public static final int TIME_IN_MS = 1000;
    public static final int TIMER_MAX_SECOND = 30;
    public static final int TIMER_MIN_SECOND = 1;

    public static final String VOICE_ASSISTANT_KEY_EXTRA_OUTPUT = "output";
    public static final String VOICE_ASSISTANT_KEY_CAMERA_OPEN_ONLY = "android.intent.extra.CAMERA_OPEN_ONLY";
    public static final String VOICE_ASSISTANT_KEY_TIMER_DURATION = "android.intent.extra.TIMER_DURATION_SECONDS";
    public static final String VOICE_ASSISTANT_KEY_USE_FRONT_CAMERA = "android.intent.extra.USE_FRONT_CAMERA";
    public static final String VOICE_ASSISTANT_REFERRER_APP_NAME = "com.google.android.googlequicksearchbox";


    public static final String GOOGLE_ASSISTANT_KEY_CAMERA_OPEN_ONLY = "com.google.assistant.extra.CAMERA_OPEN_ONLY";
    public static final String GOOGLE_ASSISTANT_KEY_TIMER_DURATION = "com.google.assistant.extra.TIMER_DURATION_SECONDS";
    public static final String GOOGLE_ASSISTANT_KEY_USE_FRONT_CAMERA = "com.google.assistant.extra.USE_FRONT_CAMERA";

    public static final String ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
    public static final String ACTION_IMAGE_CAPTURE_SECURE = "android.media.action.IMAGE_CAPTURE_SECURE";
    public static final String ACTION_VIDEO_CAPTURE = "android.media.action.VIDEO_CAPTURE";
    public static final String ACTION_STILL_IMAGE_CAMERA_SECURE = "android.media.action.STILL_IMAGE_CAMERA_SECURE";
    public static final String ACTION_VIDEO_CAMERA = "android.media.action.VIDEO_CAMERA";
    public static final String ACTION_IMAGE_CAPTURE_MOTO = "motorola.camera.intent.action.IMAGE_CAPTURE";
    public static final String ACTION_IMAGE_CAPTURE_SECURE_MOTO = "motorola.camera.intent.action.IMAGE_CAPTURE_SECURE";
    public static final String ACTION_VIDEO_CAPTURE_MOTO = "motorola.camera.intent.action.VIDEO_CAPTURE";

    /**
     * Request codes set by the constructor; isServiceMode splits them into codes that start a
     * service session and codes that open an ordinary camera mode.
     */
    public static final int CAPTURE_REQUEST_PHOTO = 0;
    public static final int CAPTURE_REQUEST_PHOTO_EXTERNAL = 1;
    public static final int CAPTURE_REQUEST_VIDEO = 2;
    public static final int CAPTURE_REQUEST_VIDEO_EXTERNAL = 3;
    public static final int CAPTURE_REQUEST_QR_CODE = 4;
    public static final int CAPTURE_REQUEST_BOKEH = 5;
    public static final int CAPTURE_REQUEST_FRONT_CAMERA = 6;
    public static final int CAPTURE_REQUEST_SUPER_NIGHT = 7;
    public static final int CAPTURE_REQUEST_CINEMAGRAPH = 8;
    public static final int CAPTURE_REQUEST_DOC_SCAN = 9;
    public static final int CAPTURE_REQUEST_SLIDE_SCAN = 10;
    public static final int CAPTURE_REQUEST_SLOW_MOTION = 11;
    public static final int CAPTURE_REQUEST_DUAL_VIEW = 12;
    public static final int CAPTURE_REQUEST_NEW_DOC_SERVICE = 13;
    public static final int CAPTURE_REQUEST_QR_CODE_SERVICE = 14;
    public static final int CAPTURE_REQUEST_MIRROR = 15;
    public static final int CAPTURE_REQUEST_ADOBE_SCANNER = 16;

    /**
     * An empty Intent has no action and no extras, so this yields CAPTURE_REQUEST_PHOTO with an
     * empty extras bundle.
     */
    public CaptureIntent() {
        this(new Intent(), null);
    }

    public CaptureIntent(final Intent intent, final String callingPackage) {
        mIntent = intent;
        mCallingPackage = callingPackage;
        Bundle extras = mIntent.getExtras();
        mExtras = (extras != null) ? extras : new Bundle();
        // Stays CAPTURE_REQUEST_PHOTO when the action is null or matches no case below.
        int request = CAPTURE_REQUEST_PHOTO;
        if (mIntent.getAction() != null) {
            switch (mIntent.getAction()) {
                case ACTION_VIDEO_CAMERA:
                case CaptureIntent.ACTION_VIDEO_CAPTURE_MOTO:
                    request = CAPTURE_REQUEST_VIDEO;
                    break;
                case ACTION_VIDEO_CAPTURE:
                    request = CAPTURE_REQUEST_VIDEO_EXTERNAL;
                    break;
                // The secure and plain image-capture actions both map to the same external photo
                // request.
                case ACTION_IMAGE_CAPTURE_SECURE:
                case ACTION_IMAGE_CAPTURE:
                    request = CAPTURE_REQUEST_PHOTO_EXTERNAL;
                    break;
                case "motorola.camera.intent.action.FRONT_CAMERA":
                    request = CAPTURE_REQUEST_FRONT_CAMERA;
                    break;
                case "motorola.camera.intent.action.SUPER_NIGHT_CAMERA":
                    request = CAPTURE_REQUEST_SUPER_NIGHT;
                    break;
                case "motorola.camera.intent.action.CINEMAGRAPH_CAMERA":
                    request = CAPTURE_REQUEST_CINEMAGRAPH;
                    break;
                case "motorola.camera.intent.action.DOC_SCAN":
                    request = CAPTURE_REQUEST_DOC_SCAN;
                    break;
                case "motorola.camera.intent.action.SLIDE_SCAN":
                    request = CAPTURE_REQUEST_SLIDE_SCAN;
                    break;
                case "motorola.camera.intent.action.SLOW_MOTION_CAPTURE":
                    request = CAPTURE_REQUEST_SLOW_MOTION;
                    break;
                case "com.google.zxing.client.android.SCAN":
                    request = CAPTURE_REQUEST_QR_CODE;
                    break;
                case "motorola.camera.intent.action.QR_SCAN":
                    request = CAPTURE_REQUEST_QR_CODE_SERVICE;
                    break;
                case "motorola.camera.intent.action.DEPTH_CAPTURE":
                    request = CAPTURE_REQUEST_BOKEH;
                    break;
                case "motorola.camera.intent.action.PHOTO_DUAL_CAPTURE":
                    request = CAPTURE_REQUEST_DUAL_VIEW;
                    break;
                case "motorola.camera.intent.action.DOC_SCAN_CAPTURE":
                    request = CAPTURE_REQUEST_NEW_DOC_SERVICE;
                    break;
                case "motorola.camera.intent.action.MIRROR_CAPTURE":
                    request = CAPTURE_REQUEST_MIRROR;
                    break;
                case "motorola.camera.intent.action.ADOBE_SCAN_CAMERA":
                  request = CAPTURE_REQUEST_ADOBE_SCANNER;
                  break;
                // This action keeps the photo request unless the open-in-video-mode extra is true,
                // in which case it becomes a video request.
                case ACTION_STILL_IMAGE_CAMERA_SECURE:{
                  if (mExtras.getBoolean("com.google.assistant.extra.OPEN_IN_VIDEO_MODE")) {
                    request = CAPTURE_REQUEST_VIDEO;
                  }
                  break;
                }
                default:
                    break;
            }
        }
        mCaptureRequest = request;
        // Read once here, so later queries see the keyguard state as it was when the intent was
        // wrapped.
        mSecure = KeyguardHelper.isSecureKeyGuardLocked();
    }

    /**
     * @return the output uri from the intent's clip data, or from its output extra.
     */
    public static Uri getExtraOutputFromIntent(final Intent intent) {
        // The first clip data item wins over the "output" extra; empty clip data or a null item
        // URI falls through to the extra, and a null intent returns null.
        Uri uri = null;
        if (intent == null) {
            return null;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            uri = clipData.getItemAt(0).getUri();
        }
        if (uri == null && intent.hasExtra(VOICE_ASSISTANT_KEY_EXTRA_OUTPUT)) {
            uri = (Uri) intent.getParcelableExtra(VOICE_ASSISTANT_KEY_EXTRA_OUTPUT);
        }
        return uri;
    }

    public static boolean isCTSMode(final Intent intent) {
        Uri output = getExtraOutputFromIntent(intent);
        // True only when an output URI exists and its string contains ".cts.fileprovider"; no
        // output gives false.
        return output != null && output.toString().contains(".cts.fileprovider");
    }

    public static boolean isPhotoCaptureAction(final String action) {
        // Each check calls equals on a non-null constant, so a null action gives false without an
        // exception.
        return ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || "android.media.action.STILL_IMAGE_CAMERA".equals(action)
                || ACTION_IMAGE_CAPTURE_EXT.equals(action)
                || ACTION_STILL_IMAGE_CAMERA_CLI.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE_MOTO.equals(action)
                || ACTION_IMAGE_CAPTURE_MOTO.equals(action)
                || "motorola.camera.intent.action.STILL_IMAGE_PREVIEW".equals(action)
                || "motorola.camera.intent.action.STILL_IMAGE_PREVIEW_SECURE".equals(action);
    }

    public static boolean isVideoCaptureAction(final String action) {
        return ACTION_VIDEO_CAMERA.equals(action) || ACTION_VIDEO_CAPTURE.equals(action)
                || ACTION_VIDEO_CAPTURE_MOTO.equals(action);
    }

    /**
     * @return the camera mode type from the intent extras.
     */
    public final int getMatchingMode() {
        // Follows a first-match-wins chain over launch flags and mCaptureRequest. The quick view
        // display mode picked first is kept only by the quick-draw branch, because every other
        // branch overwrites it.
        int mode;
        final boolean showOnCli = mIntent.getBooleanExtra("android.intent.extra.IS_CLI_DISPLAY", false);
        final boolean isQuickViewLaunch = mIntent.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false);
        mode = SettingsHelper.getQuickViewDisplayMode(showOnCli);

        if (isQuickViewLaunch) {
            mode = SettingsHelper.getCurrentMode();
            // When launched on a flip change, the current mode is reused, but it falls back to 0
            // if the CLI display does not allow it or if it equals 1000.
            if ((showOnCli && !SettingsHelper.isCliAllowedMode(mode))
                || mode == 1000) {
                mode = 0;
            }
        } else if ((mCaptureRequest == CAPTURE_REQUEST_PHOTO
                || mCaptureRequest == CAPTURE_REQUEST_PHOTO_EXTERNAL)
            && isVoiceAssistantCapture()) {
            mode = 0;
        } else if (mCaptureRequest == CAPTURE_REQUEST_PHOTO_EXTERNAL) {
            mode = 0;
        } else if (mCaptureRequest == CAPTURE_REQUEST_VIDEO
                || mCaptureRequest == CAPTURE_REQUEST_VIDEO_EXTERNAL) {
            mode = 1;
        } else if (mCaptureRequest == CAPTURE_REQUEST_BOKEH) {
            // The feature flag chooses between the two depth mode numbers.
            boolean isSingleCamera = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SINGLE_REAR_BOKEH);
            if (isSingleCamera) {
              mode = 18;
            } else {
              mode = 6;
            }
        } else if (mCaptureRequest == CAPTURE_REQUEST_SUPER_NIGHT) {
            mode = 24;
        } else if (mCaptureRequest == CAPTURE_REQUEST_CINEMAGRAPH) {
            mode = 19;
        } else if (mCaptureRequest == CAPTURE_REQUEST_DOC_SCAN
                   || mCaptureRequest == CAPTURE_REQUEST_NEW_DOC_SERVICE) {
            mode = 39;
        } else if (mCaptureRequest == CAPTURE_REQUEST_SLIDE_SCAN) {
            mode = 40;
        } else if (mCaptureRequest == CAPTURE_REQUEST_SLOW_MOTION) {
            mode = 3;
        } else if (mCaptureRequest == CAPTURE_REQUEST_FRONT_CAMERA) {
            mode = 0;
        } else if (mCaptureRequest == CAPTURE_REQUEST_DUAL_VIEW) {
            mode = 41;
        } else if (mCaptureRequest == CAPTURE_REQUEST_MIRROR) {
            //only handle mirror for cli
            mode = showOnCli ? 47 : 0;
        } else if (isQuickDrawLaunch() && mode != 1000) {
            // keep the quick view display mode
        } else if (mCaptureRequest == CAPTURE_REQUEST_ADOBE_SCANNER) {
            // when launch adobe scanner, force to enter adobe mode
            mode = 51;
        } else {
            if (mCaptureRequest == CAPTURE_REQUEST_QR_CODE_SERVICE) {
                mode = 0;
            } else if ((Boolean) SettingsManager.get(SettingsManager.KEEP_LAST_MODE).mValue) {
                //try to keep last mode as default mode.
                mode = SettingsHelper.getCurrentMode();
                if (showOnCli && !SettingsHelper.isCliAllowedMode(mode)) {
                    mode = 0;
                }
            } else {
                // default photo mode.
                mode = 0;
            }
        }

        // In desktop mode only 0 and 1 are allowed, plus 40 when the slide service mode is active.
        // For example, a slow-motion request gives 3, which is not allowed, so getFallbackMode
        // picks a replacement and the wrapped intent gets the unsupported-desktop-mode extra. The
        // extra changes mIntent itself, so later readers of the intent see it.
        if (CameraApp.sInstance.mDesktopMode) {
            List<Integer> allowedModeList;
            if (SettingsHelper.isSlideServiceMode()) {
                allowedModeList = Arrays.asList(0, 1, 40);
            } else {
                allowedModeList = Arrays.asList(0, 1);
            }
            if (!allowedModeList.contains(mode)) {
                mode = CameraModeSwitch.getFallbackMode(mode,allowedModeList,showOnCli);
                if (CameraApp.sInstance.mDesktopMode)
                    mIntent.putExtra("android.intent.extra.IS_UNSUPPORTED_DESKTOP_MODE", true);
            }
        }

        return mode;
    }

    /**
     * @return the camera facing type that best matches the requested capture
     *         mode from the intent extras.
     */
    public final int getMatchingCameraFacing(final int targetMode) {
        int facing;
        // The CLI display counts only when the device has one and the intent asks for it.
        final boolean showOnCli = SettingsHelper.hasCliDisplay()
                && mIntent.getBooleanExtra("android.intent.extra.IS_CLI_DISPLAY", false);
        final boolean isQuickViewLaunch = mIntent.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false);
        if (showOnCli) {
            // On the CLI display, the front lens is used when a CLI camera exists, and the back
            // lens otherwise.
            if (SettingsManager.hasCliCamera())
                facing = CameraCharacteristics.LENS_FACING_FRONT;
            else
                facing = CameraCharacteristics.LENS_FACING_BACK;
        } else if(isQuickViewLaunch) {
            // Unlike the later selfie check, this reads the front-camera flag from mIntent
            // directly rather than from mExtras.
            final boolean useFrontCamera = mIntent.getBooleanExtra(VOICE_ASSISTANT_KEY_USE_FRONT_CAMERA, false);
            if (useFrontCamera)
                facing = CameraCharacteristics.LENS_FACING_FRONT;
            else
                facing = CameraCharacteristics.LENS_FACING_BACK;
        } else if (mCaptureRequest == CAPTURE_REQUEST_VIDEO  ||
                mCaptureRequest == CAPTURE_REQUEST_VIDEO_EXTERNAL ||
                mCaptureRequest == CAPTURE_REQUEST_SUPER_NIGHT ||
                mCaptureRequest == CAPTURE_REQUEST_CINEMAGRAPH ||
                mCaptureRequest == CAPTURE_REQUEST_DOC_SCAN ||
                mCaptureRequest == CAPTURE_REQUEST_SLIDE_SCAN ||
                mCaptureRequest == CAPTURE_REQUEST_SLOW_MOTION ||
                mCaptureRequest == CAPTURE_REQUEST_DUAL_VIEW  ||
                mCaptureRequest == CAPTURE_REQUEST_NEW_DOC_SERVICE ||
                mCaptureRequest == CAPTURE_REQUEST_QR_CODE  ||
                mCaptureRequest == CAPTURE_REQUEST_ADOBE_SCANNER || isServiceMode()) {
            // These requests always use the back facing camera.
            facing = CameraCharacteristics.LENS_FACING_BACK;
        } else if (mCaptureRequest == CAPTURE_REQUEST_QR_CODE_SERVICE
                || (mCaptureRequest == CAPTURE_REQUEST_VIDEO_EXTERNAL)
                || (mCaptureRequest == CAPTURE_REQUEST_QR_CODE_SERVICE)) {
            facing = CameraCharacteristics.LENS_FACING_BACK;
        } else if (mCaptureRequest == CAPTURE_REQUEST_BOKEH) {
          facing =  CameraCharacteristics.LENS_FACING_BACK;
        } else if ("motorola.camera.intent.action.TAKE_SELFIE".equals(mIntent.getAction()) ||
                mExtras.getBoolean(VOICE_ASSISTANT_KEY_USE_FRONT_CAMERA) ||
                mExtras.getBoolean(GOOGLE_ASSISTANT_KEY_USE_FRONT_CAMERA)
                || (mCaptureRequest == CAPTURE_REQUEST_FRONT_CAMERA)
                || (SettingsManager
                        .hasFrontCamera() && !SettingsManager.hasBackCamera())) {
            // A selfie request still gives way to the target mode: if the mode supports exactly
            // one facing, that facing is used, so a back-only mode stays on the back camera.
            // Otherwise the front camera is chosen.
            ArrayList<Integer> modeSupportedFacings = ModeSettingsHelper.getModeSupportFacing(targetMode, false);
            if (modeSupportedFacings.size() == 1) {
                facing = (int) modeSupportedFacings.get(0);
            } else {
                facing = CameraCharacteristics.LENS_FACING_FRONT;
            }
        } else {
            // A launcher-category intent restores the saved CAMERA_FACING setting. Other intents
            // use the mode's single supported facing, or the back camera when the mode supports
            // several.
            boolean isLauncherAction = false;
            if (mIntent.getCategories() != null) {
                Set<String> categories =  mIntent.getCategories();
                for (String cate: categories) {
                    if (TextUtils.equals(cate, Intent.CATEGORY_LAUNCHER)) {
                        isLauncherAction = true;
                        break;
                    }
                }
            }
            if (isLauncherAction) {
                facing = (Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue;
            } else {
                ArrayList<Integer> modeSupportedFacings = ModeSettingsHelper.getModeSupportFacing(targetMode, false);
                if (modeSupportedFacings.size() == 1) {
                    facing = (int) modeSupportedFacings.get(0);
                } else {
                    facing = CameraCharacteristics.LENS_FACING_BACK;
                }
            }
        }

        return facing;
    }

    /**
     * @return the action requested by the launch component, or NONE.
     */
    public final OnLaunchAction getOnLaunchAction() {
        // Only the three launch components named below can yield an action. A null component
        // becomes "", which matches none of them and returns NONE.
        String className;
        if (mIntent.getComponent() != null) {
            className = mIntent.getComponent().getClassName();
        } else {
            className = "";
        }
        if (!"com.motorola.camera.LaunchAction".equals(className)
                && !"com.motorola.camera.LaunchLocSettingAction".equals(className)
                && !"com.motorola.camera.LaunchActionCli".equals(className)) {
            return OnLaunchAction.NONE;
        }
        // Among those components, only these four actions map to a launch action; any other
        // action, or none at all, gives NONE.
        String action = mIntent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_SHOW_ON_MAPS:
                    return OnLaunchAction.OPEN_LOCATION_SETTINGS;
                case ACTION_IMAGE_CAPTURE_SECURE_MOTO:
                    return OnLaunchAction.CAPTURE_SECURE;
                case ACTION_VIDEO_CAPTURE_MOTO:
                    return OnLaunchAction.VIDEO_CAPTURE;
                case ACTION_IMAGE_CAPTURE_MOTO:
                    return OnLaunchAction.CAPTURE;
                default:
                    break;
            }
        }
        return OnLaunchAction.NONE;
    }

    /**
     * Obtain timer delay time in quick capture
     * @return delay time is ms
     */
    public final int getTimerVoiceAssistant() {
        // The first key is read first and the second key serves as its default, with 3 seconds
        // when both are absent. For example, 45 is clamped to 30 and gives 30000 ms, 0 is raised
        // to 1 and gives 1000 ms, and a missing value gives 3000 ms.
        int timer = mExtras.getInt(VOICE_ASSISTANT_KEY_TIMER_DURATION,
                mExtras.getInt(GOOGLE_ASSISTANT_KEY_TIMER_DURATION, 3));
        if (timer > TIMER_MAX_SECOND) {
            timer = TIMER_MAX_SECOND;
        } else if ((timer < TIMER_MIN_SECOND)) {
            timer = TIMER_MIN_SECOND;
        }
        timer = timer * TIME_IN_MS;
        return timer;
    }

    /**
     * @return whether the system UI launch source is one of the given sources.
     */
    public final Boolean hasLaunchSource(final List<String> launchSources) {
        // Returns FALSE when the intent has no action or the launch-source extra is missing.
        if (mIntent.getAction() != null) {
            if (mExtras != null && mExtras.containsKey("com.android.systemui.camera_launch_source")) {
                Object source = mExtras.get("com.android.systemui.camera_launch_source");
                String sourceName;
                // The extra may be an integer id or a name. Ids 0, 1 and 2 map to names, and any
                // other id, like any other type, becomes "", which matches only if the caller's
                // list contains "".
                if (source instanceof Integer) {
                    int sourceId = mExtras.getInt("com.android.systemui.camera_launch_source", -1);
                    if (sourceId == 0) {
                        sourceName = "wiggle_gesture";
                    } else if (sourceId == 1) {
                        sourceName = "power_double_tap";
                    } else if (sourceId == 2) {
                        sourceName = "flip_changed";
                    } else {
                        sourceName = "";
                    }
                } else if (source instanceof String) {
                    sourceName = (String) source;
                } else {
                    sourceName = "";
                }
                return launchSources.contains(sourceName);
            }
        }
        return Boolean.FALSE;
    }

    /**
     * @return whether location may be used; in service mode the calling package
     *         needs a location permission.
     */
    public final boolean isGeoAllowed() {
        // Outside service mode location is always allowed. In service mode the calling package
        // must be known and hold fine or coarse location permission, so a null package gives
        // false.
        if (!isServiceMode()) {
            return true;
        }
        if (mCallingPackage == null) {
            return false;
        }
        int finePermission = CameraApp.sInstance.getPackageManager()
                .checkPermission("android.permission.ACCESS_FINE_LOCATION", mCallingPackage);
        int coarsePermission = CameraApp.sInstance.getPackageManager()
                .checkPermission("android.permission.ACCESS_COARSE_LOCATION", mCallingPackage);
        return finePermission == PackageManager.PERMISSION_GRANTED
                || coarsePermission == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean isGoogleAssistantLaunch() {
        // The referrer extra is parsed as a URI, and only its host is compared with
        // VOICE_ASSISTANT_REFERRER_APP_NAME; without the extra the host is null and the result is
        // false.
        String referrerHost = mExtras.containsKey("android.intent.extra.REFERRER_NAME")
                ? Uri.parse(mExtras.getString("android.intent.extra.REFERRER_NAME")).getHost() : null;
        return VOICE_ASSISTANT_REFERRER_APP_NAME.equals(referrerHost);
    }

    public final Boolean isMirrorMode() {
        // Missing extra defaults to false; the result is boxed into a Boolean.
        return mExtras.getBoolean("android.intent.extra.EXTRA_IS_MIRROR_MODE", false);
    }

    public final Boolean isQuickDrawLaunch() {
        // Counts only the gesture and double-tap sources, so a flip-change launch source is not a
        // quick-draw launch.
        return hasLaunchSource(Arrays.asList("wiggle_gesture", "power_double_tap"));
    }

    /**
     * Started to record a video for another app.
     */
    public final boolean isVideoServiceMode() {
        return mCaptureRequest == CAPTURE_REQUEST_VIDEO_EXTERNAL;
    }

    /**
     * Started to scan a barcode (QR code) for another app.
     */
    public final boolean isBarcodeServiceMode() {
        return mCaptureRequest == CAPTURE_REQUEST_QR_CODE;
    }

    public final boolean isServiceMode() {
        // Of the defined codes, only the external photo, external video, barcode, document scan
        // and slide scan requests pass every check here, so only those return true.
        return mCaptureRequest != CAPTURE_REQUEST_PHOTO
                && mCaptureRequest != CAPTURE_REQUEST_VIDEO
                && mCaptureRequest != CAPTURE_REQUEST_FRONT_CAMERA
                && mCaptureRequest != CAPTURE_REQUEST_BOKEH
                && mCaptureRequest != CAPTURE_REQUEST_SUPER_NIGHT
                && mCaptureRequest != CAPTURE_REQUEST_CINEMAGRAPH
                && mCaptureRequest != CAPTURE_REQUEST_SLOW_MOTION
                && mCaptureRequest != CAPTURE_REQUEST_DUAL_VIEW
                && mCaptureRequest != CAPTURE_REQUEST_NEW_DOC_SERVICE
                && mCaptureRequest != CAPTURE_REQUEST_QR_CODE_SERVICE
                && mCaptureRequest != CAPTURE_REQUEST_MIRROR
                && mCaptureRequest != CAPTURE_REQUEST_ADOBE_SCANNER;
    }

    public final boolean isVoiceAssistantCapture() {
        // Requires one of the three capture launch actions from getOnLaunchAction, and neither
        // open-only extra may be true. An open-only flag from either key turns the launch into a
        // plain camera open.
        OnLaunchAction action = getOnLaunchAction();
        return (action == OnLaunchAction.CAPTURE
                || action == OnLaunchAction.CAPTURE_SECURE
                || action == OnLaunchAction.VIDEO_CAPTURE)
                && (mExtras.getBoolean(VOICE_ASSISTANT_KEY_CAMERA_OPEN_ONLY, false) == false)
                && (mExtras.getBoolean(GOOGLE_ASSISTANT_KEY_CAMERA_OPEN_ONLY, false) == false);
    }

    @Override
    public final String toString() {
        return "CaptureIntent{" +
                "mIntent=" + mIntent +
                ", mCallingPackage='" + mCallingPackage + '\'' +
                ", mExtras=" + mExtras +
                ", mCaptureRequest=" + mCaptureRequest +
                ", mSecure=" + mSecure +
                '}';
    }

/**
 * Parcelable holder for the result code and optional data Intent; CREATOR rebuilds instances
 * through the Parcel constructor below.
 */
public static final class ReturnResult
implements Parcelable {

    public Intent mIntent;
    public int mResult;
    public static final Parcelable.Creator<ReturnResult> CREATOR
        = new ParcelCreator<>(ReturnResult::new, ReturnResult[]::new);

    /**
     * Default constructor.
     */
    public ReturnResult() {
        mIntent = null;
        // A new result defaults to RESULT_CANCELED with no Intent until a caller fills it in.
        mResult = Activity.RESULT_CANCELED;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Constructor.
     * @param parcel the parcel object.
     */
    public ReturnResult(final Parcel parcel) {
        // Reads in the same order that writeToParcel writes, the int first and then the Intent;
        // changing either side alone would misread the parcel.
        mResult = parcel.readInt();
        // Intent's class loader is passed so the parcelled Intent can be rebuilt.
        mIntent = parcel.readParcelable(Intent.class.getClassLoader());
    }
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(mResult);
        parcel.writeParcelable(mIntent, flags);
    }

    @Override
    public final String toString() {
        return "ReturnResult{" +
                "mIntent=" + mIntent +
                ", mResult=" + mResult +
                '}';
    }
}
}
