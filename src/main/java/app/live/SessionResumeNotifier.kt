package app.live

import com.adobe.scan.sdk.ScanSession as AdobeScanSession

// Kind 0 reports a successful resume; any other kind reports a failed one.
internal class SessionResumeNotifier(
    private val callbacks: AdobeScanSession.ResumableState.Callbacks,
    private val kind: Int,
) {
    /**
     * This calls the callback on the caller's dispatcher, unlike SessionResumeTask, which switches
     * to Main.
     */
    suspend operator fun invoke() {
        when (kind) {
            0 -> callbacks.onSessionResumed()
            else -> callbacks.onSessionResumeFailed()
        }
    }
}
