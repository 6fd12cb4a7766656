/*
 * Builds the names under which camera captures are saved, from a shot type, a capture time in
 * milliseconds and a bitmask of attributes. Callers construct an instance, chain setters that fill
 * the mask, suffix, extension, file number or type, then read getName, getNameNoExtension or
 * getMimeType. Each read recomputes the name from the current fields, so a later setter changes
 * every name produced after it. A name is prefix, formatted date, an optional two-digit number,
 * tag fragments chosen by the attribute bits, then the extension.
 */
package com.motorola.camera.saving;

import android.icu.text.NumberFormat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;

import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.mcf.Mcf;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility class to create file names, e.g. IMG_20160311_093436123.jpg.
 */
@Keep
public class FileName {
    public static final String PREFIX_IMAGE = "IMG_";
    public static final String PREFIX_VIDEO = "VID_";
    public static final String PREFIX_CINEMAGRAPH = "CMGPH_";
    public static final String PREFIX_SCAN = "SCAN_";
    public static final String PREFIX_TEMPORARY = "TEMP_";
    public static final String PREFIX_THUMBNAIL = "THUMBNAIL_";

    public static final String EXT_FALL_BACK = "_FALLBACK";
    public static final String EXT_HDR = "_HDR";
    public static final String EXT_DOC = "_DOC";
    private static final String EXT_DUP = "_DUP";
    private static final String EXT_ALTM = "_ALT";
    private static final String EXT_DIS = "_DIS";
    private static final String EXT_MOTION_PHOTOS = "_MP";
    private static final String EXT_DEPTH = "_DEPTH";
    private static final String EXT_DEPTH_MAP = "_MAP";
    public static final String EXT_BACKUP = "_BACKUP";

    public static final String EXT_MULTI_FRAME = "_MF";
    public static final String EXT_PORTRAIT = "_PORTRAIT";
    public static final String EXT_LAYER = "_LAYER";
    public static final String EXT_AI_IMAGE_STABILIZATION = "_IS";
    public static final String EXT_AI_LOW_LIGHT_SELFIE = "_AI";
    private static final String EXT_DISPLAY_FLASH = "_DF";
    private static final String EXT_NV = "_NV";
    private static final String EXT_HYPERLAPSE = "_HL";
    public static final String EXT_CAPTURE_THUMB = "_CAPTURE_THUMB";
    public static final String EXT_NR = "_NR";
    private static final String EXT_MFNR = "_MFNR";
    private static final String EXT_SR = "_SR";
    private static final String EXT_SUPER_REMOSAIC = "_SRRM";
    private static final String EXT_LL = "_LL";
    private static final String EXT_PREVIEW_DUMP = "_PREVIEW";
    public static final String EXT_DEBUG_SLOW_MOTION = "_SM";
    public static final String EXT_AUTO_ENHANCE = "_AE";

    /**
     * Date pattern used by getBaseName; for 11 March 2016 09:34:36.123 it gives
     * 20160311_093436123.
     */
    public static final String FORMAT = "yyyyMMdd_HHmmssSSS";
    /**
     * Only the initial capacity of the builder in getNameNoExtension; longer names still grow past
     * it.
     */
    private static final int MAX_FILE_NAME_LENGTH = 128;

    /**
     * Formats mDate on each getBaseName call, using the default locale for the FORMAT category.
     */
    private final transient SimpleDateFormat mSimpleDateFormat =
            new SimpleDateFormat(FORMAT, Locale.getDefault(Locale.Category.FORMAT));
    private ShotType mType;
    private final long mDate;
    private String mPrefix;
    private String mSuffix;
    /**
     * Bitmask read through hasAttribute; setAttribute and removeAttribute change it, and it starts
     * at zero.
     */
    private int mAttributes;
    private String mExtension;
    private int mFileNumber;

    /**
     * Attributes and file number start at zero, so a fresh instance gets no number and no tag
     * fragments.
     */
    public FileName(ShotType type, long date) {
        mType = type;
        mDate = date;
    }

    public FileName(FileName src) {
        mType = src.mType;
        mDate = src.mDate;
        mPrefix = src.mPrefix;
        mSuffix = src.mSuffix;
        mExtension = src.mExtension;
        mAttributes = src.mAttributes;
    }

