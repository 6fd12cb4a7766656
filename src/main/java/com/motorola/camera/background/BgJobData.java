/*
 * Holds one background job: its task id, an integer action, an optional Bundle of arguments and a
 * retry counter, with equals, hashCode and toString built from all four fields.
 */
package com.motorola.camera.background;

import android.os.Bundle;

import com.motorola.camera.background.common.TaskId;

import kotlin.jvm.internal.Intrinsics;

public final class BgJobData {
    public final TaskId taskId;
    public final int action;
    public final Bundle bundle;
    /**
     * Starts at 0 and is the only mutable field. Because it takes part in equals and hashCode,
     * changing it changes both results.
     */
    public int retryCount;

    public BgJobData(TaskId id, int action, Bundle bundle) {
        Intrinsics.checkNotNullParameter(id, "taskId");
        this.taskId = id;
        this.action = action;
        this.bundle = bundle;
        this.retryCount = 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BgJobData)) {
            return false;
        }

        var otherData = (BgJobData) other;
        if (!Intrinsics.areEqual(this.taskId, otherData.taskId)) {
            return false;
        }
        if (this.action != otherData.action) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bundle, otherData.bundle)) {
            return false;
        }

        return (this.retryCount == otherData.retryCount);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in declaration order: ((taskId*31 + action)*31 +
        // bundle)*31 + retryCount. For example, with hashes 1, 2 and 3 and retryCount 0, this
        // gives ((31+2)*31+3)*31 = 31806.
        return Integer.hashCode(this.retryCount) + (this.bundle.hashCode() + (Integer.hashCode(this.action) + this.taskId.hashCode() * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "BgJobData(taskId=" + this.taskId + ", action=" + this.action + ", bundle=" + this.bundle + ", retryCount=" + this.retryCount + ")";
    }
}
