/*
 * Records media produced while saving, so each saved item is tracked once. Both save-processing
 * and save-complete callbacks go to addMediaId; when the app is in secure mode, items from earlier
 * sessions are ignored. Each new id is stored in mMediaIds and, when a URI is present, described
 * by a JSON entry appended to the shared SecureDataHelper list.
 */
package com.motorola.camera;

import android.net.Uri;
import android.util.Log;

import com.motorola.camera.saving.SaveListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecureMediaIdsManager implements SaveListener {
    public static SecureMediaIdsManager sInstance;
    public final ArrayList mMediaIds = new ArrayList();

    public static SecureMediaIdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SecureMediaIdsManager();
        }
        return sInstance;
    }

    @Override
    public final void onSaveComplete(CameraData cameraData) {
        // Outside secure mode every saved item is recorded; in secure mode only items from the
        // current session are.
        if (CameraApp.sInstance.mSecure) {
            if (!cameraData.isFromCurrentSession()) {
                return;
            }
        }
        addMediaId(cameraData.getUri(), cameraData.getId(), cameraData.getDataType());
    }

    @Override
    public final void onSaveError(CameraData cameraData) {}

    @Override
    public final void onSaveProcessing(CameraData cameraData) {
        if (CameraApp.sInstance.mSecure) {
            if (!cameraData.isFromCurrentSession()) {
                return;
            }
        }
        addMediaId(cameraData.getUri(), cameraData.getId(), cameraData.getDataType());
    }

    public final void addMediaId(Uri uri, long mediaId, int dataType) {
        ArrayList mediaIds = this.mMediaIds;
        // The long is boxed to Long, matching the values added below, so an id already seen from
        // the processing callback is skipped when the complete callback arrives.
        if (mediaIds.contains(mediaId)) {
            return;
        }
        mediaIds.add(Long.valueOf(mediaId));
        if (SecureDataHelper.sInstance == null) {
            SecureDataHelper.sInstance = new SecureDataHelper();
        }
        SecureDataHelper secureDataHelper = SecureDataHelper.sInstance;
        // Only data type 1 is flagged as video; every other value is recorded as not video.
        boolean isVideo = dataType == 1;
        // The id was already added above, so a null URI marks it seen and it never gets a JSON
        // entry.
        if (uri == null) {
            Log.w("SecureDataHelper", "Uri is null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The entry keeps only the URI's last path segment, e.g. "42" for a URI ending in /42.
            jsonObject.put("id", uri.getLastPathSegment());
            jsonObject.put("isVideo", isVideo);
            secureDataHelper.mSecureDataList.add(jsonObject);
        } catch (JSONException e) {
            Log.e("SecureDataHelper", e.getMessage(), e);
        }
    }
}
