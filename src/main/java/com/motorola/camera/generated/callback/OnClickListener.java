package com.motorola.camera.generated.callback;

import android.view.View;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.datepicker.Month;
import com.google.android.material.datepicker.YearGridAdapter;

import java.util.Calendar;

/**
 * Routes a click by classId: 0 forwards the stored source id to an OnClickListener.Listener, any
 * other value treats the listener as a YearGridAdapter and the source id as a year.
 */
public final class OnClickListener implements View.OnClickListener {
    public final int classId;
    public final Object mListener;
    public final int mSourceId;

    public OnClickListener(Object listener, int sourceId, int classId) {
        this.classId = classId;
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ((OnClickListener.Listener) this.mListener)._internalCallbackOnClick(this.mSourceId);
                break;
            default:
                int sourceId = this.mSourceId;
                YearGridAdapter adapter = (YearGridAdapter) this.mListener;
                // Builds a month in the clicked year that keeps the currently shown month of the
                // calendar.
                Month startMonth = Month.create(sourceId, adapter.materialCalendar.current.month);
                MaterialCalendar materialCalendar = adapter.materialCalendar;
                CalendarConstraints calendarConstraints = materialCalendar.calendarConstraints;
                Month start = calendarConstraints.start;
                Calendar firstOfMonth = startMonth.firstOfMonth;
                // Keep the selected year's month inside the calendar's allowed range
                if (firstOfMonth.compareTo(start.firstOfMonth) < 0) {
                    startMonth = start;
                } else {
                    Month end = calendarConstraints.end;
                    // Only checked when the month is not before the start, so a month past the end
                    // is replaced by the end month.
                    if (firstOfMonth.compareTo(end.firstOfMonth) > 0) {
                        startMonth = end;
                    }
                }
                materialCalendar.setCurrentMonth(startMonth);
                // Switches the calendar selector after the month is set, so the new view opens on
                // the clamped month.
                materialCalendar.setSelector$enumunboxing$(1);
                break;
        }
    }

/**
 * Callback target for classId 0; receives the source id given at construction.
 */
public interface Listener {
    void _internalCallbackOnClick(int sourceId);
}
}
