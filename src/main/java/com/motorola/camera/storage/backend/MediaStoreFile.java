/*
 * Base for files stored as MediaStore rows: a row is inserted as pending on first write access,
 * written through a cached descriptor, and published by finish. ensureMediaItemIsCreatedAndOpened
 * picks a MediaType from the file-name extension, gets insert values from the subclass, inserts
 * with is_pending=1 and opens the row. The write getters and getProcessingMediaUri all go through
 * it. finish and update close the writer, push values (finish adds is_pending=0), require exactly
 * one updated row, notify observers and broadcast the type's new-media intents. mediaItemUri,
 * writeParcelFileDescriptor and isFinished are the shared state that later calls check, and delete
 * removes the row and resets them.
 */
package com.motorola.camera.storage.backend;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import kotlin.NoWhenBranchMatchedException;
import com.motorola.camera.CameraApp;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.MediaFilePath;
import com.motorola.camera.storage.MediaStoreClient;
import com.motorola.camera.storage.MediaType;
import com.motorola.camera.storage.SharedMediaFile;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class MediaStoreFile implements SharedMediaFile {
    /**
     * False from construction until finish or update publishes the row. delete sets it back to
     * false.
     */
    public boolean isFinished;
    /**
     * Provides the extension used to choose the MediaType, the volume used for insert, and the
     * input to the subclass value builders. rename replaces it.
     */
    public MediaFilePath mediaFilePath;
    /**
     * Null until the first insert succeeds and again after delete. getMediaStoreUri and getFileUri
     * throw while it is null.
     */
    public Uri mediaItemUri;
    /**
     * Non-null only between a successful open in ensureMediaItemIsCreatedAndOpened and
     * closeWriteParcelFileDescriptor.
     */
    public ParcelFileDescriptor writeParcelFileDescriptor;

    /**
     * finish adds is_pending=0 to these values before updating the row.
     */
    public abstract ContentValues getFinishContentValues(MediaType mediaType, MediaFilePath mediaFilePath);

    public abstract ContentValues getInsertContentValues(MediaType mediaType, MediaFilePath mediaFilePath);

    public abstract ContentValues getRenameContentValues(String str);

    public MediaStoreFile(MediaFilePath mediaFilePath) {
        Intrinsics.checkNotNullParameter(mediaFilePath, "mediaFilePath");
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public final MediaFilePath getMediaFilePath() {
        return this.mediaFilePath;
    }

    @Override
    public final void setMediaFilePath(MediaFilePath mediaFilePath) {
        // Replaces the path read by later extension lookups and value builders. It does not change
        // an existing row by itself.
        this.mediaFilePath = mediaFilePath;
    }

    public final Uri getMediaStoreUri() {
        Uri uri = this.mediaItemUri;
        if (uri != null) {
            return uri;
        }
        throw new IllegalStateException("mediaItemUri is null".toString());
    }

    /**
     * Handles three cases. If a descriptor is open it returns at once. If a row exists but no
     * descriptor is open it only reopens. Otherwise it inserts a row and then opens it.
     */
    public final void ensureMediaItemIsCreatedAndOpened() {
        try {
            Uri uri;
            MediaType mediaType;
            if (this.writeParcelFileDescriptor != null) {
                return;
            }
            Uri uri2 = this.mediaItemUri;
            if (uri2 == null) {
                String fileName = this.mediaFilePath.getFileName();
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                MediaType[] values = MediaType.values();
                int length = values.length;
                int i = 0;
                // Scans MediaType in declaration order. The first extension that ends the file
                // name, ignoring case, wins, so earlier entries take precedence when extensions
                // overlap.
                while (true) {
                    if (i >= length) {
                        mediaType = null;
                        break;
                    }
                    mediaType = values[i];
                    if (StringsKt.endsWith(fileName, mediaType.extension, true)) {
                        break;
                    }
                    i++;
                }
                if (mediaType != null) {
                    ContentValues insertContentValues = getInsertContentValues(mediaType, this.mediaFilePath);
                    Intrinsics.checkNotNullParameter(insertContentValues, "<this>");
                    // Inserts the row as pending. finish later writes is_pending=0 to publish it.
                    insertContentValues.put("is_pending", 1);
                    String mediaStoreVolumeName = this.mediaFilePath.getMediaVolume().getMediaStoreVolumeName();
                    Intrinsics.checkNotNullParameter(mediaStoreVolumeName, "volumeName");
                    // Ordinals 0, 2 and 3 go to the images collection, 1 to video and 4 to the
                    // files collection. Any other ordinal throws.
                    int ordinal = mediaType.ordinal();
                    if (ordinal == 0) {
                        uri = MediaStore.Images.Media.getContentUri(mediaStoreVolumeName);
                    } else if (ordinal == 1) {
                        uri = MediaStore.Video.Media.getContentUri(mediaStoreVolumeName);
                    } else if (ordinal == 2 || ordinal == 3) {
                        uri = MediaStore.Images.Media.getContentUri(mediaStoreVolumeName);
                    } else if (ordinal == 4) {
                        uri = MediaStore.Files.getContentUri(mediaStoreVolumeName);
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                    Intrinsics.checkNotNullExpressionValue(uri, "getContentUri(volumeName)");
                    uri2 = MediaStoreClient.INSTANCE.insertMediaItem(uri, insertContentValues);
                    if (uri2 != null) {
                        this.mediaItemUri = uri2;
                        // Observers are notified with flag 4 after insert. finish, rename and
                        // update use 8, and delete uses 16.
                        notifyChange(uri2, 4);
                    } else {
                        throw new FileNotFoundException("Failed to insert to: " + uri);
                    }
                } else {
                    throw new IllegalArgumentException("failed to get media type: ".concat(fileName));
                }
            }
            // Also reached when a row exists but no descriptor is open, such as a retry after an
            // earlier open failed. The Uri is kept, so no second insert happens.
            ParcelFileDescriptor openMediaItem = MediaStoreClient.openMediaItem(uri2, "rw");
            if (openMediaItem != null) {
                this.writeParcelFileDescriptor = openMediaItem;
            } else {
                throw new FileNotFoundException("Failed to open: " + uri2);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void closeWriteParcelFileDescriptor() {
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
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final TemporaryFileMediaFile asTemporaryFileMediaFile() {
        // Returns null unless the runtime object is also a TemporaryFileMediaFile.
        if ((Object) this instanceof TemporaryFileMediaFile) {
            return (TemporaryFileMediaFile) (Object) this;
        }
        return null;
    }

    public final SharedMediaFile asSharedMediaFile() {
        return this;
    }

    /**
     * The first call creates the pending row and opens its writer, so the returned Uri already
     * names an existing row.
     */
    public final Uri getProcessingMediaUri() {
        if (!(!isFinished())) {
            throw new IllegalStateException("isFinished is true".toString());
        }
        ensureMediaItemIsCreatedAndOpened();
        return getMediaStoreUri();
    }

    public final int getWriteFd() {
        if (!(!isFinished())) {
            throw new IllegalStateException("isFinished is true".toString());
        }
        ensureMediaItemIsCreatedAndOpened();
        ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
        if (parcelFileDescriptor != null) {
            return parcelFileDescriptor.getFd();
        }
        throw new IllegalStateException("writeParcelFileDescriptor is null".toString());
    }

    public final FileDescriptor getWriteFileDescriptor() {
        if (!(!isFinished())) {
            throw new IllegalStateException("isFinished is true".toString());
        }
        ensureMediaItemIsCreatedAndOpened();
        ParcelFileDescriptor parcelFileDescriptor = this.writeParcelFileDescriptor;
        if (parcelFileDescriptor != null) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Intrinsics.checkNotNullExpressionValue(fileDescriptor, "getWriteParcelFileDescriptor().fileDescriptor");
            return fileDescriptor;
        }
        throw new IllegalStateException("writeParcelFileDescriptor is null".toString());
    }

    public final Uri getFileUri() {
        // Unlike getProcessingMediaUri, this never creates the row, so it throws before the first
        // write access.
        Uri uri = this.mediaItemUri;
        if (uri != null) {
            return uri;
        }
        throw new IllegalStateException("mediaItemUri is null".toString());
    }

    public final void finish() {
        // A second finish does nothing.
        if (isFinished()) {
            return;
        }
        try {
            // The writer is closed before the row is published. If no row was ever inserted,
            // getMediaStoreUri below throws after this close.
            closeWriteParcelFileDescriptor();
            String fileName = this.mediaFilePath.getFileName();
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            MediaType[] values = MediaType.values();
            int length = values.length;
            int i = 0;
            MediaType mediaType = null;
            while (true) {
                if (i >= length) {
                    break;
                }
                MediaType candidate = values[i];
                if (StringsKt.endsWith(fileName, candidate.extension, true)) {
                    mediaType = candidate;
                    break;
                }
                i++;
            }
            if (mediaType != null) {
                Uri mediaStoreUri = getMediaStoreUri();
                ContentValues finishContentValues = getFinishContentValues(mediaType, this.mediaFilePath);
                Intrinsics.checkNotNullParameter(finishContentValues, "<this>");
                finishContentValues.put("is_pending", 0);
                int updateMediaItem = MediaStoreClient.updateMediaItem(mediaStoreUri, finishContentValues);
                // Exactly one row must change, and any other count goes into the exception
                // message.
                if (updateMediaItem != 1) {
                    throw new IOException("Failed to update (got " + updateMediaItem + "): " + mediaStoreUri);
                }
                notifyChange(mediaStoreUri, 8);
                // Broadcasts each intent that the MediaType builds for the row Uri, through the
                // application context.
                Intent[] newMediaIntents = mediaType.getNewMediaIntents(mediaStoreUri);
                Context context = CameraApp.sInstance;
                Intrinsics.checkNotNullExpressionValue(context, "getInstance()");
                for (Intent intent : newMediaIntents) {
                    context.sendBroadcast(intent);
                }
                // getMediaStoreUri above already required mediaItemUri to be non-null, so every
                // run that gets here sets the flag.
                if (this.mediaItemUri != null) {
                    this.isFinished = true;
                    return;
                }
                return;
            }
            throw new IllegalArgumentException("failed to get media type: ".concat(fileName));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isFinished() {
        return this.isFinished;
    }

    /**
     * Opens a fresh read-only descriptor on each call, owned by the caller and allowed only after
     * the row is published.
     */
    public final ParcelFileDescriptor openReadParcelFileDescriptor() {
        try {
            if (isFinished()) {
                Uri mediaStoreUri = getMediaStoreUri();
                ParcelFileDescriptor openMediaItem = MediaStoreClient.openMediaItem(mediaStoreUri, "r");
                if (openMediaItem != null) {
                    return openMediaItem;
                }
                throw new FileNotFoundException("Failed to open: " + mediaStoreUri);
            }
            throw new IllegalStateException("isFinished is false".toString());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final MediaFile.Memento toMemento() {
        // Kind tag 2 with the finished flag, the row Uri (null before the first insert or after
        // delete) and the current path.
        return new MediaFile.Memento(Integer.valueOf(2), Boolean.valueOf(isFinished()), this.mediaItemUri, this.mediaFilePath);
    }

    /**
     * Collects IOExceptions from closing and from deleting instead of stopping at the first one,
     * so the state is reset in either case. Then it throws the first error with the others
     * attached as suppressed.
     */
    public final void delete() {
        try {
            List exceptions = new ArrayList();
            try {
                closeWriteParcelFileDescriptor();
            } catch (Exception e) {
                // closeWriteParcelFileDescriptor rethrows IOException without declaring it
                if (!(e instanceof IOException)) {
                    // Exceptions other than IOException propagate at once and skip the row
                    // deletion.
                    throw e;
                }
                exceptions.add(e);
            }
            Uri uri = this.mediaItemUri;
            if (uri != null) {
                try {
                    int deleteMediaItem = MediaStoreClient.deleteMediaItem(uri);
                    // Exactly one row must be removed. Any other count is recorded as a
                    // FileNotFoundException that includes the count.
                    if (deleteMediaItem != 1) {
                        throw new FileNotFoundException("Failed to delete (got " + deleteMediaItem + "): " + uri);
                    }
                } catch (IOException e2) {
                    exceptions.add(e2);
                }
                // The Uri is dropped and the delete notification sent even when the provider
                // delete failed.
                this.mediaItemUri = null;
                notifyChange(uri, 16);
            }
            this.isFinished = false;
            // Example: if both close and delete fail, the close error is thrown with the delete
            // error attached as suppressed.
            IOException iOException = (IOException) CollectionsKt.firstOrNull(exceptions);
            if (iOException != null) {
                int size = exceptions.size();
                for (int i = 1; i < size; i++) {
                    Object orNull = exceptions.get(i);
                    Intrinsics.checkNotNullExpressionValue(orNull, "exceptions[i]");
                    ExceptionsKt.addSuppressed(iOException, (Throwable) orNull);
                }
                throw iOException;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only a published row can be renamed. The MediaType comes from the old name and is used only
     * for the broadcasts.
     */
    public final void rename(String newName) throws IOException {
        MediaType mediaType;
        Intrinsics.checkNotNullParameter(newName, "newName");
        if (!isFinished()) {
            throw new IllegalStateException("isFinished is false".toString());
        }
        String fileName = this.mediaFilePath.getFileName();
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        MediaType[] values = MediaType.values();
        int length = values.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                mediaType = null;
                break;
            }
            mediaType = values[i];
            if (StringsKt.endsWith(fileName, mediaType.extension, true)) {
                break;
            }
            i++;
        }
        if (mediaType != null) {
            Uri mediaStoreUri = getMediaStoreUri();
            int updateMediaItem = MediaStoreClient.updateMediaItem(mediaStoreUri, getRenameContentValues(newName));
            if (updateMediaItem != 1) {
                throw new IOException("Failed to update (got " + updateMediaItem + "): " + mediaStoreUri);
            }
            // The local path changes only after the provider confirms that one row changed, so a
            // failed rename leaves the path as it was.
            this.mediaFilePath = this.mediaFilePath.withFileName(newName);
            notifyChange(mediaStoreUri, 8);
            Intent[] newMediaIntents = mediaType.getNewMediaIntents(mediaStoreUri);
            Context context = CameraApp.sInstance;
            Intrinsics.checkNotNullExpressionValue(context, "getInstance()");
            for (Intent intent : newMediaIntents) {
                context.sendBroadcast(intent);
            }
            return;
        }
        throw new IllegalArgumentException("failed to get media type: ".concat(fileName));
    }

    /**
     * Sends the change through the application context's ContentResolver without excluding any
     * observer.
     */
    public final void notifyChange(Uri uri, int flags) {
        Context context = CameraApp.sInstance;
        Intrinsics.checkNotNullExpressionValue(context, "getInstance()");
        context.getContentResolver().notifyChange(uri, null, flags);
    }

    /**
     * Publishes the row with the caller's values in place of the subclass finish values, and does
     * not add is_pending=0. Once the file is finished it does nothing.
     */
    public final void update(ContentValues values) throws IOException {
        MediaType mediaType;
        if (!isFinished()) {
            closeWriteParcelFileDescriptor();
            String fileName = this.mediaFilePath.getFileName();
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            MediaType[] mediaTypes = MediaType.values();
            int length = mediaTypes.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    mediaType = null;
                    break;
                }
                mediaType = mediaTypes[i];
                if (StringsKt.endsWith(fileName, mediaType.extension, true)) {
                    break;
                }
                i++;
            }
            if (mediaType != null) {
                Uri mediaStoreUri = getMediaStoreUri();
                int updateMediaItem = MediaStoreClient.updateMediaItem(mediaStoreUri, values);
                if (updateMediaItem != 1) {
                    throw new IOException("Failed to update (got " + updateMediaItem + "): " + mediaStoreUri);
                }
                notifyChange(mediaStoreUri, 8);
                Intent[] newMediaIntents = mediaType.getNewMediaIntents(mediaStoreUri);
                Context context = CameraApp.sInstance;
                Intrinsics.checkNotNullExpressionValue(context, "getInstance()");
                for (Intent intent : newMediaIntents) {
                    context.sendBroadcast(intent);
                }
                if (this.mediaItemUri != null) {
                    this.isFinished = true;
                    return;
                }
                return;
            }
            throw new IllegalArgumentException("failed to get media type: ".concat(fileName));
        }
    }

    @Override
    public final String toString() {
        MediaFilePath mediaFilePath = this.mediaFilePath;
        Uri uri = this.mediaItemUri;
        return "MediaStoreMediaFile(mediaFilePath=" + mediaFilePath + ", mediaItemUri=" + uri + ", isFinished=" + this.isFinished + ", writeParcelFileDescriptor=" + this.writeParcelFileDescriptor + ")";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable leaves here unwrapped. The return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
