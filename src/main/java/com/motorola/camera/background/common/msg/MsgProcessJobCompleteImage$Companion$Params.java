/*
 * Carries the result of an image job: an app context string, a job context string and a ReturnCode
 * status, all final. The mask constructor is used only by deserialization and refuses a record
 * with any element missing; the three-argument constructor rejects null arguments for callers
 * building one directly. equals, hashCode and toString use the fields in the order appContext,
 * jobContext, status, and the companion returns the matching serializer.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.ReturnCode;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumSerializer;

public final class MsgProcessJobCompleteImage$Companion$Params {
    public static final MsgProcessJobCompleteImage$Companion$Params.Companion Companion = new MsgProcessJobCompleteImage$Companion$Params.Companion();
    /**
     * Slot 2 holds the ReturnCode enum serializer; slots 0 and 1 are null since strings use the
     * string serializer.
     */
    public static final KSerializer[] $childSerializers;
    public final String appContext;
    public final String jobContext;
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
     * seenMask comes from the deserializer. Example: only appContext and status read gives 1 | 4 =
     * 5, and 5 & 7 is not 7, so this throws.
     */
    public MsgProcessJobCompleteImage$Companion$Params(int seenMask, String appContext, String jobContext, ReturnCode status) {
        // all three fields are required
        if (7 == (seenMask & 7)) {
            this.appContext = appContext;
            this.jobContext = jobContext;
            this.status = status;
            return;
        }
        // Throws, listing the elements whose bits are clear; the fields are never assigned from a
        // partial record.
        PluginExceptionsKt.throwMissingFieldException(seenMask, 7, MsgProcessJobCompleteImage$Companion$Params$$serializer.descriptor);
        throw null;
    }

    public MsgProcessJobCompleteImage$Companion$Params(String appContext, String jobContext, ReturnCode status) {
        // A null argument fails here, so every instance built through this constructor has
        // non-null fields and hashCode cannot meet a null.
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(jobContext, "jobContext");
        Intrinsics.checkNotNullParameter(status, "status");
        this.appContext = appContext;
        this.jobContext = jobContext;
        this.status = status;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgProcessJobCompleteImage$Companion$Params)) {
            return false;
        }
        MsgProcessJobCompleteImage$Companion$Params other = (MsgProcessJobCompleteImage$Companion$Params) obj;
        // status is compared by identity, which is enough because each enum constant exists only
        // once.
        if (!Intrinsics.areEqual(this.appContext, other.appContext) || !Intrinsics.areEqual(this.jobContext, other.jobContext) || this.status != other.status) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Evaluates (appContext * 31 + jobContext) * 31 + status with int overflow wrapping;
        // hashes 1, 2, 3 give 31, then 1023, then 1026.
        int hashCode = this.appContext.hashCode() * 31;
        int hashCode2 = (this.jobContext.hashCode() + hashCode) * 31;
        return this.status.hashCode() + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Params(appContext=");
        sb.append(this.appContext);
        sb.append(", jobContext=");
        sb.append(this.jobContext);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(")");
        return sb.toString();
    }

public static final class Companion {
    public final KSerializer serializer() {
        // Every call returns the same singleton serializer.
        return MsgProcessJobCompleteImage$Companion$Params$$serializer.INSTANCE;
    }
}
}
