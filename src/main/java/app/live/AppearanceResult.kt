package app.live

/**
 * What a scan session keeps of its camera overlay's look ([ScanSession.pageList]); the overlay
 * itself draws from the session's boundary detector ([ScanSession.cameraAppearance]), so nothing
 * reads a member of it yet.
 */
class AppearanceResult
