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

    /**
     * Adds a session id (GLOBAL_UUID) to the base fields; isFromCurrentSession compares against
     * it.
     */
    public CameraData(long j, Uri uri, String str, int i) {
        this(uri, str, i);
        this.mBundle.putLong(j, "GLOBAL_UUID");
    }

    /**
     * The bundle is merged last, so its keys overwrite the id, URI, name and type set just before.
     */
    public CameraData(long j, Uri uri, String str, Bundle bundle) {
        this(j, uri, str, 0);
        this.mBundle.putAll(bundle);
    }

    public CameraData(Uri uri, String str, int i) {
        SynchronizedBundle mutablePair = new SynchronizedBundle();
        this.mBundle = mutablePair;
        // The ID is parsed from the last path segment of the URI. A null URI leaves ID unset, and
        // getId then returns the bundle's default.
        if (uri != null) {
            mutablePair.putLong(ContentUris.parseId(uri), "ID");
        }
        this.mBundle.putParcelable("URI", uri);
        this.mBundle.putString("FILE_NAME", str);
        // The key is spelled "DATE_TYPE", yet it holds the data type passed in; getDataType reads
        // the same key.
        this.mBundle.putInt(i, "DATE_TYPE");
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

    /**
     * Data without GLOBAL_UUID reads the bundle's default and matches only if the current session
     * id equals that default.
     */
    public final boolean isFromCurrentSession() {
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
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Only a lowercase ".dng" extension counts as raw; "x.DNG" returns false.
        return fileName.endsWith(".dng");
    }

    @Override
    public final String toString() {
        SynchronizedBundle mutablePair = this.mBundle;
        return "GLOBAL_UUID:" + mutablePair.getLong("GLOBAL_UUID") + ",ID:" + mutablePair.getLong("ID") + ",DATE_TYPE:" + mutablePair.getInt("DATE_TYPE") + ",FILE_NAME:" + mutablePair.getString("FILE_NAME") + ",FILE_PATH:" + mutablePair.getString("FILE_PATH") + ",URI:" + mutablePair.getParcelable("URI") + ",PROCESSING_URI:" + mutablePair.getBoolean("PROCESSING_URI") + ",DATE_TAKEN:" + mutablePair.getLong("DATE_TAKEN") + ",DATE_MODIFIED:" + mutablePair.getLong("DATE_MODIFIED") + ",ORIENTATION:" + mutablePair.getInt("ORIENTATION") + ",THUMB_WIDTH:" + mutablePair.getInt("THUMB_WIDTH") + ",THUMB_HEIGHT:" + mutablePair.getInt("THUMB_HEIGHT") + ",IS_PRIMARY:" + mutablePair.getBoolean("IS_PRIMARY") + ",CAPTURE_MODE:" + mutablePair.getInt("CAPTURE_MODE");
    }

    public CameraData(Bundle bundle) {
        SynchronizedBundle mutablePair = new SynchronizedBundle();
        this.mBundle = mutablePair;
        mutablePair.putAll(bundle);
    }

    /**
     * The parameters, in order: thumb width, thumb height, orientation, then data type last. Note
     * the order differs from how they are stored.
     */
    public CameraData(long j, Uri uri, String str, String str2, long j2, long j3, int i, int i2, int i3, int i4) {
        this(j, uri, str, i4);
        this.mBundle.putString("FILE_PATH", str2);
        this.mBundle.putLong(j2, "DATE_TAKEN");
        this.mBundle.putLong(j3, "DATE_MODIFIED");
        this.mBundle.putInt(i3, "ORIENTATION");
        this.mBundle.putInt(i, "THUMB_WIDTH");
        this.mBundle.putInt(i2, "THUMB_HEIGHT");
    }

    public CameraData(long j, Uri uri, String str, String str2, long j2, long j3, int i, int i2, int i3, int i4, SequenceIdentifier sequenceIdentifier, int i5) {
        this(j, uri, str, str2, j2, j3, i, i2, i3, i4);
        this.mBundle.putParcelable("SEQ_ID", sequenceIdentifier);
        this.mBundle.putInt(i5, "CAPTURE_MODE");
    }

    /**
     * Builds an entry with no URI and marks it with ERROR_CASE=1, so it has no ID and data type 0
     * unless the bundle sets one.
     */
    public CameraData(long j, String str, Bundle bundle) {
        this(j, (Uri) null, str, bundle);
        this.mBundle.putInt(1, "ERROR_CASE");
    }
}
