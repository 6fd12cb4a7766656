/*
 * Finds the newest camera image and the newest camera video in MediaStore on an IO coroutine, then
 * reports whichever is more recent to a weakly held handler. execute launches the work. The
 * companion's queryLastCapture fetches at most one row per collection, and buildCameraData turns
 * that row into CameraData. For images, buildCameraData may first swap in a row from
 * PhotosProvider.queryFilesOnVolume when that lookup returns more than one row. Both cursors are
 * closed before the dates are compared, and SQLite errors go to the event listener as ERROR
 * triggers.
 */
package com.motorola.camera.ui.widgets.gl.photoroll

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.MediaStore
import android.util.Size
import com.motorola.camera.CameraData
import com.motorola.camera.EventListener
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.provider.photos.PhotosProvider
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.MediaStoreClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each execute call starts a new coroutine in this class's own Dispatchers.IO scope, off the
 * caller's thread. The handler may be null or cleared, in which case the result is dropped.
 */
class QueryLastCaptureTask(
    private val eventListener: WeakReference<EventListener>?,
    private val lastCaptureHandler: WeakReference<LastCaptureHandler>?
) : CoroutineScope by CoroutineScope(Dispatchers.IO) {

    /**
     * Receives the chosen capture on an IO dispatcher thread, or null when no row was found or the
     * dates tied.
     */
    fun interface LastCaptureHandler {
        fun onLastCaptureSelected(cameraData: CameraData?)
    }

    companion object {
        /**
         * Columns read by buildCameraData through getColumnIndexOrThrow, so dropping one makes
         * that read throw. The same array is passed to the burst lookup so both cursors share one
         * column layout.
         */
        internal val PROJECTION = arrayOf(
            BaseColumns._ID,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.VOLUME_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        private fun queryLastCapture(uri: Uri): Cursor? {
            val relativePath = MediaStore.MediaColumns.RELATIVE_PATH
            val pathList = mutableListOf<String>()
            // LIKE patterns matched against RELATIVE_PATH. The trailing % matches any suffix, so
            // DCIM/Camera/ and the folders below it match.
            pathList.add("DCIM/Camera%")
            if (!com.motorola.camera.shared.Util.isPrcBuild()) {
                pathList.add("DCIM/Google Photos%")
            }
            val bundle = Bundle()
            val pathIn = pathList.toTypedArray()

            val selectionSb = StringBuilder()
            val count = pathIn.size
            // Adds one placeholder per path, joined by OR. With two paths this yields
            // RELATIVE_PATH LIKE ? OR RELATIVE_PATH LIKE ?, bound in order to pathIn.
            for (i in 0 until count) {
                if (i > 0) selectionSb.append(" OR ")
                selectionSb.append("$relativePath LIKE ?")
            }

            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionSb.toString())
            bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, pathIn)

            val datetaken = MediaStore.MediaColumns.DATE_TAKEN
            val datemodified = MediaStore.MediaColumns.DATE_MODIFIED
            // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so the fallback is
            // scaled before sorting. A row with no date taken and DATE_MODIFIED 5 sorts as 5000.
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "CASE WHEN $datetaken NOT NULL THEN $datetaken ELSE $datemodified*1000 END DESC"
            )
            // Only the newest matching row comes back, so buildCameraData reads at most one row.
            bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "1")
            return MediaStoreClient.queryOrNull(uri, PROJECTION, bundle)
        }
    }

    /**
     * Reads the first row of cursor into CameraData and returns null when cursor is null or empty.
     * uriType 0 marks the images query and takes the burst path. Any other value reads cursor
     * directly and is stored as the last CameraData argument.
     */
    private fun buildCameraData(cursor: Cursor?, baseUri: Uri, uriType: Int): CameraData? {
        if (cursor?.moveToNext() == true) {
            if (uriType == 0) {
                var photosCursor: Cursor? = null
                var shouldRecycleCursor = false
                try {
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    @Suppress("LocalVariableName")
                    val SUFFIX_BURST = "_BURST"
                    // The group lookup runs only when the newest image's name does not hold both
                    // _BURST and _COVER. A name holding both keeps cursor as it is.
                    if (!(displayName.contains(SUFFIX_BURST) && displayName.contains("_COVER"))) {
                        val volume = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME))
                        photosCursor = PhotosProvider.queryFilesOnVolume(volume, displayName, PROJECTION)
                        // Moves the burst cursor onto the cover row, or onto its last row
                        val selectCover = photosCursor?.let {
                            // With more than one row, the loop ends on a row at the latest when
                            // isLast is reached, so selectCover is true whenever the lookup
                            // returned two or more rows and no read threw.
                            if (it.count > 1) {
                                val columnIndex = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                                var result = false
                                while (!result && it.moveToNext()) {
                                    val name = it.getString(columnIndex)
                                    if ((name.contains("_BURST") && name.contains("_COVER")) || it.isLast) {
                                        result = true
                                    }
                                }
                                result
                            } else {
                                false
                            }
                        } ?: false

                        shouldRecycleCursor = selectCover
                    }
                } catch (e: SQLiteException) {
                    // A query error skips the swap. shouldRecycleCursor stays false, so the
                    // original cursor, already on its row, is still read below.
                    eventListener!!.get()?.dispatchEvent(Trigger(Trigger.Event.ERROR, e, false))
                } finally {
                    // The burst cursor is kept only when it was moved onto a row
                    if (!shouldRecycleCursor) {
                        photosCursor?.close()
                    }
                }

                // When swapping, the original cursor is closed here and the positioned group
                // cursor becomes the row source.
                val mediaCursor = if (shouldRecycleCursor) {
                    cursor.close()
                    photosCursor!!
                } else {
                    cursor
                }

                val orientation = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION))
                val width = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
                val height = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
                val orientation2 = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION))

                // Width and height are passed with the orientation to SizeUtility.convertSize, and
                // the returned size supplies the stored width and height.
                val mediaSize = SizeUtility.convertSize(Size(width, height), orientation2)

                val fileName = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                return CameraData(
                    SettingsManager.getGlobalSessionUUID(),
                    ContentUris.withAppendedId(baseUri, mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(BaseColumns._ID)).toLong()),
                    fileName,
                    mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                    mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN)),
                    mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)),
                    mediaSize.width,
                    mediaSize.height,
                    orientation,
                    0
                ).apply {
                    // Flags the capture by a case-sensitive .dng suffix, so IMG_1.dng is flagged
                    // and IMG_1.DNG is not.
                    mBundle.putBoolean("PROCESSING_URI", fileName.endsWith(".dng", false))
                }
            }

            // Non-image rows are read from cursor as is, with uriType passed through.
            val orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION))
            val width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
            val height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))

            val col4 = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION))

            val mediaSize = SizeUtility.convertSize(Size(width, height), col4)

            return CameraData(
                SettingsManager.getGlobalSessionUUID(),
                ContentUris.withAppendedId(baseUri, cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)).toLong()),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)),
                mediaSize.width,
                mediaSize.height,
                orientation,
                uriType
            )
        }
        return null
    }

    fun execute() {
        launch {
            val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            var imagesCursor: Cursor? = null
            var videosCursor: Cursor? = null
            var camData: CameraData? = null
            var videoData: CameraData? = null

            // Images are queried before videos. A SQLiteException in the images pass skips the
            // videos query, and the catch sends one ERROR trigger.
            try {
                images?.let {
                    imagesCursor = queryLastCapture(it)
                    camData = buildCameraData(imagesCursor, it, 0)
                }
                videos?.let {
                    videosCursor = queryLastCapture(it)
                    videoData = buildCameraData(videosCursor, it, 1)
                }
            } catch (e: SQLiteException) {
                eventListener!!.get()?.dispatchEvent(Trigger(Trigger.Event.ERROR, e, false))
            } finally {
                // Cursors are closed before the comparison, since only the built CameraData values
                // are used from here on.
                imagesCursor?.close()
                videosCursor?.close()
            }

            val camDateTaken = camData?.dateTaken ?: 0L
            val camBundle = camData?.mBundle
            // Bundle.getLong returns 0 when the key is absent, which is the same value used when
            // there is no capture.
            val camDateModified = camBundle?.getLong("DATE_MODIFIED") ?: 0L

            val vidDateTaken = videoData?.dateTaken ?: 0L
            val videoBundle = videoData?.mBundle
            val vidDateModified = videoBundle?.getLong("DATE_MODIFIED") ?: 0L

            // The modification date decides only when a date taken is missing
            val lastCaptureFile = if (camData != null && videoData != null) {
                // Example: an image taken 0 and modified 10 against a video taken 300 and modified
                // 5 picks the image by the first branch. An image taken 200 against a video taken
                // 100, both nonzero, picks the image by the second branch. Equal values match no
                // branch and give null.
                when {
                    (camDateTaken == 0L || vidDateTaken == 0L) && camDateModified > vidDateModified -> {
                        camData
                    }
                    camDateTaken != 0L && vidDateTaken != 0L && camDateTaken > vidDateTaken -> {
                        camData
                    }
                    (camDateTaken == 0L || vidDateTaken == 0L) && camDateModified < vidDateModified -> {
                        videoData
                    }
                    camDateTaken != 0L && vidDateTaken != 0L && camDateTaken < vidDateTaken -> {
                        videoData
                    }
                    else -> null
                }
            } else {
                // With only one capture found, that one is sent. With neither, videoData is null
                // and so is the result.
                if (camData == null) {
                    videoData
                } else {
                    camData
                }
            }

            // The handler is called even when lastCaptureFile is null. It is skipped when its
            // reference is null or cleared.
            lastCaptureHandler?.get()?.onLastCaptureSelected(lastCaptureFile)
        }
    }
}
