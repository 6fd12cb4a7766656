/*
 * Where a stored file lives: behind a content URI, or in a file directory.
 */
package app.render;

import kotlin.enums.EnumEntriesKt;

public enum StorageLocation {
    CONTENT_URI,
    FILE_DIR;

    static {
        // Lists the constants in declaration order for the entries list; the result is not stored
        // here.
        StorageLocation[] values = new StorageLocation[]{CONTENT_URI, FILE_DIR};
        EnumEntriesKt.enumEntries(values);
    }

    StorageLocation() {}
}
