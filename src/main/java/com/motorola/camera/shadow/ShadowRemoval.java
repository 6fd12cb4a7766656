/*
 * Loads the document shadow removal TensorFlow Lite model and prepares its fixed-size input and
 * output buffers. The constructor uses the model file descriptor if it is already available.
 * Otherwise it registers itself as the helper's weak listener, loads the model data into the
 * shared map under the helper's class lock, and calls onModelLoaded, which runs init. init maps
 * the model bytes, builds the interpreter, and allocates two float input buffers and one float
 * output array. mInitialized turns true only when all of this succeeds, so callers must check it
 * before using the other fields.
 */
package com.motorola.camera.shadow;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper.ContentAiProviderListener;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper.Model;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.EnumMap;
import java.util.HashMap;

import org.tensorflow.lite.Interpreter;

public final class ShadowRemoval implements ContentAiProviderHelper.ContentAiProviderListener {
    /**
     * Inputs passed to the interpreter in this order: the 1024x1536 buffer first, then the 256x384
     * one.
     */
    public Object[] mInputsShadow;
    public Interpreter mTfliteShadow;
    /**
     * Maps output index 0 to a [1][1536][1024][3] float array that the interpreter writes into.
     */
    public HashMap mOutputsShadow;
    public ByteBuffer mMaxImgData;
    public ByteBuffer mMinImgData;
    /**
     * Stays false when the descriptor is missing or mapping fails, and the other fields are then
     * left null.
     */
    public boolean mInitialized;

    @Override
    public final void onModelLoaded() {
        init(ContentAiProviderHelper.getModeFileDescriptor());
    }

    @Override
    public final void onAllModelsLoaded() {
    }

    public ShadowRemoval() {
        AssetFileDescriptor assetFileDescriptor = ContentAiProviderHelper.getModeFileDescriptor();
        if (assetFileDescriptor != null) {
            init(assetFileDescriptor);
            return;
        }
        // The weak reference lets the helper notify this object without keeping it alive; it is
        // read back below to trigger init.
        ContentAiProviderHelper.listener = new WeakReference<>(this);
        // load the shadow removal model, then notify the registered listener
        Model model = Model.DOC_SHADOW_REMOVAL_MODEL;
        synchronized (ContentAiProviderHelper.class) {
            try {
                EnumMap modelDataMap = ContentAiProviderHelper.modelDataMap;
                if (!modelDataMap.containsKey(model)) {
                    modelDataMap.put(model, ContentAiProviderHelper.getModelData(model));
                }
            } catch (Exception e) {
                // a model that fails to load is left out of the map
            }
            // This flag is set even when loading threw, so the listener is still called; init then
            // logs and returns if no descriptor is available.
            ContentAiProviderHelper.shadowRemovalModelLoaded = true;
            Reference listener = ContentAiProviderHelper.listener;
            if (listener != null) {
                ContentAiProviderListener modelListener = (ContentAiProviderListener) listener.get();
                if (modelListener != null) {
                    modelListener.onModelLoaded();
                }
            }
        }
    }

    public final void init(AssetFileDescriptor assetFileDescriptor) {
        MappedByteBuffer mapAsset = null;
        if (assetFileDescriptor != null) {
            System.currentTimeMillis();
            FileInputStream fileNet = null;
            try {
                try {
                    fileNet = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                    FileChannel channelyolov4 = fileNet.getChannel();
                    long startOffset = assetFileDescriptor.getStartOffset();
                    long declaredLength = assetFileDescriptor.getDeclaredLength();
                    // Maps only this asset's region of the file, from its start offset for its
                    // declared length; the mapping stays usable after the stream is closed in the
                    // finally block.
                    mapAsset = channelyolov4.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
                } catch (IOException e) {
                    Log.e("ShadowRemoval", "load model bytes Error: " + e.getMessage(), e);
                }
            } finally {
                Util.closeSilently(fileNet);
            }
        } else {
            Log.e("ShadowRemoval", "Failed to load DOC_SHADOW_REMOVAL model");
            return;
        }
        if (mapAsset == null) {
            Log.e("ShadowRemoval", "Failed to load model bytes");
            return;
        }
        Interpreter.Options options = new Interpreter.Options();
        Boolean bool = Boolean.FALSE;
        options.setUseXNNPACK(bool);
        options.setNumThreads(4);
        mTfliteShadow = new Interpreter(mapAsset, options);
        // Sizes are width x height x 3 channels x 4 bytes per float: 1024*1536*12 = 18874368 and
        // 256*384*12 = 1179648.
        mMaxImgData = ByteBuffer.allocateDirect(18874368);
        mMinImgData = ByteBuffer.allocateDirect(1179648);
        mMaxImgData.order(ByteOrder.nativeOrder());
        mMinImgData.order(ByteOrder.nativeOrder());
        mInputsShadow = new Object[]{mMaxImgData, mMinImgData};
        mOutputsShadow = new HashMap();
        int[] outputShape = new int[4];
        outputShape[0] = 1;
        outputShape[1] = 1536;
        outputShape[2] = 1024;
        outputShape[3] = 3;
        float[][][][] output = (float[][][][]) Array.newInstance(float.class, outputShape);
        mOutputsShadow.put(0, output);
        mInitialized = true;
    }
}
