package com.motorola.camera.background.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.os.SystemClock
import android.provider.OpenableColumns
import android.util.Log
import android.util.Size
import com.motorola.camera.background.common.IOCompression
import com.motorola.camera.background.common.IOEncryption
import com.motorola.camera.background.common.IOFormat
import com.motorola.camera.background.common.IOMIMEType
import com.motorola.camera.background.provider.filedatacontract.FileData
import com.motorola.camera.shared.Util
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * Contains the contents for image File Database
 */
object FileDataContract {
    private const val TAG = "FileDataContract"

    private const val AUTHORITY = "com.motorola.camera3.background.provider.filedatacontract.FileDataContentProvider"
    private const val MEMORY_BSED_AUTHORITY = "com.motorola.camera3.background.provider.MemoryDataContentProvider"
    private const val PATH = "fileData_table"
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/$PATH")
    @JvmField
    val IN_MEMORY_CONTENT_URI: Uri = Uri.parse("content://$MEMORY_BSED_AUTHORITY/$PATH")

    /**
     * Read on every call to pick the in-memory provider or the file provider, so flipping it
     * between an insert and a later lookup or delete points them at different tables.
     */
    @JvmField
    var isForegroundProcessingEnabled = false

    /**
     * Class containing the file database uri and file uri
     * of an image file.
     */
    data class IdUriPair(val uriFileDB: Uri?, val uriFile: Uri?)

    /**
     * Creates a file name for background operations.
     * @param type of file to name.
     * @param format of file to name.
     * @param prefix The beginning of the name of the file.
     * @param tag A tag associated to a group of images to ease a search of the entire group.
     */
    @JvmStatic
    fun createBaseFileName(type: IOMIMEType, format: IOFormat, prefix: String, tag: Long): String =
            "${prefix}_${UUID.randomUUID()}_tag_${tag}_$type.$format"

    /**
     * Helper function to read integer from a cursor
     * @param C cursor to read field from.
     * @param colName is the name of the column where the field is located in the cursor.
     */
    fun cursorReaderHelperInt(C: Cursor, colName: String): Int {
        // Returns 0 when the column value is null or the read raises SQLException, so 0 cannot be
        // told apart from a stored zero.
        var val_Int = 0
        try {
            val colIdx = C.getColumnIndexOrThrow(colName)
            if (!C.isNull(colIdx)) {
                val_Int = C.getInt(colIdx)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "$colName exception", e)
        }
        return val_Int
    }

    /**
     * Helper function to read long from a cursor
     * @param C cursor to read field from.
     * @param colName is the name of the column where the field is located in the cursor.
     * @param default value to use.
     */
    fun cursorReaderHelperLong(C: Cursor, colName: String, default: Long): Long {
        // Falls back to the caller's default on a null value or SQLException, which lets callers
        // pick a value that marks "absent".
        var val_Long = default
        try {
            val colIdx = C.getColumnIndexOrThrow(colName)
            if (!C.isNull(colIdx)) {
                val_Long = C.getLong(colIdx)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "$colName exception", e)
        }
        return val_Long
    }

    /**
     * Helper function to read string from a cursor
     * @param C cursor to read field from.
     * @param colName is the name of the column where the field is located in the cursor.
     */
    fun cursorReaderHelperStr(C: Cursor, colName: String): String {
        // Yields an empty string on a null value or SQLException; callers then parse that as a
        // Uri.
        var val_Str = ""
        try {
            val colIdx = C.getColumnIndexOrThrow(colName)
            if (!C.isNull(colIdx)) {
                val_Str = C.getString(colIdx)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "$colName exception", e)
        }
        return val_Str
    }

    /**
     * Deletes an image given the id.
     * @param context of the caller.
     * @param id of image to delete.
     */
    @JvmStatic
    fun deleteData(context: Context, id: Long): Int {
        val contentResolver = context.contentResolver
        var cursor: Cursor? = null

        val projection = arrayOf(
                "id",
                "uri"
        )

        // The Uri is built from the current provider choice plus "/id"; it is never null, so the
        // else branch is not reached.
        val contentUri = getContentUri(id)
        if (contentUri != null) {
            cursor = contentResolver.query(contentUri, projection, null, null,
                                           null)
        } else {
            Log.d(TAG, "deleteData: Entry does not exist: $id")
            return 0
        }

        try {
            if (cursor == null || cursor.count == 0) {
                Log.e(TAG, "deleteData: Cannot find: $contentUri")

            } else {
                if (cursor.moveToFirst()) {
                    // The stored file is removed first, while its Uri can still be read from the
                    // row.
                    val fileName = cursorReaderHelperStr(cursor, "uri")
                    val uri = Uri.parse(fileName)
                    contentResolver.delete(uri, null, null)
                }
            }
            // The row is deleted even when the query found nothing, and only the row count from
            // this delete is returned, not the file delete.
            return context.contentResolver.delete(contentUri, null, null)
        } finally {
            cursor?.close()
        }
    }

