/*
 * Creates a SharedMemory region on insert, sized by "mSize" and named by "file_name". A query
 * returns the SharedMemory object itself in one column, and delete closes the region.
 */
package com.motorola.camera.background.provider.memory

import android.content.ContentValues
import android.os.SharedMemory

class SharedMemoryContentProvider : InMemoryContentProvider() {
    override val authority: String
        get() = "com.motorola.camera3.background.provider.SharedMemoryContentProvider"
    override val endpoint: String
        get() = "sharedmem"

    override fun columnNames(): Array<String> {
        return arrayOf("shared_memory")
    }

    override fun dataToColumns(data: Any): Array<Any?> {
        val sharedMemory = data as SharedMemory
        return arrayOf<Any?>(sharedMemory)
    }

    override fun dataFromValues(data: ContentValues?): Any? {
        // Missing values, a missing mSize, or a size of 0 or less throw from insert instead of
        // returning null.
        val size = data?.getAsInteger("mSize")
            ?: throw IllegalArgumentException("mSize must be provided")
        require(size > 0) {
            "mSize must be > 0"
        }
        // A missing file_name is replaced by an empty name.
        return SharedMemory.create(data.getAsString("file_name").orEmpty(), size)
    }

    override fun deleteData(fileData: Any) {
        val sharedMemory = fileData as SharedMemory
        sharedMemory.close()
    }

}
