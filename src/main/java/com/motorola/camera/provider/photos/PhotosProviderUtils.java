/*
 * Regular expressions and string checks for camera file names built around IMG_<digits>_<digits>.
 * They tell plain shots apart from burst shots and from burst variants whose name carries the
 * best, composition or AI_CUD SnapType suffix before .jpg. hasAssociateShotWithSuffix scans a list
 * of file names for a related shot of a given base name.
 */
package com.motorola.camera.provider.photos;

import com.motorola.camera.capturedmediadata.CapturedImageMediaData;

import java.util.ArrayList;
import java.util.regex.Pattern;

/*
 * Helper methods for matching captured shot file names.
 */
public abstract class PhotosProviderUtils {
    public static final Pattern sPhotoShotPattern = Pattern.compile("(IMG_[0-9]+_[0-9]+)(.*)(\\.jpg)");
    /**
     * Group 1 is the directory including the trailing slash, group 2 is the base name without the
     * optional MV prefix, group 3 is the _BURST tag with its digits, and group 4 is .jpg.
     */
    public static final Pattern sOriginalShotPattern = Pattern.compile("(.+\\/)(?:MV)?(IMG_[0-9]+_[0-9]+)(_BURST\\d+)(\\.jpg)");
    /**
     * The SnapType suffix is placed into the pattern unquoted, so it is read as regex text.
     */
    public static final Pattern sBestShotPattern = Pattern.compile("(.+)(IMG_[0-9]+_[0-9]+)(_BURST\\d+.*"
            + CapturedImageMediaData.SnapType.BEST_SHOT.mSuffix + ")(\\.jpg)");
    public static final Pattern sCompositionShotPattern = Pattern.compile("(.+)(IMG_[0-9]+_[0-9]+)(_BURST\\d+.*"
            + CapturedImageMediaData.SnapType.COMP_SHOT.mSuffix + ")(\\.jpg)");
    public static final Pattern sCudShotPattern = Pattern.compile("(.+)(IMG_[0-9]+_[0-9]+)(_BURST\\d+.*"
            + CapturedImageMediaData.SnapType.AI_CUD.mSuffix + ")(\\.jpg)");

    /**
     * The check is case sensitive, so a path ending in .JPG also gives null. Example:
     * /DCIM/IMG_1_2.jpg gives IMG_1_2.jpg, and a name with no slash is returned whole.
     */
    public static String getFileNameFromFilePath(String path) {
        if (!path.endsWith(".jpg")) {
            return null;
        }
        int index = 0;
        if (path.contains("/")) {
            index = path.lastIndexOf("/") + 1;
        }
        return path.substring(index);
    }

    /**
     * A picture matches when it starts with photoShotFilename, with or without an MV prefix, and
     * does not end with any queried tag plus the suffix. It must also end with an acceptable tag
     * plus the suffix, or with the suffix alone when acceptableBurstTags is null. queryedBurstTags
     * must not be null. Example: with base IMG_1_2, suffix _X and acceptable tags [_BURST3], the
     * name IMG_1_2_BURST3_X matches unless _BURST3 is also among the queried tags.
     */
    public static boolean hasAssociateShotWithSuffix(ArrayList<String> pictureList, String photoShotFilename, String associateShotSuffix,
                                                     String[] acceptableBurstTags, String[] queryedBurstTags) {
        for (String picture : pictureList) {
            if (picture.startsWith(photoShotFilename) || picture.startsWith("MV" + photoShotFilename)) {

                // Pictures ending with a queried burst tag are skipped
                boolean endsWithQueryedTag = false;
                for (String queryedTag : queryedBurstTags) {
                    if (picture.endsWith(queryedTag + associateShotSuffix)) {
                        endsWithQueryedTag = true;
                        break;
                    }
                }
                boolean endsWithBurstTag = false;
                if (!endsWithQueryedTag) {
                    if (acceptableBurstTags != null) {
                        for (String tag : acceptableBurstTags) {
                            if (picture.endsWith(tag + associateShotSuffix)) {
                                endsWithBurstTag = true;
                                break;
                            }
                        }
                    } else {
                        endsWithBurstTag = picture.endsWith(associateShotSuffix);
                    }
                }
                if (endsWithBurstTag) {
                    return true;
                }
            }
        }
        return false;
    }
}
