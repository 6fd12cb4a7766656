package com.motorola.camera.utility;

import java.io.File;

/**
 * Provides file related utility functions.
 */
public abstract class FileUtility {

    /**
     * The count returned for a missing file.
     */
    private static final int EMPTY_SIZE = 0;

    /**
     * Recursively counts the files contained in a {@link File}; a plain file counts as one,
     * directories themselves are not counted.
     * <p>
     * Returns zero if the {@link File} is null, or it does not already exist.
     *
     * @param file The folder to count the number of children from.
     * @return The number of files in the folder.
     */
    public static int count(File file) {

        // A null or missing file counts as zero.
        if (file != null && file.exists()) {

            if (file.isDirectory()) {

                int size = 0;

                // listFiles returns null when the directory cannot be read; it then counts as
                // empty.
                if (file.listFiles() != null) {

                    for (File child : file.listFiles()) {

                        size += count(child);
                    }
                }

                return size;
            } else {
                return 1;
            }
        }

        return EMPTY_SIZE;
    }

    /**
     * Recursively deletes a {@link File} and any children it may have.
     * <p>
     * Returns zero if the {@link File} is null, or it does not already exist.
     *
     * @param file The folder to delete.
     * @return The number of non-directory files deleted.
     */
    public static int delete(File file) {

        if (file != null && file.exists()) {

            // Read before deleting, since isDirectory is false once the entry is gone.
            boolean isDirectory = file.isDirectory();
            int size = 0;
            if (isDirectory) {

                if (file.listFiles() != null) {

                    // Children go first because File.delete fails on a non-empty directory.
                    for (File child : file.listFiles()) {

                        size += delete(child);
                    }
                }
            }

            // Failed deletions are neither counted nor reported. A directory whose child survived
            // also stays.
            boolean isDeleted = file.delete();

            if (isDeleted && !isDirectory) {

                size++;
            }

            return size;
        }

        return EMPTY_SIZE;
    }
}
