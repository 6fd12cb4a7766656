/*
 * Keeps process-wide weak references to the main preview's shared GL context provider and to the
 * secondary renderer, so this holder does not keep either of them alive. requestRender asks the
 * secondary surface view to redraw only while its renderer is still reachable and has a camera
 * preview texture. The synchronized methods lock the DualPreviewManager class object, while
 * stateLock is a separate monitor handed out by getStateLock.
 */
package com.motorola.camera.cli;

import com.motorola.camera.ui.widgets.gl.SecondarySurfaceView;
import com.motorola.camera.ui.widgets.gl.SharedContextProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DualPreviewManager {
    public static final Object stateLock = new Object();

    public static WeakReference secondaryListenerWeakReference = null;
    public static WeakReference sharedContextProviderWeakReference = null;

    public static final DualPreviewManager INSTANCE = new DualPreviewManager();

    private DualPreviewManager() {
    }

    public static Object getStateLock() {
        return stateLock;
    }

    /** The main preview's renderer, whose GL context the dual preview shares. */
    public static final synchronized void setSharedContextProvider(SharedContextProvider provider) {
        sharedContextProviderWeakReference = new WeakReference(provider);
    }

    /** Forgets the provider when it is the one held, before its context is destroyed. */
    public static final synchronized void removeSharedContextProvider(SharedContextProvider provider) {
        Reference reference = sharedContextProviderWeakReference;
        // The identity check means that removing an old provider does not clear a newer one
        // registered after it; a collected referent reads as null, so it is cleared only when null
        // is passed.
        if (reference != null && reference.get() == provider) {
            sharedContextProviderWeakReference = null;
        }
    }

    public static final synchronized void requestRender() {
        Reference listenerReference = secondaryListenerWeakReference;
        if (listenerReference != null) {
            SecondarySurfaceView.SecondaryRenderer listener =
                    (SecondarySurfaceView.SecondaryRenderer) listenerReference.get();
            if (listener != null && listener.getCameraPreviewTexture() != null) {
                // Render on the secondary surface view's main thread
                SecondarySurfaceView surfaceView = listener.getSurfaceView();
                surfaceView.mainHandler.post(surfaceView::requestRender);
            }
        }
    }
}
