package com.motorola.camera.camerax_extensions

import android.os.IBinder

/**
 * Ties a client pid to the engine so its extensions are freed when its process dies.
 */
class ExtensionEngineDeathRecipient constructor(pid: Int, engine: ExtensionEngine) :
    IBinder.DeathRecipient {
    private val pid = pid
    private val engine: ExtensionEngine = engine
    //
    //  Removes the extensions of the client whose binder has died
    //
    override fun binderDied() {
        logInfo { "Binder has died for pid $pid" }
        // A pid already removed, for example by onUnbind, only logs a warning.
        synchronized(engine.clients) { engine.removeApp(pid) }
    }
}
