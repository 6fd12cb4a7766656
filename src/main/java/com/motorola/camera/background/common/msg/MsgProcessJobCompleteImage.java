/*
 * A message type that only tags itself as PROCESS_JOB_COMPLETE_IMAGE through the MsgBase
 * constructor.
 */
package com.motorola.camera.background.common.msg;

public final class MsgProcessJobCompleteImage extends MsgBase {
    public static final int initFlag;

    static {
        initFlag = 0;
    }

    public MsgProcessJobCompleteImage() {
        super(MsgType.PROCESS_JOB_COMPLETE_IMAGE);
    }
}
