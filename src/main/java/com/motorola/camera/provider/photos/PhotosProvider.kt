/*
 * Serves capture-related data to other apps through a content provider. This covers a special-type
 * classification per MediaStore image cached in a SQLite table, descriptive rows for each type,
 * badge and dialog icon files, progress rows and thumbnails for images still being saved,
 * timelapse stabilization files, files granted by name, and a few capability values. attachInfo
 * builds the URI matcher, and query, openFile and delete dispatch each request on its match code
 * after validateCallingPackage checks the caller. Thumbnails pass through companion-level
 * synchronized maps (mProcessingFiles, mLargeKindFiles, sTemporarySnapshots, sAccessMap) that
 * static helpers share with the rest of the app. Delayed cleanup runs on the background handler
 * created in onCreate.
 */
package com.motorola.camera.provider.photos

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.Size
import android.util.SparseArray
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.ShotType
import com.motorola.camera.Util
import com.motorola.camera.capturedmediadata.CapturedImageMediaData.SnapType
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.photometadata.MarkerMetadata
import com.motorola.camera.photometadata.PhotoMetadata
import com.motorola.camera.reflect.DisplayFW
import com.motorola.camera.saving.FileName
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.ui.SettingSoundPlayer
import com.motorola.camera.ui.widgets.gl.photoroll.QueryLastCaptureTask
import com.motorola.camera3.R
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale
import java.util.Collections
import com.motorola.camera.utility.SizeUtility.convertSize
import com.motorola.camera.utility.SizeUtility.isSizeValid

/**
 * Instances answer provider requests through the overridden ContentProvider methods. State that
 * must outlive one request, or be reached from static helpers, lives in the companion object.
 */
open class PhotosProvider : ContentProvider() {
    /**
     * Built in attachInfo from the certificate strings in resources; validateCallingPackage asks
     * it about each caller.
     */
    lateinit var mTrustedPartners: TrustedPartners
    /**
     * Taken from the provider entry; used both to register URI patterns and to build icon paths in
     * image-data rows.
     */
    lateinit var mAuthority: String
    lateinit var mUriMatcher: UriMatcher

    /**
     * Entry of sAccessMap: the file served for a file/<name> URI, and whether openFile may open it
     * in a writing mode.
     */
    class FileHolder(@JvmField val mFile: File, @JvmField val mWritable: Boolean)

    final override fun attachInfo(context: Context, info: ProviderInfo) {
        /**
         * super.attachInfo runs onCreate, so sHandler already exists when the sound loader is
         * posted at the end of this method.
         */
        super.attachInfo(context, info)
        val certificates = HashSet<String>(
            Arrays.asList(*context.resources.getStringArray(R.array.trusted_certificates))
        )
        mTrustedPartners = TrustedPartners(context, certificates)
        mAuthority = info.authority

        /**
         * The matcher is stored before any pattern is added; every request method reads it through
         * mUriMatcher.
         */
        val matcher = UriMatcher(UriMatcher.NO_MATCH).also {
            mUriMatcher = it
        }
        /**
         * In these patterns "*" matches one segment of any text and "#" one numeric segment, so
         * processing/abc matches nothing and openFile reports an unrecognized format.
         */
        matcher.addURI(mAuthority, "type/*", MATCH_CLASSIFICATION)
        matcher.addURI(mAuthority, "data/*", MATCH_IMAGE_DATA)
        matcher.addURI(mAuthority, "processing", MATCH_ALL_PROCESSING)
        matcher.addURI(mAuthority, "processing/#", MATCH_SINGLE_PROCESSING)
        /**
         * Needs exactly two segments after stabilize, the operation and then the capture's file
         * name, as getStabilizationUri builds them.
         */
        matcher.addURI(mAuthority, "stabilize/*/*", MATCH_STABILIZATION)
        matcher.addURI(mAuthority, "icon/#/badge", MATCH_ICON_BADGE)
        matcher.addURI(mAuthority, "icon/#/dialog", MATCH_ICON_DIALOG)
        matcher.addURI(mAuthority, "delete/#", MATCH_DELETE_TYPE)
        matcher.addURI(mAuthority, "file/*", MATCH_FILE)
        matcher.addURI(mAuthority, "values/*", MATCH_VALUE)
        AppFeatures.LazyLoader.INSTANCE.refreshFeatureList(context)
        /**
         * Loading runs on the provider's background thread, not on the thread attaching the
         * provider.
         */
        sHandler.post(SettingSoundPlayer.Loader(context, 1))
    }

    /**
     * Only the "version" method is answered here, with a Bundle whose "version" int is 3; every
     * other method name goes to the superclass.
     */
    final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (TextUtils.equals("version", method)) {
            Bundle().apply {
                putInt(
                    "version",
                    3
                )
            }
        } else {
            super.call(method, arg, extras)
        }

