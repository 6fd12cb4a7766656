/*
 * Java wrapper around a native object: construction calls into the postproc-transfer-data library,
 * and finalize releases the native side. A static map lets one part of the app park an instance
 * under a numeric id so that another part can claim it later for foreground processing.
 */
package com.motorola.camera.shared;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class PostProcTransferData {
    private static final String TAG = "PostProcTransferData";
    private static final Map<Long, PostProcTransferData> mForegroundProcessingPostProcDataMap;
    private long mNativeContext;

    static {
        // A load failure is only logged, so the class still initializes and the first native call
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("postproc-transfer-data");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "error loading postproc-transfer-data.so", e);
        }
        mForegroundProcessingPostProcDataMap = new HashMap();
    }

    public PostProcTransferData() {
        native_construct();
    }

    private synchronized native void native_construct();

    private synchronized native void native_destroy();

    public static PostProcTransferData retrievePostProcTransferDataForForegroundProcessing(long id) {
        // Removes the entry as it returns it, so each saved instance can be claimed only once;
        // unknown ids give null.
        return mForegroundProcessingPostProcDataMap.remove(Long.valueOf(id));
    }

    public static void savePostProcTransferDataForForegroundProcessing(long id, PostProcTransferData postProcTransferData) {
        mForegroundProcessingPostProcDataMap.put(Long.valueOf(id), postProcTransferData);
    }

    @Override
    public void finalize() throws Throwable {
        // super.finalize runs whether or not native_destroy throws, and each error is logged and
        // rethrown; an error from super.finalize replaces an earlier one.
        try {
            native_destroy();
        } catch (Throwable e) {
            try {
                Log.e(TAG, "finalize() thrown : " + e);
                throw e;
            } finally {
                try {
                    super.finalize();
                } catch (Throwable superError) {
                    Log.e(TAG, "super.finalize() thrown : " + superError);
                    throw superError;
                }
            }
        }
        try {
            super.finalize();
        } catch (Throwable superError) {
            Log.e(TAG, "super.finalize() thrown : " + superError);
            throw superError;
        }
    }
}
