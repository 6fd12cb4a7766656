package com.motorola.camera.fsm.camera.subfsms;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf$ProgressType;

import java.util.ArrayList;

/**
 * Progress of a single MCF request within a job.
 * @see McfStateMachine$McfJobHolder
 */
public final class McfStateMachine$McfRequestHolder {
    /**
     * Terminal entries here decide whether stream setup may change.
     */
    public final ArrayList<Mcf$ProgressType> mProgressList = new ArrayList<>();
    public final Mcf.InstanceType mInstanceType;
    /**
     * Negative until an estimate is known.
     */
    public long mTimeEstimate = -1;

    public McfStateMachine$McfRequestHolder(Mcf.InstanceType instanceType) {
        mInstanceType = instanceType;
    }

    @Override
    public final String toString() {
        return "McfRequestHolder{" +
                "mInstanceType=" + mInstanceType +
                ", mProgressList=" + mProgressList +
                ", mTimeEstimate=" + mTimeEstimate +
                '}';
    }
}
