package com.motorola.camera.analytics;

/**
 * Each constant carries the short name written to the check-in; toString returns that name, not
 * the constant name.
 */
public enum UserExitAppEvent$ExitType {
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


    /**
     * Short names must stay stable, since they are what the check-in records instead of the enum
     * name.
     */
    public final String mCheckinName;

    UserExitAppEvent$ExitType(String str) {
        this.mCheckinName = str;
    }

    @Override
    public final String toString() {
        return this.mCheckinName;
    }
}
