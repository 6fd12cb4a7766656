package com.motorola.camera.provider.photos;

import android.content.Context;

/*
 * Holds a caller and a service connection for the photos provider.
 */
public final class PhotosPreloader {
    public final PhotosProviderCaller caller;
    public boolean isServiceBound;
    public final PhotosServiceConnection serviceConnection;

    /**
     * Nothing here sets isServiceBound, so it starts false until a caller sets it.
     */
    public PhotosPreloader(Context context) {
        this.caller = new PhotosProviderCaller(context);
        this.serviceConnection = new PhotosServiceConnection();
    }
}
