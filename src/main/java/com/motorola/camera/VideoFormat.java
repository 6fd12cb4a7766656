/*
 * Describes a video recording mode as a frame size, an Integer capture-rate range and an HEVC
 * flag, alongside a catalog of named sizes grouped into resolution tiers. Formats are built
 * directly, from a PreviewSize at the default 30 fps, or by parsing a string, and toString writes
 * the five-part form that the string constructor reads back. equals, hashCode and the shared
 * SIZE_COMPARATOR (VideoFormatComparator id 0) let formats be matched and ordered by size and
 * rate. The is… checks test membership in the size tiers by exact Size equality.
 */
package com.motorola.camera;

import android.util.Range;
import android.util.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import com.motorola.camera.utility.SizeUtility;

public final class VideoFormat {
    public static final VideoFormat EMPTY;
    public static final Size CLI_FHD;
    public static final Size DV_FHD_9V16;
    public static final Size DV_FHD_9V16_2;
    public static final Size DV_FHD_9V22;
    public static final Size EQU_4K;
    public static final Size EQU_FHD;
    public static final Size FHD;
    public static final Size FHD_18V9;
    public static final Size FHD_19P5V9;
    public static final Size FHD_19V9;
    public static final Size FHD_20P5V9;
    public static final Size FHD_20V9;
    public static final Size FHD_21V9;
    public static final Size FHD_21V9_2;
    public static final Size FHD_22V9;
    public static final Size FHD_MAX;
    public static final List<Size> FHD_SIZES;
    public static final Size FHD_SQUARE;
    public static final Size FHD_SQUARE_2;
    public static final Range FPS_DEFAULT;
    public static final Size HD;
    public static final Size HD_18V9;
    public static final Size HD_19P5V9;
    public static final Size HD_19V9;
    public static final Size HD_20P5V9;
    public static final Size HD_20P5V9_2;
    public static final Size HD_20V9;
    public static final List<Size> HD_SIZES;
    public static final Size QHD;
    public static final List<Size> QHD_SIZES;
    /**
     * Orders VideoFormat values from smallest to largest area, then by width, then by capture
     * rate.
     */
    public static final VideoFormatComparator SIZE_COMPARATOR;
    public static final Size UHD_4K;
    public static final Size UHD_4K_19P5V9;
    public static final Size UHD_4K_19V9;
    public static final Size UHD_4K_20P5V9;
    public static final Size UHD_4K_20V9;
    public static final Size UHD_4K_20V9_2;
    public static final Size UHD_4K_21V9;
    public static final Size UHD_4K_21V9_2;
    public static final Size UHD_4K_21V9_3;
    public static final Size UHD_4K_22V9;
    public static final Size UHD_4K_22V9_2;
    public static final List<Size> UHD_4K_SIZES;
    public static final Size UHD_4K_SQUARE;
    public static final Size UHD_5K;
    public static final List<Size> UHD_5K_SIZES;
    public static final Size UHD_6K;
    public static final Size UHD_6K_21V9;
    public static final Size UHD_6K_39V18;
    public static final List<Size> UHD_6K_SIZES;
    public static final Size UHD_8K;
    public static final Size UHD_8K_20P5V9;
    public static final Size UHD_8K_20V9;
    public static final List<Size> UHD_8K_SIZES;
    public static final Size VGA;
    public static final List<Size> VGA_SIZES;
    /**
     * Holds the tier lists themselves rather than single sizes, ordered from the 8K tier down to
     * VGA.
     */
    public static final List VIDEO_RESOLUTIONS;
    /**
     * Left non-final so that each parsing path can set it after the size and range are assigned.
     */
    public boolean mIsHevcSupported;
    public final Range<Integer> mVideoCaptureRate;
    public final Size mVideoSize;

