/*
 * Runs one shadow removal pass on a bitmap on a worker thread and hands the result to the document
 * editor. run first shows a UI state on the editor and builds a fresh ShadowRemoval. It scales the
 * upright image to the model's two input sizes, runs inference, and turns the 1024x1536 float
 * output back into a bitmap at the original size and orientation. It then releases the interpreter
 * and buffers. Unless mCancel is set, it removes its key from the editor's runnable map and posts
 * the result to onShadowRemovalResult on the UI thread.
 */
package com.motorola.camera.shadow;

import android.graphics.Bitmap;


import com.motorola.camera.Util;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.editor.DocEditorUiRunnable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ShadowRemovalRunnable implements java.lang.Runnable {
    public final Bitmap mBitmap;
    /**
     * Key under which the editor stores this runnable in mShadowRemovalRunnableMap; it is removed
     * when a result is posted.
     */
    public final int mKey;
    public ShadowRemovalListener mShadowRemovalListener;
    /**
     * Volatile so that a flag set from another thread is seen when run reads it near the end.
     */
    public volatile boolean mCancel;
    
    public ShadowRemovalRunnable(int key, Bitmap bitmap, DocEditorActivity shadowRemovalListener) {
        this.mKey = key;
        this.mBitmap = bitmap;
        this.mShadowRemovalListener = shadowRemovalListener;
        mCancel = false;
    }

    @Override
    public void run() {
        ((DocEditorActivity) mShadowRemovalListener).runOnUiThread(new DocEditorUiRunnable((DocEditorActivity) mShadowRemovalListener, 3));
        Bitmap bitmap = this.mBitmap;
        // A new instance is built for each run, so the model is loaded and released every time.
        ShadowRemoval shadowRemoval = new ShadowRemoval();
        if(!shadowRemoval.mInitialized){
            return;
        }
        // A null or recycled bitmap skips inference; the model is still released and a null result
        // is posted.
        if(bitmap == null ||bitmap.isRecycled()){
            bitmap = null;
        }
        else{
            System.currentTimeMillis();
            Boolean isRotation = false;
            // Landscape images are turned upright so they fit the model's portrait 1024x1536
            // input; a 2000x1500 image becomes 1500x2000.
            if(bitmap.getWidth() > bitmap.getHeight()){
                bitmap = Util.rotateImage(bitmap, 90, false, false, false);
                isRotation = true;
            }

            final int originW = bitmap.getWidth();
            final int originH = bitmap.getHeight();

            final int maxW = 1024;
            final int maxH = 1536;
            int minW = 256;
            int minH = 384;

            Bitmap maxBmp = Bitmap.createScaledBitmap(bitmap, maxW, maxH, false);
            Bitmap minBmp = Bitmap.createScaledBitmap(bitmap, minW, minH, false);

            shadowRemoval.mMaxImgData.rewind();
            shadowRemoval.mMinImgData.rewind();

            int[] intMaxValues = new int[maxW * maxH];
            maxBmp.getPixels(intMaxValues, 0, maxW, 0, 0, maxW, maxH);
            int pixelMax = 0;
            // The loop bounds only count 1024*1536 iterations, and pixelMax walks the row-major
            // pixel array in order, so this buffer fills row by row just like the smaller one
            // below.
            for(int i = 0; i < maxW; i++) {
                for(int j = 0; j < maxH; j++) {
                    final int pixelValue = intMaxValues[pixelMax++];
                    // Each packed ARGB pixel becomes three floats in 0..1 with alpha dropped:
                    // 0xFF8040 gives 1.0, about 0.502 and about 0.251.
                    int r = (pixelValue >> 16) & 0xFF;
                    //normalize
                    shadowRemoval.mMaxImgData.putFloat((r / 255.f));
                    int g = (pixelValue >> 8) & 0xFF;
                    shadowRemoval.mMaxImgData.putFloat((g / 255.f));
                    int b = (pixelValue >> 0) & 0xFF;
                    shadowRemoval.mMaxImgData.putFloat((b / 255.f));
                }
            }

            int[] intMinValues = new int[minW * minH];
            minBmp.getPixels(intMinValues, 0, minW, 0, 0, minW, minH);
            int pixelMin = 0;
            for(int i = 0; i < minH; i++) {
                for(int j = 0; j < minW; j++) {
                    final int pixelValue = intMinValues[pixelMin++];
                    int r = (pixelValue >> 16) & 0xFF;
                    //normalize
                    shadowRemoval.mMinImgData.putFloat((r / 255.f));
                    int g = (pixelValue >> 8) & 0xFF;
                    shadowRemoval.mMinImgData.putFloat((g / 255.f));
                    int b = (pixelValue >> 0) & 0xFF;
                    shadowRemoval.mMinImgData.putFloat((b / 255.f));
                }
            }

            maxBmp.recycle();
            minBmp.recycle();

            System.currentTimeMillis();
            shadowRemoval.mTfliteShadow.runForMultipleInputsOutputs(shadowRemoval.mInputsShadow, shadowRemoval.mOutputsShadow);
            float[][][][] dstValues = (float[][][][]) shadowRemoval.mOutputsShadow.get(0);
            System.currentTimeMillis();
            int w = 1024;
            int h = 1536;
            byte[] imgbytes = new byte[w * h * 4];
            int pixel2 = 0;
            for(int i = 0; i <= h - 1; i++) {
                for(int j = 0; j <= w - 1; j++) {
                    //unnormalize
                    float scaleR = dstValues[0][i][j][0];
                    float scaleG = dstValues[0][i][j][1];
                    float scaleB = dstValues[0][i][j][2];
                    // Clamps each channel to 0..1 so the byte cast stays in range: 1.2 becomes 1.0
                    // and then 255, which is stored as byte -1 (0xFF).
                    if(scaleR<0){
                        scaleR = 0;
                    }
                    if(scaleR>1.0f){
                        scaleR = 1.0f;
                    }
                    if(scaleG<0){
                        scaleG = 0;
                    }
                    if(scaleG>1.0f){
                        scaleG = 1.0f;
                    }
                    if(scaleB<0){
                        scaleB = 0;
                    }
                    if(scaleB>1.0f){
                        scaleB = 1.0f;
                    }
                    // Bytes go R, G, B, A per pixel, the memory order that copyPixelsFromBuffer
                    // reads for ARGB_8888; alpha is always opaque.
                    imgbytes[pixel2++] = ((byte) (scaleR * 255)); // R
                    imgbytes[pixel2++] = ((byte) (scaleG * 255)); // G
                    imgbytes[pixel2++] = ((byte) (scaleB * 255)); // B
                    imgbytes[pixel2++] = ((byte) (255)); // A
                }
            }

            Bitmap srcBitmap= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            srcBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imgbytes).order(ByteOrder.nativeOrder()));
            // Scales back to the upright input size, for example 1500x2000 in the landscape case,
            // before the rotation back to 2000x1500.
            bitmap = Bitmap.createScaledBitmap(srcBitmap, originW, originH, false);
            srcBitmap.recycle();

            if(isRotation == true) {
                bitmap = Util.rotateImage(bitmap, -90, false, false,true);
            }
            System.currentTimeMillis();
        }

        // Frees the interpreter and drops the large buffers so they can be collected once this run
        // ends.
        if(shadowRemoval.mInitialized) {
            if(shadowRemoval.mTfliteShadow != null) {
                shadowRemoval.mTfliteShadow.close();
                shadowRemoval.mTfliteShadow = null;
            }
            if(shadowRemoval.mOutputsShadow != null) {
                shadowRemoval.mOutputsShadow.clear();
                shadowRemoval.mOutputsShadow = null;
            }
            shadowRemoval.mMaxImgData = null;
            shadowRemoval.mMinImgData = null;
            shadowRemoval.mInputsShadow = null;
            shadowRemoval.mInitialized = false;
        }

        DocEditorActivity mListener = (DocEditorActivity) this.mShadowRemovalListener;
        final int key = this.mKey;
        // Read once so the check and the value handed to the callback agree; the callback
        // therefore always receives false.
        boolean cancel = this.mCancel;
        if(!cancel) {
            mListener.mShadowRemovalRunnableMap.remove(Integer.valueOf(key));

            final Bitmap result = bitmap;
            mListener.runOnUiThread(() -> mListener.onShadowRemovalResult(cancel, result));
        }
        // Drops the editor reference so this runnable does not keep the activity alive after it
        // finishes.
        this.mShadowRemovalListener = null;
    }

    public interface ShadowRemovalListener {
    }
}
