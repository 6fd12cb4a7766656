package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

/**
 * Last reported focus state for one camera. The -1 values mark fields not seen yet, and the -1
 * frame number lets the first result of any frame number through.
 */
public final class AutoFocusStateMachine$FocusHolder {
    public int mLastAfState = -1;
    public int mLastAfMode = -1;
    /**
     * Starting at stationary means a first AF-off result with a stationary lens, under a mode that
     * was already recorded as off, is taken as unchanged.
     */
    public int mLastLensState = CaptureResult.LENS_STATE_STATIONARY;
    public boolean mWaitingUnlock = false;
    public long mFrameNumber = -1;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder().append("FocusHolder{")
                .append("lastAfMode:").append(AutoFocusStateMachine.getAfModeAsString(mLastAfMode))
                .append(" lastAfState:");
        switch (mLastAfState) {
            case 0:
                sb.append("CONTROL_AF_STATE_INACTIVE");
                break;
            case 1:
                sb.append("CONTROL_AF_STATE_PASSIVE_SCAN");
                break;
            case 2:
                sb.append("CONTROL_AF_STATE_PASSIVE_FOCUSED");
                break;
            case 3:
                sb.append("CONTROL_AF_STATE_ACTIVE_SCAN");
                break;
            case 4:
                sb.append("CONTROL_AF_STATE_FOCUSED_LOCKED");
                break;
            case 5:
                sb.append("CONTROL_AF_STATE_NOT_FOCUSED_LOCKED");
                break;
            case 6:
                sb.append("CONTROL_AF_STATE_PASSIVE_UNFOCUSED");
                break;
            default:
                sb.append("UNKNOWN(").append(mLastAfState).append(")");
                break;
        }
        sb.append("}");
        return sb.toString();
    }
}