    /**
     * Append a two-digit file number of the form (_nn) to the file name's base.
     *
     * @param baseName The base of the file name to append with the file number.
     */
    private void appendFileNumber(StringBuilder baseName) {
        // Minimum and maximum digits are both two, so 3 formats as 03; a value of 100 or more
        // keeps only its last two digits, because NumberFormat drops the leading ones.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setGroupingUsed(false);
        final int maxNumberOfDigits = String.valueOf(99).length();
        numberFormat.setMinimumIntegerDigits(maxNumberOfDigits);
        numberFormat.setMaximumIntegerDigits(maxNumberOfDigits);
        baseName.append("_").append(numberFormat.format(mFileNumber));
    }

    /**
     * @return the prefix by shot type.
     */
    private String createPrefix() {
        // An explicit prefix wins; otherwise the 8192 bit is checked before the 536870912 bit, and
        // both before the shot type.
        if (!TextUtils.isEmpty(mPrefix)) {
            return mPrefix;
        }

        if (hasAttribute(8192)) {
            return PREFIX_TEMPORARY;
        }
        if (hasAttribute(536870912)) {
            return PREFIX_THUMBNAIL;
        }
        if (mType.isCinemaGraph()) {
            return PREFIX_CINEMAGRAPH;
        }
        return mType.isVideo() ? PREFIX_VIDEO : PREFIX_IMAGE;
    }

    private boolean hasAttribute(int attr) {
        // True only when every bit in attr is set, so a mask of several bits needs all of them,
        // and a mask of zero always matches.
        return (mAttributes & attr) == attr;
    }

    public String createExtension() {
        // An empty extension counts as unset, so the default for the shot type is used.
        if (!TextUtils.isEmpty(mExtension))
            return mExtension;

        switch (mType) {
            case VIDEO:
            case VIDEO_SLOW_MOTION:
            case VIDEO_ULTRA_HD:
                return ".mp4";
            case SINGLE_RAW:
                return ".dng";
            case CINEMA_GRAPH:
                // For CINEMA_GRAPH the 2048 bit switches the output from .gif to .mp4.
                if (hasAttribute(2048))
                    return ".mp4";
                else
                    return ".gif";
            default:
                return ".jpg";
        }
    }

    /**
     * In case the extension need is not the default one. Ex: ShotType.CINEMA_GRAPH.
     *
     * @param extension new extension for this file.
     * @return instance of this object.
     */
    public FileName extension(String extension) {
        mExtension = extension;
        return this;
    }

    /**
     * Compute the base name from prefix and date.
     *
     * @return baseName without file number or extension.
     */
    public String getBaseName() {
        StringBuilder baseName = new StringBuilder();
        // The long is formatted as epoch milliseconds.
        String sDate = mSimpleDateFormat.format(mDate);
        baseName.append(createPrefix());
        if (!TextUtils.isEmpty(sDate))
            baseName.append(sDate);
        return baseName.toString();
    }

    /**
     * Retrieve Mime type.
     *
     * @return the mime type.
     */
    public String getMimeType() {
        // substring(1) removes the leading dot before the map lookup, so an extension passed to
        // extension() must start with a dot for the lookup to see the whole extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(createExtension().substring(1));
    }

    /**
     * Get the full name including extension.
     *
     * @return the name of the file to be stored.
     */
    public String getName() {
        return getNameNoExtension() + createExtension();
    }

