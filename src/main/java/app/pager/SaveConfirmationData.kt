/*
 * Holds the screen state for saving a captured document as separate Compose snapshot states, each
 * starting from a fixed default, so composables that read a value recompose when it is assigned.
 * Three derived states compute the save and selection flags from currentUIState, isDragging and
 * currentDocumentPosition, and they recompute only when those inputs change. The equality, hash
 * and string methods walk the same property list in the same order.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.pdf.ConnectedWorkflowType

class SaveConfirmationData {
    val documentTitle: MutableState<String> = mutableStateOf("")
    /**
     * Under the default structural equality policy of mutableStateOf, observers are notified only
     * when the new list is not equal to the current one.
     */
    val pagesHolder: MutableState<List<Any?>> = mutableStateOf(emptyList<Any?>())
    val pageUpdateCount: MutableState<Int> = mutableIntStateOf(0)
    val currentDocumentPosition: MutableState<DocumentPosition> = mutableStateOf(DocumentPosition())
    val applyFilterToAllPages: MutableState<Boolean> = mutableStateOf(false)
    val applyAdjustToAllPages: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Typed as read-only State, so code holding this class cannot assign it, and it reads
     * ToolbarMode.Normal.
     */
    val lastCaptureType: State<ToolbarMode> = mutableStateOf(ToolbarMode.Normal)
    val previousUIState: MutableState<CompletedCaptureUIState> = mutableStateOf(CompletedCaptureUIState())
    /**
     * Uninitialized.INSTANCE marks that no UI state has been set yet; the derived states below
     * compare against it.
     */
    val currentUIState: MutableState<Any?> = mutableStateOf<Any?>(Uninitialized.INSTANCE)
    /**
     * A plain value, not snapshot state, so reading it triggers no recomposition and it stays
     * NONE.
     */
    val connectedWorkflowType = ConnectedWorkflowType.NONE
    /**
     * This flag and the next three share the read-only State typing, so through this class they
     * stay false.
     */
    val showMarkupNewIndicator: State<Boolean> = mutableStateOf(false)
    val showAdjustNewIndicator: State<Boolean> = mutableStateOf(false)
    val showProtectNewIndicator: State<Boolean> = mutableStateOf(false)
    val showPremiumStarForProtect: State<Boolean> = mutableStateOf(false)
    /**
     * Starts at 0; mutableIntStateOf gives an Int state that is reached here through the generic
     * MutableState<Int> view.
     */
    val imageSpinCount: MutableState<Int> = mutableIntStateOf(0)
    val shouldShowPulsatingHint: MutableState<Boolean> = mutableStateOf(false)
    val pulsatingHintDismissed: MutableState<Boolean> = mutableStateOf(false)

    val brightnessToDisplay: MutableState<Float> = mutableFloatStateOf(0f)
    val contrastToDisplay: MutableState<Float> = mutableFloatStateOf(0f)
    /**
     * Feeds saveAvailable and therefore unsavedChanges; while it is true, both read false.
     */
    val isDragging: MutableState<Boolean> = mutableStateOf(false)
    val shouldShowUnprotectButton: State<Boolean> = mutableStateOf(false)
    val shouldShowSelectablePageRendering: MutableState<Boolean> = mutableStateOf(false)

    // saveAvailable: a UI state is set and no drag is in progress
    val saveAvailable: androidx.compose.runtime.State<Boolean> = androidx.compose.runtime.derivedStateOf {
        // Reading both values inside derivedStateOf records them as dependencies. With a UI state
        // set and isDragging true, this yields false while canSave stays true.
        currentUIState.value != Uninitialized.INSTANCE && !isDragging.value
    }

    // canSave: a UI state is set
    val canSave: androidx.compose.runtime.State<Boolean> = androidx.compose.runtime.derivedStateOf {
        currentUIState.value != Uninitialized.INSTANCE
    }

    // hasSelection: a current document position exists
    val hasSelection: androidx.compose.runtime.State<Boolean> = androidx.compose.runtime.derivedStateOf {
        // Only a position with both indices at 0 reads as no selection; pageIndex 0 with
        // imageIndex 2 gives true.
        currentDocumentPosition.value.pageIndex != 0 || currentDocumentPosition.value.imageIndex != 0
    }

    // unsavedChanges: the same derived state as saveAvailable
    val unsavedChanges: androidx.compose.runtime.State<Boolean> = saveAvailable

    /**
     * Compares each holder object with its counterpart rather than the values inside, so the
     * result depends on how those State objects define equality; the first mismatch ends the
     * check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveConfirmationData) return false

        if (documentTitle != other.documentTitle) return false
        if (pagesHolder != other.pagesHolder) return false
        if (pageUpdateCount != other.pageUpdateCount) return false
        if (currentDocumentPosition != other.currentDocumentPosition) return false
        if (applyFilterToAllPages != other.applyFilterToAllPages) return false
        if (applyAdjustToAllPages != other.applyAdjustToAllPages) return false
        if (lastCaptureType != other.lastCaptureType) return false
        if (previousUIState != other.previousUIState) return false
        if (currentUIState != other.currentUIState) return false
        if (connectedWorkflowType != other.connectedWorkflowType) return false
        if (showMarkupNewIndicator != other.showMarkupNewIndicator) return false
        if (showAdjustNewIndicator != other.showAdjustNewIndicator) return false
        if (showProtectNewIndicator != other.showProtectNewIndicator) return false
        if (showPremiumStarForProtect != other.showPremiumStarForProtect) return false
        if (imageSpinCount != other.imageSpinCount) return false
        if (shouldShowPulsatingHint != other.shouldShowPulsatingHint) return false
        if (pulsatingHintDismissed != other.pulsatingHintDismissed) return false
        if (brightnessToDisplay != other.brightnessToDisplay) return false
        if (contrastToDisplay != other.contrastToDisplay) return false
        if (isDragging != other.isDragging) return false
        if (shouldShowUnprotectButton != other.shouldShowUnprotectButton) return false
        if (shouldShowSelectablePageRendering != other.shouldShowSelectablePageRendering) return false

        return true
    }

    /**
     * Combines the same properties in the same order as equals, using the usual multiplier 31, so
     * two instances that equals accepts also hash alike.
     */
    override fun hashCode(): Int {
        var result = documentTitle.hashCode()
        result = 31 * result + pagesHolder.hashCode()
        result = 31 * result + pageUpdateCount.hashCode()
        result = 31 * result + currentDocumentPosition.hashCode()
        result = 31 * result + applyFilterToAllPages.hashCode()
        result = 31 * result + applyAdjustToAllPages.hashCode()
        result = 31 * result + lastCaptureType.hashCode()
        result = 31 * result + previousUIState.hashCode()
        result = 31 * result + currentUIState.hashCode()
        result = 31 * result + connectedWorkflowType.hashCode()
        result = 31 * result + showMarkupNewIndicator.hashCode()
        result = 31 * result + showAdjustNewIndicator.hashCode()
        result = 31 * result + showProtectNewIndicator.hashCode()
        result = 31 * result + showPremiumStarForProtect.hashCode()
        result = 31 * result + imageSpinCount.hashCode()
        result = 31 * result + shouldShowPulsatingHint.hashCode()
        result = 31 * result + pulsatingHintDismissed.hashCode()
        result = 31 * result + brightnessToDisplay.hashCode()
        result = 31 * result + contrastToDisplay.hashCode()
        result = 31 * result + isDragging.hashCode()
        result = 31 * result + shouldShowUnprotectButton.hashCode()
        result = 31 * result + shouldShowSelectablePageRendering.hashCode()
        return result
    }

    override fun toString(): String {
        // Each template calls toString on the holder, not on its value, so the output shows the
        // state objects as they print themselves.
        return "SaveConfirmationData(documentTitle=$documentTitle, pagesHolder=$pagesHolder, pageUpdateCount=$pageUpdateCount, currentDocumentPosition=$currentDocumentPosition, applyFilterToAllPages=$applyFilterToAllPages, applyAdjustToAllPages=$applyAdjustToAllPages, lastCaptureType=$lastCaptureType, previousUIState=$previousUIState, currentUIState=$currentUIState, connectedWorkflowType=$connectedWorkflowType, showMarkupNewIndicator=$showMarkupNewIndicator, showAdjustNewIndicator=$showAdjustNewIndicator, showProtectNewIndicator=$showProtectNewIndicator, showPremiumStarForProtect=$showPremiumStarForProtect, imageSpinCount=$imageSpinCount, shouldShowPulsatingHint=$shouldShowPulsatingHint, pulsatingHintDismissed=$pulsatingHintDismissed, brightnessToDisplay=$brightnessToDisplay, contrastToDisplay=$contrastToDisplay, isDragging=$isDragging, shouldShowUnprotectButton=$shouldShowUnprotectButton, shouldShowSelectablePageRendering=$shouldShowSelectablePageRendering)"
    }
}
