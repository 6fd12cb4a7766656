/*
 * Base type for tidbit actions. It pairs a Resource, which gives the label, icon and analytics
 * code, with a payload whose type each subclass defines. Its static helpers build copy-text lines
 * of the form key, delimiter, value, and check whether any activity can handle an Intent.
 * KEY_VAL_DELIM is read from resources when the class is initialized, so CameraApp.sInstance must
 * already be set by then.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.analytics.AlwaysAwareData.Actions;
import com.motorola.camera3.R;

import java.util.List;

public abstract class TidbitAction implements ITidbitAction {
    public static final String KEY_VAL_DELIM = CameraApp.sInstance.getString(R.string.aware_copy_delim_key_value);
    public final Resource mResource;
    public final Object mData;

    /**
     * Appends one line such as key "Name" and value "A" to give "Name", then KEY_VAL_DELIM, then
     * "A". A null or empty value adds nothing.
     */
    public static void addToCopyString(String key, String value, List<String> arrayList) {
        if (value != null && !value.isEmpty()) {
            StringBuilder builder = new StringBuilder(key);
            builder.append(KEY_VAL_DELIM);
            builder.append(value);
            arrayList.add(builder.toString());
        }
    }

    /**
     * Joins the array with delim and no trailing separator. For example, {"a","b","c"} with ";"
     * gives source, KEY_VAL_DELIM, "a;b;c". A null or empty array adds nothing, but null elements
     * are appended as "null".
     */
    public static void addToCopyString(List arrayList, String source, String[] array, String delim) {
        if (array != null && array.length != 0) {
            StringBuilder builder = new StringBuilder(source);
            builder.append(KEY_VAL_DELIM);
            for (int i = 0; i < array.length; i++) {
                builder.append(array[i]);
                if (i < array.length - 1) {
                    builder.append(delim);
                }
            }
            arrayList.add(builder.toString());
        }
    }

    /**
     * True when at least one activity resolves the intent. Flags 0 applies no extra match
     * filtering.
     */
    public static boolean isSupported(Intent intent) {
        return CameraApp.sInstance.getBaseContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public TidbitAction(Resource resource, Object data) {
        this.mResource = resource;
        this.mData = data;
    }

    /**
     * Each constant ties a label string and an icon drawable to the analytics check-in code of an
     * Actions value.
     */
    public static enum Resource {
        CONTACT(R.string.aware_action_contact, R.drawable.ic_contact, Actions.ADD_CONTACT),
        COPY(R.string.aware_action_copy, R.drawable.ic_copy, Actions.COPY),
        DIAL(R.string.aware_action_dial, R.drawable.ic_call, Actions.CALL),
        EMAIL(R.string.aware_action_email, R.drawable.ic_mail, Actions.EMAIL),
        EVENT(R.string.aware_action_event, R.drawable.ic_calendar, Actions.ADD_EVENT),
        LOCATION(R.string.aware_action_location, R.drawable.ic_location_legacy, Actions.MAP),
        SEARCH(R.string.aware_action_search, R.drawable.ic_search, Actions.SEARCH),
        SHARE(R.string.aware_action_share, R.drawable.ic_share, Actions.SHARE),
        SMS(R.string.aware_action_sms, R.drawable.ic_message, Actions.SMS),
        WEB(R.string.aware_action_web, R.drawable.ic_link, Actions.WEB),
        WIFI(R.string.aware_action_wifi, R.drawable.ic_wifi, Actions.WIFI),
        MOTORDP(R.string.aware_action_motordp, R.drawable.ic_wifi, Actions.MOTORDP),
        MONOPOLY(R.string.aware_action_monopoly, R.drawable.ic_exit_to_app, Actions.MONOPOLY),
        MATTER(R.string.aware_action_matter, R.drawable.ic_exit_to_app, Actions.MATTER),
        FIDO(R.string.aware_action_fido, R.drawable.ic_qr_code_fido, Actions.FIDO);

        public final int sCheckinCode;
        public final int sRes;
        public final int sText;

        Resource(int text, int res, Actions a) {
            this.sText = text;
            this.sRes = res;
            // Only the check-in code is kept from the Actions value, not the Actions value itself.
            this.sCheckinCode = a.checkInData;
        }
    }
}
