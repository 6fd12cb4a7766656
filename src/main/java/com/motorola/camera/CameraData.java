/*
 * Holds one captured media item as string-keyed entries in a SynchronizedBundle: id, URI, file
 * name, data type, session UUID, dates, orientation, thumbnail size and capture details. The
 * constructors chain from the three-argument form, each adding keys on top, and the getters each
 * read one key back. The put calls take the value first and the key second, and the data type is
 * stored under the key DATE_TYPE.
 */
package com.motorola.camera;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.motorola.camera.analytics.SynchronizedBundle;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

public final class CameraData {
    public final SynchronizedBundle mBundle;

    public CameraData(long globalUuid, Uri uri, String fileName, int dataType) {
        this(uri, fileName, dataType);
        // isFromCurrentSession compares this session UUID against the current global session.
        this.mBundle.putLong(globalUuid, "GLOBAL_UUID");
    }

    public CameraData(long globalUuid, Uri uri, String fileName, Bundle bundle) {
        this(globalUuid, uri, fileName, 0);
        // The bundle is copied after the base keys, so any entry in it overrides ID, URI,
        // FILE_NAME, DATE_TYPE or GLOBAL_UUID set above.
        this.mBundle.putAll(bundle);
    }

    public CameraData(Uri uri, String fileName, int dataType) {
        SynchronizedBundle synchronizedBundle = new SynchronizedBundle();
        this.mBundle = synchronizedBundle;
        if (uri != null) {
            // The ID is the URI's trailing number, e.g. a URI ending in /42 gives 42; with a null
            // URI no ID is stored.
            synchronizedBundle.putLong(ContentUris.parseId(uri), "ID");
        }
        this.mBundle.putParcelable("URI", uri);
        this.mBundle.putString("FILE_NAME", fileName);
        this.mBundle.putInt(dataType, "DATE_TYPE");
    }

    public final int getDataType() {
        return this.mBundle.getInt("DATE_TYPE");
    }

    public final long getDateTaken() {
        return this.mBundle.getLong("DATE_TAKEN");
    }

    public final String getFileName() {
        return this.mBundle.getString("FILE_NAME");
    }

    public final long getId() {
        return this.mBundle.getLong("ID");
    }

    public final int getOrientation() {
        return this.mBundle.getInt("ORIENTATION");
    }

    public final SequenceIdentifier getSequenceId() {
        return (SequenceIdentifier) this.mBundle.getParcelable("SEQ_ID");
    }

    public final TaskId getTaskID() {
        return (TaskId) this.mBundle.getParcelable("task_id");
    }

    public final Uri getUri() {
        return (Uri) this.mBundle.getParcelable("URI");
    }

    public final boolean isFromCurrentSession() {
        // Both longs are boxed and then compared by value, so equal UUIDs match.
        return Objects.equals(Long.valueOf(this.mBundle.getLong("GLOBAL_UUID")), Long.valueOf(SettingsManager.getGlobalSessionUUID()));
    }

    /**
     * True for an item still being processed (PROCESSING_URI); the gallery is given its
     * processing URI.
     */
    public final boolean isProcessingUri() {
        return this.mBundle.getBoolean("PROCESSING_URI");
    }

    public final boolean isRaw() {
        String fileName = getFileName();
        // Null or empty names are not raw; the suffix check is case-sensitive, so IMG.DNG returns
        // false.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.endsWith(".dng");
    }

    @Override
    public final String toString() {
        SynchronizedBundle synchronizedBundle = this.mBundle;
        // Prints every known key as one comma-separated line, including keys that only some
        // constructors set.
        return "GLOBAL_UUID:" + synchronizedBundle.getLong("GLOBAL_UUID") + ",ID:" + synchronizedBundle.getLong("ID") + ",DATE_TYPE:" + synchronizedBundle.getInt("DATE_TYPE") + ",FILE_NAME:" + synchronizedBundle.getString("FILE_NAME") + ",FILE_PATH:" + synchronizedBundle.getString("FILE_PATH") + ",URI:" + synchronizedBundle.getParcelable("URI") + ",PROCESSING_URI:" + synchronizedBundle.getBoolean("PROCESSING_URI") + ",DATE_TAKEN:" + synchronizedBundle.getLong("DATE_TAKEN") + ",DATE_MODIFIED:" + synchronizedBundle.getLong("DATE_MODIFIED") + ",ORIENTATION:" + synchronizedBundle.getInt("ORIENTATION") + ",THUMB_WIDTH:" + synchronizedBundle.getInt("THUMB_WIDTH") + ",THUMB_HEIGHT:" + synchronizedBundle.getInt("THUMB_HEIGHT") + ",IS_PRIMARY:" + synchronizedBundle.getBoolean("IS_PRIMARY") + ",CAPTURE_MODE:" + synchronizedBundle.getInt("CAPTURE_MODE");
    }

    public CameraData(Bundle bundle) {
        SynchronizedBundle synchronizedBundle = new SynchronizedBundle();
        this.mBundle = synchronizedBundle;
        // Builds an item purely from an existing bundle; no keys are added.
        synchronizedBundle.putAll(bundle);
    }

    public CameraData(long globalUuid, Uri uri, String fileName, String filePath, long dateTaken, long dateModified, int thumbWidth, int thumbHeight, int orientation, int dataType) {
        // Adds path, dates, orientation and thumbnail size on top of the UUID, URI, name and data
        // type.
        this(globalUuid, uri, fileName, dataType);
        this.mBundle.putString("FILE_PATH", filePath);
        this.mBundle.putLong(dateTaken, "DATE_TAKEN");
        this.mBundle.putLong(dateModified, "DATE_MODIFIED");
        this.mBundle.putInt(orientation, "ORIENTATION");
        this.mBundle.putInt(thumbWidth, "THUMB_WIDTH");
        this.mBundle.putInt(thumbHeight, "THUMB_HEIGHT");
    }

    public CameraData(long globalUuid, Uri uri, String fileName, String filePath, long dateTaken, long dateModified, int thumbWidth, int thumbHeight, int orientation, int dataType, SequenceIdentifier sequenceIdentifier, int captureMode) {
        this(globalUuid, uri, fileName, filePath, dateTaken, dateModified, thumbWidth, thumbHeight, orientation, dataType);
        // The sequence identifier and capture mode are readable through getSequenceId and the
        // CAPTURE_MODE key.
        this.mBundle.putParcelable("SEQ_ID", sequenceIdentifier);
        this.mBundle.putInt(captureMode, "CAPTURE_MODE");
    }

    public CameraData(long globalUuid, String fileName, Bundle bundle) {
        this(globalUuid, (Uri) null, fileName, bundle);
        // Written after the bundle is merged, so ERROR_CASE is 1 even if the bundle carried its
        // own value; the URI is null, so no ID is derived.
        this.mBundle.putInt(1, "ERROR_CASE");
    }
}
