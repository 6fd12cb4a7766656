/*
 * Pairs a Uri with an integer size as an immutable value whose equality and hashing use both
 * fields.
 */
package com.motorola.camera.background.provider.filedatacontract;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * Status of a referenced file.
 */
public final class FileStatus {
    public final Uri uri;
    public final int size;

    public FileStatus(Uri uri, int size) {
        this.uri = uri;
        this.size = size;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileStatus)) {
            return false;
        }
        FileStatus status = (FileStatus) o;
        if (!Intrinsics.areEqual(uri, status.uri)) {
            return false;
        }
        return size == status.size;
    }

    @Override
    public final int hashCode() {
        Uri uri = this.uri;
        // A null uri counts as 0, so the result is (0+31)*31 + size = 961 + size; size 10 gives
        // 971.
        int i = ((uri == null ? 0 : uri.hashCode()) + 31) * 31;
        return Integer.hashCode(size) + i;
    }

    @Override
    public final String toString() {
        // valid=true is fixed text and is not backed by any field.
        return new StringBuilder("FileStatus(valid=true, uri=").append(uri)
                .append(", size=").append(size).append(")").toString();
    }
}
