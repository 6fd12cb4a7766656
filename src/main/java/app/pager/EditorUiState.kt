/*
 * Holds the editor pager's shared Compose state: the document list with a version counter for
 * changes made inside documents, the position the pager shows, the current selection on that page
 * and two panel flags. Screens read these values directly and write them back. The only derived
 * value is isBusy, which follows the selection.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import app.annot.AnnotDrawable
import app.render.DocumentSession

/**
 * UI state of the scan editor's pager: the documents shown, which page is current, what is
 * selected on it and which tool panels are open. Compose reads each value, so a change recomposes
 * the screens that show it.
 */
class EditorUiState {
    /** The documents of the session, in page order. */
    @JvmField val pagesHolder: MutableState<List<DocumentSession>> = mutableStateOf(emptyList())

    /** Raised when pages change inside a document, so lists built from [pagesHolder] are rebuilt. */
    @JvmField val pageVersion: MutableState<Int> = mutableStateOf(0)

    /** The document and image the pager shows; the first page of the first document at start. */
    @JvmField val currentDocumentPosition: MutableState<DocumentPosition> = mutableStateOf(DocumentPosition(0, 0))

    /** What the user works on now on the current page (an annotation being drawn ...), or null. */
    @JvmField val currentUIState: MutableState<Any?> = mutableStateOf(null)

    /**
     * True while the current UI state is an annotation being drawn: the pager then shows single
     * images and stops the user from scrolling.
     */
    @JvmField val isBusy: State<Boolean> = derivedStateOf { currentUIState.value is AnnotDrawable }

    /**
     * The filter and adjust panels each have their own state, so nothing here closes one panel
     * when the other opens.
     */
    @JvmField val filterOpened: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val adjustOpened: MutableState<Boolean> = mutableStateOf(false)
}
