/*
 * Wraps a caller-supplied content Uri as a MediaFile that is written first and read later, opening
 * it through the application context's ContentResolver. The first call to getWriteFd or
 * getWriteFileDescriptor opens one read-write ParcelFileDescriptor and caches it in
 * writeParcelFileDescriptor, so both getters share it. finish closes that descriptor and sets
 * isFinished. After that the write getters refuse and openReadParcelFileDescriptor is allowed.
 * delete only closes any descriptor and returns to the writable phase. I/O failures escape through
 * sneakyThrow without being declared.
 */
package com.motorola.camera.storage.backend;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.SharedMediaFile;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public class ExternalUriMediaFile implements MediaFile {
    /**
     * The destination, fixed at construction and also returned as the file Uri and stored in the
     * memento.
     */
    public final Uri externalUri;
    /**
     * Separates the two phases: false while writing is allowed, true after finish. Reading
     * requires true.
     */
    public boolean isFinished;
    /**
     * The "rw" descriptor opened lazily and shared by both write getters. It is null before the
     * first write access and after finish or delete.
     */
    public ParcelFileDescriptor writeParcelFileDescriptor;

    public ExternalUriMediaFile(Uri externalUri) {
        this.externalUri = externalUri;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final TemporaryFileMediaFile asTemporaryFileMediaFile() {
        // Returns null unless the runtime object is also a TemporaryFileMediaFile, so callers can
        // branch on the backing kind.
        if (this instanceof TemporaryFileMediaFile) {
            return (TemporaryFileMediaFile) this;
        }
        return null;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final SharedMediaFile asSharedMediaFile() {
        if (this instanceof SharedMediaFile) {
            return (SharedMediaFile) this;
        }
        return null;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final int getWriteFd() {
        // The double negation throws when the file is already finished, because writing after
        // finish is not allowed.
        if (!(!isFinished())) {
            throw new IllegalStateException("isFinished is true".toString());
        }
        ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
        if (parcelFileDescriptor == null) {
            // The first write access opens the Uri read-write and caches the descriptor. Later
            // calls reuse it, so a returned int fd stays valid until finish or delete closes it.
            parcelFileDescriptor = openFileDescriptor("rw");
            this.writeParcelFileDescriptor = parcelFileDescriptor;
        }
        return parcelFileDescriptor.getFd();
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final FileDescriptor getWriteFileDescriptor() {
        if (!(!isFinished())) {
            throw new IllegalStateException("isFinished is true".toString());
        }
        ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
        if (parcelFileDescriptor == null) {
            parcelFileDescriptor = openFileDescriptor("rw");
            this.writeParcelFileDescriptor = parcelFileDescriptor;
        }
        // This is the same underlying descriptor that getWriteFd exposes, not a second open.
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Intrinsics.checkNotNullExpressionValue(fileDescriptor, "getWriteParcelFileDescriptor().fileDescriptor");
        return fileDescriptor;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public Uri getFileUri() {
        return this.externalUri;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final void finish() {
        // A second finish does nothing.
        if (isFinished()) {
            return;
        }
        try {
            try {
                ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } finally {
                // The field is cleared even when close throws, so the same descriptor is never
                // closed twice.
                this.writeParcelFileDescriptor = null;
            }
            // Reached only when close succeeded. If close threw, isFinished stays false and the
            // IOException escapes through sneakyThrow.
            this.isFinished = true;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final boolean isFinished() {
        return this.isFinished;
    }

    @Override // com.motorola.camera.storage.MediaFile
    public final ParcelFileDescriptor openReadParcelFileDescriptor() {
        // Reading is allowed only after finish has closed the write descriptor.
        if (!isFinished()) {
            throw new IllegalStateException("isFinished is false".toString());
        }
        // Each call opens a fresh read-only descriptor that the caller owns and must close.
        // Nothing is cached for reads.
        return openFileDescriptor("r");
    }

    @Override // com.motorola.camera.storage.MediaFile
    public MediaFile.Memento toMemento() {
        // Kind tag 1, while MediaStoreFile uses 2. No MediaFilePath is stored, so the memento
        // holds only the Uri and the finished flag.
        return new MediaFile.Memento(Integer.valueOf(1), Boolean.valueOf(isFinished()), this.externalUri, null);
    }

    @Override // com.motorola.camera.storage.MediaFile
    public void delete() {
        try {
            try {
                ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } finally {
                this.writeParcelFileDescriptor = null;
                // Returns to the writable phase, so a later getWriteFd reopens the same Uri in
                // "rw" mode.
                this.isFinished = false;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Used by the write path with "rw" and the read path with "r".
     */
    public ParcelFileDescriptor openFileDescriptor(String mode) {
        Uri uri = this.externalUri;
        ParcelFileDescriptor openFileDescriptor;
        // Any failure while opening is reported as FileNotFoundException
        try {
            Context context = CameraApp.sInstance;
            Intrinsics.checkNotNullExpressionValue(context, "getInstance()");
            openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, mode);
        } catch (Throwable e) {
            FileNotFoundException notFound = new FileNotFoundException("Failed to open " + uri);
            notFound.initCause(e);
            throw sneakyThrow(notFound);
        }
        // A null result from the resolver is turned into the same FileNotFoundException as a
        // thrown failure.
        if (openFileDescriptor != null) {
            return openFileDescriptor;
        }
        throw sneakyThrow(new FileNotFoundException("Failed to open " + uri));
    }

    public String toString() {
        return "ExternalUriMediaFile(externalUri=" + this.externalUri + ", isFinished=" + this.isFinished + ", writeParcelFileDescriptor=" + this.writeParcelFileDescriptor + ")";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable leaves here unwrapped. The return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
