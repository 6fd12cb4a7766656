package com.motorola.camera.superslowmotion;

/**
 * Holds a reference to the owning process for the decoder; it adds no behaviour of its own.
 */
public final class SuperSlowMotionProcess$decoderCallback$1 {
    public final SuperSlowMotionProcess this$0;

    public SuperSlowMotionProcess$decoderCallback$1(SuperSlowMotionProcess process) {
        this.this$0 = process;
    }
}
