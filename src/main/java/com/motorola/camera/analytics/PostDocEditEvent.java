/*
 * Fills the POST_DOC_EDIT event from the shared bundle by choosing one of three mutually exclusive
 * attribute groups according to which keys exist. If the document editor filter key is present,
 * only the filter, edges and rotate fields are written. Otherwise, if the page-count key is
 * present, the full session group is written. If neither is present, only the three open-result
 * counters are written. Each attribute object writes its value under its short upload key.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;

/**
 * Event object for {@link AnalyticsService.EventType#POST_DOC_EDIT}
 */
public final class PostDocEditEvent extends LogEvent
{
    /**
     * FILTER, ADJUSTED_EDGES and ROTATED are the only fields written in the first branch of
     * addData.
     */
    public static final IntegerAttribute FILTER = new IntegerAttribute("FILTER");
    public static final BooleanAttribute ADJUSTED_EDGES = new BooleanAttribute("EDGES");
    public static final BooleanAttribute ROTATED = new BooleanAttribute("ROTATE");

    /**
     * The counters in this group are created with an extra argument of 0, and DGACTION with -1.
     * The attributes from ADOBE_DISCARD_ACTION onward are created without one.
     */
    public static final IntegerAttribute ADOBE_NUMBER_OF_PAGES = new IntegerAttribute("NUMPAGES", 0);
    public static final IntegerAttribute ADOBE_NUMBER_OF_RETAKES = new IntegerAttribute("NUMRTAKE", 0);
    public static final IntegerAttribute ADOBE_DIALOG_ACTION = new IntegerAttribute("DGACTION", -1);
    public static final IntegerAttribute ADOBE_CROP_ACTION = new IntegerAttribute("ADBCROP", 0);
    public static final IntegerAttribute ADOBE_ROTATE_ACTION = new IntegerAttribute("ADBROTAT", 0);
    public static final IntegerAttribute ADOBE_FILTER_ACTION = new IntegerAttribute("ADBFILTR", 0);
    public static final IntegerAttribute ADOBE_MARKUP_ACTION = new IntegerAttribute("ADBMARK", 0);
    public static final IntegerAttribute ADOBE_CLEANUP_ACTION = new IntegerAttribute("ADBCLEAN", 0);
    public static final BooleanAttribute ADOBE_DISCARD_ACTION = new BooleanAttribute("ADBDISC");
    public static final IntegerAttribute ADOBE_AUTO_CAPTURE = new IntegerAttribute("ADBACPT");
    public static final BooleanAttribute ADOBE_FULL_SCROLL_TOOLBAR = new BooleanAttribute("ADBSCRLL");
    public static final IntegerAttribute ADOBE_DISCARD_TYPE = new IntegerAttribute("ADBDTYP");
    public static final IntegerAttribute ADOBE_OPEN_PDF_IN_FILES = new IntegerAttribute("ADBOPFL");
    public static final IntegerAttribute ADOBE_OPEN_PDF_IN_ADOBE = new IntegerAttribute("ADBOPADB");
    public static final IntegerAttribute ADOBE_OPEN_JPG_IN_GALLERY = new IntegerAttribute("ADBOJGAL");
    public static final BooleanAttribute ADOBE_SAVED_ON_ADOBE_APP = new BooleanAttribute("ADBSAVED");

    @Override
    public final AnalyticsService.EventType getEventType()
    {
        return AnalyticsService.EventType.POST_DOC_EDIT;
    }

    @Override
    public final String getEventVersion()
    {
        return "1.3";
    }

    @Override
    public final void addData(SynchronizedBundle data, Bundle analyticsDataToUpload, Object payload)
    {
        // Only the presence of the filter key is checked; the edges and rotate values are read
        // whether or not their keys were set.
        if(data.containsKey("ANALYTICS_DOC_EDITOR_FILTER")) {
            ADJUSTED_EDGES.record(analyticsDataToUpload, data.getBoolean("ANALYTICS_DOC_EDITOR_EDGES"));
            ROTATED.record(analyticsDataToUpload, data.getBoolean("ANALYTICS_DOC_EDITOR_ROTATE"));
            FILTER.record(analyticsDataToUpload, data.getInt("ANALYTICS_DOC_EDITOR_FILTER"));
        } else {
            // Only the page-count key decides this branch; the other twelve fields are read
            // whether or not their own keys were set.
            if(data.containsKey("ANALYTICS_ADOBE_NUMBER_PAGES")) {
                ADOBE_NUMBER_OF_PAGES.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_NUMBER_PAGES"));
                ADOBE_NUMBER_OF_RETAKES.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_NUMBER_RETAKES"));
                ADOBE_DIALOG_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_DIALOG_ACTION"));
                ADOBE_CROP_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_TOOLBAR_CROP"));
                ADOBE_ROTATE_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_TOOLBAR_ROTATE"));
                ADOBE_FILTER_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_TOOLBAR_FILTER"));
                ADOBE_MARKUP_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_TOOLBAR_MARKUP"));
                ADOBE_CLEANUP_ACTION.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_TOOLBAR_CLNUP"));
                ADOBE_DISCARD_ACTION.record(analyticsDataToUpload, data.getBoolean("ANALYTICS_ADOBE_DISCARD_ACTION"));
                ADOBE_AUTO_CAPTURE.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_AUTO_CAPTURE"));
                ADOBE_FULL_SCROLL_TOOLBAR.record(analyticsDataToUpload, data.getBoolean("ANALYTICS_ADOBE_FULL_SCROLL_TOOLBAR"));
                ADOBE_SAVED_ON_ADOBE_APP.record(analyticsDataToUpload, data.getBoolean("ANALYTICS_ADOBE_SAVED_ON_ADOBE_APP"));
                ADOBE_DISCARD_TYPE.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_DISCARD_TYPE"));
            } else {
                // This is the fallback when neither selector key exists, so these three counters
                // are written even if nothing set them.
                ADOBE_OPEN_PDF_IN_FILES.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_OPEN_PDF_FILES"));
                ADOBE_OPEN_PDF_IN_ADOBE.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_OPEN_PDF_ADOBE"));
                ADOBE_OPEN_JPG_IN_GALLERY.record(analyticsDataToUpload, data.getInt("ANALYTICS_ADOBE_OPEN_JPG_GALLERY"));
            }
        }
    }
}
