package com.motorola.camera.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;

/**
 * Horizontal strip of filter labels; the single child is a ViewGroup whose children are TextViews
 * tagged with a filter id.
 */
public class FilterButtonView extends HorizontalScrollView {
    public final Context mContext;

    public FilterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setSmoothScrollingEnabled(true);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Highlights the label whose tag equals center, then scrolls so the child at index center sits
     * mid-screen; center is used both as tag and as index, so ids must match positions.
     */
    public void setCenter(int center) {
        ViewGroup rootView = (ViewGroup) getChildAt(0);
        int i = 0;
        while (i < rootView.getChildCount()) {
            TextView t = (TextView) rootView.getChildAt(i);
            // Untagged children are always drawn inactive.
            if (t.getTag() != null && ((Integer) t.getTag()).intValue() == center) {
                t.setBackgroundResource(R.drawable.doc_editor_filter_bg);
                t.setTextColor(CameraApp.sInstance.getColor(R.color.doc_filter_activated_text_color));
            } else {
                // Color 0 is fully transparent, clearing any earlier highlight.
                t.setBackgroundColor(0);
                t.setTextColor(CameraApp.sInstance.getColor(R.color.doc_filter_inactivated_text_color));
            }
            i++;
        }
        View rootChild = rootView.getChildAt(center);
        int scrollX = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        // Example: screen 1080 wide, child left 900 and width 200 gives 900 - 540 + 100 = 460.
        smoothScrollTo((rootChild.getLeft() - scrollX) + (rootChild.getWidth() / 2), 0);
    }
}
