/*
 * Subclasses supply the connect and disconnect callbacks. This base keeps the owning
 * JmsServiceInterface and turns a dead binding into McfTask 24 submitted to that interface's
 * executor.
 */
package com.motorola.camera.service;

import android.content.ComponentName;
import android.content.ServiceConnection;

import com.motorola.camera.mcf.McfTask;

/**
 * Connection of the app to the JMS (JobMgrService). The connect and disconnect handling is
 * written where the connection is made, in JmsServiceInterface.
 */
public abstract class JmsServiceInterfaceListener implements ServiceConnection {
    /**
     * Set once in the constructor; onBindingDied needs it to reach the executor.
     */
    public final JmsServiceInterface outer;

    public JmsServiceInterfaceListener(JmsServiceInterface outer) {
        this.outer = outer;
    }

    /**
     * The JMS process died: the binder is dropped and a rebind is marked pending (McfTask 24), on
     * the single JMS thread like the other connection work.
     */
    @Override
    public void onBindingDied(final ComponentName name) {
        outer.getExecutor().submit(new McfTask(this, 24));
    }
}
