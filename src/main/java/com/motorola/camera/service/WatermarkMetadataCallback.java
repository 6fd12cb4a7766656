package com.motorola.camera.service;

import android.util.Log;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$$ExternalSyntheticLambda0;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$AudioTrackInfo;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$Parameters;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$TrackInfo$Factory;

import com.google.android.material.shape.CornerTreatment;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList$Itr;
import com.google.common.collect.Ordering;
import com.google.common.collect.RegularImmutableList;
import com.motorola.camera.mcf.McfMetadataModificationCallable;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.saving.SaveImageService$ImageContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import kotlin.UnsignedKt;

/**
 * Serves two unrelated roles chosen by the constructor. One is a track info factory over a
 * DefaultTrackSelector and its parameters; the other is a metadata rewriter over an image
 * container and thumbnail bytes. Calling the method of the other role fails the cast.
 */
public final class WatermarkMetadataCallback
        implements
            DefaultTrackSelector$TrackInfo$Factory,
            McfMetadataModificationCallable {
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object extra;
    public final /* synthetic */ boolean flag;

    public WatermarkMetadataCallback(DefaultTrackSelector defaultTrackSelector,
                                     DefaultTrackSelector$Parameters parameters, boolean flag) {
        this.target = defaultTrackSelector;
        this.extra = parameters;
        this.flag = flag;
    }

    public WatermarkMetadataCallback(
            SaveImageService$ImageContainer container,
            boolean flag, byte[] thumbnailBytes) {
        this.target = container;
        this.flag = flag;
        this.extra = thumbnailBytes;
    }

    @Override
    public final RegularImmutableList create(int rendererIndex, TrackGroup trackGroup,
            int[] formatSupports) {
        DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) this.target;
        DefaultTrackSelector$Parameters parameters = (DefaultTrackSelector$Parameters) this.extra;
        boolean isEnabled = this.flag;
        Ordering ordering = DefaultTrackSelector.FORMAT_VALUE_ORDERING;
        defaultTrackSelector.getClass();
        DefaultTrackSelector$$ExternalSyntheticLambda0 formatChecker =
                new DefaultTrackSelector$$ExternalSyntheticLambda0(defaultTrackSelector);
        ImmutableList$Itr emptyItr = ImmutableList.EMPTY_ITR;
        UnsignedKt.checkNonnegative(4, "initialCapacity");
        Object[] trackInfos = new Object[4];
        int trackIndex = 0;
        int count = 0;
        // Builds one AudioTrackInfo per track, so formatSupports needs at least trackGroup.length
        // entries. An empty group gives an empty list.
        while (trackIndex < trackGroup.length) {
            DefaultTrackSelector$AudioTrackInfo trackInfo =
                    new DefaultTrackSelector$AudioTrackInfo(rendererIndex, trackGroup, trackIndex,
                    parameters, formatSupports[trackIndex], isEnabled,
                    formatChecker);
            int newCount = count + 1;
            // Grows the array only when it is full; the list wraps the first count slots.
            if (trackInfos.length < newCount) {
                trackInfos = Arrays.copyOf(trackInfos,
                        CornerTreatment.expandedCapacity(trackInfos.length, newCount));
            }
            trackInfos[count] = trackInfo;
            trackIndex++;
            count = newCount;
        }
        return ImmutableList.asImmutableList(count, trackInfos);
    }

    @Override
    public final byte[] modifyMetadata(byte[] imageByteArray,
            int mPrimaryImageSize) {
        SaveImageService$ImageContainer container =
                                                 (SaveImageService$ImageContainer) this.target;
        byte[] jpegMetadata = (byte[]) this.extra;
        float f = WatermarkEditorService.AREA_RATIO;
        try {
            PhotoMetadata photoMetadata =
                                          new PhotoMetadata(new ByteArrayInputStream(imageByteArray));
            photoMetadata
                    .copyPhotoMetadata(container.mMediaData.mMetadata);
            // With the flag set, the gain map segments are copied only when the container has
            // them, and the primary image size is recorded.
            boolean uhdrEnabled = this.flag;
            if (uhdrEnabled) {
                PhotoMetadata existingMetadata = container.mMediaData.mMetadata;
                if (existingMetadata.mUHdrMpfApp2 != null) {
                    byte[] gainMapImageByteArray = existingMetadata.mUHdrMpfApp2;
                    photoMetadata.mUHdrMpfApp2 = gainMapImageByteArray;
                    photoMetadata.mUHdrGContainerApp1 = existingMetadata.mUHdrGContainerApp1;
                }
                photoMetadata.mPrimaryImageSize = mPrimaryImageSize;
            }
            // Null skips setting the thumbnail.
            if (jpegMetadata != null) {
                photoMetadata.setThumbnailBytes(jpegMetadata);
            }
            return photoMetadata.saveAttributesToByteArray(uhdrEnabled);
        } catch (IOException e) {
            Log.e("WatermarkEditorService", e.getMessage(), e);
            // Returns null when reading or saving the metadata fails.
            return null;
        }
    }
}
