package com.motorola.camera.background.common.msg;

import kotlinx.serialization.KSerializer;

public final class MsgProgressIndicator$Companion$Params$Companion {
    /**
     * Returns the single shared serializer instance for every caller.
     */
    public final KSerializer serializer() {
        return MsgProgressIndicator$Companion$Params$$serializer.INSTANCE;
    }
}
