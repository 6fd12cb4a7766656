package com.motorola.camera.device.callables;

import android.media.MediaRecorder;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.motorola.camera.CameraApp;
import com.motorola.camera.jms.BgJobManager$$ExternalSyntheticLambda0;

/**
 * Forwards MediaRecorder info and error events to the listener by posting them through the app,
 * not invoking it on the recorder's callback thread.
 */
public final class RecorderStartCallable$MediaStatusWrapper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    public final MediaStatusListener mListener;

    public RecorderStartCallable$MediaStatusWrapper(MediaStatusListener listener) {
        mListener = listener;
    }

    @Override
    public final void onInfo(MediaRecorder recorder, int type, int extra) {
        // With no listener, events are dropped.
        if (mListener != null) {
            MediaStatusListener$Status$TYPE infoType = MediaStatusListener$Status$TYPE.INFO;
            ByteMatrix status = new ByteMatrix(infoType, type, extra, 3);
            CameraApp.sInstance.postRunnable(new BgJobManager$$ExternalSyntheticLambda0(3, this, status));
        }
    }

    @Override
    public final void onError(MediaRecorder recorder, int type, int extra) {
        if (mListener != null) {
            MediaStatusListener$Status$TYPE errorType = MediaStatusListener$Status$TYPE.ERROR;
            ByteMatrix status = new ByteMatrix(errorType, type, extra, 3);
            CameraApp.sInstance.postRunnable(new BgJobManager$$ExternalSyntheticLambda0(3, this, status));
        }
    }
}
