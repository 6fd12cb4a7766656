/*
 * Describes an image processing request: an app context string, an algorithm context string and a
 * Priority, all final. The mask constructor is used only by deserialization and demands all three
 * elements; the direct constructor rejects nulls. Value equality, hashing and the text form cover
 * the fields in declaration order, and the companion exposes the serializer that pairs with this
 * class.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.Priority;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumSerializer;

public final class MsgProcessJobImage$Companion$Params {
    public static final MsgProcessJobImage$Companion$Params.Companion Companion = new MsgProcessJobImage$Companion$Params.Companion();
    /**
     * Matches the descriptor's indices; slot 2 converts Priority constants, and the string slots
     * stay null.
     */
    public static final KSerializer[] $childSerializers;
    public final String appContext;
    public final String algContext;
    public final Priority priority;

    static {
        KSerializer[] serializers = new KSerializer[3];
        serializers[0] = null;
        serializers[1] = null;
        Priority[] priorities = Priority.values();
        Intrinsics.checkNotNullParameter(priorities, "values");
        serializers[2] = new EnumSerializer("com.motorola.camera.background.common.Priority", priorities);
        $childSerializers = serializers;
    }

    /**
     * Called with the mask built while reading. Example: appContext and algContext alone give 3,
     * and 3 & 7 is not 7, so the record is refused.
     */
    public MsgProcessJobImage$Companion$Params(int seenMask, String appContext, String algContext, Priority priority) {
        // all three fields are required
        if (7 == (seenMask & 7)) {
            this.appContext = appContext;
            this.algContext = algContext;
            this.priority = priority;
            return;
        }
        // Throws, naming the elements whose bits are clear, so a partial record never becomes an
        // object.
        PluginExceptionsKt.throwMissingFieldException(seenMask, 7, MsgProcessJobImage$Companion$Params$$serializer.descriptor);
        throw null;
    }

    public MsgProcessJobImage$Companion$Params(String appContext, String algContext, Priority priority) {
        // Null arguments are refused here, which keeps hashCode and toString free of null fields
        // for directly built instances.
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(algContext, "algContext");
        Intrinsics.checkNotNullParameter(priority, "priority");
        this.appContext = appContext;
        this.algContext = algContext;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgProcessJobImage$Companion$Params)) {
            return false;
        }
        MsgProcessJobImage$Companion$Params other = (MsgProcessJobImage$Companion$Params) obj;
        // priority is an enum, so identity comparison settles equality.
        if (!Intrinsics.areEqual(this.appContext, other.appContext) || !Intrinsics.areEqual(this.algContext, other.algContext) || this.priority != other.priority) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (appContext * 31 + algContext) * 31 + priority with wrapping int math; hashes
        // 1, 2 and 3 give 1026.
        int hashCode = this.appContext.hashCode() * 31;
        int hashCode2 = (this.algContext.hashCode() + hashCode) * 31;
        return this.priority.hashCode() + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Params(appContext=");
        sb.append(this.appContext);
        sb.append(", algContext=");
        sb.append(this.algContext);
        sb.append(", priority=");
        sb.append(this.priority);
        sb.append(")");
        return sb.toString();
    }

public static final class Companion {
    public final KSerializer serializer() {
        // Returns the single shared serializer instance.
        return MsgProcessJobImage$Companion$Params$$serializer.INSTANCE;
    }
}
}
