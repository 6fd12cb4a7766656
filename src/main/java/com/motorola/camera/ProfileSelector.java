/*
 * Picks the CamcorderProfile whose frame area is closest to a requested size, scanning a range of
 * quality ids and loading each one that has a profile. getProfile works per camera and prefers a
 * profile that also matches the frame rate. selectProfile uses CamcorderProfile's default camera
 * and looks at area alone.
 */
package com.motorola.camera;

import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Range;
import android.util.SparseArray;

public abstract class ProfileSelector {
    /**
     * Inclusive bounds of the quality ids to scan; ids with no profile are skipped.
     */
    public static final Range QUALITIES_HIGH_SPEED = new Range(2000, 2008);
    public static final Range QUALITIES_NORMAL = new Range(0, 12);
    public static final Range QUALITIES_HIGH_SPEED_SMVR = new Range(2002, 2008);

    static {
        SparseArray qualitiesMap = new SparseArray();
        qualitiesMap.put(1, QUALITIES_NORMAL);
        qualitiesMap.put(2, QUALITIES_HIGH_SPEED);
    }

    public static CamcorderProfile getProfile(VideoFormat videoFormat, int cameraId, Range qualities,
                                              int matchMode) {
        float diff;
        // The target frame rate is the upper end of the format's capture-rate range.
        int frameRate = ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue();
        int area = videoFormat.getArea();
        boolean isSameArea = false;
        CamcorderProfile out = null;
        float minDiff = Float.MAX_VALUE;
        for (int quality = ((Integer) qualities.getLower()).intValue(); quality <= ((Integer) qualities.getUpper()).intValue(); quality++) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
                float area2 = (float) (profile.videoFrameHeight * profile.videoFrameWidth);
                // mode 2 accepts only profiles at least as large as the requested area
                if (matchMode != 2) {
                    diff = Math.abs(((float) area) - area2);
                } else if (((float) area) <= area2) {
                    diff = area2 - ((float) area);
                } else {
                    diff = Float.MAX_VALUE;
                }
                // An exact area match is taken at once and ends the scan if its frame rate also
                // matches. Otherwise isSameArea keeps any later inexact profile from replacing it,
                // while a later exact match still can.
                if (diff == 0.0f) {
                    out = profile;
                    if (frameRate == profile.videoFrameRate) {
                        break;
                    }
                    isSameArea = true;
                } else if (diff < minDiff && !isSameArea) {
                    minDiff = diff;
                    out = profile;
                }
            }
        }
        // Mode 2 found no profile at least as large as requested, so the scan reruns in mode 1,
        // which never recurses. For example, a 1920x1080 request with only 1280x720 available then
        // gets 1280x720.
        if (out == null && matchMode == 2) {
            Log.w("ProfileSelector", "valid media profile not found, trying closest");
            return getProfile(videoFormat, cameraId, qualities, 1);
        }
        return out;
    }

    public static CamcorderProfile selectProfile(int width, int height) {
        int area = width * height;
        CamcorderProfile out = null;
        float diff = -1.0f;
        for (int i = ((Integer) QUALITIES_NORMAL.getLower()).intValue(); i <= ((Integer) QUALITIES_NORMAL.getUpper()).intValue(); i++) {
            if (CamcorderProfile.hasProfile(i)) {
                CamcorderProfile profile = CamcorderProfile.get(i);
                float diff2 = Math.abs(
                        ((float) area) - (profile.videoFrameWidth * profile.videoFrameHeight));
                if (diff2 == 0.0f) {
                    return profile;
                }
                // -1 marks that nothing has been chosen yet. Ties keep the earlier quality id, and
                // null comes back when no id in QUALITIES_NORMAL has a profile.
                if (diff == -1.0f || diff2 < diff) {
                    out = profile;
                    diff = diff2;
                }
            }
        }
        return out;
    }
}
