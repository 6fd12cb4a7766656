package com.motorola.camera.device;

import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;

/**
 * Helper class that holds the camera state machine state.
 */
public final class CameraStateManager$CameraStatusHolder {
    /**
     * A new holder starts UNUSED for both camera and session, with preview 2, not master and not
     * linked.
     */
    public CameraStateManager$Status mOpen = CameraStateManager$Status.UNUSED;
    public CameraStateManager$Status mSession = CameraStateManager$Status.UNUSED;
    public int mPreview = 2;
    public boolean mIsMaster = false;
    public boolean mIsLinked = false;
    public boolean mNeedCloseAfterError = false;

    public CameraStateManager$CameraStatusHolder(){
    }

    /**
     * A null source leaves the defaults, so listeners still get a usable holder while clear() is
     * running.
     */
    public CameraStateManager$CameraStatusHolder(CameraStateManager$CameraStatusHolder src) {
        if (null != src){
            this.mOpen = src.mOpen;
            this.mSession = src.mSession;
            this.mPreview = src.mPreview;
            this.mIsMaster = src.mIsMaster;
            this.mIsLinked = src.mIsLinked;
            this.mNeedCloseAfterError = src.mNeedCloseAfterError;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CameraStatusHolder{");
        sb.append("mOpen=").append(mOpen);
        sb.append(", mSession=").append(mSession);
        // mPreview is written through the same formatter that setPreviewStatus uses in its
        // messages.
        sb.append(", mPreview=").append(PhotoMode$$ExternalSyntheticOutline0.stringValueOf(mPreview));
        sb.append(", mIsMaster=").append(mIsMaster);
        sb.append(", mIsLinked=").append(mIsLinked);
        sb.append(", mNeedCloseAfterError=").append(mNeedCloseAfterError);
        sb.append('}');
        return sb.toString();
    }
}
