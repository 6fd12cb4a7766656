/*
 * Stores FileData objects built from ContentValues and exposes them as fourteen columns after the
 * base "id" column. A row is read by casting the stored object and copying its fields by position,
 * with the dimensions split into three columns.
 */
package com.motorola.camera.background.provider.memory

import android.content.ContentValues
import com.motorola.camera.background.provider.filedatacontract.FileData

class MemoryDataContentProvider : InMemoryContentProvider() {
    override val authority: String
        get() = "com.motorola.camera3.background.provider.MemoryDataContentProvider"
    override val endpoint: String
        get() = "fileData_table"

    override fun columnNames(): Array<String> {
        return arrayOf(
            "tag",
            "file_name",
            "uri",
            "ts",
            "MIME_type",
            "format",
            "time_out",
            "compression_type",
            "encryption_type",
            "mSize",
            "ref_count",
            "width",
            "height",
            "stride"
        )
    }

    override fun dataToColumns(data: Any): Array<Any?> {
        val entry = data as FileData
        // The array size and the index order must match columnNames; for example, index 6 fills
        // "time_out" from expirationTime, and indices 11 to 13 hold width, height and stride.
        return arrayOfNulls<Any?>(14).apply {
            this[0] = entry.tag
            this[1] = entry.fileName
            this[2] = entry.uri
            this[3] = entry.ts
            this[4] = entry.MIMEType
            this[5] = entry.format
            this[6] = entry.expirationTime
            this[7] = entry.compressionType
            this[8] = entry.encryptionType
            this[9] = entry.mSize
            this[10] = entry.refCount
            this[11] = entry.dims.width
            this[12] = entry.dims.height
            this[13] = entry.dims.stride
        }

    }

    override fun dataFromValues(data: ContentValues?): Any? {
        return FileData.fromContentValues(data)
    }

    override fun deleteData(fileData: Any) {
        val data = fileData as FileData
    }
}
