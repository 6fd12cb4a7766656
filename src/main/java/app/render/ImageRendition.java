/*
 * Holds one layer of a page's image, either as a file or as an in-memory bitmap, with its size,
 * encryption flag, JPEG quality and a generation counter. Every setFile call, null included, bumps
 * the counter and runs each callback in pending; updateUnencoded bumps it without running
 * callbacks. clearFilter empties the layer but deletes its file only when the layer is
 * file-updatable, so the original survives a reset. loadDimensions takes the size from the JPEG
 * header when the file can be read, and otherwise keeps the size already set.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One image layer of a page (original, cropped, cleaned, thumbnails ...): the file that holds it,
 * or for cache layers the bitmap kept in memory, with its size.
 * <p>
 * An encoded layer is stored as a JPEG; an unencoded one holds raw pixels. A layer whose file is
 * not updatable (the captured original) is never rewritten. Layers that retain their file are
 * written to disk; the others (screen-size and thumbnail caches) only keep the bitmap.
 */
public class ImageRendition {
    public static final String TAG = "ImageRendition";

    public final String name;
    public final boolean encoded;
    public final boolean retainFile;
    /**
     * Within this class it guards only the delete in clearFilter; setFile takes any file
     * regardless of it.
     */
    private final boolean mFileUpdatable;
    /** Run on every change of the file, see {@link ChangeObserver}. */
    public final ArrayList<Function0<Unit>> pending = new ArrayList<>();

    /** Set on the page's final layer, the one saved into the document. */
    public boolean isFinal;

    private File mFile;
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private boolean mEncrypted;
    /**
     * Bumped only by setFile and updateUnencoded; the size and encryption setters leave it alone,
     * so getCacheKey does not change for them.
     */
    private long mGeneration;
    /**
     * Starts at 90 until setImageSetting replaces it; getQuality and getImageSetting both return
     * this value.
     */
    private int mImageSetting = 90;

    public ImageRendition(String name, boolean encoded, boolean fileUpdatable) {
        this(name, encoded, fileUpdatable, true);
    }

    public ImageRendition(String name, boolean encoded, boolean fileUpdatable, boolean retainFile) {
        this.name = name;
        this.encoded = encoded;
        this.mFileUpdatable = fileUpdatable;
        this.retainFile = retainFile;
    }

    /** A layer kept in memory only: raw pixels, rewritten freely, no file of its own. */
    public static ImageRendition cacheLayer(String name) {
        return new ImageRendition(name, false, true, false);
    }

    /**
     * Decodes the JPEG file of an encoded layer with the given options; null when the layer is
     * encrypted (its bytes are no image) or the file can't be decoded.
     */
    public static Bitmap decodeSampled(ImageRendition rendition, BitmapFactory.Options options, File file) {
        // The encryption flag comes from rendition while the path comes from file, which need not
        // be that layer's own file.
        if (rendition.mEncrypted || file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** The callbacks run on every change of the file ({@link #pending}). */
    public ArrayList<Function0<Unit>> getObservers() {
        return pending;
    }

    public File getFile() {
        return mFile;
    }

    /** The file as last set, also while it is being replaced. */
    /** The layer's file, null while it has none (the thumbnail job's name for {@link #getFile()}). */
    public File file() {
        return mFile;
    }

    public File getMFile2() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
        // Bumped before any callback runs, so a callback that reads getCacheKey already sees the
        // new value.
        mGeneration++;
        // Every change is reported, even when the same file is set again.
        for (Function0<Unit> callback : new ArrayList<>(pending)) {
            // Iterating over a copy lets a callback add or remove entries of pending during the
            // loop without a ConcurrentModificationException; those changes take effect from the
            // next setFile.
            callback.invoke();
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        mEncrypted = encrypted;
    }

    public boolean isFileUpdatable() {
        return mFileUpdatable;
    }

    /** JPEG quality used when an encoded layer is written. */
    public int getQuality() {
        return mImageSetting;
    }

    /** The JPEG quality this layer is written with (the final layer takes the configuration's). */
    public int getImageSetting() {
        return mImageSetting;
    }

    public void setImageSetting(int quality) {
        mImageSetting = quality;
    }

    /** Whether the layer is taken (callbacks wait on it), so it must not be reset now. */
    public boolean isReady() {
        return isBusy();
    }

    /** Drops the layer's content, see {@link #clearFilter()}. */
    public void reset() {
        clearFilter();
    }

    /** Neither a file nor a bitmap has been set yet. */
    public boolean isUnset() {
        return mFile == null && mBitmap == null;
    }

    /** True while callbacks wait for the file to change. */
    public boolean isBusy() {
        return !pending.isEmpty();
    }

    /** Changes on every new content, so a reader can tell whether what it holds is current. */
    public long getCacheKey() {
        return mGeneration;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Keeps the bitmap itself as this layer's content; the size follows the bitmap. */
    public void updateUnencoded(Bitmap bitmap) {
        // Assigned before the size is read, so a null bitmap leaves mBitmap null and then throws
        // at getWidth; mFile and the callbacks are left alone.
        mBitmap = bitmap;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mGeneration++;
    }

    /** Drops the layer's content so it is built again from its sources. */
    public void clearFilter() {
        // A layer that is not file-updatable keeps its file on disk and only loses the reference
        // to it.
        if (mFileUpdatable && mFile != null && mFile.exists()) {
            mFile.delete();
        }
        mBitmap = null;
        mWidth = 0;
        mHeight = 0;
        // Called last, so callbacks already see the bitmap gone and the size at zero.
        setFile(null);
    }

    /** The file that stays with the layer; logged on {@code tag} and null when there is none. */
    public File retainFile(String tag) {
        // A null tag skips the log; the file is returned either way, null or not.
        if (mFile == null && tag != null) {
            Log.e(tag, name + " has no file to retain");
        }
        return mFile;
    }

    /** Reads the size of the stored image without decoding it; false when there is no file. */
    public boolean loadDimensions() {
        // Unencoded, encrypted or missing files give no header to read, so the size already held
        // decides. An encrypted layer with a file and a stored 1200x1600 returns true without
        // reading, and a null file always returns false.
        if (mFile == null || !mFile.exists() || !encoded || mEncrypted) {
            return mFile != null && mWidth > 0 && mHeight > 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getPath(), options);
        // A file BitmapFactory can't read leaves non-positive bounds, so the old size is kept and
        // false is returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        mWidth = options.outWidth;
        mHeight = options.outHeight;
        return true;
    }

    @Override
    public String toString() {
        return "ImageRendition(" + name + ", " + mWidth + "x" + mHeight + ", file=" + mFile + ")";
    }
}
