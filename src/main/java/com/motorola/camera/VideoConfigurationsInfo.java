/*
 * Unpacks a flat list of integers describing one video configuration into named fields: width,
 * height, maximum preview fps, video fps, live shot and EIS support flags, and optionally the
 * maximum live shot width and height. equals and hashCode use only the size, fps and flag fields,
 * leaving out mDataSize and mMaxLiveShotSize. Two configurations that differ only in live shot
 * size are therefore equal.
 */
package com.motorola.camera;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public final class VideoConfigurationsInfo {

    public final int mDataSize;
    public final int mIsLiveShotSupported;
    public final int mIsEisSupported;
    @NonNull public final Size mVideoSize;
    public final int mMaxPreviewFps;
    public final int mVideoFps;
    /**
     * Stays null unless the constructor read a live shot size.
     */
    @Nullable public Size mMaxLiveShotSize;

    /**
     * size is the count of values in videoConfigs; the list needs at least six entries, and eight
     * when a live shot size is present.
     */
    public VideoConfigurationsInfo(int size, List<Integer> videoConfigs) {
        mDataSize = size;
        mVideoSize = new Size(videoConfigs.get(0), videoConfigs.get(1));
        mMaxPreviewFps = videoConfigs.get(2);
        mVideoFps = videoConfigs.get(3);
        mIsLiveShotSupported = videoConfigs.get(4);
        mIsEisSupported = videoConfigs.get(5);

        // The test holds for size 7 and above; for example, size 8 reads indices 6 and 7, while
        // size 6 leaves mMaxLiveShotSize null.
        if ((size - 5) > 1) {
            mMaxLiveShotSize = new Size(videoConfigs.get(6), videoConfigs.get(7));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof VideoConfigurationsInfo){
            VideoConfigurationsInfo videoConfigurationsInfo = (VideoConfigurationsInfo)obj;
            return Objects.equals(this.mVideoSize, videoConfigurationsInfo.mVideoSize)
                    && Objects.equals(this.mMaxPreviewFps, videoConfigurationsInfo.mMaxPreviewFps)
                    && Objects.equals(this.mVideoFps, videoConfigurationsInfo.mVideoFps)
                    && Objects.equals(this.mIsLiveShotSupported, videoConfigurationsInfo.mIsLiveShotSupported)
                    && Objects.equals(this.mIsEisSupported, videoConfigurationsInfo.mIsEisSupported);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects always get equal hashes.
        int result = 33;
        result = 42 * result + this.mVideoSize.hashCode();
        result = 42 * result + this.mMaxPreviewFps;
        result = 42 * result + this.mVideoFps;
        result = 42 * result + this.mIsLiveShotSupported;
        result = 42 * result + this.mIsEisSupported;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder videoConfigurationString = new StringBuilder();
        videoConfigurationString.append("videoConfigurationsInfo data:  ");

        videoConfigurationString.append("video size = ").append(mVideoSize.toString()).append(", ");
        videoConfigurationString.append("maxPreviewFPS = ").append(mMaxPreviewFps).append(", ");
        videoConfigurationString.append("videoFPS = ").append(mVideoFps).append(", ");
        videoConfigurationString.append("isLiveShotSupported = ").append(mIsLiveShotSupported).append(", ");
        videoConfigurationString.append("isEisSupported = ").append(mIsEisSupported);

        // Same test as in the constructor, so the live shot size is printed exactly when the
        // constructor set it.
        if ((mDataSize - 5) > 1) {
            videoConfigurationString.append(", maxLiveShotSize = ").append(mMaxLiveShotSize);
        }
        return videoConfigurationString.toString();
    }

}
