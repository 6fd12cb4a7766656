/*
 * Serves FileData rows through a ContentProvider with two URI forms: the whole table and the table
 * followed by a numeric id. Query, delete and update pick their action from the matched code. They
 * block the calling thread with runBlocking while a GlobalScope async job calls the repository
 * through the top-level suspend wrappers, then notify resolver observers of the same uri. onCreate
 * must run first, because it sets the lateinit repository that every operation uses. Insert does
 * not consult the matcher and writes one row for any uri it receives.
 */
package com.motorola.camera.background.provider.filedatacontract

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.util.Log


import com.motorola.camera.camerax_extensions.AlignmentConfigFactory

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class FileDataContentProvider : ContentProvider() {

    val AUTHORITY = "com.motorola.camera3.background.provider.filedatacontract.FileDataContentProvider"

    private val TABLE_NAME = "fileData_table"

    private val CONTENT_URI : Uri = Uri.parse(
        ContentResolver.SCHEME_CONTENT
                + "://"
                + AUTHORITY
                + "/"
                + TABLE_NAME
    )

    val CODE_ALL_VALUES = 1

    val CODE_SINGLE_VALUE = 2

    val sUriMatcher: UriMatcher

    /**
     * Property initializers and init blocks run in declaration order, so AUTHORITY and TABLE_NAME
     * must stay declared above this block or the matcher would register null strings.
     */
    init {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        matcher.addURI(AUTHORITY, TABLE_NAME, CODE_ALL_VALUES)
        // "#" matches only a numeric segment, so fileData_table/7 gives CODE_SINGLE_VALUE while
        // fileData_table/abc gives NO_MATCH.
        matcher.addURI(AUTHORITY, "$TABLE_NAME/#", CODE_SINGLE_VALUE)
        sUriMatcher = matcher
    }

    /**
     * Set only in onCreate, and any access before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFileDataRepo : FileDataRepository

    override fun onCreate(): Boolean {
        mFileDataRepo = FileDataRepository(context)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        var cursor: Cursor? = null
        // Without an attached context the query returns null before touching the repository.
        context ?: return cursor
        val code = sUriMatcher.match(uri)
        if (code == CODE_ALL_VALUES) {
            // await inside runBlocking holds this thread until the repository call finishes, so
            // cursor is assigned before the notification uri is set.
            runBlocking {
                cursor = GlobalScope.async {
                    selectAllCursors(mFileDataRepo)
                }.await()
            }
        } else if (code == CODE_SINGLE_VALUE) {
            runBlocking {
                // Reads the last path segment as a long, for example .../fileData_table/42 gives
                // 42.
                val id = ContentUris.parseId(uri)
                cursor = GlobalScope.async {
                    selectByIdCursor(mFileDataRepo, id)
                }.await()
            }
        } else {
            Log.e("FileDataContentProvider", "Query: Unknown URI: $uri")
            return cursor
        }
        // Registers the cursor for the notifyChange calls that insert, delete and update make on
        // the same uri.
        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String? {
        // For example, an id uri yields vnd.android.cursor.item/AUTHORITY.fileData_table.
        val contentType = "$AUTHORITY.$TABLE_NAME"
        return when (sUriMatcher.match(uri)) {
            CODE_ALL_VALUES -> "vnd.android.cursor.dir/$contentType"
            CODE_SINGLE_VALUE -> "vnd.android.cursor.item/$contentType"
            else -> {
                Log.e("FileDataContentProvider", "getType: Unknown URI: $uri")
                null
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val cr = context?.contentResolver ?: return null
        // Keeps -1 unless the repository assigns a value.
        var id = -1L
        runBlocking {
            val fd = FileData.fromContentValues(values)
            val rid = AlignmentConfigFactory.generateUniqueId()
            id = mFileDataRepo.insert(fd, rid, true)
        }
        cr.notifyChange(uri, null)
        // The id is appended to the incoming uri rather than to CONTENT_URI, so .../fileData_table
        // with id 5 becomes .../fileData_table/5.
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val cr = context?.contentResolver ?: return 0

        var count = 0
        when (sUriMatcher.match(uri)) {
            CODE_ALL_VALUES -> {
                runBlocking {
                    count =  GlobalScope.async {
                        deleteAll(mFileDataRepo)
                    }.await()
                }
            }
            CODE_SINGLE_VALUE -> {
                runBlocking {
                    val id = ContentUris.parseId(uri)
                    count = GlobalScope.async {
                        deleteById(mFileDataRepo, id)
                    }.await()
                }
            }
            else -> {
                Log.e("FileDataContentProvider", "Delete: Unknown URI: $uri")
                return 0
            }
        }
        // Observers are notified for both matched codes, even when count is 0.
        cr.notifyChange(uri, null)
        return count
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val cr = context?.contentResolver ?: return 0
        // Every path that reaches the final return replaces -1 with the repository's result.
        var count = -1
        when (sUriMatcher.match(uri)) {
            CODE_ALL_VALUES -> {
                // A whole-table update is rejected with 0 and sends no notification.
                Log.e("FileDataContentProvider", "Update: Multiple updates not supported: $uri")
                return 0
            }
            CODE_SINGLE_VALUE -> {
                val fd = FileData.fromContentValues(values)
                // The id taken from the uri replaces any id carried in values.
                fd.id = ContentUris.parseId(uri)
                runBlocking {
                    count = GlobalScope.async {
                        update(mFileDataRepo, fd)
                    }.await()
                }
            }
            else -> {
                Log.e("FileDataContentProvider", "Update: Unknown URI: $uri")
                return 0
            }
        }
        cr.notifyChange(uri, null)
        return count
    }
}

// The repository calls as the provider makes them, with the repository first.
private suspend fun selectAllCursors(repo: FileDataRepository) = repo.selectAllCursors()

private suspend fun selectByIdCursor(repo: FileDataRepository, id: Long) = repo.selectByIdCursor(id)

private suspend fun deleteAll(repo: FileDataRepository) = repo.deleteAll()

private suspend fun deleteById(repo: FileDataRepository, id: Long) = repo.deleteById(id)

private suspend fun update(repo: FileDataRepository, file: FileData) = repo.update(file)
