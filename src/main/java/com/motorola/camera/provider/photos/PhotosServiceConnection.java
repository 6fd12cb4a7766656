/*
 * A ServiceConnection with empty callbacks. PhotosPreloader creates one, but connecting or
 * disconnecting through it triggers no action.
 */
package com.motorola.camera.provider.photos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Service connection whose callbacks do nothing.
 */
public final class PhotosServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
