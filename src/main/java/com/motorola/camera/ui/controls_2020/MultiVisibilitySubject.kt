package com.motorola.camera.ui.controls_2020

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl.createControlVisibilityByNotifier
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl.registerControlPanelListener
import com.motorola.camera.Notifier.TYPE
import java.lang.ref.WeakReference

/**
 * Class used to keep views in sync for visibility between two or more Notifier Types.
 */
class MultiVisibilitySubject(
        private val visibilityNotifierTypes: List<TYPE>,
        private val visibilityChangeListener: WeakReference<OnVisibilityChangeListener>) {

    companion object {
        private val CHANGE_CALLBACK_TRACE = "${MultiVisibilitySubject::class.java.simpleName}.onVisibilityChange()"
    }

    /**
     * Interface to send updates back to components when the visibility status changes.
     */
    fun interface OnVisibilityChangeListener {

        /**
         * Called when the visibility state changes after at least one of the Notifiers in the
         * [MultiVisibilitySubject] has been updated
         * @param isVisible true if at least one of the registered [TYPE] notifiers is visible,
         *                  otherwise false.
         */
        @AnyThread
        fun onVisibilityChange(isVisible: Boolean)
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Indexes into visibilityNotifierTypes whose notifier last reported visible; an index appears
     * at most once, so repeated reports from one notifier don't stack.
     */
    private val visibleIndexes = mutableSetOf<Int>()
    /**
     * Each callback posts to the main looper, so every change to visibleIndexes runs on the main
     * thread even when notifiers fire elsewhere.
     */
    private val visibilityNotifierListeners = visibilityNotifierTypes.mapIndexed { index, notifierType ->
        createControlVisibilityByNotifier( { mainThreadHandler.post { onVisibilityChange(index, true) } },
                                  { mainThreadHandler.post { onVisibilityChange(index, false) } },
                                  notifierType)
    }

    /**
     * (Un)Registers the [visibilityNotifierListeners].
     * @param listen true to register, false to unregister
     */
    fun registerListeners(listen: Boolean) {
         // Listeners and types share the same order, so zipping pairs each listener with the type
         // it was built for.
         visibilityNotifierListeners.zip(visibilityNotifierTypes).forEach { (listener, notifierType) ->
             registerControlPanelListener(listen, listener, notifierType)
         }
    }

    /**
     * Internal method that determines when the [visibilityChangeListener] should be triggered.
     * @param index the index of the [visibilityNotifierTypes] list that produced the call.
     * @param isVisible the visibility status of the current notifier.
     */
    @AnyThread
    fun onVisibilityChange(index: Int, isVisible: Boolean) {
        if (isVisible) {
            visibleIndexes.add(index)
        } else {
            visibleIndexes.remove(index)
        }
        // The listener is held weakly; once it has been collected, every notifier is unregistered
        // instead of reporting to nobody.
        visibilityChangeListener.get()?.let {
            traceSectionController(CHANGE_CALLBACK_TRACE, TraceEvent.BEGIN)
            // Visible while any notifier is visible: with indexes {0, 2} still visible, hiding 0
            // still reports true.
            it.onVisibilityChange(visibleIndexes.isNotEmpty())
            traceSectionController(CHANGE_CALLBACK_TRACE, TraceEvent.END)
        } ?: registerListeners(false)
    }
}
