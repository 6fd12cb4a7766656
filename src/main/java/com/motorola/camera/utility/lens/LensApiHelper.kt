/*
 * Works out once, on a background coroutine, whether a lens API is usable, and reports the result
 * to waiting callbacks. checkGoogleLensAvailability either answers at once or queues the callback
 * and starts initialize. The coroutine picks the first available API and computes availability
 * under the instance lock. It then drains the queue and calls each callback outside the lock.
 * reset cancels the job and clears all state, so the next check starts over. The shared instance
 * is created lazily.
 */
package com.motorola.camera.utility.lens

import android.os.SystemClock
import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.analytics.UserExitAppEvent
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.utility.ailens.AiLensAccessorHelper
import java.util.Collections
import java.util.HashSet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LensApiHelper {

    interface StatusCheckCallback {
        fun onStatusChecked()
    }

    /**
     * Pending callbacks. The set is synchronized on its own, and it is also copied and cleared
     * under the instance lock when the result is ready.
     */
    private val googleLensCallbacks =
        Collections.synchronizedSet(HashSet<StatusCheckCallback>())

    @get:Synchronized
    var isGoogleLensAvailable: Boolean = false
        private set

    /**
     * Set only inside the coroutine, under the lock. Once it is true, new callers are answered
     * immediately instead of being queued.
     */
    private var googleLensStatusChecked: Boolean = false

    @JvmField
    var selectedApi: LensApiWrapper? = null

    private var isInitialized = false

    private var initJob: Job? = null

    companion object {
        val instance: LensApiHelper by lazy { LensApiHelper() }
    }

    fun checkGoogleLensAvailability(callback: StatusCheckCallback) {
        synchronized(this) {
            if (googleLensStatusChecked) {
                // The callback is invoked while the instance lock is held.
                callback.onStatusChecked()
            } else {
                googleLensCallbacks.add(callback)
            }

            if (!isInitialized) {
                initialize()
            }
        }
    }

    fun initialize() {
        synchronized(this) {
            if (isInitialized) return
            val start = SystemClock.elapsedRealtime()

            initJob = GlobalScope.launch {
                // From build version 35 only LensApiV2 is tried; earlier builds try V2 first and
                // then V1.
                val apis: List<LensApiWrapper> = if (Util.isAtLeastBuildVersion(35)) {
                    listOf(LensApiV2())
                } else {
                    listOf(LensApiV2(), LensApiV1())
                }

                // Find first available API
                for (api in apis) {
                    // Stops once an API has been selected, or when the job has been cancelled by
                    // reset.
                    if (selectedApi != null || !isActive) break
                    if (api.isAvailable()) {
                        selectedApi = api
                    }
                }

                val callbacksCopy: Set<StatusCheckCallback>
                // Availability also requires service mode off, desktop mode off and no AI lens.
                // The flag and the queue drain happen under one lock, so a concurrent check either
                // sees the checked state or lands in the copied set.
                synchronized(this@LensApiHelper) {
                    // Calculate availability
                    isGoogleLensAvailable = !SettingsHelper.isServiceMode() &&
                            !CameraApp.sInstance.mDesktopMode &&
                            selectedApi != null &&
                            !AiLensAccessorHelper.isAiLensAvailable()
                    googleLensStatusChecked = true
                    callbacksCopy = googleLensCallbacks.toSet()
                    googleLensCallbacks.clear()

                    // Records the selected API's status, or 1 when no API was found.
                    CameraApp.sInstance.analytics.putAnalyticsSessionValues(
                        selectedApi?.status ?: 1,
                        UserExitAppEvent.LENS_STATUS
                    )
                }

                // Trigger callbacks outside synchronized block
                for (callback in callbacksCopy) {
                    callback.onStatusChecked()
                }
            }
            // Set as soon as the job is launched, before it finishes, so repeat calls do not start
            // a second job.
            isInitialized = true
        }
    }

    fun reset() {
        synchronized(this) {
            isInitialized = false
            selectedApi = null
            // Cancelling makes the API search stop at its next isActive check.
            initJob?.cancel()
            googleLensStatusChecked = false
            isGoogleLensAvailable = false
            googleLensCallbacks.clear()
        }
    }
}