    /**
     * Deletes an image given the tag.
     * @param context of the caller.
     * @param tag of image to delete.
     */
    @JvmStatic
    fun deleteTagData(context: Context, tag: Long): Int {
        val contentResolver = context.contentResolver
        var cursor: Cursor? = null

        val projection = arrayOf(
                "tag",
                "id",
                "uri"
        )

        var numRemoved = 0
        // Every row is read and the tag is compared here rather than in a selection, so cost grows
        // with the whole table.
        cursor = contentResolver.query(if (isForegroundProcessingEnabled) IN_MEMORY_CONTENT_URI else CONTENT_URI, projection, null, null, null)

        try {
            if (cursor == null || cursor.count == 0) {
                Log.e(TAG, "deleteData: Cannot find: tag $tag")
            } else {
                while (cursor.moveToNext()) {
                    // A null tag reads as -1, so passing tag -1 also matches rows with no tag.
                    val tagFile = cursorReaderHelperLong(cursor, "tag", -1)
                    if (tagFile == tag) {
                        val contentUri = getContentUri(cursorReaderHelperLong(cursor, "id", 0))
                        val fileName = cursorReaderHelperStr(cursor, "uri")
                        val fileUri = Uri.parse(fileName)
                        // A bad file Uri is logged and skipped so the row and the remaining
                        // matches are still deleted.
                        try {
                            contentResolver.delete(fileUri, null, null)
                        } catch (e: IllegalArgumentException) {
                            Log.e(TAG, "deleteTagData: fileUri is invalid ", e)
                        }
                        if (contentUri != null) {
                            try {
                                contentResolver.delete(contentUri, null, null)
                            } catch (e: IllegalArgumentException) {
                                Log.e(TAG, "deleteTagData: dbUri is invalid ", e)
                            }
                        }
                        // Counts each matching row whether or not its deletes succeeded.
                        numRemoved++
                    }
                }
            }
        } finally {
            cursor?.close()
        }
        return numRemoved
    }


    /**
     * Insertion of new image to database.
     * @param context of caller.
     * @param id of the file.
     * @param tag of the file.
     * @param fileName name of file.
     * @param ts is timestamp associated with the file.
     * @param timeOut is when the file in the file database.
     * @param compression type.
     * @param encryption used for file.
     * @param mSize Size of the ProcessedData.
     * @param width of processedData.
     * @param height of processedData.
     * @param stride of processedData.
     */
    @JvmStatic
    fun insertFileDatabase(
            context: Context,
            id: Long,
            tag: Long,
            fileName: String,
            imageFileUri: Uri,
            type: IOMIMEType,
            format: IOFormat,
            ts: Long,
            timeOut: Long,
            compression: IOCompression,
            encryption: IOEncryption,
            mSize: Int,
            width: Int,
            height: Int,
            stride: Int
    ): Uri? {

        // ts <= 0 means no expiry. timeOut 0 uses ts plus the default window converted to
        // nanoseconds (a 5000 ms default on ts 1_000 gives 5_000_001_000); a negative timeOut
        // means no expiry; any other value is stored as the absolute end.
        val endTs = if (ts <= 0) Long.MAX_VALUE else when (timeOut) {
            0L -> ts + TimeUnit.MILLISECONDS.toNanos(FileData.DEFAULT_TIMEOUT_MS)
            in Long.MIN_VALUE..-1 -> Long.MAX_VALUE
            else -> timeOut
        }

        val values = ContentValues()
        values.put("id", id)
        values.put("tag", tag)
        values.put("file_name", fileName)
        values.put("uri", imageFileUri.toString())
        values.put("MIME_type", type.toString())
        values.put("format", format.toString())
        values.put("ts", ts)
        values.put("time_out", endTs)
        values.put("compression_type", compression.toString())
        values.put("encryption_type", encryption.toString())
        values.put("mSize", mSize)
        values.put("width", width)
        values.put("height", height)
        values.put("stride", stride)

        var ret: Uri? = null
        // Blocks the calling thread until the provider returns the inserted row's Uri, or null if
        // the insert failed.
        runBlocking {
            ret = context.contentResolver.insert(
                    if (isForegroundProcessingEnabled) IN_MEMORY_CONTENT_URI else CONTENT_URI,
                    values
            )
        }
        return ret
    }

    /**
     * Utility function to get a content uri for a <fieldDataContrat>.
     * @param id of image.
     */
    fun getContentUri(id: Long): Uri {
        // Same base as CONTENT_URI or IN_MEMORY_CONTENT_URI with the row id appended, chosen by
        // the flag at call time.
        return Uri.parse(
                (if (isForegroundProcessingEnabled)
                    "content://$MEMORY_BSED_AUTHORITY/$PATH"
                else
                    "content://$AUTHORITY/$PATH") + "/$id"
        )
    }

    /**
     * Utility function to get a base projection of fields to use in <fieldDataContrat>.
     */
    fun getBaseProjection(): Array<String> {
        // Column names must match the provider's table; insertFileDatabase writes the same set.
        return arrayOf(
                "id",
                "tag",
                "file_name",
                "uri",
                "MIME_type",
                "format",
                "ts",
                "time_out",
                "compression_type",
                "encryption_type",
                "mSize",
                "width",
                "height",
                "stride"
        )
    }