    /**
     * Clears the cached classification of one media id, and only when the stored type is
     * BestShotType; rows with any other type stay in the table. Once the checks pass it returns 1,
     * whether or not a row was deleted.
     */
    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        validateCallingPackage()
        if (mUriMatcher.match(uri) != MATCH_DELETE_TYPE) {
            throw IllegalArgumentException("Unrecognized uri : $uri")
        }
        // The target comes only from the URI, so any selection or selection arguments are
        // rejected.
        if (selection != null) {
            throw IllegalArgumentException()
        }
        if (selectionArgs != null) {
            throw IllegalArgumentException()
        }
        // The "#" pattern limits this segment to digits, which parseLong then reads as the
        // MediaStore id.
        val typeId = uri.lastPathSegment
        // Reading before deleting is what restricts the delete to BestShotType rows.
        if (queryTypeFromDb(TypeIDDatabase.get(context).readableDatabase, java.lang.Long.parseLong(typeId))
            == SpecialType.BestShotType
        ) {
            TypeIDDatabase.get(context).writableDatabase.delete(
                SPECIAL_TYPE_TABLE,
                "media_store_id=?",
                arrayOf(typeId)
            )
        }
        return 1
    }

    final override fun getType(uri: Uri): String? = null

    /**
     * Opens one of the files of the cached timelapse capture for a stabilize/<operation>/<name>
     * URI. It is synchronized on the provider, so the lazy creation of the destination file
     * happens once. Null, index and I/O errors turn into FileNotFoundException. An app that is not
     * ready, a missing cached video or an unknown operation is only logged and then ends in the
     * FileNotFoundException at the bottom.
     */
    @Synchronized
    @Throws(FileNotFoundException::class)
    fun handleStabilizationOpen(uri: Uri, mode: String?): ParcelFileDescriptor {
        val id = uri.lastPathSegment
        try {
            if (!CameraApp.waitForInstance()) {
                Log.e(TAG, "Timelapse video data not found")
            } else {
                val tempTimelapseVideo = SaveImageService.LazyLoader.INSTANCE.mTempTimelapseVideo
                if (tempTimelapseVideo == null) {
                    Log.e(TAG, "Timelapse video data not found")
                } else {
                    val captureRecord = tempTimelapseVideo.mCaptureRecord
                    // The last segment must equal the cached capture's file name; a null segment
                    // fails in the !! and is reported as FileNotFoundException by the catch below.
                    if (id!! != captureRecord.mFileName.name) {
                        Log.e(TAG, "ID doesn't match cached timelapse: $id ${captureRecord.mFileName.name}")
                        throw IOException("Mismatch of IDs")
                    }

                    val segments = uri.pathSegments
                    // For stabilize/destination/IMG the segments are [stabilize, destination,
                    // IMG], so the operation is the second to last one.
                    val operation = segments[segments.size - 2]
                    when (operation) {
                        STABILIZATION_SOURCE -> {
                            // Source and thumbnail accept only the exact mode "r".
                            checkFileMode(mode, "r")
                            return tempTimelapseVideo.mCaptureRecord.mMediaFile.openReadParcelFileDescriptor()
                        }
                        STABILIZATION_THUMBNAIL -> {
                            checkFileMode(mode, "r")
                            return ParcelFileDescriptor.open(
                                tempTimelapseVideo.mVideoThumbFile,
                                ParcelFileDescriptor.MODE_READ_ONLY
                            )
                        }
                        STABILIZATION_DESTINATION -> {
                            // The destination accepts only "w" or "wa"; other strings such as "rw"
                            // are refused by checkFileMode.
                            checkFileMode(mode, "w", "wa")
                            var file = tempTimelapseVideo.mPrivateTempVideoFile
                            // Created on the first destination open and kept on the cached video,
                            // so later opens write to the same file instead of a new one.
                            if (file == null) {
                                file = StorageUtils.createTemporaryFile(captureRecord.mFileName)
                                tempTimelapseVideo.mPrivateTempVideoFile = file
                            }
                            return ParcelFileDescriptor.open(
                                file,
                                ParcelFileDescriptor.MODE_WRITE_ONLY
                            )
                        }
                        else -> Log.e(
                            TAG,
                            "Query not recognized for stabilization Uri: $operation"
                        )
                    }
                }
            }
        } catch (e: IOException) {
            throw FileNotFoundException(e.message)
        } catch (e: NullPointerException) {
            throw FileNotFoundException(e.message)
        } catch (e: IndexOutOfBoundsException) {
            throw FileNotFoundException(e.message)
        }
        // Reached after the logged failures above, which do not return a descriptor.
        throw FileNotFoundException("Query not recognized for stabilization Uri")
    }

    /**
     * The caller is still checked first, so a caller that fails the check gets SecurityException
     * rather than UnsupportedOperationException.
     */
    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        validateCallingPackage()
        throw UnsupportedOperationException()
    }

    /**
     * Creates the background thread named by TAG; its handler runs the sound loader and the
     * delayed removal of processing thumbnails from queryProcessing.
     */
    final override fun onCreate(): Boolean {
        val thread = HandlerThread(TAG)
        thread.start()
        sHandler = Handler(thread.looper)
        return true
    }

    /**
     * Called only from openFile while the provider lock is held, so two opens through this
     * provider do not both build a thumbnail for the same id. IOException from the MediaStore
     * branch is swallowed there, and other failures reach openFile, which turns them into
     * FileNotFoundException.
     */
    @Throws(IOException::class)
    private fun openProcessingDescriptor(id: Long): ParcelFileDescriptor {
        // Lookup order: an already written processing thumbnail, then any large kind cache entry
        // whose key starts with this id, then a fresh postview from the save service, then the
        // MediaStore image, and finally a black placeholder.
        val data = mProcessingFiles[id]
        // A thumbnail already written for this id is reused until queryProcessing schedules its
        // removal.
        if (data != null) {
            return ParcelFileDescriptor.open(data.mThumbnailFile, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        // The keys are copied first, so changes other threads make to the synchronized map do not
        // disturb this loop.
        for (key in mLargeKindFiles.keys.toList()) {
            // The key starts with the id followed by "_", so id 4 does not match a key that
            // starts with "42_". The first hit wins.
            if (key.startsWith(id.toString() + "_")) {
                val largeKind = mLargeKindFiles[key]
                if (largeKind != null) {
                    return ParcelFileDescriptor.open(largeKind!!.mThumbnailFile, ParcelFileDescriptor.MODE_READ_ONLY)
                }
            }
        }

        val processingCameraData: CameraData?
        val postView: Bitmap?
        if (CameraApp.waitForInstance()) {
            processingCameraData = SaveImageService.getProcessingCameraData(id)
            postView = SaveImageService.getProcessingPostView(processingCameraData)
        } else {
            processingCameraData = null
            postView = null
        }
        // A recycled postview cannot be compressed, so it counts as absent.
        if (postView != null && !postView!!.isRecycled) {
            // recycle is true here: the postview bitmap is recycled once its JPEG is written, and
            // later opens read the file through mProcessingFiles.
            val tempFile = saveThumbnailToFile(
                id,
                PROCESSING_THUMBNAIL_KEY,
                postView,
                TEMP_DIR_TYPE_PREFIX,
                if (processingCameraData != null) processingCameraData.mBundle.getInt(-1, "CAPTURE_MODE") else 0,
                true
            )
            mProcessingFiles[id] = ProcessingThumbnail(tempFile)
            return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        // With no processing record, the capture counts as finished and its MediaStore image
        // supplies the thumbnail.
        if (processingCameraData == null) {
            var thumbImg: Bitmap? = null
            try {
                val imageUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
                val contentResolver = context!!.contentResolver
                val projection = QueryLastCaptureTask.PROJECTION
                val cursor = contentResolver.query(imageUri, projection, null, null, null)
                var imageData: CameraData? = null
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val orientation = cursor.getInt(
                            cursor.getColumnIndexOrThrow("orientation")
                        )
                        val width = cursor.getInt(
                            cursor.getColumnIndexOrThrow("width")
                        )
                        val height = cursor.getInt(
                            cursor.getColumnIndexOrThrow("height")
                        )
                        val rotation = cursor.getInt(
                            cursor.getColumnIndexOrThrow("orientation")
                        )
                        // convertSize is given the stored width and height together with the
                        // orientation, and its result fills the size fields of the CameraData.
                        val `size` = convertSize(Size(width, height), rotation)
                        imageData = CameraData(
                            SettingsManager.getGlobalSessionUUID(),
                            imageUri,
                            cursor.getString(
                                cursor.getColumnIndexOrThrow("_display_name")
                            ),
                            cursor.getString(
                                cursor.getColumnIndexOrThrow("_data")
                            ),
                            cursor.getLong(
                                cursor.getColumnIndexOrThrow("datetaken")
                            ),
                            cursor.getLong(
                                cursor.getColumnIndexOrThrow("date_modified")
                            ),
                            `size`.width,
                            `size`.height,
                            orientation,
                            0
                        )
                    }
                    cursor.close()
                }
                // Without a MediaStore row, the platform thumbnail is loaded at 500x500. With a
                // row, the thumbnail size stored in its bundle is used when isSizeValid accepts
                // it, and 500x500 otherwise.
                thumbImg = if (imageData == null) {
                    context!!.contentResolver.loadThumbnail(imageUri, Size(
                        THUMB_WIDTH,
                        THUMB_HEIGHT
                    ), null)
                } else {
                    val thumbSize = Size(
                        imageData.mBundle.getInt("THUMB_WIDTH"),
                        imageData.mBundle.getInt("THUMB_HEIGHT")
                    )
                    if (isSizeValid(thumbSize)) {
                        Util.loadPostViewThumbnail(context!!, imageData, thumbSize)
                    } else {
                        context!!.contentResolver.loadThumbnail(imageUri, Size(
                            THUMB_WIDTH,
                            THUMB_HEIGHT
                        ), null)
                    }
                }
                // recycle is false because the finally block below recycles thumbImg on every
                // path.
                val tempFile = saveThumbnailToFile(
                    id,
                    PROCESSING_THUMBNAIL_KEY,
                    thumbImg,
                    TEMP_DIR_TYPE_PREFIX,
                    if (imageData != null) imageData.mBundle.getInt(-1, "CAPTURE_MODE") else 0,
                    false
                )
                mProcessingFiles[id] = ProcessingThumbnail(tempFile)
                return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
            } catch (e: IOException) {
                // Falls back to the placeholder thumbnail below
            } finally {
                if (thumbImg != null) {
                    thumbImg!!.recycle()
                }
            }
        } else {
            // A processing record without a postview falls back to the temporary snapshot stored
            // under its sequence id. The map lock is held while reading and replacing the entry.
            synchronized(sTemporarySnapshots) {
                val seqId = processingCameraData.sequenceId
                if (seqId != null && sTemporarySnapshots.containsKey(seqId!!.mSeqId)) {
                    val key = seqId!!.mSeqId
                    val snapData = sTemporarySnapshots[key]
                    val snap: Bitmap? = snapData!!.first as Bitmap?
                    var file = snapData!!.second as File?
                    if (file == null) {
                        file = saveThumbnailToFile(
                            id,
                            PROCESSING_SNAPSHOT_THUMBNAIL_KEY,
                            snap,
                            TEMP_DIR_TYPE_PREFIX,
                            processingCameraData.mBundle.getInt(-1, "CAPTURE_MODE"),
                            true
                        )
                        sTemporarySnapshots[key] = Pair(null, file)
                    }
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                }
            }
        }
        // Nothing to show yet: serve a black placeholder through a pipe
        val bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).also { canvas ->
            canvas.drawColor(-0x1000000)
            canvas.save()
        }
        // The whole PNG is written into the pipe before the read end is returned. The finally
        // block closes the write end, so the reader sees end of stream after the image.
        val pipe = ParcelFileDescriptor.createPipe()
        val readDescriptor = pipe[0]
        val writeDescriptor = pipe[1]
        var os: OutputStream? = null
        try {
            os = BufferedOutputStream(FileOutputStream(writeDescriptor.fileDescriptor))
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, os)
            os.close()
            bitmap.recycle()
            return readDescriptor
        } catch (io: IOException) {
            throw FileNotFoundException(io.message)
        } finally {
            Util.closeSilently(writeDescriptor)
            Util.closeSilently(os)
        }
    }

    /**
     * Dispatches on the match code. Each handled branch either returns a descriptor or throws, and
     * any other code ends in FileNotFoundException with the URI in its message.
     */
    final override fun openFile(
        uri: Uri,
        mode: String
    ): ParcelFileDescriptor? {
        validateCallingPackage()
        val match = mUriMatcher.match(uri)
        when (match) {
            MATCH_FILE -> {
                val fileName = uri.lastPathSegment
                // Only names that other code put into sAccessMap are served; after revokeAccess
                // removes a name, opening it fails here.
                val fileHolder = sAccessMap[fileName]
                if (fileHolder == null) {
                    Log.w(TAG, "Open for not accessible file $fileName")
                    throw FileNotFoundException("Failed to open $fileName")
                }
                val modeInt = ParcelFileDescriptor.parseMode(mode)
                // Modes that write, such as "w", "rw" or "wa", set the write-only bit, so they are
                // refused for a holder created with mWritable false.
                if (modeInt and ParcelFileDescriptor.MODE_WRITE_ONLY != 0 && !fileHolder.mWritable) {
                    Log.w(TAG, "Open for not writable file $fileName")
                    throw FileNotFoundException("Filed to open $fileName for writing")
                }
                return ParcelFileDescriptor.open(fileHolder.mFile, modeInt)
            }
            MATCH_ICON_BADGE, MATCH_ICON_DIALOG -> {
                // Icons accept only the exact mode "r".
                checkFileMode(mode, *arrayOf("r"))
                val segments = uri.pathSegments
                // The second segment is a drawable resource id; for example icon/123/badge gives
                // 123.
                val classIdInt = segments[1].toInt()
                val sizeId =
                    if (match == MATCH_ICON_DIALOG) R.dimen.dialog_icon_size else R.dimen.badge_icon_size
                // The cache name combines the match code and the resource id, so badge and dialog
                // icons of one drawable get separate files. Once a file exists it is served
                // without rendering again.
                val tempCacheIcon = "temp_icon-$match-$classIdInt.png"
                val tempFile = File(context!!.cacheDir, tempCacheIcon)
                if (!tempFile!!.exists()) {
                    // Both variants are rendered square, with the side taken from the dialog or
                    // badge dimension resource.
                    val scaledSize =
                        context!!.resources.getDimensionPixelSize(sizeId)
                    val drawable = context!!.getDrawable(classIdInt)
                    // Bitmap drawables are scaled to the target size, vector drawables are drawn
                    // onto a new ARGB bitmap of that size, and any other drawable kind is
                    // rejected.
                    val sourceBitmap: Bitmap? =
                        if (drawable is BitmapDrawable) {
                            Bitmap.createScaledBitmap(drawable.bitmap, scaledSize, scaledSize, true)
                        } else if (drawable is VectorDrawable) {
                            val bitmap =
                                Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888).also {
                                    drawable!!.setBounds(0, 0, it.width, it.height)
                                }
                            drawable!!.draw(Canvas(bitmap!!))
                            bitmap!!
                        } else {
                            null
                        }

                    if (sourceBitmap == null) {
                        throw FileNotFoundException("Drawable not supported")
                    }
                    // The dialog variant is drawn through the color matrix filter into a new
                    // bitmap of the same size and config, and the scaled source is then recycled.
                    // The badge variant uses the scaled source unchanged.
                    val targetBitmap: Bitmap = if (match == MATCH_ICON_DIALOG) {
                        val bitmap = Bitmap.createBitmap(
                            sourceBitmap!!.width,
                            sourceBitmap!!.height,
                            sourceBitmap!!.config!!
                        )
                        val paint = Paint().also { p ->
                            p.colorFilter = ColorMatrixColorFilter(
                                floatArrayOf(
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                                )
                            )
                        }
                        Canvas(bitmap).drawBitmap(sourceBitmap!!, 0.0f, 0.0f, paint)
                        sourceBitmap!!.recycle()
                        bitmap!!
                    } else {
                        sourceBitmap
                    }
                    // The write holds the provider lock, and targetBitmap is recycled whether or
                    // not the write succeeded.
                    synchronized(this) {
                        var os: OutputStream? = null
                        try {
                            os = BufferedOutputStream(FileOutputStream(tempFile))
                            var bitmapJpegQuality = 100
                            targetBitmap.compress(Bitmap.CompressFormat.PNG, bitmapJpegQuality, os)
                        } catch (e: IOException) {
                            throw FileNotFoundException(e.message)
                        } finally {
                            if (os != null) {
                                Util.closeSilently(os)
                            }
                            targetBitmap.recycle()
                        }
                    }
                }
                return ParcelFileDescriptor.open(tempFile, 268435456)
            }
            // Stabilization files are handed to handleStabilizationOpen with the raw mode string,
            // and that method checks the mode itself.
            MATCH_STABILIZATION -> return handleStabilizationOpen(uri, mode)
            MATCH_SINGLE_PROCESSING -> {
                // A processing thumbnail can only be read, and only with "r".
                checkFileMode(mode, *arrayOf("r"))
                val id = ContentUris.parseId(uri)
                // Holding the provider lock keeps the cache lookups and the cache fills inside
                // openProcessingDescriptor together.
                return synchronized(this) {
                    try {
                        openProcessingDescriptor(id)
                    } catch (e: IOException) {
                        throw FileNotFoundException(e.message)
                    }
                }
            }
        }

        throw FileNotFoundException("Unrecognized format: $uri")
    }

    /**
     * Answers processing, capability-value, classification and type-description URIs. Any other
     * URI returns null instead of throwing.
     */
    final override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        validateCallingPackage()
        var retCursor: MatrixCursor? = null
        when (mUriMatcher.match(uri)) {
            MATCH_ALL_PROCESSING, MATCH_SINGLE_PROCESSING -> {
                // processing with no id maps to -1, which queryProcessing reads as "all records".
                val id = if (mUriMatcher.match(uri) == MATCH_ALL_PROCESSING) -1L else ContentUris.parseId(uri)
                return queryProcessing(id)
            }
            MATCH_VALUE -> {
                // The name is decoded and lowercased with the US locale, so values/HAS_CLI_DISPLAY
                // matches has_cli_display. An unknown name leaves value null, and the method then
                // returns a null cursor.
                val projectionName = Uri.decode(uri.lastPathSegment).lowercase(Locale.US)
                var value: Any? = null
                var supportScan = false

                when (projectionName) {
                    "support_scan_doc" -> {
                        supportScan = SettingsHelper.isDocScanSupported()
                        value = if (supportScan) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
                    }
                    "support_scan_ppt" -> {
                        supportScan = SettingsHelper.isSlideScanSupported()
                        value = if (supportScan) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
                    }
                    "cli_display_id" -> value = DisplayFW.CLI_DISPLAY
                    "has_cli_display" -> {
                        // Reports true whenever the lid state helper returns anything other than
                        // -1.
                        supportScan = LidStateHelper.getLidState(context) != -1
                        value = if (supportScan) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
                    }
                }

                if (value != null) {
                    // Known names give a one-column "value" cursor with exactly one row.
                    retCursor = MatrixCursor(arrayOf("value"))
                    retCursor.addRow(arrayOf(value))
                }
                return retCursor
            }
            MATCH_CLASSIFICATION -> {
                val mediaStoreId = java.lang.Long.parseLong(Uri.decode(uri.lastPathSegment))
                val database = TypeIDDatabase.get(context).writableDatabase
                // Unknown means either no stored row or a stored string that mTypeMap does not
                // know. Detection runs only in that case.
                var type = queryTypeFromDb(database, mediaStoreId)
                if (type == SpecialType.Unknown) {
                    // A capture still held by SaveImageService cannot be classified yet; Unknown
                    // is stored for it, so a later query runs detection again.
                    val detectedType = if (CameraApp.waitForInstance()
                        && SaveImageService.getProcessingCameraData(mediaStoreId) != null
                    ) {
                        // Still being processed, so the type cannot be told yet
                        SpecialType.Unknown
                    } else {
                        // The MediaStore relative path and display name are joined into the path
                        // that detectSpecialTypeImage matches. A missing cursor or an empty one
                        // gives None.
                        val fileCursor = MediaStoreClient.queryMediaItemOrNull(
                            ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), mediaStoreId),
                            FILE_NAME_PROJECTION
                        )
                        fileCursor?.use {
                            if (it.moveToFirst()) {
                                detectSpecialTypeImage(
                                    File(
                                        it.getString(it.getColumnIndexOrThrow("relative_path")),
                                        it.getString(it.getColumnIndexOrThrow("_display_name"))
                                    ).path,
                                    it.getString(it.getColumnIndexOrThrow("volume_name"))
                                )
                            } else {
                                null
                            }
                        } ?: SpecialType.None
                    }
                    val values = ContentValues()
                    values.put(SPECIAL_TYPE_MEDIA_ID, mediaStoreId)
                    values.put(SPECIAL_TYPE_TABLE_TYPE_ID_COLUMN, detectedType.mType)
                    // The result is stored with replace and then read back, so the returned type
                    // is whatever the table now holds.
                    database.replace(SPECIAL_TYPE_TABLE, null, values)
                    type = queryTypeFromDb(database, mediaStoreId)
                }
                retCursor = MatrixCursor(arrayOf(SPECIAL_TYPE_TABLE_TYPE_ID_COLUMN))
                // None and Unknown give an empty cursor with the one column; any other type gives
                // one row holding its mType string.
                if (type != SpecialType.None && type != SpecialType.Unknown) {
                    retCursor.addRow(arrayOf<Any>(type.mType))
                }
                return retCursor
            }
            MATCH_IMAGE_DATA -> {
                val lastSegment = Uri.decode(uri.lastPathSegment)
                // The segment must equal an mType string; any other text resolves to Unknown and
                // is described with Unknown's fields.
                val type = SpecialType.mTypeMap[lastSegment] ?: SpecialType.Unknown
                retCursor = MatrixCursor(projection)
                // A projection is required. Exactly one row is built, with one value per requested
                // column in the requested order, and an unknown column name throws.
                val row = arrayOfNulls<Any>(projection!!.size)
                for (i in projection!!.indices) {
                    when (projection!![i]) {
                        TYPE_NAME -> {
                            var name = ""
                            // A resource id of 0 means the type has no name, and an empty string
                            // is returned instead.
                            if (type.mNameResId != 0) {
                                name = context!!.getString(type.mNameResId)
                            }
                            row[i] = name
                        }
                        TYPE_DESCRIPTION -> {
                            var description = ""
                            if (type.mDescriptionResId != 0) {
                                description = context!!.getString(type.mDescriptionResId)
                            }
                            row[i] = description
                        }
                        TYPE_ICON -> {
                            // -1 is put when mIconResId is not positive. Otherwise the value comes
                            // from a builder with the content scheme, this authority and an
                            // icon/<id> path.
                            var iconUri: Any = -1
                            if (type.mIconResId > 0) {
                                iconUri =
                                    Uri.Builder()
                                        .scheme("content")
                                        .authority(mAuthority)
                                        .appendPath("icon")
                                        .also {
                                            it.appendPath(type.mIconResId.toString())
                                        }
                            }
                            row[i] = iconUri
                        }
                        TYPE_CONFIGURATION -> {
                            var configuration = ""
                            // The edit bit wins over the icon bit: mConfigurationInt 3 gives
                            // "edit", 1 gives "badge" and 0 gives an empty string.
                            if (type.isEditAvailable()) {
                                configuration = CONFIG_EDIT
                            } else if (type.mConfigurationInt and 1 == 1) {
                                configuration = CONFIG_ICON
                            }
                            row[i] = configuration
                        }
                        // Package and class names come from slot 2 of the activity arrays for edit
                        // and from slot 4 for interact, with an empty string when the slot is
                        // missing.
                        EDIT_ACTIVITY_PACKAGE ->
                            row[i] = type.mActivityPackageArray[2, ""]
                        EDIT_ACTIVITY_CLASS ->
                            row[i] = type.mActivityClassArray[2, ""]
                        INTERACT_ACTIVITY_PACKAGE ->
                            row[i] = type.mActivityPackageArray[4, ""]
                        INTERACT_ACTIVITY_CLASS ->
                            row[i] = type.mActivityClassArray[4, ""]
                        // These columns are accepted but always come back null.
                        EDITOR_PROMO, LAUNCH_ACTIVITY_PACKAGE, LAUNCH_ACTIVITY_CLASS ->
                            row[i] = null
                        EDITOR_DESCRIPTION -> {
                            val descriptionResId = type.mEditDescriptionResId
                            var description = ""
                            if (descriptionResId != 0) {
                                description = context!!.getString(descriptionResId)
                            }
                            row[i] = description
                        }
                        else -> throw IllegalArgumentException("Unrecognized column in projection: " + projection!![i])
                    }
                }
                retCursor.addRow(row)
                return retCursor
            }
            else -> return null
        }
    }

    /**
     * As with insert, the caller is checked before the operation is refused.
     */
    final override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        validateCallingPackage()
        throw UnsupportedOperationException()
    }

    /**
     * Throws SecurityException unless TrustedPartners accepts the package name reported for the
     * current call. query, openFile, delete, insert and update all start with this check.
     */
    fun validateCallingPackage() {
        if (!mTrustedPartners.isTrustedApplication(callingPackage)) {
            throw SecurityException()
        }
    }

    /**
     * Cache entry for one thumbnail file in mProcessingFiles or mLargeKindFiles.
     * mScheduledForRemoval lets queryProcessing post a single delayed removal per entry, and lets
     * that removal confirm the entry was not replaced in the meantime.
     */
    class ProcessingThumbnail(@JvmField val mThumbnailFile: File) {
        @JvmField
        var mScheduledForRemoval: Boolean = false
    }

    /**
     * Drops one sTemporarySnapshots entry by its sequence key: the bitmap is recycled if still
     * live and the file deleted, with delete failures only logged. A key that is not present does
     * nothing.
     */
    class SnapshotCleanup(private val key: Int) : Runnable {

        override fun run() {
            val value = sTemporarySnapshots.remove(key)
            if (value != null) {
                if (value.first != null && !value.first!!.isRecycled) {
                    value.first!!.recycle()
                }
                if (value.second != null) {
                    try {
                        if (!value.second!!.delete()) {
                            Log.e(TAG, "Unable to delete file: " + value.second)
                        }
                    } catch (ex: SecurityException) {
                        Log.e(TAG, "Unable to delete file: " + value.second, ex)
                    }

                }
            }
        }
    }

    /**
     * mType is the string stored in the classification table and returned to callers, and mTypeMap
     * turns it back into a constant. Each constant also carries mIndex.
     */
    enum class SpecialType(@JvmField val mType: String, @JvmField val mIndex: Int) {
        Unknown("com.motorola.camera.SpecialType.Unknown", 0),
        None("com.motorola.camera.SpecialType.None", 1),
        BestShotType("com.motorola.camera.SpecialType.BestShotType", 2),
        OriginalType("com.motorola.camera.SpecialType.OriginalType", 3),
        Depth("com.motorola.camera.SpecialType.Depth", 4),
        Layer("com.motorola.camera.SpecialType.Layer", 5),
        Portrait("com.motorola.camera.SpecialType.Portrait", 6),
        Composition("com.motorola.camera.SpecialType.Composition", 7),
        LowLightAI("com.motorola.camera.SpecialType.LowlightAI", 8),
        Doc("com.motorola.camera.SpecialType.Doc", 9),
        ImageStabilizationAI("com.motorola.camera.SpecialType.ImageStabilizationAI", 10),
        CudAI("com.motorola.camera.SpecialType.CudAI", 11),
        AutoEnhance("com.motorola.camera.SpecialType.AutoEnhance", 12),
        AdobeDoc("com.motorola.camera.SpecialType.AdobeDoc", 13);

        /**
         * The resource fields default to 0, which query treats as no name, description or editor
         * description; an icon id also has to be positive to be used.
         */
        @JvmField
        var mNameResId: Int = 0
        @JvmField
        var mDescriptionResId: Int = 0
        @JvmField
        var mEditDescriptionResId: Int = 0
        @JvmField
        var mIconResId: Int = 0
        /**
         * Bit flags: 2 means edit is available, as isEditAvailable tests, and query reports
         * "badge" when bit 1 is set without bit 2.
         */
        @JvmField
        var mConfigurationInt: Int = 0
        /**
         * Both arrays are keyed by activity slot; query reads slot 2 for edit and slot 4 for
         * interact.
         */
        @JvmField
        val mActivityClassArray: SparseArray<String> = SparseArray()
        @JvmField
        val mActivityPackageArray: SparseArray<String> = SparseArray()

        fun isEditAvailable(): Boolean =
            mConfigurationInt and EDIT_AVAILABLE == EDIT_AVAILABLE

        /**
         * Clears only the edit bit and the slot-2 activity names; for example mConfigurationInt 3
         * becomes 1, so query then reports "badge".
         */
        fun removeEditConfiguration() {
            mConfigurationInt = mConfigurationInt and EDIT_AVAILABLE.inv()
            mActivityPackageArray.delete(ACTIVITY_POSITION_EDIT)
            mActivityClassArray.delete(ACTIVITY_POSITION_EDIT)
        }

        companion object {
            private const val EDIT_AVAILABLE = 2
            private const val ACTIVITY_POSITION_EDIT = 2

            /**
             * Filled once from all constants when the companion initializes; a string that is not
             * an mType yields null from this map.
             */
            @JvmField
            val mTypeMap = HashMap<String, SpecialType>(values().size)

            init {
                for (type in values()) {
                    mTypeMap[type.mType] = type
                }
            }
        }
    }

    companion object {
        private const val TAG = "PhotosProvider"

        /**
         * Cache for large kind thumbnails
         * It will contain only the latest ones
         */
        @JvmField
        val mLargeKindFiles = Collections.synchronizedMap(HashMap<String, ProcessingThumbnail?>())
        /**
         * Handler on the provider's background thread
         */
        lateinit var sHandler: Handler

        /**
         * Keyed by capture sequence id. Each value pairs a snapshot bitmap with its saved file,
         * and either side may be null once the other has taken over.
         */
        @JvmField
        val sTemporarySnapshots = Collections.synchronizedMap(HashMap<Int?, Pair<Bitmap?, File?>?>())
        /**
         * File name to FileHolder; openFile serves only the names listed here.
         */
        @JvmField
        val sAccessMap = Collections.synchronizedMap(HashMap<String?, FileHolder?>())
        /**
         * MediaStore id to the processing thumbnail served by openProcessingDescriptor; entries
         * whose capture has left processing are removed by queryProcessing.
         */
        @JvmField
        val mProcessingFiles = Collections.synchronizedMap(HashMap<Long?, ProcessingThumbnail?>())
        @JvmField
        val TYPE_ID_PROJECTION = arrayOf("special_type_id")
        @JvmField
        val FILE_NAME_PROJECTION = arrayOf("_id", "volume_name", "_display_name", "relative_path")

        /**
         * Writes thumbnail as a JPEG, at the quality from SettingsHelper, into the thumbnail
         * directory when dirPrefix is STANDARD_DIR_TYPE_PREFIX and into temporary storage
         * otherwise. It is synchronized on the companion, so saves run one at a time. I/O failure
         * deletes the file and throws FileNotFoundException, and the recycle flag is honoured on
         * every path, including the early return.
         */
        @JvmStatic
        @Synchronized
        @Throws(FileNotFoundException::class)
        fun saveThumbnailToFile(
            id: Any,
            name: String,
            thumbnail: Bitmap?,
            dirPrefix: String,
            mode: Int,
            recycle: Boolean
        ): File {
            var file: File? = null
            var stream: FileOutputStream? = null
            var outBuffer: ByteArrayOutputStream? = null
            try {
                // The suffix is name followed by id, for example _processing_42 for id 42.
                val filename = FileName(ShotType.SINGLE, System.currentTimeMillis()).also { it.suffix(name + id) }
                file = if (dirPrefix == STANDARD_DIR_TYPE_PREFIX)
                    StorageUtils.createThumbnailFile(filename)
                else
                    StorageUtils.createTemporaryFile(filename)

                // The storage helper may hand back a file that already has content; it is returned
                // without being written again.
                if (file.length() > 0L) {
                    return file
                }
                // For P3-capable modes the JPEG is built in memory first, so applyDisplayP3 can
                // add its marker before anything is written to the file.
                if (SettingsHelper.isCurrentModeSupportP3(mode)) {
                    outBuffer = ByteArrayOutputStream()
                    thumbnail!!.compress(Bitmap.CompressFormat.JPEG, SettingsHelper.getThumbnailJpegQuality(), outBuffer)
                    applyDisplayP3(file, outBuffer)
                } else {
                    stream = FileOutputStream(file)
                    thumbnail!!.compress(Bitmap.CompressFormat.JPEG, SettingsHelper.getThumbnailJpegQuality(), stream)
                }
                return file
            } catch (io: IOException) {
                Log.e(TAG, io.message, io)
                if (dirPrefix == STANDARD_DIR_TYPE_PREFIX) {
                    StorageUtils.deleteThumbnailFile(file)
                } else {
                    StorageUtils.deleteTemporaryFile(file)
                }
                throw FileNotFoundException(io.message)
            } finally {
                if (recycle && thumbnail != null && !thumbnail!!.isRecycled) {
                    thumbnail!!.recycle()
                }

                if (stream != null) {
                    Util.closeSilently(stream!!)
                }
                if (outBuffer != null) {
                    Util.closeSilently(outBuffer!!)
                }
            }
        }

        /**
         * Builds the progress cursor: all processing records for -1, or the single record for any
         * other id. It also schedules removal of processing thumbnails whose capture is no longer
         * processing. Without an app instance the cursor is returned empty and no cleanup runs.
         */
        @JvmStatic
        fun queryProcessing(id: Long): MatrixCursor {
            val cursor = MatrixCursor(
                arrayOf("special_type_id", "media_store_id", "progress_status", "progress_percentage")
            )
            if (!CameraApp.waitForInstance()) return cursor

            if (id == -1L) {
                val saveImageService = SaveImageService.LazyLoader.INSTANCE
                val processingRecords: Collection<CameraData?>
                // The records are copied under the service's lock, so the loop below runs on a
                // snapshot that other threads cannot change.
                synchronized(saveImageService.mProcessingRecords) {
                    processingRecords = LinkedList(saveImageService.mProcessingRecords.values)
                }
                for (cameraData in processingRecords) {
                    addProcessingRow(cameraData, cursor)
                }
            } else {
                val cameraData = SaveImageService.getProcessingCameraData(id)
                addProcessingRow(cameraData, cursor)
            }
            // Each thumbnail whose capture has left processing is deleted one second later on
            // sHandler. The flag stops a later query from posting a second time, and the task
            // checks the flag again under the map lock before removing the entry and its file.
            for (fileId in mProcessingFiles.keys.toList()) {
                if (SaveImageService.getProcessingCameraData(fileId!!) == null) {
                    val processingFile = mProcessingFiles[fileId]
                    if (processingFile == null) {
                        Log.w(TAG, "No processing thumbnail found for: $fileId")
                    } else {
                        if (processingFile.mScheduledForRemoval) {
                            continue
                        }
                        processingFile.mScheduledForRemoval = true
                        sHandler.postDelayed({
                            synchronized(mProcessingFiles) {
                                val file = mProcessingFiles[fileId]
                                if (file != null && file.mScheduledForRemoval) {
                                    mProcessingFiles.remove(fileId)
                                    StorageUtils.deleteTemporaryFile(file.mThumbnailFile)
                                }
                            }
                        }, PROCESSING_FILE_REMOVAL_DELAY)
                    }
                }
            }
            return cursor
        }

        @JvmStatic
        fun addProcessingRow(cameraData: CameraData?, cursor: MatrixCursor) {
            if (cameraData != null) {
                val id = cameraData!!.id
                val timePassed = System.currentTimeMillis() - cameraData!!.dateTaken
                val usingFlashApp = cameraData!!.taskID != null
                val useExtendedTimeout = cameraData!!.mBundle.getBoolean("USE_EXTENDED_TIMEOUT", false)
                val timeoutMultiply = if (usingFlashApp || useExtendedTimeout) 60 else if (AutoEnhanceManager.isSupported()) 10 else 1
                val timeout = SAVE_PROCESSING_TIMEOUT * timeoutMultiply
                // Capture mode 49 is exempt from the timeout and always gets a row.
                if (timePassed > timeout && cameraData!!.mBundle.getInt(-1, "CAPTURE_MODE") != 49) {
                    Log.w(TAG, "Processing timeout (" + timeout + "ms), removing " + id)
                    val saveImageService = SaveImageService.LazyLoader.INSTANCE
                    val processingCameraData = SaveImageService.getProcessingCameraData(id)
                    if (processingCameraData != null) {
                        // Removal runs on the save service's runnable queue, and no row is added
                        // for this capture.
                        saveImageService.addSaveRunnable { saveImageService.removeCameraData(processingCameraData) }
                    }
                    return
                }

                // Each row carries progress status 1 and percentage 0.
                cursor.addRow(arrayOf<Any>(SpecialType.Unknown, id, 1, 0))
            }
        }

        @JvmStatic
        fun queryTypeFromDb(database: SQLiteDatabase, mediaStoreId: Long): SpecialType {
            var retTypeId = SpecialType.Unknown
            val selection = SPECIAL_TYPE_MEDIA_ID + "=?"
            val selectionArgs = arrayOf(mediaStoreId.toString())
            val cursor = database.query(
                SPECIAL_TYPE_TABLE,
                TYPE_ID_PROJECTION, selection, selectionArgs, null, null, null
            )
            try {
                if (cursor.moveToFirst()) {
                    val typeId = cursor.getString(
                        cursor.getColumnIndexOrThrow(SPECIAL_TYPE_TABLE_TYPE_ID_COLUMN)
                    )
                    retTypeId = SpecialType.mTypeMap[typeId] ?: retTypeId
                }
            } finally {
                cursor.close()
            }
            return retTypeId
        }

        @JvmStatic
        fun queryFilesOnVolume(volumeName: String, fileName: String, projection: Array<String>): Cursor? {
            val photoMatcher = PhotosProviderUtils.sPhotoShotPattern.matcher(fileName)
            val photoName = if (photoMatcher.find()) photoMatcher.group(1) else null
            if (TextUtils.isEmpty(photoName)) {
                return null
            }
            val queryArgs = Bundle()
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?")
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("%$photoName%"))
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
            return MediaStoreClient.queryOrNull(MediaStore.Images.Media.getContentUri(volumeName), projection, queryArgs)
        }

        @JvmStatic
        fun getFileUri(fileName: String): Uri {
            val uriBuilder = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(CameraApp.sInstance.getString(R.string.provider_authority))
                .appendPath("file")
            uriBuilder.appendPath(fileName)
            return uriBuilder.build()
        }

        @JvmStatic
        fun detectSpecialTypeImage(path: String, volumeName: String?): SpecialType {
            val file = PhotosProviderUtils.getFileNameFromFilePath(path)
            val originalNames = ArrayList<String>()
            // Without a volume name or a file name the sibling list stays empty, and the pattern
            // checks below run against no sibling names.
            if (!TextUtils.isEmpty(volumeName) && !TextUtils.isEmpty(file)) {
                val cursor = queryFilesOnVolume(volumeName!!, file!!, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME))
                if (cursor != null) {
                    val columnName = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                    while (cursor.moveToNext()) {
                        originalNames.add(cursor.getString(columnName))
                    }
                    cursor.close()
                }
            }

            var matcher = PhotosProviderUtils.sOriginalShotPattern.matcher(path)
            var hasAssociateShot = false
            if (matcher.find()) {
                val imageName = matcher.group(2)
                val imageFlow = matcher.group(3)
                val extension = matcher.group(4)
                // An original shot is recognized only when a sibling carries one of these five
                // snap suffixes with the same name, extension and flow group.
                val originalShotAssociateShots = arrayOf<String>(
                    SnapType.BEST_SHOT.mSuffix,
                    SnapType.COMP_SHOT.mSuffix,
                    SnapType.AI_LLS.mSuffix,
                    SnapType.AI_IST.mSuffix,
                    SnapType.AI_CUD.mSuffix
                )

                hasAssociateShot = PhotosProviderUtils.hasAssociateShotWithSuffix(
                    originalNames, imageName, extension,
                    originalShotAssociateShots, arrayOf(imageFlow)
                )
            }
            if (hasAssociateShot) {
                return SpecialType.OriginalType
            }

            matcher = PhotosProviderUtils.sBestShotPattern.matcher(path)
            hasAssociateShot = false
            if (matcher.find()) {
                val imageName = matcher.group(2)
                val imageFlow = matcher.group(3)
                val extension = matcher.group(4)
                hasAssociateShot = PhotosProviderUtils.hasAssociateShotWithSuffix(
                    originalNames, imageName, extension,
                    null, arrayOf(imageFlow)
                )
            }
            if (hasAssociateShot) {
                return SpecialType.BestShotType
            }

            matcher = PhotosProviderUtils.sCompositionShotPattern.matcher(path)
            hasAssociateShot = false
            if (matcher.find()) {
                val imageName = matcher.group(2)
                val imageFlow = matcher.group(3)
                val extension = matcher.group(4)
                hasAssociateShot = PhotosProviderUtils.hasAssociateShotWithSuffix(
                    originalNames, imageName, extension,
                    null, arrayOf(imageFlow)
                )
            }
            if (hasAssociateShot) {
                return SpecialType.Composition
            }

            // The marker checks run in this order, so a name containing both _PORTRAIT and _AI is
            // Portrait, and one containing both _AI and _AE is LowLightAI.
            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(PORTRAIT_SKIP) == true) {
                return SpecialType.Portrait
            }

            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(LAYER_SKIP) == true) {
                return SpecialType.Layer
            }

            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(AI_SKIP) == true) {
                return SpecialType.LowLightAI
            }

            // This marker includes the extension, so only names containing "_DOC.jpg" qualify; the
            // scan-support check then chooses between AdobeDoc and Doc.
            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(DOC_SKIP) == true) {
                if (SettingsHelper.isAdobeScanSupported()) {
                    return SpecialType.AdobeDoc
                }
                return SpecialType.Doc
            }

            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(IS_SKIP) == true) {
                return SpecialType.ImageStabilizationAI
            }

            matcher = PhotosProviderUtils.sCudShotPattern.matcher(path)
            hasAssociateShot = false
            if (matcher.find()) {
                val imageName = matcher.group(2)
                val imageFlow = matcher.group(3)
                val extension = matcher.group(4)
                hasAssociateShot = PhotosProviderUtils.hasAssociateShotWithSuffix(
                    originalNames, imageName, extension,
                    null, arrayOf(imageFlow)
                )
            }
            if (hasAssociateShot) {
                return SpecialType.CudAI
            }

            if (PhotosProviderUtils.getFileNameFromFilePath(path)?.contains(AUTO_ENHANCE_SKIP) == true) {
                return SpecialType.AutoEnhance
            }
            return SpecialType.None
        }

        @JvmStatic
        fun applyDisplayP3(originalFile: File?, src: ByteArrayOutputStream) {
            var out: FileOutputStream? = null
            var `in`: ByteArrayInputStream? = null

            try {
                SystemClock.uptimeMillis()

                `in` = ByteArrayInputStream(src.toByteArray())
                val photoMetadata = PhotoMetadata(`in`)
                val appData = photoMetadata.mAppData

                if (appData != null) {
                    // The old entry is removed first, so the marker added below is the only one
                    // with that key.
                    appData.remove((-30).toByte())
                }

                photoMetadata.addAppByteArray((-30).toByte(), MarkerMetadata.MARKER_APP2_DATA)
                val output = photoMetadata.saveAttributesToByteArray(false)
                out = FileOutputStream(originalFile)
                out.write(output)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            } finally {
                Util.closeSilently(`in`)
                Util.closeSilently(out)
            }
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun checkFileMode(mode: String?, vararg modes: String) {
            for (oneMode in modes) {
                if (oneMode == mode) {
                    return
                }
            }

            val message = java.lang.String.format("Unsupported mode: %s, expected: %s", mode, Arrays.asList(*modes))

            Log.e(TAG, message)
            throw FileNotFoundException(message)
        }

        @JvmStatic
        fun revokeAccess(fileId: String?) {
            sAccessMap.remove(fileId)
        }

        @JvmStatic
        fun getLargeKindThumbnail(cameraData: CameraData, isIgnoreBundle: Boolean): Bitmap? {
            SystemClock.uptimeMillis()
            var largeKindId: String = getLargeKindThumbnailKey(cameraData, true)
            val sequenceId = cameraData.sequenceId
            if (sequenceId != null) {
                val key = sequenceId!!.mSeqId
                // The snapshot entry is removed even when its bitmap turns out to be recycled; in
                // that case the method falls through to the cached files.
                if (sTemporarySnapshots.containsKey(key)) {
                    val snapData = sTemporarySnapshots.remove(key)
                    if (snapData != null) {
                        if (snapData!!.second != null) {
                            try {
                                if (!snapData!!.second!!.delete()) {
                                    Log.e(TAG, "Unable to delete file: " + snapData!!.second)
                                }
                            } catch (ex: SecurityException) {
                                Log.e(TAG, "Unable to delete file: " + snapData!!.second, ex)
                            }

                        }
                        if (snapData!!.first != null && !snapData!!.first!!.isRecycled) {
                            // Recycle is false because this bitmap is handed back to the caller.
                            updateLargeKindThumbnail(largeKindId, snapData!!.first, cameraData.mBundle.getInt(-1, "CAPTURE_MODE"), false)
                            return snapData!!.first
                        }
                    }
                }
            }

            var pfd: ParcelFileDescriptor? = getLargeKindThumbnailFileDescriptor(largeKindId)
            if (pfd == null) {
                if (!isIgnoreBundle) {
                    return null
                }

                // For id 42, dateTaken 1000 and DATE_MODIFIED 2000 the first key is 42_1000_2000,
                // and this retry uses 42_1000_0.
                largeKindId = getLargeKindThumbnailKey(cameraData, false)
                val pfdIgnoreTimeStamp = getLargeKindThumbnailFileDescriptor(largeKindId)

                if (pfdIgnoreTimeStamp == null) {
                    return null
                }

                pfd = pfdIgnoreTimeStamp
            }

            // The descriptor is closed once the stream is decoded; null comes back if decoding
            // fails.
            val bitmap = BitmapFactory.decodeStream(FileInputStream(pfd!!.fileDescriptor), null, null)
            Util.closeSilently(pfd!!)
            return bitmap
        }

        @JvmStatic
        fun getLargeKindThumbnailFileDescriptor(largeKindId: String): ParcelFileDescriptor? {
            val processingFile = mLargeKindFiles[largeKindId]
            try {
                if (processingFile != null) {
                    return ParcelFileDescriptor.open(processingFile!!.mThumbnailFile, ParcelFileDescriptor.MODE_READ_ONLY)
                }

                val list = StorageUtils.getThumbnailDirectory().listFiles()
                if (list != null) {
                    for (file in list) {
                        if (file != null && file.name.contains(largeKindId)) {
                            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                // Not cached; reported as null below
            }

            return null
        }

        @JvmStatic
        fun getLargeKindThumbnailKey(cameraData: CameraData, dateModified: Boolean): String {
            val key = StringBuilder()
                .append(cameraData.id)
                .append("_")
                .append(cameraData.dateTaken)
                .append("_")
                .append(if (dateModified) cameraData.mBundle.getLong("DATE_MODIFIED") else 0L).toString()
            return key
        }

        @JvmStatic
        fun getProcessingUri(id: Long?): Uri {
            val uriBuilder = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(CameraApp.sInstance.applicationContext.getString(R.string.provider_authority))
                .appendPath("processing")
            if (id != null) {
                uriBuilder.appendPath(id.toString())
            }
            return uriBuilder.build()
        }

        @JvmStatic
        fun getStabilizationUri(fileName: String?, operation: String): Uri {
            val uriBuilder = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(CameraApp.sInstance.applicationContext.getString(R.string.provider_authority))
                .appendPath("stabilize")

            uriBuilder.appendPath(operation)
            if (fileName != null) {
                uriBuilder.appendPath(fileName)
            }
            return uriBuilder.build()
        }

        @JvmStatic
        fun updateLargeKindThumbnail(largeKindId: String, newThumb: Bitmap?, mode: Int, isRecycleThumb: Boolean) {
            val processingFiles = mLargeKindFiles
            if (newThumb == null || newThumb.isRecycled) {
                return
            }

            SystemClock.uptimeMillis()
            try {
                // The keys are copied so that removing entries while looping does not disturb the
                // iteration.
                for (key in processingFiles.keys.toList()) {
                    val file = processingFiles.remove(key)
                    if (file != null) {
                        StorageUtils.deleteThumbnailFile(file.mThumbnailFile)
                    }
                }

                val list = StorageUtils.getThumbnailDirectory().listFiles()
                var file: File? = null
                if (list != null) {
                    for (entry in list) {
                        if (entry != null) {
                            if (entry.name.contains(largeKindId)) {
                                file = entry
                            } else {
                                StorageUtils.deleteThumbnailFile(entry)
                            }
                        }
                    }
                }
                if (file == null) {
                    // The bitmap is saved only when no file with this key survives the directory
                    // sweep; isRecycleThumb decides whether the save recycles it.
                    file = saveThumbnailToFile(largeKindId, PROCESSING_THUMBNAIL_KEY, newThumb, STANDARD_DIR_TYPE_PREFIX, mode, isRecycleThumb)
                }

                // I/O failures are logged, which can leave the map empty after it was cleared
                // above.
                processingFiles[largeKindId] = ProcessingThumbnail(file!!)
            } catch (e: IOException) {
                Log.e(TAG, e.message, e)
            }
        }

        const val CONFIG_EDIT = "edit"
        const val CONFIG_ICON = "badge"

        private const val SPECIAL_TYPE_TABLE = "special_types_mapper"
        private const val SPECIAL_TYPE_MEDIA_ID = "media_store_id"

        private const val SPECIAL_TYPE_TABLE_TYPE_ID_COLUMN = "special_type_id"
        /**
         * Codes returned by mUriMatcher and switched on in query, openFile and delete.
         */
        private const val MATCH_CLASSIFICATION = 1
        private const val MATCH_IMAGE_DATA = 2
        private const val MATCH_ICON_BADGE = 3
        private const val MATCH_ICON_DIALOG = 4
        private const val MATCH_DELETE_TYPE = 5
        private const val MATCH_ALL_PROCESSING = 7
        private const val MATCH_SINGLE_PROCESSING = 8
        private const val MATCH_STABILIZATION = 9
        private const val MATCH_FILE = 10
        private const val MATCH_VALUE = 11

        /**
         * Column names a caller may request for type-description rows; any other name makes query
         * throw.
         */
        private const val TYPE_NAME = "special_type_name"
        private const val TYPE_DESCRIPTION = "special_type_description"
        private const val TYPE_ICON = "special_type_icon_uri"
        private const val TYPE_CONFIGURATION = "configuration"
        private const val EDIT_ACTIVITY_PACKAGE = "edit_activity_package_name"
        private const val EDIT_ACTIVITY_CLASS = "edit_activity_class_name"
        private const val INTERACT_ACTIVITY_PACKAGE = "interact_activity_package_name"
        private const val INTERACT_ACTIVITY_CLASS = "interact_activity_class_name"
        private const val LAUNCH_ACTIVITY_PACKAGE = "launch_activity_package_name"
        private const val LAUNCH_ACTIVITY_CLASS = "launch_activity_class_name"
        private const val EDITOR_PROMO = "editor_promo"
        private const val EDITOR_DESCRIPTION = "editor_description"

        /**
         * File-name markers that detectSpecialTypeImage searches for as substrings.
         */
        private const val PORTRAIT_SKIP = "_PORTRAIT"
        private const val LAYER_SKIP = "_LAYER"
        private const val AI_SKIP = "_AI"
        private const val DOC_SKIP = "_DOC.jpg"
        private const val IS_SKIP = "_IS"
        private const val AUTO_ENHANCE_SKIP = "_AE"

        /**
         * Compared only by saveThumbnailToFile and its error path to choose the thumbnail
         * directory over temporary storage.
         */
        private const val STANDARD_DIR_TYPE_PREFIX = "THUMBNAIL_"
        private const val TEMP_DIR_TYPE_PREFIX = "TEMP_"
        private const val STABILIZATION_SOURCE = "source"
        private const val STABILIZATION_DESTINATION = "destination"
        private const val STABILIZATION_THUMBNAIL = "thumbnail"

        /**
         * Passed as the file-name suffix before the id, so processing and snapshot thumbnails of
         * one id get different names.
         */
        private const val PROCESSING_THUMBNAIL_KEY = "_processing_"
        private const val PROCESSING_SNAPSHOT_THUMBNAIL_KEY = "_processing_snapshot_"

        /**
         * Base processing timeout in milliseconds (30 seconds), multiplied in addProcessingRow.
         */
        private const val SAVE_PROCESSING_TIMEOUT = 30 * 1000
        private const val THUMB_WIDTH = 500
        private const val THUMB_HEIGHT = 500
        /**
         * Delay in milliseconds before queryProcessing's scheduled removal of a processing
         * thumbnail runs.
         */
        private const val PROCESSING_FILE_REMOVAL_DELAY = 1000L
    }
}
