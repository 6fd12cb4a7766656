/*
 * Lists the kinds of media the camera saves, each with a file extension and MIME type, and maps
 * each kind to the broadcast intents that announce a newly saved item at a given Uri.
 */
package com.motorola.camera.storage;

import android.content.Intent;
import android.net.Uri;

import kotlin.NoWhenBranchMatchedException;

public enum MediaType {
    IMAGE_JPG(".jpg", "image/jpeg"),
    VIDEO_MP4(".mp4", "video/mp4"),
    IMAGE_DNG(".dng", "image/x-adobe-dng"),
    IMAGE_GIF(".gif", "image/gif"),
    DOCUMENT_PDF(".pdf", "application/pdf");

    public final String extension;
    public final String mimeType;

    public final Intent[] getNewMediaIntents(Uri uri) {
        int ordinal = ordinal();
        // Ordinals 0, 2 and 3 are JPG, DNG and GIF, so every still image gets both the platform
        // and the camera picture actions.
        if (ordinal == 0 || ordinal == 2 || ordinal == 3) {
            return new Intent[]{new Intent("android.hardware.action.NEW_PICTURE", uri), new Intent("com.android.camera.NEW_PICTURE", uri)};
        }
        if (ordinal == 1) {
            return new Intent[]{new Intent("android.hardware.action.NEW_VIDEO", uri)};
        }
        // PDF documents announce nothing, so callers get an empty array, not null.
        if (ordinal == 4) {
            return new Intent[0];
        }
        throw new NoWhenBranchMatchedException();
    }

    private MediaType(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }
}
