package com.motorola.camera.background.common.msg;

import kotlinx.serialization.KSerializer;

/**
 * Returns the single serializer instance for Params.
 */
public final class MsgProcessJobImage$Companion$Params$Companion {
    public final KSerializer serializer() {
        return MsgProcessJobImage$Companion$Params$$serializer.INSTANCE;
    }
}
