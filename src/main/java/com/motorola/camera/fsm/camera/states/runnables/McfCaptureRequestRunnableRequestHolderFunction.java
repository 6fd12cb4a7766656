/*
 * Supplies new McfRequestHolder objects of a fixed instance type, as a Function keyed by
 * McfInstanceIdentifier.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfRequestHolder;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInstanceIdentifier;

import java.util.function.Function;

/**
 * Creates a new {@link McfRequestHolder} of the given
 * {@link Mcf.InstanceType} for a {@link McfInstanceIdentifier}.
 */
public final class McfCaptureRequestRunnableRequestHolderFunction implements
        Function<McfInstanceIdentifier, McfRequestHolder> {
    public final int classId;
    public final Mcf.InstanceType type;

    public McfCaptureRequestRunnableRequestHolderFunction(Mcf.InstanceType type, int classId) {
        this.classId = classId;
        this.type = type;
    }

    @Override
    public final McfRequestHolder apply(McfInstanceIdentifier mcfId) {
        // Whatever the classId, each call returns a fresh holder built from the stored type.
        switch (classId) {
            case 0:
                return new McfRequestHolder(type);
            default:
                return new McfRequestHolder(type);
        }
    }
}
