/*
 * Rewrites the metadata of re-encoded image bytes. The image bytes are parsed, the metadata stored
 * with the original capture is copied in, and the result is serialized back to bytes. The
 * constructor captures the image container, a flag and optional thumbnail bytes for the later
 * modifyMetadata call.
 */
package com.motorola.camera.service;

import android.util.Log;

import com.motorola.camera.mcf.McfMetadataModificationCallable;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.saving.SaveImageService;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Metadata rewriter over an image container and thumbnail bytes.
 */
public final class WatermarkMetadataCallback
        implements
            McfMetadataModificationCallable {
    /**
     * Hold the container, the thumbnail bytes and the flag as Object and boolean fields.
     * modifyMetadata casts them back, so target must be an ImageContainer and extra a byte array
     * or null.
     */
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object extra;
    public final /* synthetic */ boolean flag;

    public WatermarkMetadataCallback(
            SaveImageService.ImageContainer container,
            boolean flag, byte[] thumbnailBytes) {
        this.target = container;
        this.flag = flag;
        this.extra = thumbnailBytes;
    }

    /**
     * When flag is set, mUHdrMpfApp2 and mUHdrGContainerApp1 are carried over only if the
     * container has mUHdrMpfApp2, and the primary image size is set in either case. Non-null
     * thumbnail bytes replace the thumbnail. Returns null on an IOException.
     */
    @Override
    public final byte[] modifyMetadata(byte[] imageByteArray,
            int mPrimaryImageSize) {
        SaveImageService.ImageContainer container =
                                                 (SaveImageService.ImageContainer) this.target;
        byte[] jpegMetadata = (byte[]) this.extra;
        float f = WatermarkEditorService.AREA_RATIO;
        try {
            PhotoMetadata photoMetadata =
                                          new PhotoMetadata(new ByteArrayInputStream(imageByteArray));
            photoMetadata
                    .copyPhotoMetadata(container.mMediaData.mMetadata);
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
            if (jpegMetadata != null) {
                photoMetadata.setThumbnailBytes(jpegMetadata);
            }
            return photoMetadata.saveAttributesToByteArray(uhdrEnabled);
        } catch (IOException e) {
            Log.e("WatermarkEditorService", e.getMessage(), e);
            return null;
        }
    }
}
