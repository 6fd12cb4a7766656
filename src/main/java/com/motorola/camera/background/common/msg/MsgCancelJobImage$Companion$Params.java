/*
 * Holds the single jobContext text for a cancel-job message, with equality, hashing and a readable
 * form based on that text alone. Code builds it with the one-argument constructor, which rejects
 * null. The serializer uses the two-argument form and passes the bitmask of fields it read.
 */
package com.motorola.camera.background.common.msg;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.KSerializer;

public final class MsgCancelJobImage$Companion$Params {
   public static final MsgCancelJobImage$Companion$Params.Companion Companion = new MsgCancelJobImage$Companion$Params.Companion();
   public final String jobContext;

   public MsgCancelJobImage$Companion$Params(int seen, String jobContext) {
      // Bit 0 of seen must be set, meaning jobContext was present; otherwise
      // throwMissingFieldException reports the gap using the serializer's descriptor.
      if (1 != (seen & 1)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 1, MsgCancelJobImage$Companion$Params$$serializer.descriptor);
         throw null;
      } else {
         this.jobContext = jobContext;
      }
   }

   public MsgCancelJobImage$Companion$Params(String jobContext) {
      Intrinsics.checkNotNullParameter(jobContext, "jobContext");
      this.jobContext = jobContext;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MsgCancelJobImage$Companion$Params)) {
         return false;
      } else {
         MsgCancelJobImage$Companion$Params params = (MsgCancelJobImage$Companion$Params)other;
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
      return MsgCancelJobImage$Companion$Params$$serializer.INSTANCE;
   }
}
}
