/*
 * Robolectric tests that reach the app's content providers through the ContentResolver and the
 * app's own contract helpers, then check the returned rows, cursors and files. The file-data
 * database is held in a static singleton, and a static flag decides which provider receives
 * inserts. tearDown resets both, so each test opens a fresh database and starts with the flag off.
 * insertRow stores one row through FileDataContract, and getImageDims reads that row back as 4 x
 * 3. assertOpenable checks that a provider resolves a file uri to its display name and byte size.
 */
package com.motorola.camera.background

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Size
import com.motorola.camera.Util
import com.motorola.camera.background.common.IOCompression
import com.motorola.camera.background.common.IOEncryption
import com.motorola.camera.background.common.IOFormat
import com.motorola.camera.background.common.IOMIMEType
import com.motorola.camera.background.provider.FileDataContract
import com.motorola.camera.background.provider.filedatacontract.FileDataDatabase
import com.motorola.camera.background.provider.filedatacontract.FileDataRepository
import com.motorola.camera.background.provider.filedatacontract.FileUtils
import com.motorola.camera.mcf.FilePlaceholder
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's content providers, reached through the ContentResolver and the manifest's authorities. */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver

    /**
     * Turning the flag off sends later inserts back to the disk-backed provider. Closing and
     * nulling INSTANCE makes the next test open the database again instead of reusing this one.
     */
    @After
    fun tearDown() {
        FileDataContract.isForegroundProcessingEnabled = false
        FileDataDatabase.INSTANCE?.close()
        FileDataDatabase.INSTANCE = null
    }

    /** Stores a row as the app's contract writes it (id 11 asked; the provider picks its own). */
    private fun insertRow(): Uri = FileDataContract.insertFileDatabase(
        context, 11L, 7L, "a.jpg", Uri.parse("content://none/a"), IOMIMEType.JPEG_IMAGE, IOFormat.JPEG,
        1L, 0L, IOCompression.NONE, IOEncryption.NONE, 48, 4, 3, 4
    )!!

    @Test
    fun fileDataProviderQueriesInsertsUpdatesAndDeletesRows() {
        // The provider picks the id, so the test reads it from the uri's last path segment rather
        // than assuming the 11 it asked for.
        val uri = insertRow()
        val id = uri.lastPathSegment!!.toLong()
        assertEquals(Size(4, 3), FileDataContract.getImageDims(context, id))

        // An update on a single-row uri reports one changed row.
        assertEquals(1, resolver.update(uri, ContentValues().apply { put("file_name", "b.jpg") }, null, null))
        resolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("b.jpg", it.getString(it.getColumnIndexOrThrow("file_name")))
        }
        // Table-wide updates are refused; an unknown path gives no cursor
        assertEquals(0, resolver.update(FileDataContract.CONTENT_URI, ContentValues(), null, null))
        assertNull(resolver.query(Uri.withAppendedPath(FileDataContract.CONTENT_URI, "x"), null, null, null, null))

        assertEquals(1, resolver.delete(uri, null, null))
        // The table-wide query still returns a cursor after the delete, but with no rows.
        assertEquals(0, resolver.query(FileDataContract.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun fileDataRowsStayWhenTheDatabaseIsAtItsDeclaredVersion() {
        insertRow()
        // The singleton is closed and cleared so that the repository below reopens the file from
        // disk and sees the version set next.
        FileDataDatabase.INSTANCE!!.close()
        FileDataDatabase.INSTANCE = null
        // As on a device whose database was made at the version the @Database annotation declares
        SQLiteDatabase.openDatabase(context.getDatabasePath("fileData_table.db").path, null, 0).use { it.version = 1 }

        // Worked case: one row is inserted, the version is set to 1 and the database is reopened,
        // and the count read back is 1, so the row survived the reopen.
        assertEquals(1, runBlocking { FileDataRepository(context).selectAllCursors() }!!.use { it.count })
    }

    @Test
    fun memoryDataProviderHoldsRowsForForegroundProcessing() {
        // With the flag on, insertFileDatabase writes to the in-memory provider; the authority of
        // the returned uri shows which provider took the row.
        FileDataContract.isForegroundProcessingEnabled = true
        val uri = insertRow()
        assertEquals(FileDataContract.IN_MEMORY_CONTENT_URI.authority, uri.authority)
        assertEquals(Size(4, 3), FileDataContract.getImageDims(context, uri.lastPathSegment!!.toLong()))

        // A delete on the base in-memory uri removes every row, one here. A later query on the
        // row's uri gives an empty cursor, not null.
        assertEquals(1, resolver.delete(FileDataContract.IN_MEMORY_CONTENT_URI, null, null))
        assertEquals(0, resolver.query(uri, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun sharedMemoryProviderHoldsRegionsUntilDeleted() {
        val base = Uri.parse("content://com.motorola.camera3.background.provider.SharedMemoryContentProvider/sharedmem")
        // An insert without values is refused with IllegalArgumentException. One with mSize and
        // file_name returns a row uri.
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(base, ContentValues()) }
        val row = resolver.insert(base, ContentValues().apply { put("mSize", 64); put("file_name", "frame") })!!
        assertEquals(1, resolver.query(row, null, null, null, null)!!.use { it.count })
        assertEquals(1, resolver.delete(row, null, null))
        assertEquals(0, resolver.query(base, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun photosProviderAnswersVersionAndRefusesUntrustedCaller() {
        val authority = context.getString(com.motorola.camera3.R.string.provider_authority)
        // The provider answers the "version" method through call() with a Bundle, whose version is
        // expected to be 3.
        val version = resolver.call(Uri.parse("content://$authority"), "version", null, null)!!
        assertEquals(3, version.getInt("version"))
        // A query on a values path throws SecurityException for the test's own process instead of
        // returning a cursor.
        assertThrows(SecurityException::class.java) {
            resolver.query(Uri.parse("content://$authority/values/support_scan_doc"), null, null, null, null)
        }
    }

    @Test
    fun filePlaceholderGivesFileProviderCustomUriAndRowUntilDeleted() {
        val placeholder = FilePlaceholder.requestFilePlaceholder(context, "img", "jpeg", 0L, 3, 1, 1, 1, 5L)
        // The placeholder's row is read back: its file_name and the uri under which
        // FileProviderCustom serves that file.
        val (name, fileUri) = resolver.query(FileDataContract.getContentUri(placeholder.id), null, null, null, null)!!.use {
            it.moveToFirst()
            it.getString(it.getColumnIndexOrThrow("file_name")) to Uri.parse(it.getString(it.getColumnIndexOrThrow("uri")))
        }
        assertEquals("com.motorola.camera3.background.provider.filedatacontract.FileProviderCustom", fileUri.authority)
        // The path handed back names the placeholder's own file
        assertEquals("/files/BGCache/$name", placeholder.fullPath)
        // Three bytes are written into the file named by the row, so assertOpenable expects a size
        // of 3 through the provider uri.
        val file = File(FileUtils.getBasePathFile(context), name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertOpenable(fileUri, name, 3)

        // deleteData reports one removed row and also removes the file from disk, leaving the
        // table empty.
        assertEquals(1, FilePlaceholder.deleteData(context, placeholder.id))
        assertFalse(file.exists())
        assertEquals(0, resolver.query(FileDataContract.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun fileProviderSharesCapturedFileForReading() {
        val file = File(context.filesDir, "IMG_1.jpg").apply { writeBytes(byteArrayOf(9, 8)) }
        val intent = Intent(Intent.ACTION_SEND)
        // getUriForFile returns the shared uri and also sets the intent's flags, which must be
        // exactly the read grant.
        val uri = Util.getUriForFile(intent, file)

        assertEquals("com.motorola.camera3.FileProvider", uri.authority)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertOpenable(uri, "IMG_1.jpg", 2)
    }

    /** The provider resolves the uri to the file: its name and size (opening it needs java.io opened, see above). */
    private fun assertOpenable(uri: Uri, name: String, size: Long) = resolver.query(uri, null, null, null, null)!!.use {
        // The cursor is moved to its first row before the columns are read. The sizes checked are
        // the byte counts the callers wrote: 3 and 2.
        it.moveToFirst()
        assertEquals(name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        assertEquals(size, it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
    }
}
