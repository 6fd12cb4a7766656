/*
 * Runs the wrapped Runnable at foreground thread priority, then restores the thread's previous
 * priority even if the task throws.
 */
package com.motorola.camera.shared

import android.os.Process

class ThreadPriorityRunnable(val runnable: Runnable) : Runnable {

    val priority = Process.THREAD_PRIORITY_FOREGROUND

    override fun run() {
        val tid = Process.myTid()
        val oldPriority = Process.getThreadPriority(tid)
        try {
            Process.setThreadPriority(tid, priority)
            runnable.run()
        } finally {
            Process.setThreadPriority(tid, oldPriority)
        }
    }

}
