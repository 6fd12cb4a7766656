package com.motorola.camera.background.common.msg;

import kotlinx.serialization.KSerializer;

/**
 * Returns the one shared serializer instance for Params.
 */
public final class MsgProcessJobComplete$Companion$Params$Companion {
    public final KSerializer serializer() {
        return MsgProcessJobComplete$Companion$Params$$serializer.INSTANCE;
    }
}
