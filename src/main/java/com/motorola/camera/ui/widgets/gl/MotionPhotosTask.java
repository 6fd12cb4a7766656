/*
 * Small actions of MotionPhotosComponent selected by an int flag: mode change stops the engine,
 * the two timestamp-checking flags set or clear CHECKING_TIMESTAMP, the delayed record task starts
 * frame processing, and halt or start tear down or set up the encoder. The component posts the
 * first four to its handler and submits halt and start to its executor.
 */
package com.motorola.camera.ui.widgets.gl;

/**
 * Small tasks of MotionPhotosComponent, posted to its handler or executor.
 */
public final class MotionPhotosTask implements Runnable {
    private final int taskFlag;
    private final MotionPhotosComponent component;
    public static final int TASK_ON_MODE_CHANGED = 1;
    public static final int TASK_STOP_CHECKING_TS_ON = 3;
    public static final int TASK_STOP_CHECKING_TS_OFF = 0;
    public static final int TASK_TRY_TO_RECORD_LIVE_PHOTOS = 2;
    public static final int TASK_HALT_ENGINE = 4;
    public static final int TASK_START_ENGINE = 5;

    public MotionPhotosTask(MotionPhotosComponent component, int flag) {
        this.taskFlag = flag;
        this.component = component;
    }

    @Override
    public final void run() {
        switch (taskFlag) {
            case TASK_ON_MODE_CHANGED:
                component.stopEngine();
                break;
            case TASK_STOP_CHECKING_TS_ON:
                // Despite its name, this flag turns timestamp checking on;
                // TASK_STOP_CHECKING_TS_OFF turns it off.
                component.mFlags.add(MotionPhotosComponent.Flag.CHECKING_TIMESTAMP);
                break;
            case TASK_STOP_CHECKING_TS_OFF:
                component.mFlags.remove(MotionPhotosComponent.Flag.CHECKING_TIMESTAMP);
                break;
            case TASK_TRY_TO_RECORD_LIVE_PHOTOS:
                component.mFlags.add(MotionPhotosComponent.Flag.PROCESS_FRAME);
                break;
            case TASK_HALT_ENGINE:
                component.teardownMotionPhotos();
                break;
            default:
                // Reached by TASK_START_ENGINE and by any flag not matched above.
                component.setupMotionPhotos();
                break;
        }
    }
}
