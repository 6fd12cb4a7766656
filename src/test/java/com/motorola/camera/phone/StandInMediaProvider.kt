/*
 * Serves MediaStore calls from one SQLite table whose columns grow on demand. where turns the
 * URI's collection segment into a media_type clause and a numeric last segment into an _id clause,
 * then ANDs the caller's selection after them, so query, update and delete share one filter.
 * insert tags each row with its collection, volume and add time, then points _data at a per-row
 * file that openFile opens by the same id. ensure must run before any SQL that names a column,
 * because the table starts with only _id.
 */
package com.motorola.camera.phone

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * The stand-in phone's media provider (host part; a phone's system image has MediaStore, Robolectric has none): one
 * SQLite table of media rows on the "media" authority, images (media_type 1) and videos (3) seen through their
 * collections, each row's bytes in a file of its own. A column is added the first time a caller names it.
 */
class StandInMediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    /**
     * Columns the table already has, so ensure adds each name once; it starts with _id.
     */
    private val columns = HashSet<String>()

    override fun onCreate(): Boolean {
        // The database file is deleted first, so each provider starts with an empty table and no
        // rows from an earlier run.
        val file = File(context!!.cacheDir, "stand-in-media.db").apply { delete() }
        db = SQLiteDatabase.openOrCreateDatabase(file, null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT)")
        columns += MediaStore.MediaColumns._ID
        return true
    }

    /**
     * The segment after the volume picks the collection: external/images/media gives images. Any
     * other URI has no type and so matches rows of every type.
     */
    private fun mediaType(uri: Uri) = when (uri.pathSegments.getOrNull(1)) {
        "images" -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        "video" -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }

    /**
     * Null unless the last segment is a number, so a collection URI carries no id.
     */
    private fun id(uri: Uri) = uri.lastPathSegment?.toLongOrNull()

    private fun ensure(names: Iterable<String>) {
        // Columns get no declared type, so SQLite keeps values as given. The name is quoted, so a
        // column named like an SQL word still works.
        for (name in names) if (columns.add(name)) db.execSQL("ALTER TABLE files ADD COLUMN \"$name\"")
    }

    /** The rows [uri] names: its collection's media type and, for an item, its id. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val clauses = ArrayList<String>()
        val all = ArrayList<String>()
        mediaType(uri)?.let { clauses += "media_type = $it" } // an integer: the column has no type to turn "1" into 1
        // The id is bound before the caller's args, keeping the argument order matched to the
        // placeholders.
        id(uri)?.let { clauses += "_id = ?"; all += it.toString() }
        if (!selection.isNullOrEmpty()) { clauses += "($selection)"; all += args.orEmpty() }
        // media_type may be named in the clause before any insert has created the column, so it is
        // made to exist here.
        ensure(listOf(MediaStore.Files.FileColumns.MEDIA_TYPE))
        // With no clauses the selection is null, which matches every row.
        return (if (clauses.isEmpty()) null else clauses.joinToString(" AND ")) to all.toTypedArray()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copied, so the caller's values are never changed by the columns added below.
        val row = ContentValues(values ?: ContentValues())
        mediaType(uri)?.let { row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, it) }
        // The first path segment is the volume name, such as external.
        row.put(MediaStore.MediaColumns.VOLUME_NAME, uri.pathSegments[0])
        // Stored in seconds, not milliseconds.
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        ensure(row.keySet())
        val id = db.insertOrThrow("files", null, row)
        val path = File(context!!.filesDir, "media/$id").path
        ensure(listOf(MediaStore.MediaColumns.DATA))
        // The path needs the id the insert just produced, so it is written by a second statement.
        db.execSQL("UPDATE files SET _data = ? WHERE _id = ?", arrayOf(path, id))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        val (selection, selectionArgs) = where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
        // Only plain word names in the projection become columns; expressions such as COUNT(*)
        // reach SQLite unchanged.
        projection?.let { p -> ensure(p.filter { Regex("\\w+").matches(it) }) }
        return db.query(false, "files", projection, selection, selectionArgs, null, null,
            args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT))
    }

    /**
     * The older form is packed into the bundle form, so both take the same path; it carries no
     * limit.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Empty values return 0 rows without touching the table.
        if (values == null || values.isEmpty) return 0
        ensure(values.keySet())
        val (w, a) = where(uri, selection, selectionArgs)
        return db.update("files", values, w, a)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.delete("files", w, a)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // The same media/<id> path that insert stored in _data.
        val file = File(context!!.filesDir, "media/${id(uri)}")
        // The media directory is created here, because insert only records the path.
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = null

    /**
     * A typed read, as ContentResolver.loadThumbnail asks for an image of a size: the row's own file, unscaled (the
     * caller's decoder scales it down).
     */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor =
        AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
}
