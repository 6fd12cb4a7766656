/*
 * Connect and disconnect toggle isBound and service on the shared BgServiceConnection, while the
 * reply Messenger outlives disconnects.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

/**
 * The connection BgServiceConnection binds the background job service with (the same instance
 * for every bind and unbind): on connect jobs go to the service's Messenger, and its replies come
 * back through a Messenger on the response handler.
 */
public final class BgServiceBinding implements ServiceConnection {
    private final BgServiceConnection mConnection;

    public BgServiceBinding(BgServiceConnection connection) {
        mConnection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A fresh Messenger wraps each new binder, replacing the one from an earlier connection.
        mConnection.service = new Messenger(binder);
        // Created on the first connect only and reused after reconnects.
        if (mConnection.messenger == null) {
            mConnection.messenger = new Messenger(mConnection.responseHandler);
        }
        // Set last, after both Messengers exist.
        mConnection.isBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(BgServiceConnection.TAG, "Background job service disconnected: " + name);
        // The reply Messenger is kept for the next connect.
        mConnection.isBound = false;
        mConnection.service = null;
    }
}
