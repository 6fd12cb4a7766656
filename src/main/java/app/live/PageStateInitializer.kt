/*
 * A function object whose invoke picks one body by setPagerState and runs it against currentPage,
 * cast to the type that body needs, so a wrong pairing throws ClassCastException.
 */
package app.live

import app.render.BooleanPair
import app.render.CaptureMode
import app.render.DocumentSession
import app.render.FlatScanPage
import com.motorola.camera.adobe_scan.editor.AdobeDocEditActivityLauncher

/** Function shared by several lambdas; [setPagerState] selects which body runs on [currentPage]. */
class PageStateInitializer(val currentPage: Any, val setPagerState: Int) : () -> Any? {
    private fun lastPage(): FlatScanPage? {
        val otherPageState = currentPage as ScanPageWrapper

        var screenSize = otherPageState.document.pages.lastOrNull()

        return screenSize
    }

    private fun pageLayout(): Any {
        val targetPageState = currentPage as DocumentSession

        // The orientation is settled only once, while idCardSide is unset and the session is
        // visible; clearing visible afterwards stops it being recomputed.
        if (targetPageState.idCardSide == null) {
            if (targetPageState.visible) {
                val page = targetPageState.pages.firstOrNull()

                // Stays null when there are no pages, so setIdCardSide receives null.
                var screenSize: Boolean? = null
                if (page != null) {
                    // A pageIndex that is a multiple of 180 keeps the sides and any other swaps
                    // them: an 800×600 size at pageIndex 90 compares 600 to 800 and gives false.
                    screenSize = page.screenSize.let { pageSize ->
                        val (width, height) = if (page.pageIndex % 180 == 0) {
                            pageSize.width to pageSize.height
                        } else {
                            pageSize.height to pageSize.width
                        }
                        width >= height
                    }
                }
                targetPageState.setIdCardSide(screenSize)
                targetPageState.visible = false
            }
        }

        // The first value falls back to true while no side is set; the second is true only for
        // ID_CARD documents with a side set.
        return BooleanPair(
            targetPageState.idCardSide ?: true,
            targetPageState.documentType == CaptureMode.ID_CARD && targetPageState.idCardSide != null
        )
    }

    private fun checkPage(): Any {
        currentPage as FlatScanPage

        return Unit
    }

    private fun finishEditor(): Any {
        val otherPageState = currentPage as AdobeDocEditActivityLauncher

        otherPageState.finish()

        return Unit
    }

    private fun pageConfigs(): Any {
        val capturedPages = currentPage as List<FlatScanPage>

        var screenSize = capturedPages.map { it.configState.value }

        return screenSize
    }

    private fun requestRecompose(): Any {
        val currentState = currentPage as PagerHost

        currentState.pendingRecompose = true

        return Unit
    }

    override fun invoke(): Any? {
        // Any value other than 0 to 4 runs requestRecompose.
        return when (setPagerState) {
            0 -> lastPage()
            1 -> pageLayout()
            2 -> checkPage()
            3 -> finishEditor()
            4 -> pageConfigs()
            else -> requestRecompose()
        }
    }
}
