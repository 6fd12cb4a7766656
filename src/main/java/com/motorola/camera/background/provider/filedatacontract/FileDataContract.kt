/*
 * Defines the URI and column names of a file-data table served by a content provider, with static
 * helpers that insert rows, read image sizes, load a referenced file into memory, and delete rows
 * along with the files they point to. Each row stores a second URI, in the uri column, for the
 * file content. Readers first query the row through getContentUri(id) and then resolve that stored
 * URI through the same ContentResolver. All cursor reads go through the cursorReaderHelper
 * functions, so null columns come back as defaults rather than throwing.
 */
package com.motorola.camera.background.provider.filedatacontract

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.util.Size
import com.motorola.camera.background.common.IOCompression
import com.motorola.camera.background.common.IOEncryption
import com.motorola.camera.background.common.IOFormat
import com.motorola.camera.background.common.IOMIMEType
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class FileDataContract {
    companion object {
        private const val TAG = "FileDataContract"

        /**
         * Base of every row URI: getContentUri appends "/id", and inserts and whole-table scans
         * use it bare as CONTENT_URI.
         */
        private const val CONTENT_STRING =
            "content://com.motorola.camera3.background.provider.filedatacontract.FileDataContentProvider/fileData_table"

        @JvmField
        val CONTENT_URI: Uri = Uri.parse(CONTENT_STRING)

        const val COLUMN_id = "id"
        const val COLUMN_tag = "tag"
        private const val COLUMN_file_name = "file_name"
        private const val COLUMN_uri = "uri"
        private const val COLUMN_MIME_type = "MIME_type"
        private const val COLUMN_format = "format"
        private const val COLUMN_ts = "ts"
        private const val COLUMN_time_out = "time_out"
        /**
         * The dims column names contain a dot and are used exactly as written, both as
         * ContentValues keys and as projection entries.
         */
        private const val COLUMN_dims_width = "dims.width"
        private const val COLUMN_dims_height = "dims.height"
        private const val COLUMN_dims_stride = "dims.stride"
        private const val COLUMN_COMPRESSION_TYPE = "compression_type"
        private const val COLUMN_ENCRYPTION_TYPE = "encryption_type"
        private const val COLUMN_mSize = "mSize"

        /**
         * Builds a new array on each call listing all fourteen columns, so a cursor from it can be
         * read by any of the helpers below.
         */
        fun getBaseProjection(): Array<String?> {
            return arrayOf(
                COLUMN_id,
                COLUMN_tag,
                COLUMN_file_name,
                COLUMN_uri,
                COLUMN_MIME_type,
                COLUMN_format,
                COLUMN_ts,
                COLUMN_time_out,
                COLUMN_COMPRESSION_TYPE,
                COLUMN_ENCRYPTION_TYPE,
                COLUMN_mSize,
                COLUMN_dims_width,
                COLUMN_dims_height,
                COLUMN_dims_stride,
            )
        }

        fun createBaseFileName(
            type: IOMIMEType, format: IOFormat, id: String, ts: Long
        ): String {
            // Layout is id_UUID_tag_ts_type.format, with type and format given by their toString.
            // For example, id "7" and ts 100 give "7_<uuid>_tag_100_<type>.<format>". The random
            // UUID makes two calls with the same arguments produce different names.
            return id + "_" + UUID.randomUUID() + "_tag_" + ts + "_" + type + "." + format
        }

        fun getContentUri(id: Long): Uri? {
            // For example, id 42 gives CONTENT_STRING + "/42", the URI of that single row.
            return Uri.parse("$CONTENT_STRING/$id")
        }

        /**
         * Turns the enums into their toString values and stores the computed expiration rather
         * than the raw timeOut. It returns whatever Uri the provider's insert gives back.
         */
        fun insertFileDatabase(
            mContentResolver: ContentResolver,
            id: Long,
            tag: Long,
            fileName: String,
            uri: Uri,
            type: IOMIMEType,
            format: IOFormat,
            ts: Long,
            timeOut: Long,
            compression: IOCompression,
            encryption: IOEncryption,
            size: Int, width: Int, height: Int, stride: Int
        ): Uri? {
            // make sure the ts is valid before inserting with expiration calc
            val expiration = when {
                // The cases are checked in order, so a ts of zero or less means no expiry even
                // when timeOut is 0.
                ts <= 0L -> Long.MAX_VALUE
                // A timeOut of 0 means a default of ts plus FileData.DEFAULT_TIMEOUT_MS converted
                // to nanoseconds, so ts is treated as nanoseconds. For example, if the default
                // were 1000 ms, a ts of 5_000_000_000 would expire at 6_000_000_000.
                timeOut == 0L ->
                    ts + TimeUnit.MILLISECONDS.toNanos(FileData.DEFAULT_TIMEOUT_MS)
                // A negative timeOut means no expiry. A positive one is taken as the absolute
                // expiration time itself and is not added to ts.
                timeOut < 0L -> Long.MAX_VALUE
                else -> timeOut
            }
            val values = ContentValues().apply {
                put(COLUMN_id, id)
                put(COLUMN_tag, tag)
                put(COLUMN_file_name, fileName)
                put(COLUMN_uri, uri.toString())
                put(COLUMN_MIME_type, type.toString())
                put(COLUMN_format, format.toString())
                put(COLUMN_ts, ts)
                put(COLUMN_time_out, expiration)
                put(COLUMN_COMPRESSION_TYPE, compression.toString())
                put(COLUMN_ENCRYPTION_TYPE, encryption.toString())
                put(COLUMN_mSize, size)
                put(COLUMN_dims_width, width)
                put(COLUMN_dims_height, height)
                put(COLUMN_dims_stride, stride)
            }
            var ret: Uri? = null
            // runBlocking returns only after its block finishes on the calling thread, so ret is
            // assigned before it is returned.
            runBlocking {
                ret = mContentResolver.insert(CONTENT_URI, values)
            }
            return ret
        }

        /**
         * Returns null when context is null or no row matches. A row whose dims columns are null
         * yields Size(0, 0), because the Int helper falls back to 0.
         */
        fun getImageDims(context: Context?, id: Long): Size? {
            val mContentResolver: ContentResolver? = context?.contentResolver
            val entryUri = getContentUri(id)
            if (context == null || mContentResolver == null || entryUri == null) {
                return null
            }

            // Read out Uri and image details.
            val projection = getBaseProjection()
            val cursor = mContentResolver.query(entryUri, projection, null, null, null)
            var returnValue: Size? = null
            // A null count means the provider returned no cursor at all.
            val count = cursor?.count
            if (count == null || count == 0) {
                Log.e(TAG, "getImageDims: Cannot find: $entryUri")
            } else {
                if (cursor.moveToFirst()) {
                    val width = cursorReaderHelperInt(cursor, COLUMN_dims_width)
                    val height = cursorReaderHelperInt(cursor, COLUMN_dims_height)
                    returnValue = Size(width, height)
                }
            }
            cursor?.close()
            return returnValue
        }

        fun retrieveFileInBuffer(context: Context?, id: Long): ByteArray? {
            return _retrieveFile(context, getContentUri(id))
        }

        /**
         * Works in two steps. It reads the row to get the stored content URI, then opens that URI,
         * asks it for OpenableColumns.SIZE to size the buffer, and reads the stream into the
         * buffer. It returns null if the row is missing or the stream cannot be opened.
         */
        fun _retrieveFile(context: Context?, entryUri: Uri?): ByteArray? {
            val mContentResolver: ContentResolver? = context?.contentResolver
            if (context == null || mContentResolver == null || entryUri == null) {
                return null
            }
            val projectionCursor = getBaseProjection()
            val cursor = mContentResolver.query(entryUri, projectionCursor, null, null, null)
            val count = cursor?.count
            if (count == null || count == 0) {
                Log.e(TAG, "_retrieveFile: Cannot find: $entryUri")
            } else if (cursor.moveToFirst()) {
                val projSize = getBaseProjection()
                val tableCursor = context.contentResolver.query(
                    CONTENT_URI,
                    projSize,
                    null,
                    null,
                    null
                )
                if (tableCursor != null && tableCursor.count > 0) {
                    if (tableCursor.moveToFirst()) {
                        tableCursor.count
                    }
                    tableCursor.close()
                }
                val id = cursorReaderHelperLong(cursor, COLUMN_id)
                val fileName = cursorReaderHelperStr(cursor, COLUMN_file_name)
                val uri = cursorReaderHelperStr(cursor, COLUMN_uri)
                val mime = cursorReaderHelperStr(cursor, COLUMN_MIME_type)
                val format = cursorReaderHelperStr(cursor, COLUMN_format)
                val ts = cursorReaderHelperLong(cursor, COLUMN_ts)
                val resolvedDataLocation: Uri = Uri.parse(uri)
                // Every value needed from the row has already been copied out, so the row cursor
                // can be closed before the content is opened.
                cursor.close()

                val iStream = mContentResolver.openInputStream(resolvedDataLocation)
                if (iStream == null) {
                    cursor.close()
                    Log.e(TAG, "_retrieveFile: error getting file $resolvedDataLocation")
                    return null
                }
                val cursorFORSIZE = mContentResolver.query(
                    resolvedDataLocation, null, null, null, null
                )!!
                // The buffer is sized exactly from the SIZE column reported for the content URI,
                // read as an Int.
                val sizeIndex = cursorFORSIZE.getColumnIndex(OpenableColumns.SIZE)
                cursorFORSIZE.moveToFirst()
                val fileSize = cursorFORSIZE.getInt(sizeIndex)
                cursorFORSIZE.close()
                val byt = ByteArray(fileSize)
                // Reads repeat until the buffer is full or the stream ends.
                var total = 0
                // If the stream ends early, the rest of the buffer stays zero and the full-size
                // array is still returned. For example, with a fileSize of 10, reads of 6 bytes
                // and then -1 leave bytes 6 to 9 as zero.
                while (total < fileSize) {
                    val n = iStream.read(byt, total, fileSize - total)
                    if (n < 0) break
                    total += n
                }
                iStream.close()
                cursor.close()
                return byt
            }
            cursor?.close()
            return null
        }

        /**
         * Deletes the referenced file first, while its URI can still be read from the row, and
         * then the row itself. The row delete runs even when the lookup found nothing.
         */
        fun deleteData(context: Context, id: Long): Int {
            val mContentResolver: ContentResolver = context.contentResolver
            val projectionCursor = arrayOf(  //projection
                COLUMN_id,
                COLUMN_uri)

            val entryUri =
                getContentUri(id)
            if (entryUri == null) {
                Log.d(TAG, "deleteData: Entry does not exist: $id")
                return 0
            }

            // Read out Uri.
            val cursor = mContentResolver.query(entryUri, projectionCursor, null, null, null)
            val count = cursor?.count
            if (count == null || count == 0) {
                Log.e(TAG, "deleteData: Cannot find: $entryUri")

            } else {
                if (cursor.moveToFirst()) {
                    val uri = cursorCOLUMN_uri(cursor)
                    val resolvedDataLocation = Uri.parse(uri)
                    mContentResolver.delete(resolvedDataLocation, null, null)
                }
            }
            cursor?.close()
            // The result is the provider's count for the row delete only. The file delete's result
            // is not counted.
            return context.contentResolver.delete(entryUri, null, null)

        }

        /**
         * Scans the whole table and filters by tag in code instead of through a selection. For
         * each match it deletes the file and then the row, each guarded on its own, so one failure
         * does not stop the other.
         */
        fun deleteTagData(context: Context, tag: Long): Int {
            val mContentResolver: ContentResolver = context.contentResolver
            val projection = arrayOf(  //projection
                COLUMN_tag,
                COLUMN_id,
                COLUMN_uri)
            var cursor = mContentResolver.query(CONTENT_URI,projection,null,null,null)
            val count = cursor?.count
            var deleted = 0
            if (count == null || count == 0) {
                Log.e(TAG, "deleteData: Cannot find: tag $tag")

            } else {
                // A new cursor starts before the first row, so moveToNext visits every row,
                // starting with the first.
                while (cursor.moveToNext()) {
                    // A null tag is read as -1, so such rows match only a request for tag -1.
                    val currTag = cursorReaderHelperLong(cursor, COLUMN_tag, -1)
                    if (currTag != tag) {
                        continue
                    }
                    val id = cursorCOLUMN_id(cursor)
                    val dbUri = getContentUri(id)
                    val fileUri = Uri.parse(cursorCOLUMN_uri(cursor))
                    try {
                        mContentResolver.delete(fileUri, null, null)
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "deleteTagData: fileUri is invalid ", e)
                    }
                    try {
                        dbUri?.let { mContentResolver.delete(it, null, null) }
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "deleteTagData: dbUri is invalid ", e)
                    }
                    // Each matching row is counted even if one or both of its deletes threw.
                    deleted ++

                }

            }
            cursor?.close()
            return deleted
        }




        /**
         * Returns "" for a null value or after a logged SQLException. The column must be in the
         * cursor's projection, because getColumnIndexOrThrow otherwise throws
         * IllegalArgumentException, which this catch does not handle.
         */
        fun cursorReaderHelperStr(
            ct: Cursor,
            tag: String
        ): String {
            try {
                val columnIndex = ct.getColumnIndexOrThrow(tag)
                if (ct.isNull(columnIndex)) {
                    return ""
                } else {
                    return ct.getString(columnIndex)
                }
            } catch (e: SQLException) {
                Log.e(TAG, tag + " exception", e)
            }
            return ""
        }

        /**
         * Returns defaultValue when the column is null or an SQLException is thrown. The same
         * projection precondition as the string helper applies.
         */
        fun cursorReaderHelperLong(
            ct: Cursor,
            tag: String,
            defaultValue: Long = 0
        ): Long {
            var value: Long = defaultValue
            try {
                val columnIndex: Int = ct.getColumnIndexOrThrow(tag)
                if (!ct.isNull(columnIndex)) {
                    value = ct.getLong(columnIndex)
                }
            } catch (e: SQLException) {
                Log.e(TAG, tag + " exception", e)
            }
            return value
        }

        /**
         * Same pattern as the Long helper, but with a fixed fallback of 0.
         */
        fun cursorReaderHelperInt(
            ct: Cursor,
            tag: String
        ): Int {
            try {
                val columnIndex = ct.getColumnIndexOrThrow(tag)
                if (!ct.isNull(columnIndex)) {
                    return ct.getInt(columnIndex)
                }
            } catch (e: SQLException) {
                Log.e(TAG, tag + " exception", e)
            }
            return 0
        }

        /**
         * Reads id with a fallback of 0, so a null id maps to the row URI ".../fileData_table/0".
         */
        fun cursorCOLUMN_id(ct: Cursor): Long {
            return cursorReaderHelperLong(ct, COLUMN_id)
        }

        fun cursorCOLUMN_uri(ct: Cursor): String {
            return cursorReaderHelperStr(ct, COLUMN_uri)
        }

    }
}
