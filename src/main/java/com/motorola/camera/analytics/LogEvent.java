/*
 * Base for analytics events: each subclass supplies an event type, a version and a payload, and
 * logEvent puts them into a message posted to the analytics service's handler. Static helpers turn
 * capture state into the labels and numbers that payloads carry. One gives a capture-mode string
 * from the numeric mode, shot type, camera type and capture record, and another gives a numeric
 * code from a camera id and type. logEvent always writes the sequence id and app version before it
 * calls addData, so subclass data lands in the same bundle.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.Handler;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.mcf.McfEventMessage;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;

public abstract class LogEvent {
    public static final BooleanAttribute SERVICEMODE = new BooleanAttribute("SERVICEMODE");
    public final String TAG = getClass().getSimpleName();

    /**
     * Called by logEvent after SEQID and APKVER are already in bundle; a subclass writes its
     * fields there, and putting either of those keys again replaces the earlier value.
     */
    public abstract void addData(SynchronizedBundle mutablePair, Bundle bundle, Object obj);

    public abstract AnalyticsService.EventType getEventType();

    public abstract String getEventVersion();

    /**
     * Checks run in order and the first match wins; with no specific match the result falls back
     * to the shot-type name. For example, MULTI with a non-pro mode gives "MULTISHOT", and SINGLE
     * with no matching mode and no action-shot flag gives "SINGLESHOT". rec must be non-null when
     * a SINGLE shot reaches the action-shot check or a VIDEO shot reaches the dual-posture read.
     */
    public static String getCaptureMode(int mode, ShotType shotType, CameraType cameraType, CaptureRecord rec) {
        if (shotType == ShotType.SINGLE) {
            if (mode == 6) {
                return "SS_DEPTH";
            }
            if (mode == 16) {
                return "SS_SEGMENTATION";
            }
            if (mode == 18) {
                return "SS_SINGLE_BOKEH";
            }
            if (SettingsHelper.isProPhotoMode(mode)) {
                return "SS_PRO";
            }
            if (mode == 12) {
                return "SS_SPOT_COLOR";
            }
            if (mode == 24 || mode == 31) {
                return "SS_NIGHT_VISION";
            }
            if (mode == 29 || mode == 35) {
                return "SS_HIGH_MP";
            }
            if (mode == 39) {
                return "DOC";
            }
            if (mode == 40) {
                return "SLIDE";
            }
            if (mode == 41) {
                return "PHOTO_DUAL";
            }
            if (mode == 48) {
                return "BOOTH";
            }
            if (mode == 47) {
                return "MIRROR";
            }
            if (mode == 49) {
                return "ARC_LONG_EXPOSURE";
            }
            if (mode == 51) {
                return "ADOBE_SCAN";
            }
            if (mode == 50) {
                return "TILT_SHIFT";
            }
            if (rec.mMetaData.getBoolean("ANALYTICS_ACTION_SHOT")) {
                return "ACTION_SHOT";
            }
        } else if (shotType == ShotType.MULTI) {
            if (SettingsHelper.isProPhotoMode(mode)) {
                return "MS_PRO";
            }
        } else if (shotType == ShotType.VIDEO) {
            if (mode == 3) {
                return "CAMCORDER_SLOWMO";
            }
            if (mode == 13) {
                return "CAMCORDER_TIMELAPSE";
            }
            if (mode == 34) {
                return "CAMCORDER_DEPTH";
            }
            if (mode == 36) {
                return "CAMCORDER_SELECT_COLOR";
            }
            if (mode == 37) {
                return "VIDEO_FACE";
            }
            if (mode == 46) {
                return "VIDEO_PORTRAIT";
            }
            if (mode == 38) {
                return "VIDEO_DUAL";
            }
            // Night-vision video needs all three conditions: mode 1, a back main camera, and the
            // stored night-vision setting equal to "1". Mode is tested first, so the settings map
            // is read only for mode 1.
            if (((mode == 1) && SettingsManager.isBackMainCameraType(cameraType) && String.valueOf(1).equals(rec.mSettingValues.get(SettingsManager.VIDEO_NIGHT_VISION.mName))) ? true : false) {
                return "VIDEO_NV";
            }
            boolean isDvPosture = rec.mMetaData.getBoolean("ANALYTICS_VIDEO_DV_POSTURE");
            if (((mode == 1) && isDvPosture) ? true : false) {
                return "VIDEO_DV";
            }
        } else if (shotType == ShotType.PANORAMA && SettingsHelper.isFrontCameraType(cameraType)) {
            return "SS_GROUP_SELFIE";
        }
        return getCaptureMode(shotType);
    }

    /**
     * Returns a small numeric code for the camera, with -1 for types that have no analytics code.
     * In dual use, ZOOM_BLENDING and CLI_ZOOM_BLENDING report the code of the reference camera
     * through a recursive call that passes a null reference, so the recursion goes only one level
     * deep.
     */
    public static int getCameraIdForAnalytics(String cameraId, CameraType cameraType, boolean isDual, String referenceCameraId, boolean isAllowMacro) {
        // A mono sensor, or a camera flagged both as aux Bayer and as aux master, returns 2 before
        // the action-video key or the camera type is looked at.
        boolean isMonoOrAuxBayerMaster = SettingsHelper.isMonoCamera(cameraId) || (SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_AUX_BAYER_KEY) && SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_AUX_MASTER_KEY));
        if (!isMonoOrAuxBayerMaster) {
            if (SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_ACTION_VIDEO_KEY)) {
                return 6;
            }
            switch (cameraType) {
                case BACK_WIDE:
                    return 7;
                case BACK_MACRO:
                    return 9;
                case BACK_TELE:
                    return 8;
                case BACK_MAIN:
                case BACK_DEPTH:
                    return 1;
                case FRONT_MAIN:
                    return 0;
                case BACK_SLAVE:
                    return 2;
                case ZOOM_BLENDING:
                    if (!isDual) {
                        return 11;
                    }
                    // Example: with isDual true and a reference camera of type BACK_WIDE, the
                    // result is 9 when isAllowMacro is true; otherwise the recursion reaches the
                    // BACK_WIDE case and gives 7. A missing or unresolvable reference falls back
                    // to 1, the main-camera code.
                    if (referenceCameraId == null) {
                        return 1;
                    }
                    CameraType refCt = SettingsManager.getCameraType(referenceCameraId, null);
                    if (refCt == null) {
                        return 1;
                    }
                    if (refCt == CameraType.BACK_WIDE && isAllowMacro) {
                        return 9;
                    }
                    return getCameraIdForAnalytics(referenceCameraId, refCt, true, null, true);
                case CLI_WIDE:
                    if (isDual) {
                        return 12;
                    }
                    return 5;
                case CLI_MAIN:
                    return 5;
                case CLI_TELE:
                    if (isDual) {
                        return 13;
                    }
                    return 5;
                case CLI_ZOOM_BLENDING:
                    // Without dual use or a resolvable reference, this type reports 5, the same
                    // code as CLI_MAIN.
                    if (isDual && referenceCameraId != null) {
                        CameraType referenceCameraType = SettingsManager.getCameraType(referenceCameraId, null);
                        if (referenceCameraType != null) {
                            return getCameraIdForAnalytics(referenceCameraId, referenceCameraType, true, null, true);
                        }
                    }
                    return 5;
                case FRONT_WIDE:
                    if (isDual) {
                        return 14;
                    }
                    return 0;
                case LOGICAL_DEPTH:
                case LOGICAL_DEPTH1X:
                case LOGICAL_DEPTH_VIDEO:
                case LOGICAL_DEPTH_SECONDARY:
                    return 10;
                case LOGICAL_DEPTH3X:
                    if (isDual) {
                        return 15;
                    }
                    return 10;
                case CLI_LOGICAL:
                case BACK_MAIN_REPROC:
                case BACK_WIDE_REPROC:
                case BACK_MACRO_REPROC:
                case BACK_TELE_REPROC:
                case CLI_MAIN_REPROC:
                case CLI_WIDE_REPROC:
                case CLI_TELE_REPROC:
                case FRONT_MAIN_REPROC:
                case FRONT_WIDE_REPROC:
                case DEBUG_ID:
                case UNKNOWN:
                    return -1;
                default:
                    // Reached only for an enum constant not listed above, so any new CameraType
                    // must be added to this switch.
                    throw new IncompatibleClassChangeError();
            }
        } else {
            return 2;
        }
    }

    /**
     * Uses the current camera with isDual false, so blending types report 11 (ZOOM_BLENDING) or 5
     * (CLI_ZOOM_BLENDING) rather than a reference camera's code.
     */
    public static int getCurrentCameraIdForAnalytics() {
        return getCameraIdForAnalytics(SettingsManager.getCurrentCameraId(), SettingsManager.getCurrentCameraType(), false, null, true);
    }

    public static String getCaptureMode(ShotType shotType) {
        switch (shotType) {
            case MULTI:
                return "MULTISHOT";
            case VIDEO:
                return "CAMCORDER";
            case PANORAMA:
                return "PANORAMA";
            case VIDEO_SLOW_MOTION:
                return "SLOW_MOTION";
            case VIDEO_ULTRA_HD:
                return "UHD";
            case CINEMA_GRAPH:
                return "CINEMAGRAPH";
            default:
                return "SINGLESHOT";
        }
    }

    /**
     * By default this reads the sequence id that the caller stored under "SEQID" in args; a
     * subclass can override it to derive the id from param.
     */
    public long getSessionSeqId(SynchronizedBundle args, Object param) {
        return args.getLong("SEQID");
    }

    public final void logEvent(AnalyticsService analyticsService, SynchronizedBundle args, Object param) {
        Bundle data = new Bundle();
        data.putLong("SEQID", getSessionSeqId(args, param));
        // A fixed app version number, stamped into every event.
        data.putInt("APKVER", 90015260);
        addData(args, data, param);
        McfEventMessage message = new McfEventMessage(getEventType(), getEventVersion(), data);
        Handler serviceHandler = analyticsService.mServiceHandler;
        // The message is handed to the service handler with what code 1, so the handler processes
        // the event on its own thread, not the caller's.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(1, message));
    }
}
