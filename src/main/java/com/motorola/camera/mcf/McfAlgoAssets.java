/*
 * Copies the app's bundled assets into internal storage, mirroring their folder tree. copyAssets
 * treats each top-level asset entry as a category and hands its listing to extractAlgoFiles, which
 * writes files under dirPath/subPath and recurses into any entry that cannot be opened as a file.
 * Existing files are kept unless forceOverwrite is set, and failures are logged per entry rather
 * than thrown.
 */
package com.motorola.camera.mcf;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class McfAlgoAssets {
    /**
     * Synchronized on the class so two concurrent copies don't write the same files at once;
     * calling extractAlgoFiles directly is not covered by this lock.
     */
    public static synchronized void copyAssets(AssetManager assets, String appInternalFilesDir, boolean forceOverwrite) {
        try {
            // Each top-level asset folder is a category, copied into a subfolder of the same name
            // under appInternalFilesDir.
            String[] categories = assets.list("");
            for (String categoryName : categories) {
                String[] files = assets.list(categoryName);
                if (files != null) {
                    extractAlgoFiles(files, assets, appInternalFilesDir, categoryName, forceOverwrite);
                }
            }
        } catch (IOException e) {
            Log.e("McfAlgoAssets", "Failed to get asset file list.", e);
        }
    }

    public static void extractAlgoFiles(String[] files, AssetManager assetManager, String dirPath, String subPath, boolean forceOverwrite) {
        if (files == null) {
            return;
        }
        new File(dirPath + "/" + subPath).mkdirs();
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                File outFile = new File(dirPath + "/" + subPath, filename);
                // Any existing entry of that name is skipped, a directory included, so with
                // forceOverwrite false a folder already on disk is not descended into and its
                // files are not refreshed.
                if (outFile.exists() && !forceOverwrite) {
                    continue;
                }
                in = assetManager.open(subPath + "/" + filename);
                out = new FileOutputStream(outFile);
                // Copies in 32 KiB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                if (out != null) {
                    // The copy failed after the target was opened, so drop the partial file.
                    Log.e("McfAlgoAssets", "Failed to copy asset file: " + filename, e);
                    new File(dirPath + "/" + subPath, filename).delete();
                    continue;
                }
                // The entry could not be opened as a file, so treat it as a sub-directory.
                String fullPath = subPath + "/" + filename;
                try {
                    String[] nestedFiles = assetManager.list(fullPath);
                    if (nestedFiles != null) {
                        // An empty listing is skipped silently; only a null listing or a failed
                        // list call is logged, and it logs the original open error.
                        if (nestedFiles.length > 0) {
                            extractAlgoFiles(nestedFiles, assetManager, dirPath, fullPath, forceOverwrite);
                        }
                    } else {
                        Log.e("McfAlgoAssets", "Failed to copy asset file: " + filename, e);
                    }
                } catch (IOException listError) {
                    Log.e("McfAlgoAssets", "Failed to copy asset file: " + filename, e);
                }
            } finally {
                // Runs on every path, including the continue after a failed copy, and ignores
                // errors from close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
