/*
 * Holds an immutable pair of ints reporting job progress, with value equality and a readable
 * toString; its Companion hands out the shared serializer.
 */
package com.motorola.camera.background.common.msg;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.KSerializer;

public final class MsgProgressIndicator$Companion$Params {
    public static final MsgProgressIndicator$Companion$Params.Companion Companion = new MsgProgressIndicator$Companion$Params.Companion();
    public final int stepsCompleted;
    public final int stepsTotal;

    public MsgProgressIndicator$Companion$Params(int seenFields, int stepsCompleted, int stepsTotal) {
        // Both bits of seenFields must be set. For example, seenFields = 1 gives 1 & 3 = 1, so a
        // missing-field error against the serializer's descriptor is raised instead of building
        // the object.
        if (3 != (seenFields & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 3, MsgProgressIndicator$Companion$Params$$serializer.descriptor);
            throw null;
        }
        this.stepsCompleted = stepsCompleted;
        this.stepsTotal = stepsTotal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgProgressIndicator$Companion$Params)) {
            return false;
        }
        MsgProgressIndicator$Companion$Params params = (MsgProgressIndicator$Companion$Params) obj;
        return this.stepsCompleted == params.stepsCompleted && this.stepsTotal == params.stepsTotal;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so Params(2, 5) hashes to 2 * 31 + 5 = 67.
        return Integer.hashCode(this.stepsTotal) + (Integer.hashCode(this.stepsCompleted) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Params(stepsCompleted=");
        sb.append(this.stepsCompleted);
        sb.append(", stepsTotal=");
        sb.append(this.stepsTotal);
        sb.append(")");
        return sb.toString();
    }

public static final class Companion {
    public final KSerializer serializer() {
        // Returns the same serializer object on every call.
        return MsgProgressIndicator$Companion$Params$$serializer.INSTANCE;
    }
}
}
