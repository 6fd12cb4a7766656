package com.motorola.camera.background.common.msg;

import kotlinx.serialization.KSerializer;

public final class MsgProcessJobAck$Companion$Params$Companion {
   /**
    * Returns the shared singleton serializer rather than a new one per call.
    */
   public final KSerializer serializer() {
      return MsgProcessJobAck$Companion$Params$$serializer.INSTANCE;
   }
}