    /**
     * Get the name without extension (ideal for scanning storage solution).
     *
     * @return Name without extension.
     */
    public String getNameNoExtension() {
        final StringBuilder fileName = new StringBuilder(MAX_FILE_NAME_LENGTH);
        fileName.append(getBaseName());
        // Only the exact VIDEO type is numbered, and only from 2 up, so a first video has no
        // number and the second ends in _02.
        if (mType == ShotType.VIDEO && mFileNumber > 1) {
            appendFileNumber(fileName);
        }
        // The chain below picks at most one branch. Branch fragments are appended at once, and the
        // fallback tag is appended after the chain, so it follows them.
        String fallback = null;
        // A non-empty suffix takes the place of every other branch in the chain, not only the
        // fallback tag; the later independent checks still run.
        if (!TextUtils.isEmpty(mSuffix)) {
            fallback = mSuffix;
        } else if (Util.TEST_BUILD && hasAttribute(64)) {
            fallback = EXT_FALL_BACK;
        } else if (Util.TEST_BUILD && hasAttribute(32768)) {
            fallback = EXT_NR;
        } else if (hasAttribute(16384)) {
            fallback = EXT_HYPERLAPSE;
        } else if (hasAttribute(16777216)) {
            if (hasAttribute(32)) {
                fileName.append(EXT_HDR);
            } else if (Util.TEST_BUILD && hasAttribute(131072)) {
                fileName.append(EXT_MFNR);
            }
            fallback = EXT_AI_LOW_LIGHT_SELFIE;
        } else if (hasAttribute(134217728)) {
            if (hasAttribute(32)) {
                fileName.append(EXT_HDR);
            } else if (Util.TEST_BUILD && hasAttribute(131072)) {
                fileName.append(EXT_MFNR);
            }
            fallback = EXT_AI_IMAGE_STABILIZATION;
        } else if (Util.TEST_BUILD && hasAttribute(1024)) {
            fileName.append(EXT_SR);
            if (hasAttribute(32)) {
                fileName.append(EXT_HDR);
            }
        } else if (hasAttribute(32)) {
            fileName.append(EXT_HDR);
        } else if (hasAttribute(2)) {
            if (hasAttribute(4)) {
                fileName.append(EXT_DEPTH);
                fallback = EXT_DEPTH_MAP;
            } else if (hasAttribute(512)) {
                //No naming.
            } else if (!hasAttribute(256)) {
                fileName.append(EXT_DEPTH);
            } else {
                fallback = EXT_LAYER;
            }
        } else if (Util.TEST_BUILD && hasAttribute(128)) {
            fallback = EXT_LL;
        } else if (Util.TEST_BUILD && hasAttribute(131072)) {
            fileName.append(EXT_MFNR);
        } else if (Util.TEST_BUILD && hasAttribute(65536)) {
            fallback = EXT_NV;
        } else if (hasAttribute(16)) {
            fallback = EXT_DUP;
        } else if (Util.TEST_BUILD && hasAttribute(1)) {
            fallback = EXT_ALTM;
        } else if (Util.TEST_BUILD && hasAttribute(2097152)) {
            fallback = EXT_DISPLAY_FLASH;
        } else if (Util.TEST_BUILD && hasAttribute(4194304)) {
            fallback = EXT_SUPER_REMOSAIC;
        } else if (Util.TEST_BUILD && hasAttribute(8)) {
            fallback = EXT_DIS;
        }


        if (!TextUtils.isEmpty(fallback)) {
            fileName.append(fallback);
        }

        // From here each check is separate, so several fragments can add up in this fixed order.
        if (hasAttribute(1048576)) {
            fileName.append(EXT_PREVIEW_DUMP);
        }

        if (hasAttribute(33554432)) {
            fileName.append(EXT_DOC);
        }

        if (Util.TEST_BUILD && hasAttribute(67108864)) {
            fileName.append(EXT_DEBUG_SLOW_MOTION);
        }

        if (hasAttribute(4096)) {
            fileName.append(EXT_MOTION_PHOTOS);
        }

        if (hasAttribute(268435456)) {
            fileName.append(EXT_AUTO_ENHANCE);
        }
        // For 2, 512 and 524288 together, the chain adds nothing and this block adds
        // _HDR_PORTRAIT; 524288 is only read when 512 is set.
        if (hasAttribute(512)) {
            if (hasAttribute(524288)) {
                fileName.append(EXT_HDR);
            } else if (hasAttribute(8388608)) {
                fileName.append(EXT_MULTI_FRAME);
            }
            if (Util.TEST_BUILD && hasAttribute(2) && hasAttribute(131072)) {
                fileName.append(EXT_MFNR);
            }
            fileName.append(EXT_PORTRAIT);
        }

        if (hasAttribute(1073741824)) {
            fileName.append(EXT_BACKUP);
        }
        return fileName.toString();
    }

    /**
     * Remove attribute to the FileName builder.
     *
     * @param attr attribute to be remove from the file name.
     * @return this object.
     */
    public FileName removeAttribute(int attr) {
        // Clears only the bits in attr; bits it does not name stay set.
        mAttributes = mAttributes & ~attr;
        return this;
    }

    /**
     * Add attribute to the FileName builder.
     *
     * @param attr attribute to include in the file name.
     * @return this object.
     */
    public FileName setAttribute(int attr) {
        // ORs bits in; nothing clears earlier bits except removeAttribute.
        mAttributes = mAttributes | attr;
        return this;
    }

