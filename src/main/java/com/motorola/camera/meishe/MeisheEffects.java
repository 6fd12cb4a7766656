/*
 * Wraps a native effects library that renders filter previews into thumbnail bitmaps. Loading the
 * library and listing the LUT assets happen once in the static initializer. After that, init()
 * sets up the native side, and configureThumbnails() orders the LUT list, sizes the thumbnails and
 * registers one bitmap per entry. processThumbnails() then draws a three-plane camera frame into
 * them. The public methods other than sortEffects are synchronized on the class, and
 * clearEffects() and deinit() undo the setup.
 */
package com.motorola.camera.meishe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;
import android.util.Pair;

import com.motorola.camera.CameraApp;
import com.motorola.camera3.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

public abstract class MeisheEffects {

    private final static String TAG = "MeisheEffects";

    /**
     * Name and bitmap of each thumbnail the native side accepted, in thumbnail order with Original
     * first. A rejected entry is skipped, so positions here can differ from the array given to
     * native code.
     */
    public final static LinkedList<Pair<String,Bitmap>> mEffects = new LinkedList<>();

    /**
     * Set only by init() from the native result and cleared by deinit(); it decides whether the
     * native teardown calls run.
     */
    public static boolean mIsInitialized = false;

    public static String mKeepLiveFilter = null;

    /**
     * File names under the msluts assets folder. The value stays null if listing fails, and
     * sortEffects replaces it with the sorted order array.
     */
    public static String[] mLutFiles = null;

    static {
        try {
            // A load failure is only logged, so later native calls would throw
            // UnsatisfiedLinkError.
            System.loadLibrary("meishe-nv-effects-thumbnails");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "error loading meishe-nv-effects-thumbnails.so", e);
        }

