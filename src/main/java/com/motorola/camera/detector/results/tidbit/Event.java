/*
 * Holds a calendar event read from a scanned code and turns it into display text and user actions.
 * getCopyString gathers labelled lines that getDetailsString and the clipboard action reuse.
 * getAllActions builds, in order, a calendar-insert intent, a map intent, a clipboard copy and a
 * share of an iCalendar file written to the external cache. Coordinates use -1000.1 as an unset
 * marker, tested with exact equality wherever the code checks them. Each action is added only when
 * its inputs exist, and intent actions also need TidbitAction.isSupported to accept them.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;

import androidx.work.WorkContinuation;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class Event extends BaseTidbitData {
    /**
     * Gives an eight-digit date, a literal T, a six-digit time and a literal Z, the compact UTC
     * form used in the .ics file below.
     */
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);

    static {
        // Set to UTC so the literal Z suffix is true; without it local time would be labelled as
        // UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String[] attendees;
    public Date end;
    public boolean endAllDay;
    public String location;
    public String organizer;
    public Date start;
    public boolean startAllDay;
    public String summary;
    public String description;
    /**
     * -1000.1 lies outside any valid latitude or longitude, so it marks a coordinate as not set.
     */
    public double latitude = -1000.1;
    public double longitude = -1000.1;

    public Event() {
    }

    /**
     * Lines are added in a fixed order: summary when useSummary is true, then description, start,
     * end, location, GPS, organizer, and attendees joined by the list delimiter. A
     * NullPointerException stops further lines but keeps those already collected.
     */
    public String getCopyString(boolean useSummary) {
        ArrayList copyStringArray = new ArrayList();
        Context context = CameraApp.sInstance;
        try {
            if (useSummary) {
                TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_summary),
                        this.summary, copyStringArray);
            }
            TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_description),
                        this.description, copyStringArray);
            if (this.start != null) {
                // The start uses Date.toString, with the all-day label appended when startAllDay
                // is set.
                TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_start),
                        this.start + (this.startAllDay?context.getString(R.string.aware_copy_event_all_day):""), copyStringArray);
            }
            if (this.end != null) {
                TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_end),
                        this.end + (this.endAllDay?context.getString(R.string.aware_copy_event_all_day):""), copyStringArray);
            }
            TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_location),
                    this.location, copyStringArray);
            // The GPS line needs both coordinates set; latitude 12.5 and longitude -3.0 give
            // "[12.5, -3.0]".
            if (!(this.latitude == -1000.1 || this.longitude == -1000.1)) {
                TidbitAction.addToCopyString(context.getString(R.string.aware_copy_gps),
                        "[" + this.latitude + ", " + this.longitude + "]", copyStringArray);
            }
            TidbitAction.addToCopyString(context.getString(R.string.aware_copy_event_organizer),
                    this.organizer, copyStringArray);
            TidbitAction.addToCopyString(copyStringArray,
                    context.getString(R.string.aware_copy_event_attendees), this.attendees,
                    context.getString(R.string.aware_copy_delim_list));
        } catch (NullPointerException exception) {
            // Ignore
        }
        // An empty list returns null so callers can tell that nothing was copyable.
        if (copyStringArray.size() > 0) {
            StringBuilder copyStringBuilder = new StringBuilder();
            for (int i = 0; i < copyStringArray.size(); i++) {
                copyStringBuilder.append((String) copyStringArray.get(i));
                // A newline separates items unless the text already ends in one, and none follows
                // the last: ["A\n", "B"] and ["A", "B"] both give "A\nB".
                if (i < copyStringArray.size() - 1 && copyStringBuilder.charAt(copyStringBuilder.length() - 1) != '\n') {
                    copyStringBuilder.append('\n');
                }
            }
            return copyStringBuilder.toString();
        }
        return null;
    }

    @Override
    public String getDetailsString() {
        // The summary is left out of the copy string and put first as its own line; if the copy
        // string is null the result is empty even when a summary exists.
        String copyString = getCopyString(false);
        return copyString == null ? "" : (this.summary == null ? "" : this.summary + "\n") + copyString;
    }

    @Override
    public int getFieldsCount() {
        // Only null is tested, so empty strings still count; attendees add one per entry and each
        // set coordinate adds one. Example: summary, start, two attendees and both coordinates
        // give 1 + 1 + 2 + 2 = 6.
        int count;
        // Holds the longitude's share, added at the return.
        int i = 0;
        if (this.summary == null) {
            count = 0;
        } else {
            count = 1;
        }

        if (this.start == null) {
            count += 0;
        } else {
            count += 1;
        }

        if (this.end == null) {
            count += 0;
        } else {
            count += 1;
        }

        if (this.location == null) {
            count += 0;
        } else {
            count += 1;
        }

        if (this.organizer == null) {
            count += 0;
        } else {
            count += 1;
        }

        if (this.attendees == null) {
            count += 0;
        } else {
            count += this.attendees.length;
        }

        if (this.description == null) {
            count += 0;
        } else {
            count += 1;
        }

        if (this.latitude == -1000.1) {
            count += 0;
        } else {
            count += 1;
        }

        if(this.longitude == -1000.1) {
            i = 0;
        } else {
            i = 1;
        }

        return count + i;
    }

    @Override
    public BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.Event;
    }

    @Override
    public String getTitleString() {
        // An empty summary falls back to the generic event title, as a null one does.
        return (this.summary == null || this.summary.isEmpty()) ?
                CameraApp.sInstance.getString(R.string.aware_info_event) : this.summary;
    }

    @Override
    public List getAllActions() {
        Intent intent;
        try {
            boolean detailsAvailable = false;
            // Actions are appended in the order event, location, clipboard, share; any of them may
            // be absent.
            ArrayList actions = new ArrayList();
            Intent insertIntent = new Intent("android.intent.action.INSERT");
            insertIntent.setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event");
            // detailsAvailable turns true only when at least one extra is set, so an event with
            // just an organizer or attendees gets no insert action.
            if (this.summary != null && !this.summary.isEmpty()) {
                insertIntent.putExtra("title", this.summary);
                detailsAvailable = true;
            }
            if (this.description != null && !this.description.isEmpty()) {
                insertIntent.putExtra("description", this.description);
                detailsAvailable = true;
            }
            if (this.start != null) {
                // Begin and end times go in as epoch milliseconds from Date.getTime.
                insertIntent.putExtra("beginTime", this.start.getTime());
                detailsAvailable = true;
            }
            if (this.end != null) {
                insertIntent.putExtra("endTime", this.end.getTime());
                detailsAvailable = true;
            }
            if (this.location != null && !this.location.isEmpty()) {
                insertIntent.putExtra("eventLocation", this.location);
                detailsAvailable = true;
            }
            IntentAction eventIntent = null;
            if (detailsAvailable && TidbitAction.isSupported(insertIntent)) {
                eventIntent = new IntentAction(TidbitAction.Resource.EVENT, insertIntent);
            }
            if (eventIntent != null) {
                actions.add(eventIntent);
            }
            // This branch runs when either coordinate differs from the marker, and both stored
            // values go into the URI: 40.5 and -3.7 give geo:40.5,-3.7.
            if (this.latitude != -1000.1 || this.longitude != -1000.1) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("geo:" + this.latitude + "," + this.longitude));
            } else if (this.location == null || this.location.isEmpty()) {
                intent = null;
            } else {
                // Without coordinates the location text becomes a map search: "Main Hall" gives
                // geo:0,0?q=Main%20Hall.
                intent = new Intent("android.intent.action.VIEW");
                String encodedLocation = Uri.encode(this.location);
                intent.setData(Uri.parse("geo:0,0?q=" + encodedLocation));
            }

            IntentAction locationIntent = null;
            if (intent != null && TidbitAction.isSupported(intent)) {
                locationIntent = new IntentAction(TidbitAction.Resource.LOCATION, intent);
            }
            if (locationIntent != null) {
                actions.add(locationIntent);
            }
            // The clipboard text includes the summary, and the app name is the clip label.
            String copyString = getCopyString(true);
            String appName = CameraApp.sInstance.getResources().getString(R.string.app_name);
            ClipboardAction clipAction = null;
            if (copyString != null) {
                clipAction = new ClipboardAction(ClipData.newPlainText(appName, copyString));
            }
            if (clipAction != null) {
                actions.add(clipAction);
            }
            Intent shareIntent = null;
            // The share action is built only while external storage is mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File cacheDir = CameraApp.sInstance.getExternalCacheDir();
                // FileWriter truncates, so each call overwrites the previous invite.ics.
                File inviteFile = new File(cacheDir, "invite.ics");
                BufferedWriter bw = null;
                boolean written = false;
                try {
                    bw = new BufferedWriter(new FileWriter(inviteFile));
                    // iCalendar lines end in CRLF.
                    bw.write("BEGIN:VCALENDAR\r\n");
                    bw.write("VERSION:2.0\r\n");
                    bw.write("PRODID:-//Vendor//NONSGML v1.0//EN\r\n");
                    bw.write("BEGIN:VEVENT\r\n");
                    // The UID comes from uptimeMillis, so calls within the same boot at different
                    // milliseconds get different values.
                    bw.write(String.format("UID:%s@vendor.example", SystemClock.uptimeMillis()) + "\r\n");
                    bw.write("DTSTAMP:" + DATE_FORMAT.format(new Date()) + "\r\n");
                    // startAllDay and endAllDay are not written; both times go out as UTC
                    // date-times, and each is omitted when null.
                    if (this.start != null) {
                        bw.write("DTSTART:" + DATE_FORMAT.format(this.start) + "\r\n");
                    }
                    if (this.end != null) {
                        bw.write("DTEND:" + DATE_FORMAT.format(this.end) + "\r\n");
                    }
                    if (this.summary != null && !this.summary.isEmpty()) {
                        // Text values pass through Contact.vcardEscape before being written.
                        bw.write("SUMMARY:" + Contact.vcardEscape(this.summary) + "\r\n");
                    }
                    if (this.description != null && !this.description.isEmpty()) {
                        bw.write("DESCRIPTION:" + Contact.vcardEscape(this.description) + "\r\n");
                    }
                    if (this.location != null && !this.location.isEmpty()) {
                        bw.write("LOCATION:" + Contact.vcardEscape(this.location) + "\r\n");
                    }
                    bw.write("END:VEVENT\r\n");
                    bw.write("END:VCALENDAR\r\n");
                    // Set only after the closing lines, so an IOException part-way leaves written
                    // false and no share action is made.
                    written = true;
                } catch (IOException e) {
                    // No share action when the invite file can't be written
                } finally {
                    if (bw != null) {
                        // The writer is closed in finally whether or not writing failed.
                        Util.closeSilently(bw);
                    }
                }
                if (written) {
                    Intent shareDataIntent = new Intent("android.intent.action.SEND");
                    shareDataIntent.setType("text/calendar");
                    shareDataIntent.putExtra("android.intent.extra.STREAM", Util.getUriForFile(shareDataIntent, inviteFile));
                    // The share intent is kept only when TidbitAction.isSupported accepts it.
                    if (TidbitAction.isSupported(shareDataIntent)) {
                        shareIntent = shareDataIntent;
                    }
                }
            }

            IntentAction shareAction = null;
            if (shareIntent != null) {
                shareAction = new IntentAction(TidbitAction.Resource.SHARE, shareIntent);
            }
            if (shareAction != null) {
                actions.add(shareAction);
            }
            return actions;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public String toString() {
        // Attendees print through Arrays.toString, so a null array shows as null.
        return "Event{summary='" + this.summary + "', start=" + this.start + ", startAllDay=" + this.startAllDay + ", end=" + this.end + ", endAllDay=" + this.endAllDay + ", location='" + this.location + "', organizer='" + this.organizer + "', attendees=" + Arrays.toString(this.attendees) + ", description='" + this.description + "', latitude=" + this.latitude + ", longitude=" + this.longitude + "}";
    }
}
