/*
 * Builds the checkin Bundle logged when the user leaves the camera app, as event type
 * USER_EXITED_APP at version 4.0. addData reads session values from a SynchronizedBundle, holding
 * its mLock for every direct read of mSessionValues, and hands each value to an attribute built
 * once in the static block with its key. Counters, taps, mode lists and auto-enhance flags are
 * copied, while the exit reason, app run time and keep-last-mode setting are derived. The nested
 * ExitType enum maps each exit reason to its short checkin name.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;

import com.motorola.camera.analytics.Attributes.LongAttribute;
import com.motorola.camera.analytics.Attributes.StringAttribute;
import com.motorola.camera.saving.XmpData;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;

import java.io.Serializable;
import java.util.ArrayList;

public final class UserExitAppEvent extends LogEvent {
    public static final LongAttribute APP_TIME;
    public static final IntegerAttribute AUTO_ENHANCE_DONT_SHOW;
    public static final IntegerAttribute AUTO_ENHANCE_OPTION_CHANGED;
    public static final IntegerAttribute AUTO_ENHANCE_THIRD_LAUNCH;
    public static final IntegerAttribute CAPTURED_PICS;
    public static final IntegerAttribute CAPTURED_VIDS;
    public static final IntegerAttribute CONTROL_BAR_TAPS;
    public static final IntegerAttribute CONTROL_PANEL_TAPS;
    public static final StringAttribute ERROR_TYPE;
    public static final StringAttribute EXITTYPE;
    public static final IntegerAttribute HELP_LAUNCHED;
    public static final BooleanAttribute KEEP_LAST_MODE;
    public static final IntegerAttribute LENS_STATUS;
    public static final IntegerAttribute MCF_QUEUE_SIZE;
    public static final XmpData.DocData MODE_ADD;
    public static final ArrayList MODE_CAROUSEL_LIST;
    public static final IntegerAttribute MODE_LAUNCH;
    public static final XmpData.DocData MODE_REMOVE;
    public static final IntegerAttribute MODE_SUM;
    public static final StringAttribute MODETUT;
    public static final IntegerAttribute SETTINGS_OPENED;
    public static final IntegerAttribute VIDEO_DV_TUTORIAL_SELECTION;
    public static final IntegerAttribute ZOOM_PINCH;
    public static final IntegerAttribute ZOOM_SCROLL;

    @Override // com.motorola.camera.analytics.LogEvent
    public final void addData(SynchronizedBundle pair, Bundle checkin, Object model) {
        Serializable exitTypeValue;
        // The raw session value is read under mLock, the same lock that guards each direct
        // mSessionValues read below.
        synchronized (pair.mLock) {
            exitTypeValue = pair.mSessionValues.getSerializable("EXITTYP");
        }
        // The cast throws ClassCastException if EXITTYP holds anything but an ExitType; a missing
        // key gives null, which is reported below as MISC.
        UserExitAppEvent.ExitType exitType = (UserExitAppEvent.ExitType) exitTypeValue;
        // Any stored error type overrides the stored exit reason, so the checkin reports ERR.
        if (pair.containsKey("ERRTYP")) {
            exitType = UserExitAppEvent.ExitType.ERROR;
        }
        // Run time is the elapsed-realtime difference since APPTIME; for example, a start of 10000
        // and a now of 70000 give 60000 ms. A missing start reads as 0, giving the time since
        // boot.
        long now = SystemClock.elapsedRealtime();
        long appStartTime;
        synchronized (pair.mLock) {
            appStartTime = pair.mSessionValues.getLong("APPTIME", 0L);
        }
        APP_TIME.record(checkin, (Object) Long.valueOf(now - appStartTime));
        // These attributes receive the SynchronizedBundle itself rather than an extracted value.
        MCF_QUEUE_SIZE.record(checkin, pair);
        CAPTURED_PICS.record(checkin, pair);
        CAPTURED_VIDS.record(checkin, pair);
        // ERRTYP is optional with no default, so it appears only when a non-empty error string was
        // stored.
        ERROR_TYPE.record(checkin, pair.getString("ERRTYP"));
        // EXITTYP is mandatory, so a reason is always written, falling back to MISC when none was
        // stored.
        EXITTYPE.record(checkin, exitType == null ? "MISC" : (Object) exitType.mCheckinName);

        HELP_LAUNCHED.record(checkin, pair);
        SETTINGS_OPENED.record(checkin, pair);
        ZOOM_PINCH.record(checkin, pair);
        ZOOM_SCROLL.record(checkin, pair);

        // Added and removed modes are only reported when present
        String addKey = MODE_ADD.mData;
        // Each list is fetched under mLock and then copied into checkin under the same key it was
        // read from.
        ArrayList<Integer> addedModes;
        synchronized (pair.mLock) {
            addedModes = pair.mSessionValues.getIntegerArrayList(addKey);
        }
        if (addedModes != null && !addedModes.isEmpty()) {
            checkin.putIntegerArrayList(MODE_ADD.mData, addedModes);
        }
        String removeKey = MODE_REMOVE.mData;
        ArrayList<Integer> removedModes;
        synchronized (pair.mLock) {
            removedModes = pair.mSessionValues.getIntegerArrayList(removeKey);
        }
        if (removedModes != null && !removedModes.isEmpty()) {
            checkin.putIntegerArrayList(MODE_REMOVE.mData, removedModes);
        }

        MODE_LAUNCH.record(checkin, pair);
        MODE_SUM.record(checkin, pair);
        // MODETUT is optional with no default, so an empty or missing tutorial mode string writes
        // nothing.
        MODETUT.record(checkin, (Object) pair.getString("TUTORIAL_OPENED_MODE_LIST"));
        CONTROL_BAR_TAPS.record(checkin, (Object) Integer.valueOf(pair.getInt("ANALYTICS_CONTROL_BAR_TAPS")));
        CONTROL_PANEL_TAPS.record(checkin, (Object) Integer.valueOf(pair.getInt("ANALYTICS_CONTROL_PANEL_TAPS")));
        // Without a stored lens status, -1 is recorded in its place.
        if (pair.containsKey((String) LENS_STATUS.mName)) {
            LENS_STATUS.record(checkin, pair);
        } else {
            LENS_STATUS.record(checkin, (Object) Integer.valueOf(-1));
        }

        // Unlike the others, this value comes from the current KEEP_LAST_MODE setting, not from
        // session data, and the cast requires its mValue to be a Boolean.
        KEEP_LAST_MODE.record(checkin, (Object) (Boolean) SettingsManager.get(SettingsManager.KEEP_LAST_MODE).mValue);
        VIDEO_DV_TUTORIAL_SELECTION.record(checkin, (Object) Integer.valueOf(pair.getInt("ANALYTICS_VIDEO_DV_TUTORIAL_ALIGNMENT")));
        // Auto-enhance flags are stored as booleans and sent as 1 or 0; for example, a true
        // third-launch flag records 1.
        AUTO_ENHANCE_THIRD_LAUNCH.record(checkin, (Object) Integer.valueOf(pair.getBoolean("ANALYTICS_AUTO_ENHANCE_THIRD_LAUNCH") ? 1 : 0));
        AUTO_ENHANCE_DONT_SHOW.record(checkin, (Object) Integer.valueOf(pair.getBoolean("ANALYTICS_AUTO_ENHANCE_DONT_SHOW") ? 1 : 0));
        AUTO_ENHANCE_OPTION_CHANGED.record(checkin, (Object) Integer.valueOf(pair.getBoolean("ANALYTICS_AUTO_ENHANCE_OPTION_CHANGED") ? 1 : 0));
    }

    @Override // com.motorola.camera.analytics.LogEvent
    public final AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.USER_EXITED_APP;
    }

    @Override // com.motorola.camera.analytics.LogEvent
    public final String getEventVersion() {
        return "4.0";
    }

    static {
        // The single-argument string constructor makes EXITTYP mandatory, while the two-argument
        // forms with a null default, such as ERRTYP and MODETUT, are optional.
        EXITTYPE = new StringAttribute("EXITTYP");
        // Passing true makes APPTIME mandatory, so the run time is written even when it is 0.
        APP_TIME = new LongAttribute("APPTIME", true);
        ERROR_TYPE = new StringAttribute("ERRTYP", null);
        SETTINGS_OPENED = new IntegerAttribute("SETTINGSLAUNCH", 0);
        CAPTURED_PICS = new IntegerAttribute("NUMPIC", 0);
        CAPTURED_VIDS = new IntegerAttribute("NUMVID", 0);
        // LENSSTAT and AECHNGD use the one-argument IntegerAttribute constructor, unlike the other
        // counters, which are built with 0.
        LENS_STATUS = new IntegerAttribute("LENSSTAT");
        MCF_QUEUE_SIZE = new IntegerAttribute("OUTQUSIZ", 0);
        ZOOM_PINCH = new IntegerAttribute("PINCHZOOM", 0);
        ZOOM_SCROLL = new IntegerAttribute("SCROLLZOOM", 0);
        HELP_LAUNCHED = new IntegerAttribute("HELPLAUNCH", 0);
        MODE_ADD = new XmpData.DocData("MODEADD", 1);
        MODE_REMOVE = new XmpData.DocData("MODEREMOVE", 1);
        MODE_LAUNCH = new IntegerAttribute("MODELAUNCH", 0);
        MODE_SUM = new IntegerAttribute("MODESUM", 0);
        MODETUT = new StringAttribute("MODETUT", null);
        KEEP_LAST_MODE = new BooleanAttribute("KLMODE");
        CONTROL_BAR_TAPS = new IntegerAttribute("CTRLBAR", 0);
        CONTROL_PANEL_TAPS = new IntegerAttribute("CTRLPNL", 0);
        VIDEO_DV_TUTORIAL_SELECTION = new IntegerAttribute("VDVTUTSL", 0);
        AUTO_ENHANCE_THIRD_LAUNCH = new IntegerAttribute("AETRDLC", 0);
        AUTO_ENHANCE_DONT_SHOW = new IntegerAttribute("AEDNTSHW", 0);
        AUTO_ENHANCE_OPTION_CHANGED = new IntegerAttribute("AECHNGD");
        MODE_CAROUSEL_LIST = new ArrayList<>();
    }

/**
 * Each constant carries the short name written to EXITTYP; toString returns it, so string
 * conversion gives GALRY for GALLERY rather than the constant name.
 */
