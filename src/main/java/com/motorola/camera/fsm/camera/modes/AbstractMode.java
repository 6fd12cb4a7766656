/*
 * Base for capture modes. It keeps every CaptureRequest wrapper a mode creates in one id-keyed
 * store, lets the mode mark which of them stream, and hands each active one back to the mode's
 * setup hooks. A subclass fills the store through onCreateCaptureRequests, which
 * createCaptureRequests calls and then registers. Later calls read builders by id, switch the
 * active set and ask the subclass to configure streaming requests. Every method that touches the
 * store locks on mRequestBuilders. Background reprocessing work runs on one shared HandlerThread
 * reached through getBgHandler.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.settings.CameraType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Abstract definition of a CaptureMode.
 * Manages creation and retrieval of CaptureRequest builders and provides a generic Bundle.
 */
public abstract class AbstractMode {
    /**
     * Per-mode scratch values; emptied by teardown after onTeardown has run.
     */
    public final Bundle mBundle = new Bundle();
    public final RequestBuilders mRequestBuilders = new RequestBuilders();
    /**
     * Starts true; the modes shown set it false once their session surfaces are sent, and back to
     * true after closing them.
     */
    public boolean mSessionSurfacesClosed = true;
    /**
     * Created lazily by getBgHandler and stays null until first asked for.
     */
    public Handler mBgHandler = null;

    public static void addTarget(
        FsmContext context,
        RequestWrapper wrapper,
        SurfaceType surfaceType
    ) {
        // Resolves the surface of the given type for the wrapper's camera id and adds it as a
        // target of the wrapper's builder.
        RequestBuilderHelper.addTarget(
            context.mSurfaceManager, wrapper.mCameraId, wrapper.mBuilder, surfaceType);
    }

    /**
     * Creates the CaptureRequests for this mode.
     * Then adds them to the internal storage which is accessible via {@link #getBuilder(int)}
     * @param context that contains everything it needs
     * @param isReprocessable passed on to {@link #onCreateCaptureRequests}
     */
    public final ArrayList<RequestWrapper> createCaptureRequests(FsmContext context, boolean isReprocessable) {
        ArrayList<RequestWrapper> wrappers = new ArrayList<>();
        // The subclass appends its wrappers first and they are registered only below, so
        // getBuilder cannot return them yet inside the hook.
        onCreateCaptureRequests(wrappers, isReprocessable);
        synchronized (mRequestBuilders) {
            if (Util.STABILITY_DEBUG) {
                Log.d("RequestBuilders", "add all builders");
            }
            for (RequestWrapper wrapper : wrappers) {
                // Checks against everything already stored, including wrappers put earlier in this
                // same loop, so two new wrappers sharing an id also throw; entries put before the
                // duplicate stay stored.
                if (mRequestBuilders.mBuilders.indexOfKey(wrapper.mId) >= 0) {
                    throw new IllegalArgumentException("Can't have duplicate CaptureRequest IDs");
                }
                mRequestBuilders.mBuilders.put(wrapper.mId, wrapper);
            }
        }
        return wrappers;
    }

    public abstract void onCreateCaptureRequests(ArrayList<RequestWrapper> wrappers, boolean isReprocessable);

    public abstract void onCreateSessionSurfaces(FsmContext context);
    public abstract void onCloseSessionSurfaces(FsmContext context);
    public abstract void onSetupCaptureRequest(
        FsmContext context,
        RequestWrapper wrapper,
        ShotType shotType
    );
    public abstract void onSetupStreamingRequests(FsmContext context, RequestWrapper wrapper);
    public abstract void onSetup(FsmContext context);
    public abstract void onTeardown(FsmContext context);

    /**
     * @param context that contains everything it needs
     */
    public void teardown(FsmContext context) {
        // Runs before the bundle is cleared so the subclass can still read its values while
        // tearing down.
        onTeardown(context);

        mBundle.clear();
    }

    /**
     *
     * @param context that contains everything it needs
     * @param type the shot type
     * @param builder the builder for the reprocess capture request
     */
    public final void setupReprocCaptureRequest(
            final FsmContext context,
            final ShotType type,
            final CaptureRequest.Builder builder
    ) {
        // Always stored under id 4, replacing any wrapper already there, without the duplicate
        // check that createCaptureRequests makes.
        final RequestWrapper wrapper = new RequestWrapper(4, 2, true);
        wrapper.mBuilder = builder;
        synchronized (mRequestBuilders) {
            mRequestBuilders.mBuilders.put(4, wrapper);
        }
        // The wrapper is registered before the hook runs, so getBuilder(4) already returns this
        // builder inside onSetupCaptureRequest.
        onSetupCaptureRequest(context, wrapper, type);
    }

