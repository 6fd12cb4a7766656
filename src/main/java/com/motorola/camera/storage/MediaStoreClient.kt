/*
 * Checks uris bound for the media provider and runs each provider call through one shared worker
 * thread. Every public method first validates the uri: the scheme and authority always, and the
 * item path for item calls. It then builds a small operation object and executes it. Each
 * operation hands its provider call to a single-thread executor and blocks the caller until it
 * finishes, so calls run one at a time in submission order. Failures are unwrapped and rethrown as
 * their original type, except in the two OrNull queries, which turn any failure after validation
 * into null.
 */
package com.motorola.camera.storage

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.DeadObjectException
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.provider.MediaStore
import com.motorola.camera.CameraApp
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.exception.AccessDeniedException
import com.motorola.camera.storage.exception.DisconnectedException
import com.motorola.camera.storage.exception.VolumeNotFoundException
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * Client that accesses the client-facing APIs of MediaStore.
 */
object MediaStoreClient {
    /**
     * Allowed second path segments for a typed media item uri, checked in requireMediaStoreItem.
     */
    private val MEDIA_TYPES = listOf("images", "video")

    /**
     * One worker thread, so provider calls never overlap and run in submission order, while
     * callers wait on the result in submitAndGet.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }

    /**
     * Shared by every operation, and each operation calls acquireClientIfNeeded on the worker
     * thread right before its provider call.
     */
    private val mediaProvider = UnstableContentProvider(CameraApp.getInstance(), MediaStore.AUTHORITY)

    /**
     * Maps a failure of the media provider to the matching storage exception.
     */
    private fun translateThrowable(e: Throwable): Exception {
        val message = e.message
        return when {
            e is DeadObjectException -> DisconnectedException(e)
            e is IllegalArgumentException && message != null &&
                message.startsWith("Volume ") && message.endsWith(" not found") ->
                VolumeNotFoundException(message, e)
            e is SecurityException -> AccessDeniedException(message ?: "SecurityException", e)
            e is IOException -> e
            else -> IOException(e)
        }
    }

    /**
     * Runs [operation] on the media executor and rethrows the original failure of the task.
     */
    private inline fun <T> submitAndGet(crossinline operation: () -> T): T =
        try {
            // get() blocks the calling thread until the worker finishes the task.
            executor.submit(Callable { operation() }).get()
        } catch (e: ExecutionException) {
            // Rethrows the exception the operation itself threw, so callers see, for example, a
            // SecurityException rather than the ExecutionException wrapper. A missing cause
            // becomes an IllegalStateException.
            throw checkNotNull(e.cause) { "cause is null" }
        }

    /**
     * Opens a media item.
     * @param uri [Uri] to open
     * @return [ParcelFileDescriptor] pointing to the file.
     */
    @JvmStatic
    fun openMediaItem(uri: Uri, mode: String?) = requireMediaStoreItem(uri).run {
        // Runs openFile with the given mode, not an insert, because a String second argument
        // selects the classId 1 constructor.
        MediaStoreInsert(uri, mode).execute() as ParcelFileDescriptor?
    }

    /**
     * Performs a query to a media item.
     * @return A [Cursor] to a content provider result set, or null if the query failed.
     */
    @JvmStatic
    fun queryMediaItemOrNull(uri: Uri, projection: Array<String>?) = requireMediaStoreItem(uri).run {
        // Only the query sits inside runCatching, so a provider failure yields null but an invalid
        // uri still throws IllegalArgumentException from requireMediaStoreItem.
        kotlin.runCatching { MediaStoreQuery(uri, projection).execute() as Cursor? }.getOrNull()
    }

    /**
     * Queries with a Bundle of extras. It checks only the scheme and authority, so collection uris
     * are accepted as well as items, and any failure after validation yields null.
     */
    fun queryOrNull(
        uri: Uri,
        projection: Array<String>?,
        extras: Bundle? = null,
    ) = requireMediaStoreUri(uri).run {
        // The four-argument MediaStoreUpdate constructor selects the Bundle query path (classId
        // 1), with no cancellation signal.
        kotlin.runCatching { MediaStoreUpdate(uri, projection, extras, null).execute() as Cursor? }.getOrNull()
    }

    /**
     * Updates a media item in the content provider.
     * @param uri [Uri] of media item to update
     * @param values [ContentValues] to use when updating the content provider
     * @return the number of rows of updated data for the uri.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun updateMediaItem(uri: Uri, values: ContentValues) = requireMediaStoreItem(uri).run {
        // The two-argument constructor leaves selection and selectionArgs null, so the update is
        // scoped by the item uri alone.
        MediaStoreUpdate(uri, values).execute() as Int
    }

    /**
     * Inserts a media item into the collection [uri].
     * @return the [Uri] of the new item, or null if the provider inserted nothing.
     */
    fun insertMediaItem(uri: Uri, values: ContentValues) = requireMediaStoreUri(uri).run {
        // The ContentValues overload selects classId 0, the insert path, and collection uris pass
        // because only scheme and authority are checked.
        MediaStoreInsert(uri, values).execute() as Uri?
    }

    /**
     * Deletes the single item at uri and returns the row count the provider reports.
     */
    @JvmStatic
    fun deleteMediaItem(uri: Uri) = requireMediaStoreItem(uri).run {
        MediaStoreDelete(uri).execute() as Int
    }

