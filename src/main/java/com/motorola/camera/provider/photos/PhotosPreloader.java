package com.motorola.camera.provider.photos;

import android.content.Context;
import android.util.Log;

import com.motorola.camera.shared.UnstableContentProvider;
import com.motorola.camera.shared.Util;

import java.io.IOException;

/*
 * Holds a caller and a service connection for the photos provider.
 */
public final class PhotosPreloader {
    public final PhotosProviderCaller caller;
    public boolean isServiceBound;
    public final PhotosServiceConnection serviceConnection;

    /**
     * isServiceBound starts false; startPreloader sets it once the provider client is open.
     */
    public PhotosPreloader(Context context) {
        this.caller = new PhotosProviderCaller(context);
        this.serviceConnection = new PhotosServiceConnection();
    }

    /**
     * Opens the gallery provider's client ahead of the first thumbnail tap (the gallery component
     * calls this once its UI is up), so opening the gallery does not wait for the provider process.
     * Untrusted authorities and a missing provider are left alone.
     */
    public final synchronized void startPreloader(Context context) {
        if (isServiceBound || !caller.isSupported()) {
            return;
        }
        synchronized (caller) {
            if (caller.client == null) {
                // The same authority PhotosProviderCaller.callProviderMethod uses.
                String authority = Util.isPrcBuild() ? "com.motorola.cn.gallery.provider.galleryprovider"
                        : "com.google.android.apps.photos.partnercontentprovider";
                caller.client = new UnstableContentProvider(context.getApplicationContext(), authority);
            }
            try {
                caller.client.acquireClientIfNeeded();
                isServiceBound = true;
            } catch (IOException e) {
                Log.w("PhotosPreloader", "preload failed: " + e.getMessage());
            }
        }
    }

    /**
     * Releases what startPreloader opened; called when the app closes.
     */
    public final synchronized void closePreloader(Context context) {
        if (!isServiceBound) {
            return;
        }
        synchronized (caller) {
            if (caller.client != null) {
                caller.client.closeClient();
            }
        }
        isServiceBound = false;
    }
}
