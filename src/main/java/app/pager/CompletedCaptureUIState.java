/*
 * Pairs a UiState with a CompletionReason. The no-argument constructor fixes them at Uninitialized
 * and None, and the other described fields appear only as constants in equals, hashCode and
 * toString.
 */
package app.pager;

import app.pdf.CaptureTimings;

import kotlin.jvm.internal.Intrinsics;

public final class CompletedCaptureUIState {
    public final UiState uiState;
    public final CompletionReason completionReason;

    /**
     * Being the only constructor, it gives every instance the same field values, so all instances
     * compare equal.
     */
    public CompletedCaptureUIState() {
        this.uiState = Uninitialized.INSTANCE;
        this.completionReason = CompletionReason.None;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompletedCaptureUIState)) {
            return false;
        }
        CompletedCaptureUIState other = (CompletedCaptureUIState) o;
        if (!Intrinsics.areEqual(uiState, other.uiState)) {
            return false;
        }
        // position and cameraPreview are always null
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return completionReason == other.completionReason;
    }

    @Override
    public final int hashCode() {
        // sensorOffset is always 0
        int result = CaptureTimings.hashInt(0, ((uiState.hashCode() * 31 + 0) * 31 + 0) * 31);
        return completionReason.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "CompletedCaptureUIState(uiState=" + uiState
                + ", position=null, cameraPreview=null, sensorOffset=0, completionReason=" + completionReason + ")";
    }
}