    static {
        // Built before FPS_DEFAULT exists; this works because the no-argument constructor makes
        // its own 0–0 range instead of reading FPS_DEFAULT.
        EMPTY = new VideoFormat();
        VGA = new Size(640, 480);
        QHD = new Size(960, 540);
        HD = new Size(1280, 720);
        HD_18V9 = new Size(1280, 640);
        HD_19V9 = new Size(1280, 606);
        HD_19P5V9 = new Size(1280, 590);
        HD_20V9 = new Size(1280, 576);
        HD_20P5V9 = new Size(1280, 560);
        HD_20P5V9_2 = new Size(1280, 562);
        FHD = new Size(1920, 1080);
        FHD_SQUARE = new Size(1080, 1080);
        FHD_SQUARE_2 = new Size(1088, 1080);
        FHD_18V9 = new Size(1920, 960);
        FHD_19V9 = new Size(1920, 912);
        FHD_19P5V9 = new Size(1920, 888);
        FHD_20V9 = new Size(1920, 864);
        FHD_20P5V9 = new Size(1920, 842);
        FHD_21V9 = new Size(1920, 816);
        FHD_21V9_2 = new Size(1920, 822);
        FHD_22V9 = new Size(1920, 784);
        // CLI_FHD and DV_FHD_9V16 hold the same 1080x1920 dimensions, so a lookup by Size equality
        // matches either one.
        CLI_FHD = new Size(1080, 1920);
        EQU_FHD = new Size(2160, 1080);
        EQU_4K = new Size(3840, 1920);
        UHD_4K = new Size(3840, 2160);
        DV_FHD_9V16 = new Size(1080, 1920);
        DV_FHD_9V16_2 = new Size(1088, 1920);
        DV_FHD_9V22 = new Size(784, 1920);
        UHD_4K_SQUARE = new Size(2160, 2160);
        UHD_4K_19V9 = new Size(3840, 1824);
        UHD_4K_19P5V9 = new Size(3840, 1776);
        UHD_4K_20V9 = new Size(3840, 1728);
        UHD_4K_20V9_2 = new Size(3264, 1468);
        UHD_4K_20P5V9 = new Size(3840, 1686);
        UHD_4K_21V9 = new Size(3840, 1632);
        UHD_4K_21V9_2 = new Size(3840, 1644);
        UHD_4K_21V9_3 = new Size(3840, 1646);
        UHD_4K_22V9 = new Size(3840, 1570);
        UHD_4K_22V9_2 = new Size(3840, 1568);
        UHD_5K = new Size(5120, 2880);
        UHD_6K = new Size(6016, 3384);
        UHD_6K_39V18 = new Size(6016, 2776);
        UHD_6K_21V9 = new Size(6016, 2578);
        UHD_8K = new Size(7680, 4320);
        UHD_8K_20V9 = new Size(7680, 3456);
        UHD_8K_20P5V9 = new Size(7680, 3372);
        // Fixed 30–30 range used by the PreviewSize constructor and by two-part strings, so it has
        // to be assigned before any format is built that way.
        FPS_DEFAULT = new Range(30, 30);
        UHD_8K_SIZES = Arrays.asList(UHD_8K, UHD_8K_20V9, UHD_8K_20P5V9);
        UHD_6K_SIZES = Arrays.asList(UHD_6K, UHD_6K_39V18, UHD_6K_21V9);
        UHD_5K_SIZES = Collections.singletonList(UHD_5K);
        UHD_4K_SIZES = Arrays.asList(UHD_4K, UHD_4K_SQUARE, UHD_4K_21V9, UHD_4K_21V9_2, UHD_4K_21V9_3, UHD_4K_22V9, UHD_4K_22V9_2, EQU_4K, UHD_4K_19V9, UHD_4K_19P5V9, UHD_4K_20V9, UHD_4K_20V9_2, UHD_4K_20P5V9);
        FHD_SIZES = Arrays.asList(FHD, FHD_SQUARE, FHD_SQUARE_2, FHD_19V9, FHD_19P5V9, FHD_20V9, FHD_20P5V9, FHD_21V9, FHD_21V9_2, FHD_22V9, EQU_FHD, DV_FHD_9V16, DV_FHD_9V16_2, DV_FHD_9V22);
        HD_SIZES = Arrays.asList(HD, HD_18V9, HD_19V9, HD_19P5V9, HD_20V9, HD_20P5V9, HD_20P5V9_2);
        QHD_SIZES = Collections.singletonList(QHD);
        VGA_SIZES = Collections.singletonList(VGA);
        VIDEO_RESOLUTIONS = Arrays.asList(UHD_8K_SIZES, UHD_6K_SIZES, UHD_5K_SIZES, UHD_4K_SIZES, FHD_SIZES, HD_SIZES, QHD_SIZES, VGA_SIZES);
        // Picks the largest-area member of FHD_SIZES. If SizeUtility.getArea is width times
        // height, this is EQU_FHD: 2160x1080 = 2,332,800, ahead of DV_FHD_9V16_2 at 2,088,960 and
        // FHD at 2,073,600. FHD is returned only for an empty stream.
        FHD_MAX = (Size) FHD_SIZES.stream().max(Comparator.comparing(SizeUtility::getArea)).orElse(FHD);
        SIZE_COMPARATOR = new VideoFormatComparator(0);
    }

    public VideoFormat() {
        // A zero size gives an area of 0, which makes toString return an empty string.
        this(new Size(0, 0), new Range(0, 0), false);
    }

    public VideoFormat(Size size, Range range, boolean isHevcSupported) {
        this.mVideoSize = size;
        // The range is rebuilt from its bounds cast to Integer, so a Range whose bounds are not
        // Integer fails here with ClassCastException.
        this.mVideoCaptureRate = new Range((Integer) range.getLower(), (Integer) range.getUpper());
        this.mIsHevcSupported = isHevcSupported;
    }

    public VideoFormat(PreviewSize previewSize) {
        this(new Size(previewSize.width, previewSize.height), FPS_DEFAULT, false);
    }

