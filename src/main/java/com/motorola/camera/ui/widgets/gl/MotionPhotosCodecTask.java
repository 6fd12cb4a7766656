/*
 * Runnable that the codec callback submits to the component's executor to restart encoding after
 * an error: flag 0 tears motion photos down and any other value sets them up again.
 */
package com.motorola.camera.ui.widgets.gl;

/**
 * Tears down or sets up motion photos after a codec error.
 */
public final class MotionPhotosCodecTask implements Runnable {
    private final MotionPhotosCodecCallback callback;
    private final int taskFlag;
    public static final int CODEC_TASK_TEARDOWN_MOTION_PHOTOS = 0;
    public static final int CODEC_TASK_SETUP_MOTION_PHOTOS = 1;

    public MotionPhotosCodecTask(MotionPhotosCodecCallback callback, int flag) {
        this.taskFlag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (taskFlag) {
            case CODEC_TASK_TEARDOWN_MOTION_PHOTOS:
                callback.component.teardownMotionPhotos();
                break;
            default:
                callback.component.setupMotionPhotos();
        }
    }
}
