/*
 * Stateless filters chosen by kind, for ranges, sizes, video formats, integers and MCF job
 * holders. Each branch casts obj to the type it expects, so a mismatched element throws
 * ClassCastException. Kinds 3 to 11 and 16 to 19 test a format's size group or whether its capture
 * range includes 60. Any kind below 0 or above 19 matches sizes in
 * VideoHelper.UNSUPPORTED_VIDEO_SIZES_DESKTOP.
 */
package com.motorola.camera;

import android.util.Range;
import android.util.Size;

import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.Mcf;

import java.util.function.Predicate;

public final class VideoHelperPredicate implements Predicate {
    public final /* synthetic */ int kind;

    public /* synthetic */ VideoHelperPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // Boxed once so that the Range.contains calls below compare an Integer against the Integer
        // bounds.
        Integer sixty = 60;
        switch (kind) {
            case 0:
                return ((Integer) ((Range) obj).getUpper()).intValue() == 24;
            case 1:
                return ((McfStateMachine.McfJobHolder) obj).mScene != Mcf.SceneMode.FALL_BACK;
            case 2:
                // Kind 2 matches a size with either dimension 0; for sizes without negative
                // dimensions, kind 9 is its opposite.
                return ((Size) obj).getWidth() == 0 || ((Size) obj).getHeight() == 0;
            case 3:
                return ((VideoFormat) obj).mVideoSize.equals(VideoFormat.UHD_4K);
            case 4:
                return ((VideoFormat) obj).mVideoSize.equals(VideoFormat.UHD_8K);
            case 5:
                return ((VideoFormat) obj).mVideoSize.equals(VideoFormat.UHD_8K);
            case 6:
                return ((VideoFormat) obj).mVideoSize.equals(VideoFormat.UHD_4K);
            case 7:
                return ((VideoFormat) obj).mVideoCaptureRate.contains(sixty);
            case 8:
                return ((VideoFormat) obj).mVideoSize.equals(VideoFormat.UHD_4K)
                        && ((VideoFormat) obj).mVideoCaptureRate.contains(sixty);
            case 9:
                return ((Size) obj).getHeight() * ((Size) obj).getWidth() > 0;
            case 10:
                return VideoFormat.FHD.equals(((VideoFormat) obj).mVideoSize)
                        && ((Integer) ((VideoFormat) obj).mVideoCaptureRate.getUpper()).intValue() == 30;
            case 11:
                return VideoFormat.UHD_8K_SIZES.contains(((VideoFormat) obj).mVideoSize);
            case 12:
                return ((Integer) obj).intValue() != 3;
            case 13:
                return ((Integer) obj).intValue() != 47;
            case 14:
                {
                    Range range = (Range) obj;
                    int lower = (Integer) range.getLower();
                    // Passes when both bounds are nonzero and share a sign; for example, [15,30]
                    // passes and [0,30] fails.
                    return ((Integer) range.getUpper()).intValue() * lower > 0;
                }
            case 15:
                return ((Integer) obj).equals(1);
            case 16:
                return ((VideoFormat) obj).mVideoCaptureRate.contains(sixty);
            case 17:
                return VideoFormat.UHD_8K_SIZES.contains(((VideoFormat) obj).mVideoSize);
            case 18:
                return ((VideoFormat) obj).mVideoCaptureRate.contains(sixty);
            case 19:
                return VideoFormat.HD_SIZES.contains(((VideoFormat) obj).mVideoSize);
            default:
                return VideoHelper.UNSUPPORTED_VIDEO_SIZES_DESKTOP.contains(((VideoFormat) obj).mVideoSize);
        }
    }
}