    public final CaptureRequest.Builder getBuilder(int id) {
        synchronized (mRequestBuilders) {
            RequestWrapper wrapper = (RequestWrapper) mRequestBuilders.mBuilders.get(id);
            // An id never created or set for this mode throws instead of returning null.
            if (wrapper == null) {
                throw new NoSuchElementException("No builder of type " + id);
            }
            return wrapper.mBuilder;
        }
    }

    public final ArrayList<RequestWrapper> getStreamingRequests() {
        synchronized (mRequestBuilders) {
            // A new list is built under the lock, so callers can iterate it while the store
            // changes.
            ArrayList<RequestWrapper> streamingRequests = new ArrayList<>();
            for (int i = 0; i < mRequestBuilders.mBuilders.size(); i++) {
                RequestWrapper wrapper = (RequestWrapper) mRequestBuilders.mBuilders.valueAt(i);
                if (wrapper.mActive) {
                    streamingRequests.add(wrapper);
                }
            }
            return streamingRequests;
        }
    }

    /**
     *
     * @param ids the ids to set as streaming
     */
    public final void setStreamingRequests(final List<Integer> ids) {
        synchronized (mRequestBuilders) {
            for (int i = 0; i < mRequestBuilders.mBuilders.size(); i++) {
                ((RequestWrapper) mRequestBuilders.mBuilders.valueAt(i)).mActive =
                        ids.contains(mRequestBuilders.mBuilders.keyAt(i));
            }
        }
    }

    /**
     * Whether there are no preview builders.
     */
    public final boolean isEmptyPreviewBuilders() {
        return mRequestBuilders.getPreviewBuilders().isEmpty();
    }

    /**
     * Lets the mode set up each active streaming request.
     * @param context that contains everything it needs
     */
    public final void setupStreamingRequests(FsmContext context) {
        // Iterates the snapshot from getStreamingRequests, so the hook runs without holding the
        // store lock.
        for (RequestWrapper streamingRequest : getStreamingRequests()) {
            onSetupStreamingRequests(context, streamingRequest);
        }
    }

    public abstract ArrayList<SurfaceKey> onSurfaceKeysRequired();

    public abstract StreamRequest getSessionStreamRequest();

    /**
     * The default hooks below report no extra readers, no permission need and zero compensation
     * and skip counts; modes override those they use.
     */
    public ImageReader getPreviewImageReader() {
        return null;
    }

    public boolean isPermissionRequired(FsmContext context) {
        return false;
    }

    public void setupPermissionsRequest(FsmContext context) {
    }

    public int getFullFrameExposureCompensation(String cameraId) {
        return 0;
    }

    public int getPreviewFullFrameSkipCount(CameraType cameraType) {
        return 0;
    }

    public ImageReader getSlavePreviewImageReader () {
        return null;
    }

    public void onCaptureCompleted(CaptureResult result) {
    }

    public ImageReader getSubPreviewImageReader() {
        return null;
    }

    public final Handler getBgHandler() {
        if (mBgHandler == null) {
            // Every mode posts to the same shared thread's looper, while each mode keeps its own
            // Handler.
            mBgHandler = new Handler(ImageBgReprocThread.getInstance().getLooper());
        }
        return mBgHandler;
    }

    /**
     * Handler thread used for background image reprocessing work.
     */
    public static final class ImageBgReprocThread extends HandlerThread {

        /**
         * Reading the holder field builds and starts the thread the first time this runs.
         */
        public static synchronized ImageBgReprocThread getInstance() {
            return LazyLoader.INSTANCE;
        }

        public ImageBgReprocThread() {
            super("ImageBgReprocHandler");
            // Started in the constructor so getLooper has a looper to return as soon as the
            // instance exists.
            start();
        }

        @Override
        public final boolean quit() {
            return super.quit();
        }

        @Override
        public final boolean quitSafely() {
            return super.quitSafely();
        }

        /**
         * Holder class: INSTANCE is created once, when LazyLoader is first initialised.
         */
        public abstract static class LazyLoader {
            public static final ImageBgReprocThread INSTANCE = new ImageBgReprocThread();
        }
    }
}