public enum ExitType {
    MISC("MISC"),
    BACK("BACK"),
    GALLERY("GALRY"),
    POWER("POWER"),
    TIMEDOUT("TMOUT"),
    USER_REQ("UREQ"),
    ERROR("ERR"),
    SMART_CAM("SMRTCAM"),
    YOUTUBE_LIVE("YTBLIVE"),
    VIDEO_PLAYER("VIDPL"),
    SETTINGS_LOCATION("SETSLOC"),
    MOTO_ACTIONS("MOTOACTS"),
    GOOGLE_LENS("LENS"),
    CINEMAGRAPH("CINEMAGRAPH"),
    OBJECT_DETECTION("OBJDET"),
    PHOTOS_STABILIZE("PHSTB"),
    DND_PERMISSION_REQUEST("DNDPR"),
    MOTO_FEEDBACK("MOTFD"),
    SUPER_SLOW_MOTION("SUPERSLOWMO"),
    COLLAGE_EDITOR("COLLAGE"),
    DOCUMENT_EDITOR("DOCEDIT"),
    CAMERA_SETTINGS("SETTINGS");


    public final String mCheckinName;

    ExitType(String str) {
        this.mCheckinName = str;
    }

    @Override
    public final String toString() {
        return this.mCheckinName;
    }
}
}