        try {
            mLutFiles = CameraApp.sInstance.getAssets().list("msluts");
        } catch (IOException e) {
            Log.e(TAG, "Failed to get Meishe asset file list.", e);
        }
    }


    public static synchronized void init() {
        mIsInitialized = native_init();
    }

    public static synchronized void deinit() {
        if (mIsInitialized) {
            native_denit();
        }
        mIsInitialized = false;
    }

    public static synchronized void clearEffects() {
        if (mIsInitialized) {
            native_clear_meishe_effect_thumbnails();
        }

        // The Java list is cleared even when the native side was never initialized.
        mEffects.clear();
    }


    /**
     * Sizes the thumbnails for the given density and registers one bitmap per effect,
     * the first one being the unfiltered original.
     */
    public static synchronized void configureThumbnails(int thumbnailSizeLimitPx, Integer AIhasRemainingThumbnails, Integer AIVariantCount, String pathExternal, String pathInternal, String[] effectOrder, int LUThasRemainingThumbnails, int densityDpi) {
        // Scale by density and round up to an even size
        int thumbnailSize = Math.round(thumbnailSizeLimitPx / 160.0f * densityDpi);
        // Odd sizes get one added. For example, 50 px at 420 dpi gives 131.25, which rounds to 131
        // and becomes 132; 48 px at 420 dpi gives exactly 126, which stays.
        thumbnailSize = thumbnailSize + ((thumbnailSize % 2));

        // do this before the thumbnails array is filled below
        if (!sortEffects(effectOrder)) {
            Log.w(TAG, "unable to sort meishe effects list");
        }

        // The array is one longer than the LUT list, with slot 0 reserved for the unfiltered
        // Original.
        String[] thumbnails = new String[mLutFiles.length + 1];
        thumbnails[0] = "Original";
        System.arraycopy(mLutFiles, 0, thumbnails, 1, mLutFiles.length);

        // AIhasRemainingThumbnails and AIVariantCount are unboxed to int for the native call.
        native_configure_bitmap_container(pathExternal, pathInternal, AIhasRemainingThumbnails, AIVariantCount, thumbnailSize, thumbnails, LUThasRemainingThumbnails);

        for (int i=0; i<thumbnails.length; i++) {
            int argbWidth = thumbnailSize;
            int argbHeight = thumbnailSize;
            String thumbnailName = thumbnails[i];
            // Each thumbnail is a square ARGB_8888 bitmap of the computed size, passed to native
            // code to draw into.
            Bitmap bitmap = Bitmap.createBitmap(argbWidth, argbHeight, Bitmap.Config.ARGB_8888);
            if (!native_add_meishe_effect_thumbnail(bitmap, thumbnailName)) {
                Log.e(TAG, "unable to add meishe thumbnail effect " + thumbnailName);
            }
            else {
                mEffects.add(new Pair<>(thumbnailName, bitmap));
            }
        }
    }


    /**
     * Draws the frame into the thumbnails from first up to end (the rotation and the lens facing
     * were given with configureThumbnails).
     */
    public static synchronized void processThumbnails (Image image, int first, int end) {
        Image.Plane[] planes = image.getPlanes();
        // Passes each of three planes' pixel stride, row stride and buffer, so the image needs
        // three planes, as YUV_420_888 frames have; the native result is not checked.
        native_process_thumbnails(
                image.getWidth(),
                image.getHeight(),
                planes[0].getPixelStride(),
                planes[0].getRowStride(),
                planes[0].getBuffer(),
                planes[1].getPixelStride(),
                planes[1].getRowStride(),
                planes[1].getBuffer(),
                planes[2].getPixelStride(),
                planes[2].getRowStride(),
                planes[2].getBuffer(),
                first,
                end
        );
    }

    public static boolean sortEffects(String[] order) {
        if (order == null) {
            return false;
        }

        String error = null;
        // The order list must be the same size as the LUT list and contain every LUT. With equal
        // lengths, a duplicate in order leaves some LUT out, which the check below reports.
        if (order.length != mLutFiles.length) {
            error = "sortEffects: wrong number of effects in order array";
        }
        else {
            // every LUT asset must appear in the order list
            HashSet<String> orderSet = new HashSet<>(Arrays.asList(order));

            for (String effect : mLutFiles) {
                if (!orderSet.contains(effect)) {
                    error = "sortEffects: effect " + effect + " not found in order list";
                    break;
                }
            }
        }

        if (error != null) {
            Log.e(TAG, error);
            return false;
        }

        Resources res = CameraApp.sInstance.getResources();
        // filter_names sets the display order by base name; a null or empty array leaves order as
        // given.
        String[] names = res.getStringArray(R.array.filter_names);

        if ((names != null) && (names.length != 0)) {
            int i = 0;
            // For each name i, scans order from the start and, at the first entry whose part
            // before the first dot equals that name, swaps it into slot i. Nothing moves when that
            // entry is already at i. Example: names [a, b] and order [b.cube, a.cube]: i=0 swaps
            // slots 0 and 1 to give [a.cube, b.cube]; i=1 finds b at slot 1 and stops.
            while (i < names.length) {
                String name = names[i];
                int j = 0;
                while (j < order.length) {
                    String newListName = order[j].split("\\.")[0];
                    if ((i == j) && (name.equals(newListName))) break;
                    if (name.equals(newListName)) {
                        String temp = order[i];
                        order[i] = order[j];
                        order[j] = temp;
                        break;
                    }

                    j++;
                }
                i++;
            }
        }
        // order was changed in place and is now kept as the LUT list, so the caller's array and
        // mLutFiles are the same object.
        mLutFiles = order;

        return true;
    }


    /**
     * Native entry points, each declared static synchronized, so each call also holds the class
     * lock.
     */
    private native static synchronized void native_configure_bitmap_container(String pathExternal, String pathInternal, int AIhasRemainingThumbnails, int AIVariantCount, int thumbnailSize, String[] thumbnailNames, int LuThasRemainingThumbnails);

    private native static synchronized void native_clear_meishe_effect_thumbnails();
    private native static synchronized boolean native_add_meishe_effect_thumbnail(Bitmap bitmap, String name);
    private native static synchronized boolean native_process_thumbnails(int width, int height, int yPixelStride, int yRowStride, ByteBuffer yPlane, int uPixelStride, int uRowStride, ByteBuffer uPlane, int vPixelStride, int vRowStride, ByteBuffer vPlane, int first, int end);

    private native static synchronized boolean native_init();
    private native static synchronized void native_denit();
}
