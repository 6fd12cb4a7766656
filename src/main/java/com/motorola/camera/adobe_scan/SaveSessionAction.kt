package com.motorola.camera.adobe_scan

import app.env.PDFAppEnv
import app.live.ResumableSession

/**
 * Persist the scan session state, then clear the session.
 */
class SaveSessionAction {
    suspend operator fun invoke() {
        // The state is serialized before clearing, since clearing replaces the session.
        val serializer = AdobeSdkManager.scanSession.documentState.serializer
        val sessionStateJSON = serializer.serialize(PDFAppEnv.defaultKey, false)
        val resumableSession = sessionStateJSON?.let { ResumableSession(it.toString()) }
        if (resumableSession == null) {
            // no session to save
            AdobeSdkManager.clearScanSession(ignoreCachedPages = false)
            return
        }

        // if this fails, will the user be able to resume?
        AdobeInstrumentation.saveInstrumentationState()

        // The saved name is what savedSessionState reads back to offer a resume.
        AdobeFileManager.SAVED_STATE_FILE.writeText(resumableSession.sessionName)
        AdobeSdkManager.clearScanSession(ignoreCachedPages = false)
    }
}