    /**
     * Throws IllegalArgumentException unless the uri has the content scheme and the MediaStore
     * authority.
     */
    private fun requireMediaStoreUri(uri: Uri) {
        require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "scheme must be content" }
        require(uri.authority == MediaStore.AUTHORITY) { "authority must be media" }
    }

    private fun requireMediaStoreItem(uri: Uri) {
        requireMediaStoreUri(uri)
        val mediaPathSegments = uri.pathSegments
        val validPath = when {
            mediaPathSegments.size < 2 -> false
            mediaPathSegments[1] == "file" -> true
            mediaPathSegments.size != 4 -> false
            !MEDIA_TYPES.contains(mediaPathSegments[1]) -> false
            mediaPathSegments[2] != "media" -> false
            mediaPathSegments[3].toLongOrNull() == null -> false
            else -> true
        }
        require(validPath) { "uri must be a media item" }
    }

    /**
     * One media store call on [uri]; execute runs it and returns its result.
     */
    private abstract class MediaStoreOperation(val uri: Uri) {
        /**
         * Called on the caller's thread, and subclasses hand the actual provider call to
         * submitAndGet.
         */
        abstract fun doOperation(): Any?

        fun execute(): Any? = doOperation()
    }

    private class MediaStoreQuery(
        uri: Uri,
        val projection: Array<String>?,
        val selection: String? = null,
        val selectionArgs: Array<String>? = null,
        val sortOrder: String? = null,
    ) : MediaStoreOperation(uri) {
        override fun doOperation(): Any? = submitAndGet {
            mediaProvider.acquireClientIfNeeded().query(uri, projection, selection, selectionArgs, sortOrder)
        }

        override fun toString() =
            "MediaStoreQuery(uri=${uri}, projection=${projection?.contentToString()}, " +
                "selection={$selection}, selectionArgs=${selectionArgs?.contentToString()}, " +
                "sortOrder={$sortOrder})"
    }

    private class MediaStoreUpdate : MediaStoreOperation {
        /**
         * 0 selects update and 1 selects the Bundle query, and the other fields change meaning
         * with it.
         */
        val classId: Int
        val values: Parcelable?
        val selection: Any?
        val selectionArgs: Array<String>?

        constructor(uri: Uri, values: ContentValues) : this(uri, values, null, null)
        constructor(uri: Uri, values: ContentValues, selection: String?, selectionArgs: Array<String>?) :
            super(uri) {
            this.classId = 0
            this.values = values
            this.selection = selection
            this.selectionArgs = selectionArgs
        }

        /**
         * Query form: the projection is stored in selectionArgs, the extras in values and the
         * signal in selection, which is why those fields are loosely typed.
         */
        constructor(
            uri: Uri,
            projection: Array<String>?,
            extras: Bundle?,
            cancellationSignal: CancellationSignal?,
        ) : super(uri) {
            classId = 1
            selectionArgs = projection
            values = extras
            selection = cancellationSignal
        }

        /**
         * Casts the loosely typed fields back to the types that the matching constructor stored.
         */
        override fun doOperation(): Any? = when (classId) {
            0 -> submitAndGet {
                mediaProvider.acquireClientIfNeeded().update(
                    uri,
                    values as ContentValues,
                    selection as String?,
                    selectionArgs,
                )
            }
            else -> submitAndGet {
                mediaProvider.acquireClientIfNeeded().query(
                    uri,
                    selectionArgs,
                    values as Bundle?,
                    selection as CancellationSignal?,
                )
            }
        }

        /**
         * Labels the instance by its mode, so a classId 1 instance prints as
         * MediaStoreQueryBundle.
         */
        override fun toString() = when (classId) {
            0 -> "MediaStoreUpdate(uri=${uri}, values=${values as ContentValues?}, " +
                "selection={$selection}, selectionArgs=${selectionArgs?.contentToString()})"
            else -> "MediaStoreQueryBundle(uri=${uri}, " +
                "projection=${selectionArgs?.contentToString()}, " +
                "queryArgs=${values as Bundle?}, " +
                "cancellationSignal=${selection as CancellationSignal?})"
        }
    }

    private class MediaStoreInsert : MediaStoreOperation {
        /**
         * 0 inserts ContentValues, and 1 opens the file with values holding the mode string.
         */
        val classId: Int
        val values: Any?
        constructor(uri: Uri, values: ContentValues?) : super(uri) {
            classId = 0
            this.values = values
        }
        constructor(uri: Uri, mode: String?) : super(uri) {
            classId = 1
            values = mode
        }

        override fun doOperation(): Any? = when (classId) {
            0 -> submitAndGet {
                mediaProvider.acquireClientIfNeeded().insert(uri, values as ContentValues)
            }
            else -> submitAndGet {
                // Returns the provider's ParcelFileDescriptor, which openMediaItem casts back.
                mediaProvider.acquireClientIfNeeded().openFile(uri, values as String)
            }
        }

        override fun toString() = when (classId) {
            0 -> "MediaStoreInsert(uri=${uri}, values=${values as ContentValues?})"
            else -> "MediaStoreOpenFile(uri=${uri}, mode=${values as String?})"
        }
    }

    private class MediaStoreDelete(uri: Uri) : MediaStoreOperation(uri) {
        /**
         * Always null, so the delete is scoped by the uri alone.
         */
        val selection: String? = null
        val selectionArgs: Array<String>? = null

        override fun doOperation(): Any? = submitAndGet {
            mediaProvider.acquireClientIfNeeded().delete(uri, selection, selectionArgs)
        }

        override fun toString() =
            "MediaStoreDelete(uri=${uri}, selection={$selection}, " +
                "selectionArgs=${selectionArgs?.contentToString()})"
    }
}
