/*
 * Shows the document filters as a horizontally scrolling row of text labels. It highlights the
 * label whose tag matches a Mode id and scrolls it toward the middle of the screen; Mode ties each
 * filter id to its label resource.
 */
package com.motorola.camera.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;
import java.util.EnumSet;
import java.util.HashMap;

public class FilterButtonView extends HorizontalScrollView {
    public final Context mContext;

    /**
     * Smooth scrolling is enabled and the scroll bar hidden, so setCenter's smoothScrollTo
     * animates without a visible bar.
     */
    public FilterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setSmoothScrollingEnabled(true);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Every label is restyled on each call; labels with a null or non-matching tag get a
     * transparent background and the inactive color.
     */
    public void setCenter(int center) {
        ViewGroup rootView = (ViewGroup) getChildAt(0);
        int i = 0;
        while (i < rootView.getChildCount()) {
            TextView t = (TextView) rootView.getChildAt(i);
            if (t.getTag() != null && ((Integer) t.getTag()).intValue() == center) {
                t.setBackgroundResource(R.drawable.doc_editor_filter_bg);
                t.setTextColor(CameraApp.sInstance.getColor(R.color.doc_filter_activated_text_color));
            } else {
                t.setBackgroundColor(0);
                t.setTextColor(CameraApp.sInstance.getColor(R.color.doc_filter_inactivated_text_color));
            }
            i++;
        }
        View rootChild = rootView.getChildAt(center);
        // The target x is the child's center minus half the screen width; for example, left 900,
        // width 200 and screen 1080 give 900 + 100 − 540 = 460.
        int scrollX = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        smoothScrollTo((rootChild.getLeft() - scrollX) + (rootChild.getWidth() / 2), 0);
    }

public enum Mode {
    ORIGINAL(1, R.string.document_original),
    MONO(2, R.string.document_mono),
    ENHANCED(3, R.string.document_enhance);

    // Filter id to mode.
    public static final HashMap<Integer, Mode> mLookUp = new HashMap<>();
    public final int mId;
    public final int mText;

    static {
        // Filled once at class load from every constant, so ids 1, 2 and 3 map to ORIGINAL, MONO
        // and ENHANCED.
        for (Mode mode : EnumSet.allOf(Mode.class)) {
            mLookUp.put(mode.mId, mode);
        }
    }

    private Mode(int id, int text) {
        this.mId = id;
        this.mText = text;
    }
}
}
