/*
 * Immutable value object holding a video size, a maximum frame rate and a batch count, read in
 * order from an integer list. Equality and hashing use all three fields, so instances can be
 * compared or used as set members.
 */
package com.motorola.camera;

import android.util.Size;

import java.util.List;
import java.util.Objects;

public final class MtkAvailableSmvrModeData {
    public final Size mVideoSize;
    public final int mMaxFps;
    public final int mCustomBatchNum;

    /**
     * Reads indexes 0 to 3 as width, height, max fps and batch count; later elements are ignored
     * and a shorter list throws IndexOutOfBoundsException.
     */
    public MtkAvailableSmvrModeData(List<Integer> info) {
        mVideoSize = new Size(info.get(0), info.get(1));
        mMaxFps = info.get(2);
        mCustomBatchNum = info.get(3);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof MtkAvailableSmvrModeData) {
            MtkAvailableSmvrModeData info = (MtkAvailableSmvrModeData) obj;
            // The int fields are boxed here, so they are compared by value.
            return Objects.equals(this.mVideoSize, info.mVideoSize)
                    && Objects.equals(this.mMaxFps, info.mMaxFps)
                    && Objects.equals(this.mCustomBatchNum, info.mCustomBatchNum);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // A plain sum, so equal objects hash alike; for example, 120 fps with batch 4 adds 124 to
        // the size's hash.
        return mVideoSize.hashCode() + mMaxFps + mCustomBatchNum;
    }

    @Override
    public final String toString() {
        return "MtkAvailableSmvrModesData: " +
                " video size = " + mVideoSize.toString() +
                ", maxFPS = " + mMaxFps +
                ", customBatchNum = " + mCustomBatchNum;
    }
}