    // Parses "WxH", "WxHxFPS", "WxHxFPSxHEVC", "WxHxMINxMAX" or "WxHxMINxMAXxHEVC".
    public VideoFormat(String str) {
        Range range;
        try {
            // "1920x1080" gives 30–30, "1920x1080x60" gives 60–60, "1920x1080x24x60" gives 24–60,
            // "1920x1080x60xtrue" gives 60–60 with HEVC on, and "1920x1080x24x60xtrue" gives 24–60
            // with HEVC on.
            String[] split = str.split("x");
            if (split.length == 2) {
                this.mVideoSize = new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                this.mVideoCaptureRate = FPS_DEFAULT;
            } else if (split.length == 3) {
                this.mVideoSize = new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                int fps = Integer.parseInt(split[2]);
                this.mVideoCaptureRate = new Range(Integer.valueOf(fps), Integer.valueOf(fps));
            } else {
                // Any part count outside 2 to 5 ends here, including the single empty part that
                // results from splitting "".
                if (split.length != 4) {
                    if (split.length != 5) {
                        throw new IllegalArgumentException();
                    }
                    this.mVideoSize = new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                    this.mVideoCaptureRate = new Range(Integer.valueOf(Integer.parseInt(split[2])), Integer.valueOf(Integer.parseInt(split[3])));
                    // Only the exact lowercase "true" turns HEVC on; any other fifth part leaves
                    // it off without raising an error.
                    this.mIsHevcSupported = Objects.equals(split[4], "true");
                    return;
                }
                this.mVideoSize = new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                // A fourth part of "true" or "false" marks the FPSxHEVC form; anything else must
                // be a number, which is taken as the range maximum.
                if (Objects.equals(split[3], "true") || Objects.equals(split[3], "false")) {
                    int fps = Integer.parseInt(split[2]);
                    this.mVideoCaptureRate = new Range(Integer.valueOf(fps), Integer.valueOf(fps));
                    this.mIsHevcSupported = Objects.equals(split[3], "true");
                    return;
                }
                // The Range constructor rejects a minimum above the maximum with
                // IllegalArgumentException, so a string like "1920x1080x60x30" fails here.
                range = new Range(Integer.valueOf(Integer.parseInt(split[2])), Integer.valueOf(Integer.parseInt(split[3])));
                this.mVideoCaptureRate = range;
            }
            // Reached only by the two-part, three-part and numeric four-part forms, because the
            // HEVC forms return early.
            this.mIsHevcSupported = false;
        } catch (NullPointerException | NumberFormatException e) {
            // Wraps parse failures and a null string so that callers see one exception type,
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof VideoFormat)) {
            return false;
        }
        VideoFormat videoFormat = (VideoFormat) obj;
        // Two formats are equal only when the size, both range bounds and the HEVC flag all match.
        if (this.mVideoSize.equals(videoFormat.mVideoSize) && this.mVideoCaptureRate.equals(videoFormat.mVideoCaptureRate) && Objects.equals(Boolean.valueOf(this.mIsHevcSupported), Boolean.valueOf(videoFormat.mIsHevcSupported))) {
            result = true;
        }
        return result;
    }

    public final int getArea() {
        Size size = this.mVideoSize;
        // This is an int product; the largest catalog size, 7680x4320, gives 33,177,600, which
        // fits well within the int range.
        return size.getWidth() * size.getHeight();
    }

    /** An 8K size (one of UHD_8K_SIZES), whatever the frame rate. */
    public final boolean isSuper8K() {
        return UHD_8K_SIZES.contains(this.mVideoSize);
    }

    /** A capture rate range that reaches 60 fps. */
    public final boolean isTrue60Fps() {
        // Range.contains is inclusive, so 30–60 and 60–120 qualify while 30–30 does not.
        return this.mVideoCaptureRate.contains(60);
    }

    /** An HD size (one of HD_SIZES): the sizes offered for HD portrait video. */
    public final boolean isHdPortrait() {
        return HD_SIZES.contains(this.mVideoSize);
    }

    @Override
    public final int hashCode() {
        // The hash mixes the size and both range bounds but leaves out the HEVC flag. Formats that
        // differ only in that flag collide, which still agrees with equals.
        int hashCode = (this.mVideoSize.hashCode() + 1386) * 42;
        Range range = this.mVideoCaptureRate;
        return ((Integer) range.getUpper()).intValue() + ((((Integer) range.getLower()).intValue() + hashCode) * 42);
    }

    @Override
    public final String toString() {
        String sb;
        // A zero area, as in EMPTY, yields "" instead of text. Otherwise Size.toString supplies
        // "WxH", so 1920x1080 at 24–60 without HEVC becomes "1920x1080x24x60xfalse", which the
        // string constructor parses back through its five-part form.
        if (getArea() != 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.mVideoSize.toString());
            sb2.append("x");
            Range range = this.mVideoCaptureRate;
            sb2.append(range.getLower());
            sb2.append("x");
            sb2.append(range.getUpper());
            sb2.append("x");
            sb2.append(this.mIsHevcSupported);
            sb = sb2.toString();
        } else {
            sb = "";
        }
        return sb;
    }
}