    /**
     * @param num Index number for the file.
     * @return This object.
     */
    public FileName setFileNumber(int num) {
        // Only read in getNameNoExtension, and only for the VIDEO type.
        mFileNumber = num;
        return this;
    }

    /**
     * Set specific attributes depending on the instance type.
     * @param instanceType creation type for the image/video.
     *
     * @return this object with all the specific attributes correlated to this instance.
     */
    public FileName setInstanceTypeAttributes(Mcf.InstanceType instanceType) {
        // Only adds bits to those already set; instance types not listed leave the mask unchanged.
        switch (instanceType) {
            case HDR_ADVANCED_AILS:
                // These two bits send getNameNoExtension into the 16777216 branch, which writes
                // _HDR before _AI.
                setAttribute(32);
                setAttribute(16777216);
                break;
            case HDR_ADVANCED_AIIST:
                setAttribute(32);
                setAttribute(134217728);
                break;
            case HAL_FRAME_STACK_AILS:
                setAttribute(131072);
                setAttribute(16777216);
                break;
            case HAL_FRAME_STACK_AIIST:
                setAttribute(131072);
                setAttribute(134217728);
                break;
            case MULTI_FRAME_BOKEH:
            case MFNR_HDR_BOKEH:
                // 8388608 is only read inside the 512 block of getNameNoExtension, so it yields
                // _MF only when 512 is also set and 524288 is not.
                setAttribute(8388608);
                break;
            case HDR_BOKEH:
            case HDR_SCBOKEH:
            case SF_DEPTH_HDR:
                setAttribute(524288);
                break;
            case HDR:
            case HDR_ADVANCED:
            case RAW_HDR:
                setAttribute(32);
                break;
            case HAL_FRAME_STACK_FLASH:
            case HAL_FRAME_STACK :
                setAttribute(131072);
                break;
            case JG_SUPER_NIGHT:
            case SUPER_NIGHT:
            case SUPER_PORTRAIT:
            case LRNV_AUTO:
            case LRNV_PORTRAIT:
            case LRNV_DEDICATED:
            case AS_TF_RAW_NV:
            case RAW_SUPER_NIGHT:
            case RAW_SN:
                setAttribute(65536);
                break;
            case LOW_LIGHT_FRAME_STACK:
            case LOW_LIGHT_SF_BOKEH:
                setAttribute(128);
                break;
            case AL_SUPER_RESOLUTION:
            case HAL_SUPER_RESOLUTION:
            case SUPER_RESOLUTION:
            case SLSI_SR:
                setAttribute(1024);
                break;
            case AL_SUPER_RESOLUTION_HDR:
            case RAW_SUPER_RESOLUTION:
            case SUPER_RESOLUTION_BST_HDR:
                // The 1024 branch writes _SR and then _HDR, but only in test builds; otherwise the
                // chain reaches the 32 branch and writes only _HDR.
                setAttribute(32);
                setAttribute(1024);
                break;
            case DISPLAY_FLASH:
                setAttribute(2097152);
                break;
            case SUPER_REMOSAIC_HDR:
                setAttribute(32);
                // falls through: HDR remosaic also gets the remosaic attribute
            case SUPER_REMOSAIC:
                setAttribute(4194304);
                break;
            case FALL_BACK:
                setAttribute(64);
                break;
        }
        return this;
    }

    /**
     * Set new shot type for the builder.
     *
     * @param type new shot type for the file name.
     * @return This object with the new shot type.
     */
    public FileName setType(ShotType type) {
        // Changes prefix, extension and numbering on the next read, since each is derived from
        // mType.
        mType = type;
        return this;
    }

    /**
     * Just like "prefix" but it will be displayed after the file number and before extension.
     * Ex: IMG_20160419_10490_BK_001.jpg. Instead of IMG_BK_20160419_10490_001.jpg.
     *
     * @param suffix extra after file number.
     * @return This object.
     */
    public FileName suffix(String suffix) {
        mSuffix = suffix;
        return this;
    }

    @Override
    public String toString() {
        // Calls getName, so it runs the full name building with the current fields.
        return "FileName{"
                + "mType=" + mType
                + ", mDate=" + mDate
                + ", mPrefix=" + mPrefix
                + ", mSuffix=" + mSuffix
                + ", mAttributes=" + mAttributes
                + ", mExtension=" + mExtension
                + ", fileName='" + getName() + '}';
    }
}
