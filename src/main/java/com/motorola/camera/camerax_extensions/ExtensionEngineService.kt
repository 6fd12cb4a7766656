/*
 * Hosts the extension engine as an Android bound service: onCreate builds one ExtensionEngine, and
 * onBind hands that same engine to every binding client. When all clients have unbound, onUnbind
 * removes every registered client's extensions and returns false, so onRebind is not invoked on
 * later binds.
 */
package com.motorola.camera.camerax_extensions

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ExtensionEngineService : Service() {
    companion object {
        private val TAG: String? = ExtensionEngineService::class.simpleName
    }
    private lateinit var engine : ExtensionEngine

    override fun onCreate() {
        logInfo { "" }
        super.onCreate()
        // The engine reads its config and assets here, once for each service instance.
        engine = ExtensionEngine(baseContext)
    }
    override fun onUnbind(intent: Intent): Boolean {
        logInfo { "" }

        // Clean up all registered clients instead of attempting to rebind
        val pids = engine.clients
        // Copy the keys first, since removeApp() removes entries from the array
        synchronized(pids) {
            val keys = IntArray(pids.size()) { pids.keyAt(it) }
            for (pid in keys) {
                engine.removeApp(pid)
            }
        }

        return false
    }

    override fun onRebind(intent: Intent?) {
        logInfo { "" }
        super.onRebind(intent)

    }

    override fun onDestroy() {
        logInfo { "" }
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        logInfo { "" }
        return engine
    }
}
