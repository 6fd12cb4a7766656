/*
 * Writes engine info logs prefixed with the caller's location, and only does the stack capture and
 * builds the message when INFO is loggable for the engine tag.
 */
package com.motorola.camera.camerax_extensions

import android.util.Log

/**
 * Info log of the extension engine under ExtensionEngine.TAG. The message is built only when
 * info logging is on, and is prefixed with the calling class and method, so a call may pass an
 * empty message just to trace the call.
 */
inline fun logInfo(message: () -> String) {
    if (Log.isLoggable(ExtensionEngine.TAG, Log.INFO)) {
        // Inlined, so the first frame is the caller's.
        val caller = Throwable().stackTrace.firstOrNull()
        // A caller frame of class a.b.Foo in method bar gives the prefix "Foo.bar: ".
        val where = caller?.let { it.className.substringAfterLast('.') + "." + it.methodName + ": " } ?: ""
        Log.i(ExtensionEngine.TAG, where + message())
    }
}
