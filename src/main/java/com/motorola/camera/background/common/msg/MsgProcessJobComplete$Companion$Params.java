/*
 * Holds the outcome of a finished job: two context strings and a ReturnCode status, fixed once
 * built. One constructor serves the deserializer and checks a bit mask of the elements it saw; the
 * other is for callers that only have a status and gives both strings the same fixed marker.
 * Equality, hashing and the text form all use the three fields in the same order, and the nested
 * companion returns the serializer that reads and writes this class.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.ReturnCode;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumSerializer;

public final class MsgProcessJobComplete$Companion$Params {
    public static final MsgProcessJobComplete$Companion$Params.Companion Companion = new MsgProcessJobComplete$Companion$Params.Companion();
    /**
     * Indexed like the descriptor's elements; slots 0 and 1 stay null because the strings go
     * through the string serializer, and slot 2 converts ReturnCode constants.
     */
    public static final KSerializer[] $childSerializers;
    public final String jobContext;
    public final String resultsContext;
    public final ReturnCode status;

    static {
        KSerializer[] serializers = new KSerializer[3];
        serializers[0] = null;
        serializers[1] = null;
        ReturnCode[] codes = ReturnCode.values();
        Intrinsics.checkNotNullParameter(codes, "values");
        serializers[2] = new EnumSerializer("com.motorola.camera.background.common.ReturnCode", codes);
        $childSerializers = serializers;
    }

    /**
     * Called by the deserializer. Example: if status was absent, the mask is 3, and 3 & 7 is 3,
     * not 7, so construction fails.
     */
    public MsgProcessJobComplete$Companion$Params(int seenMask, String jobContext, String resultsContext, ReturnCode status) {
        // all three fields are required
        if (7 == (seenMask & 7)) {
            this.jobContext = jobContext;
            this.resultsContext = resultsContext;
            this.status = status;
            return;
        }
        // This call throws, naming the fields whose bits are clear, so no field is ever left
        // unassigned.
        PluginExceptionsKt.throwMissingFieldException(seenMask, 7, MsgProcessJobComplete$Companion$Params$$serializer.descriptor);
        throw null;
    }

    /**
     * Both context strings get the same value, so two instances built here are equal exactly when
     * their status values are equal.
     */
    public MsgProcessJobComplete$Companion$Params(ReturnCode status) {
        this.jobContext = "DONE";
        this.resultsContext = "DONE";
        this.status = status;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgProcessJobComplete$Companion$Params)) {
            return false;
        }
        MsgProcessJobComplete$Companion$Params other = (MsgProcessJobComplete$Companion$Params) obj;
        // status is an enum constant, so comparing by identity is comparing by value.
        if (!Intrinsics.areEqual(this.jobContext, other.jobContext) || !Intrinsics.areEqual(this.resultsContext, other.resultsContext) || this.status != other.status) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (jobContext * 31 + resultsContext) * 31 + status in wrapping int arithmetic;
        // with hashes 1, 2 and 3 this gives 31, then 33 * 31 = 1023, then 1026.
        int hashCode = this.jobContext.hashCode() * 31;
        int hashCode2 = (this.resultsContext.hashCode() + hashCode) * 31;
        return this.status.hashCode() + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Params(jobContext=");
        sb.append(this.jobContext);
        sb.append(", resultsContext=");
        sb.append(this.resultsContext);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(")");
        return sb.toString();
    }

public static final class Companion {
    /**
     * Returns the shared singleton, so every caller gets the same serializer and descriptor.
     */
    public final KSerializer serializer() {
        return MsgProcessJobComplete$Companion$Params$$serializer.INSTANCE;
    }
}
}
