package com.motorola.camera.reflect.android.app;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * This class implements {@link MediaCodecNative} in a reflection safe manner
 * by enclosing all calls to private/removed API in a try..catch block.
 */
public abstract class MediaCodecNative {
    private static final String TAG = "MediaCodecNative";

    /**
     * This flag indicates if the reflection initialization was successful.
     */
    public static final boolean IS_INITIALIZED;

    public static Method sMethodQueryRemainderCapability;

    public static MediaCodec target;

    static {
        boolean isInitialized = true;
        try {
            // Creating the decoder is part of initialization, so an IOException here also clears
            // IS_INITIALIZED even if the method exists.
            target = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Looked up on MediaCodec itself, so it can be invoked on target or any other
            // instance.
            sMethodQueryRemainderCapability
                = MediaCodec.class.getDeclaredMethod("queryRemainderCapability");
        } catch (LinkageError | NoSuchMethodException | IOException e) {
            isInitialized = false;
            Log.w(TAG, "unable to initialize class");
        }
        IS_INITIALIZED = isInitialized;
    }

}
