/*
 * Holds the jobContext text of a process-job acknowledgement, with equality, hashing and printing
 * based on that text alone. Code builds it with the no-argument constructor, which always stores
 * the same fixed text. The serializer rebuilds it from decoded input through the constructor that
 * takes a field bitmask.
 */
package com.motorola.camera.background.common.msg;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.KSerializer;

public final class MsgProcessJobAck$Companion$Params {
   public static final MsgProcessJobAck$Companion$Params.Companion Companion;
   public final String jobContext;

   static {
      Companion = new MsgProcessJobAck$Companion$Params.Companion();
   }

   public MsgProcessJobAck$Companion$Params() {
      this.jobContext = "ProcessJob Msg Ack";
   }

   public MsgProcessJobAck$Companion$Params(int seen, String jobContext) {
      // Unless bit 0 is set, showing jobContext was decoded, throwMissingFieldException reports
      // the absent field against the serializer's descriptor.
      if (1 != (seen & 1)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 1, MsgProcessJobAck$Companion$Params$$serializer.descriptor);
         throw null;
      } else {
         this.jobContext = jobContext;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MsgProcessJobAck$Companion$Params)) {
         return false;
      } else {
         MsgProcessJobAck$Companion$Params params = (MsgProcessJobAck$Companion$Params)other;
         return Intrinsics.areEqual(this.jobContext, params.jobContext);
      }
   }

   @Override
   public final int hashCode() {
      return this.jobContext.hashCode();
   }

   @Override
   public final String toString() {
      return "Params(jobContext=" + this.jobContext + ")";
   }

public static final class Companion {
   public final KSerializer serializer() {
      return MsgProcessJobAck$Companion$Params$$serializer.INSTANCE;
   }
}
}
