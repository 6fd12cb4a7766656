/*
 * Collects per-page document classification results and turns them into an analytics context map:
 * a classifier version entry plus up to five 100-character chunks of a comma-joined string of
 * per-page scores. Pages can be added in any order; the TreeMap emits them in ascending page
 * order. buildContextData reads the current map without clearing it, so it can be called
 * repeatedly as pages accumulate.
 */
package com.adobe.magic_clean;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DocClassificationAnalytics {

    private static final String CLASSIFIER_VERSION = "1.3.0.s11";
    private static final String EVENT_NAME = "Classifier:Collect Doc Classifications";

    private static final String ATTRIBUTE_CLASSIFICATIONS_DATA_PREFIX = "adb.event.context.classifier.classifications_data_";
    private static final String ATTRIBUTE_CLASSIFIER_VERSION = "adb.event.context.classifier.classifier_version";

    /**
     * Keyed by page index; adding the same index again replaces the earlier output.
     */
    private TreeMap<Integer, DocClassificationUtils.DocClassificationOutput> mPageClassificationMap =
            new TreeMap<Integer, DocClassificationUtils.DocClassificationOutput>();

    private String mVersion;

    /**
     * buildDataString encodes a page only when its prediction array has exactly this many entries.
     */
    private static final int CLASSIFICATION_TYPES = 5;
    private static final int CHARACTER_DATA_PER_SEGMENT = 100;
    private static final int MAX_DATA_SEGMENTS = 5;

    /**
     * Constructs an Analytics obj initialized with the built-in classifier version.
     *
     * @param version ignored; the built-in classifier version is always used.
     */
    public DocClassificationAnalytics(final String version) {
        mVersion = CLASSIFIER_VERSION;
    }

    /**
     * A null output is stored but produces no data string later.
     */
    public void addPage(int pageIndex, final DocClassificationUtils.DocClassificationOutput docClassifyOutput) {
        mPageClassificationMap.put(pageIndex, docClassifyOutput);
    }

    /**
     * Builds Map of TreeMap data.
     *
     * @return the map data created.
     */
    public TreeMap<String, Object> buildContextData() {
        TreeMap<String, Object> contextData = new TreeMap<String, Object>();

        contextData.put(ATTRIBUTE_CLASSIFIER_VERSION, mVersion);

        // build the entire data string first
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, DocClassificationUtils.DocClassificationOutput> entry : mPageClassificationMap.entrySet()) {
            String dataString = buildDataString(entry.getKey(), entry.getValue());
            if ((dataString != null) && (!TextUtils.isEmpty(dataString))) {
                // The first data string is appended with no length check; each later one must fit
                // together with its comma separator.
                if (builder.length() > 0) {
                    // add additional (which includes global limit of 500 chars
                    if (builder.length() + dataString.length() + 1 > 500) {
                        break; //only 500 chars allowed
                    }
                    builder.append(',');
                }
                builder.append(dataString);
            }
        }
        final String allData = builder.toString();
        // Now split into segments
        String attributeChunk;
        int segment = 0;
        // Note - will truncate overflow automatically but won't continue the string if
        // it allData gets shorter before all segments are used
        String segmentStr;
        while (segment < MAX_DATA_SEGMENTS) {
            // For a 230-char string, this yields key _1 for chars 0-99, _2 for 100-199 and _3 for
            // 200-229, then stops because 230 is not greater than 300.
            if (allData.length() > (segment * CHARACTER_DATA_PER_SEGMENT)) {
                attributeChunk = allData.substring(segment * CHARACTER_DATA_PER_SEGMENT,
                        Math.min((segment + 1) * CHARACTER_DATA_PER_SEGMENT, allData.length()));
            } else {
                break;
            }
            segmentStr = ATTRIBUTE_CLASSIFICATIONS_DATA_PREFIX + Integer.toString(segment + 1);
            segment++;
            contextData.put(segmentStr, attributeChunk);
        }
        return contextData;
    }

    private static int probabilityValue(float prediction) {
        // The cast truncates toward zero, so 0.8765f becomes 876 and 1.0f becomes 1000.
        return (int)(prediction * 1000.0f);
    }


    private static String buildDataString(int pageNum, final DocClassificationUtils.DocClassificationOutput output) {
        if (pageNum < 0 || output == null || output.mPredictionsArray == null || output.mPredictionsArray.length != CLASSIFICATION_TYPES) {
            return null;
        }

        // Locale.US keeps the digits ASCII on every device; a page might encode as
        // "2:0=912;1=40;2=0;3=31;4=17".
        return String.format(Locale.US,
                "%1$d:0=%2$d;1=%3$d;2=%4$d;3=%5$d;4=%6$d",
                pageNum,
                probabilityValue(output.mPredictionsArray[0]),
                probabilityValue(output.mPredictionsArray[1]),
                probabilityValue(output.mPredictionsArray[2]),
                probabilityValue(output.mPredictionsArray[3]),
                probabilityValue(output.mPredictionsArray[4]));
    }


    /**
     * Returns event name for analytics event.
     *
     * @return event name.
     */
    public String getEventName() {
        return EVENT_NAME;
    }

}