    /**
     * Retrieves a file and file name given an image id.
     * @param context of the caller.
     * @param id of the file to retrieve.
     */
    @JvmStatic
    fun retrieveFileInBuffer(context: Context?, id: Long): ByteArray? {
        // Null context yields null rather than an exception.
        context ?: return null
        val imageUri = getContentUri(id) ?: return null
        return retrieveFile(context, imageUri)
    }

    /**
     * Retrieve the file that corresponds to uri.
     * @param context of the caller.
     * @param uri that corresponds to a database entry.
     */
    fun retrieveFile(context: Context?, uri: Uri?): ByteArray? {
        val contentResolver = context?.contentResolver
        if (context == null || contentResolver == null || uri == null) {
            return null
        }
        var cursor: Cursor? = null
        var fileName = ""
        var format = ""
        var stream: InputStream? = null
        var ts: Long = 0
        // Start time is only used for the duration log under Util.KPI_DEBUG.
        val startTimeStamp = SystemClock.elapsedRealtime()

        cursor = contentResolver.query(uri, getBaseProjection(), null, null,
                                       null)

        try {
            if (cursor == null || cursor.count == 0) {
                Log.e(TAG, "retrieveFile: Cannot find: $uri")
            } else {

                // An empty cursor falls through to the final null return after logging.
                if (!cursor.moveToFirst()) {
                    return null
                }
                val projection = getBaseProjection()
                val cursor1 = context.contentResolver.query(
                        if (isForegroundProcessingEnabled) IN_MEMORY_CONTENT_URI else CONTENT_URI,
                        projection, null, null, null)

                if (cursor1 != null && cursor1.count > 0 && cursor1.moveToFirst()) {
                    cursor1.count
                }
                cursor1?.close()
                val colIdx = 0
                // A missing id reads as 0.
                val id = cursorReaderHelperLong(cursor, "id", colIdx.toLong())
                fileName = cursorReaderHelperStr(cursor, "file_name")
                val uriFile = cursorReaderHelperStr(cursor, "uri")
                val mimeType = cursorReaderHelperStr(cursor, "MIME_type")
                format = cursorReaderHelperStr(cursor, "format")
                ts = cursorReaderHelperLong(cursor, "ts", 0)
                // The row stores a Uri to the actual file; the bytes are read from that Uri, not
                // from the database.
                val imageFileUri = Uri.parse(uriFile)

                try {
                    stream = contentResolver.openInputStream(imageFileUri)
                    if (stream == null) {
                        Log.e(TAG, "retrieveFile: error getting file $imageFileUri")
                        return null
                    } else {
                        // The buffer is sized from the size the provider reports for the file Uri
                        // through OpenableColumns.SIZE.
                        val cursorSize = contentResolver.query(imageFileUri, null, null, null, null)
                        val sizeIndex = cursorSize!!.getColumnIndex(OpenableColumns.SIZE)
                        cursorSize.moveToFirst()
                        val size = cursorSize.getInt(sizeIndex)
                        cursorSize.close()
                        val result = ByteArray(size)
                        // Reads are repeated until the buffer holds the reported size or the stream ends.
                        var offset = 0
                        while (offset < size) {
                            val count = stream?.read(result, offset, size - offset) ?: -1
                            if (count < 0) break
                            offset += count
                        }
                        if (Util.KPI_DEBUG) {
                            Log.d(TAG, "retrieveFile dur:" + (SystemClock.elapsedRealtime() - startTimeStamp))
                        }
                        return result
                    }

                } finally {
                    // The stream is closed on every path out of this block, including the early
                    // null return.
                    stream?.close()
                }
            }
        } finally {
            // The row cursor is closed after the inner stream, on every path.
            if (cursor != null) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Retrieves a dimension info of image given the an image id.
     * @param context of the caller.
     * @param id of the file to retrieve.
     */
    @Suppress("DEPRECATION")
    fun getImageDims(context: Context?, id: Long): Size? {
        // Null context or resolver returns null without querying.
        context?.contentResolver ?: return null
        val contentResolver = context.contentResolver
        val fileUri = getContentUri(id) ?: return null
        var cursor: Cursor?
        val startTimeStamp = SystemClock.elapsedRealtime()
        cursor = contentResolver.query(fileUri, getBaseProjection(), null, null,
                                       null)
        try {
            if (cursor == null || cursor.count == 0) {
                Log.e(TAG, "getImageDims: Cannot find: $fileUri")
            } else {
                if (!cursor.moveToFirst()) {
                    return null
                }
                // Missing width or height read as 0, so a row without dimensions yields Size(0,
                // 0), not null.
                val width = cursorReaderHelperInt(cursor, "width")
                val height = cursorReaderHelperInt(cursor, "height")
                if (Util.KPI_DEBUG) {
                    Log.d(TAG, "getImageDims dur:" + (SystemClock.elapsedRealtime() - startTimeStamp))
                }
                return Size(width, height)
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        // Reached only when the query returned no cursor or no rows.
        return null
    }
}
