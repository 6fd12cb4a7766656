package com.motorola.camera.analytics;

/**
 * Action codes reported with an object detection; the gap after 12 and at 23 and 24 is part of the
 * reported values.
 */
public enum AlwaysAwareData$Actions
{
    UNKNOWN(0),
    ADD_CONTACT(1),
    COPY(2),
    CALL(3),
    EMAIL(4),
    ADD_EVENT(5),
    MAP(6),
    SHARE(7),
    SMS(8),
    WEB(9),
    WIFI(10),
    SEARCH(11),
    SWIPE_TO_DISMISS(12),
    RETRY(21),
    CANCEL(22),
    BACK_BUTTON(25),
    TOUCH_OUTSIDE(26),
    CAMERA_TIMEOUT(27),
    MOTORDP(28),
    MONOPOLY(29),
    MATTER(30),
    FIDO(31);
    private AlwaysAwareData$Actions(int s)
    {
        // checkInData is the number written out, not the ordinal.
        checkInData = s;
    }
    public final int checkInData;
}
