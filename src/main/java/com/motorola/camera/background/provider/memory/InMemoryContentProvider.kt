/*
 * Keeps provider rows as live objects in an insertion-ordered map keyed by generated ids, and
 * serves them through the ContentProvider interface. Subclasses supply the authority and endpoint,
 * turn ContentValues into a stored object, turn a stored object into cursor columns, and release
 * an object when it is deleted. insert converts the values, takes the next id and stores the
 * object. query and delete match the URI against either the whole list or one numeric id, and do
 * all their map work while locked on the map. update always throws.
 */
package com.motorola.camera.background.provider.memory

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.util.Log
import java.util.concurrent.atomic.AtomicLong

/**
 * Abstract class that represents an in memory ContentProvider for
 * holding and exposing data. Entries are addressed by the id returned from [insert].
 */
abstract class InMemoryContentProvider : ContentProvider() {
     /**
      * "endpoint" alone selects every entry and "endpoint/#" selects one numeric id; any other URI
      * gives NO_MATCH and is handled as an empty selection.
      */
     private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(authority, endpoint, FILEDATA_LIST)
        addURI(authority, "$endpoint/#", FILEDATA_SINGLE)
    }
    /**
     * Insertion order is kept, so list queries return rows in the order the ids were inserted.
     * Every access locks on this map.
     */
    private val data = linkedMapOf<Long, Any>()
    /**
     * incrementAndGet starts from 0, so the first id is 1; ids are not reused after deletes.
     */
    private val idGenerator = AtomicLong()

    // Read while this base class is constructed, so implementations return constants from getters
    abstract val authority: String
    abstract val endpoint: String

    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Generate a Cursor from the data in this InMemoryContentProvider.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        synchronized(data) {
            val ids: Set<Long> = when (uriMatcher.match(uri)) {
                // This is the map's live key view, iterated only while the lock is still held.
                FILEDATA_LIST -> data.keys
                // For ".../fileData_table/5" this yields 5; an id with no entry is skipped below,
                // giving an empty cursor.
                FILEDATA_SINGLE -> setOf(ContentUris.parseId(uri))
                else -> {
                    Log.e(javaClass.simpleName, "Query: Unknown URI: $uri")
                    emptySet()
                }
            }

            // The first column is always "id", followed by the subclass columns, so each row is
            // the id plus dataToColumns values in columnNames order.
            val cursor = MatrixCursor(arrayOf("id") + columnNames())
            for (id in ids) {
                val rowData = data[id] ?: continue
                val rowDataValues = dataToColumns(rowData)
                cursor.addRow(arrayOf(id, *rowDataValues))
            }
            return cursor
        }
    }

    /**
     * Adds requested ContentValues to underlying object data
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // When the subclass returns null, the insert yields a null URI and no id is consumed.
        val newData = dataFromValues(values) ?: return null
        // The id is taken outside the lock; the atomic counter keeps ids unique across concurrent
        // inserts.
        val id = idGenerator.incrementAndGet()
        synchronized(data) {
            data[id] = newData
        }
        // return new URI with ID
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Deletes all entries or a single entry by id from the underlying object data
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var rowsDeleted = 0
        // A null or empty selection is accepted; selectionArgs are never read.
        if (selection?.isNotEmpty()  == true) {
            throw UnsupportedOperationException("Only all or single entities are deletable")
        }
        synchronized(data) {
            val ids: Set<Long> = when (uriMatcher.match(uri)) {
                // The keys are copied because entries are removed below, and removing while
                // iterating the live key view would throw ConcurrentModificationException.
                FILEDATA_LIST -> data.keys.toSet()
                FILEDATA_SINGLE -> setOf(ContentUris.parseId(uri))
                else -> {
                    Log.e(javaClass.simpleName, "Query: Unknown URI: $uri")
                    emptySet()
                }
            }

            for (id in ids) {
                // deleteData runs only for entries actually removed, so the count matches;
                // deleting the list with three entries returns 3.
                val fileData = data.remove(id) ?: continue
                deleteData(fileData)
                rowsDeleted += 1
            }
        }

        return rowsDeleted
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException("Update is not allowed on this provider")
    }

    // not used
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Must return exactly one value per columnNames entry, in the same order.
     */
    abstract fun dataToColumns(data: Any): Array<Any?>

    abstract fun columnNames(): Array<String>

    abstract fun dataFromValues(data: ContentValues?): Any?

    abstract fun deleteData(fileData: Any)

    companion object {

        private const val FILEDATA_LIST = 1
        private const val FILEDATA_SINGLE = 2
    }
}
