/*
 * Maps numeric permission type codes to string resource ids that name each permission, so a dialog
 * can show a title for a code. The table is filled once in a static initializer with codes 1001
 * through 1032. getPermissionTitle reads it and returns -1 for any code that falls outside the
 * open range 1000–2000 or has no entry.
 */
package com.motorola.tools.myui.ctadialog;

import com.motorola.camera3.R;

import java.util.HashMap;

public abstract class PermissionUtils {
    /**
     * Keyed by permission type code and valued by a string resource id; it is built once at class
     * initialization and, being a public HashMap, any caller can read or change it.
     */
    public static final HashMap<Integer, Integer> sPermissionNameMap;

    static {
        // The map is assigned to the static field before it is filled, so the first put through
        // the local and the later puts through the field all go into the same instance.
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        sPermissionNameMap = hashMap;
        hashMap.put(1001, Integer.valueOf(R.string.permission_access_network));
        sPermissionNameMap.put(1002, Integer.valueOf(R.string.permission_access_location));
        sPermissionNameMap.put(1003, Integer.valueOf(R.string.permission_make_calls));
        sPermissionNameMap.put(1004, Integer.valueOf(R.string.permission_read_contact));
        sPermissionNameMap.put(1005, Integer.valueOf(R.string.permission_write_delete_contact));
        sPermissionNameMap.put(1006, Integer.valueOf(R.string.permission_read_call_log));
        sPermissionNameMap.put(1007, Integer.valueOf(R.string.permission_write_delete_call_log));
        sPermissionNameMap.put(1008, Integer.valueOf(R.string.permission_send_sms));
        sPermissionNameMap.put(1009, Integer.valueOf(R.string.permission_read_sms_mms));
        sPermissionNameMap.put(1010, Integer.valueOf(R.string.permission_write_delete_sms_mms));
        sPermissionNameMap.put(1011, Integer.valueOf(R.string.permission_send_mms));
        sPermissionNameMap.put(1012, Integer.valueOf(R.string.permission_receive_sms_mms));
        sPermissionNameMap.put(1013, Integer.valueOf(R.string.permission_open_camera));
        sPermissionNameMap.put(1014, Integer.valueOf(R.string.permission_start_recording_audio));
        sPermissionNameMap.put(1015, Integer.valueOf(R.string.permission_start_recording_call));
        sPermissionNameMap.put(1016, Integer.valueOf(R.string.permission_access_music_audio_files));
        sPermissionNameMap.put(1017, Integer.valueOf(R.string.permission_access_photo_video_files));
        sPermissionNameMap.put(1018, Integer.valueOf(R.string.permission_manage_all_files));
        sPermissionNameMap.put(1019, Integer.valueOf(R.string.permission_get_phone_number));
        sPermissionNameMap.put(1020, Integer.valueOf(R.string.permission_access_calendar));
        sPermissionNameMap.put(1021, Integer.valueOf(R.string.permission_background_screen_capture_recording));
        sPermissionNameMap.put(1022, Integer.valueOf(R.string.permission_access_account_details));
        sPermissionNameMap.put(1023, Integer.valueOf(R.string.permission_use_sensors));
        sPermissionNameMap.put(1024, Integer.valueOf(R.string.permission_access_physical_activity));
        sPermissionNameMap.put(1025, Integer.valueOf(R.string.permission_collect_read_biometric_id_info));
        sPermissionNameMap.put(1026, Integer.valueOf(R.string.permission_read_phone_information));
        sPermissionNameMap.put(1027, Integer.valueOf(R.string.permission_turn_on_off_wifi));
        sPermissionNameMap.put(1028, Integer.valueOf(R.string.permission_turn_on_bluetooth));
        sPermissionNameMap.put(1029, Integer.valueOf(R.string.permission_turn_on_nfc));
        sPermissionNameMap.put(1030, Integer.valueOf(R.string.permission_connect_to_nearby_devices));
        sPermissionNameMap.put(1031, Integer.valueOf(R.string.permission_read_write_clipboard));
        sPermissionNameMap.put(1032, Integer.valueOf(R.string.permission_read_app_list));
    }

    /**
     * Returns the resource id as a boxed Integer with -1 as the not-found value, so callers must
     * check for -1 before using the result as a resource id. For example, 1013 gives the camera
     * string id, 1033 passes the range check but has no entry and gives -1, and 2000 fails the
     * range check and gives -1.
     */
    public static Integer getPermissionTitle(int type) {
        if (type > 1000 && type < 2000) {
            HashMap<Integer, Integer> hashMap = sPermissionNameMap;
            // Checking containsKey before get makes an in-range code with no entry return -1
            // rather than null.
            if (!hashMap.containsKey(type)) {
                return -1;
            }
            return hashMap.get(type);
        }
        return -1;
    }
}
