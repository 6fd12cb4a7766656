package com.motorola.camera.background.common.msg;

import kotlinx.serialization.KSerializer;

/**
 * Returns the single shared serializer for Params.
 */
public final class MsgProcessJobCompleteImage$Companion$Params$Companion {
    public final KSerializer serializer() {
        return MsgProcessJobCompleteImage$Companion$Params$$serializer.INSTANCE;
    }
}
