/*
 * Runs work posted as Handler messages, with one of five behaviours chosen by $r8$classId when the
 * callback is created. Ids 0 and 2 stamp a start time, run the callable found in message.obj and
 * hand its result back. Id 1 runs a Runnable, and id 3 runs a Runnable only when what is 2. Id 4
 * and any other id leave the message to the Handler.
 */
package com.motorola.camera.device;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.callables.CameraCallable;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.panorama.PanoCallable;
import com.motorola.camera.panorama.PanoCallableReturn;

/**
 * Behaviour is chosen by $r8$classId, fixed at construction.
 */
public final /* synthetic */ class MessageTaskCallback implements Handler.Callback {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ MessageTaskCallback(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Every case that handles a message returns true, so the Handler does not process it a
        // second time.
        switch (this.$r8$classId) {
            case 0:
                CameraCallable cameraCallable = (CameraCallable) message.obj;
                // The start time is stamped before the call runs on the handler thread. The result
                // is then delivered through the callable's own postCallback.
                cameraCallable.mBegin = SystemClock.elapsedRealtime();
                PanoCallableReturn cameraResult = cameraCallable.call();
                cameraCallable.postCallback(() -> cameraCallable.callback(cameraResult));
                return true;
            case 1:
                ((Runnable) message.obj).run();
                return true;
            case 2:
                PanoCallable panoCallable = (PanoCallable) message.obj;
                panoCallable.mBegin = SystemClock.elapsedRealtime();
                PanoCallableReturn panoResult = panoCallable.call();
                // The pano result goes back through a BgJobRunnable built with 13, the callable
                // and its result, posted on the app object rather than through the callable
                // itself.
                BgJobRunnable postTask = new BgJobRunnable(13, panoCallable, panoResult);
                CameraApp.sInstance.postRunnable(postTask);
                return true;
            case 3:
                // Messages with any other what are consumed without running.
                if (2 == message.what) {
                    ((Runnable) message.obj).run();
                }
                return true;
            case 4:
                // Returning false lets the Handler's own handleMessage process the message.
                return false;
            default:
                return false;
        }
    }
}
