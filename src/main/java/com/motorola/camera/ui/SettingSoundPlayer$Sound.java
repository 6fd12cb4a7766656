package com.motorola.camera.ui;

import com.motorola.camera3.R;

/**
 * Each constant gets a sound id from its raw resource at load time; adding a constant adds one
 * load.
 */
public enum SettingSoundPlayer$Sound {
    SHUTTER_CLICK(R.raw.camera_click),
    CAMERA_WHEEL(R.raw.camera_wheel),
    BEEP_ONCE(R.raw.beep_once),
    BEEP_TWICE(R.raw.beep_twice),
    VIDEO_RECORD(R.raw.video_record);

    public final int mRes;

    SettingSoundPlayer$Sound(int res) {
        mRes = res;
    }
}
