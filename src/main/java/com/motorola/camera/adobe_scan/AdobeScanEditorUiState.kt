/*
 * Holds the editor screen's values as Compose snapshot state, so AdobeScanEditorContent subscribes
 * by reading them and EditorAction triggers recomposition by writing them. Two properties are
 * getters that return another field's state object, so a write through either name is seen through
 * both. firstTimeAdobeScanEdit is seeded once from SettingsManager when the object is built.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import com.motorola.camera.settings.SettingsManager

/**
 * State of the scan editor screen ([AdobeScanEditorActivity]): what it shows, which dialogs are
 * open and what the editing has done so far. Compose reads each value, so a change redraws the
 * screen.
 */
class AdobeScanEditorUiState {
    /** True until a save (isEditing) or the PDF of the Adobe Scan app (editing) is on its way. */
    val isEditing: MutableState<Boolean> = mutableStateOf(true)
    val editing: MutableState<Boolean> = mutableStateOf(true)

    /** The crop tool is open. */
    val cropping: MutableState<Boolean> = mutableStateOf(false)

    /** Something changed since the document was last saved. */
    val dirty: MutableState<Boolean> = mutableStateOf(false)
    val savingState: MutableState<Boolean> = mutableStateOf(false)

    /** The screen waits for the Adobe Scan app (it is being started) and shows progress. */
    val currentUIState: MutableState<Boolean> = mutableStateOf(false)
    val previousUIState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * EditorAction ids 4, 5 and 6 clear showCropEditDialog, id 7 clears showDiscardDialog, ids 9
     * and 10 clear showDownloadDialog, and id 12 clears showPopup.
     */
    val showCropEditDialog: MutableState<Boolean> = mutableStateOf(false)
    val showDiscardDialog: MutableState<Boolean> = mutableStateOf(false)
    val showDownloadDialog: MutableState<Boolean> = mutableStateOf(false)
    val showPopup: MutableState<Boolean> = mutableStateOf(false)

    /** The Adobe Scan app was missing: the screen offers to download it. */
    val jsonKeyPrefix: MutableState<Boolean> = mutableStateOf(false)

    /** The hint that the Adobe Scan app opens shows while it is being started. */
    val jsonPairValue: MutableState<Boolean>
        get() = currentUIState

    /** The document came back from the Adobe Scan app, or from the camera's own scan. */
    val scanResultFromAdobeApp: MutableState<Boolean> = mutableStateOf(false)
    val scanResultFromCamera: MutableState<Boolean> = mutableStateOf(false)

    /**
     * This is a plain Boolean view of scanResultFromAdobeApp; reading it still reads the state.
     * EditorAction's gallery branch uses it to choose the analytics source.
     */
    val isScanResultFromAdobeApp: Boolean
        get() = scanResultFromAdobeApp.value

    /** The first edit in the editor shows a tooltip; the setting remembers it was seen. */
    val firstTimeAdobeScanEdit: MutableState<Boolean> =
        mutableStateOf(SettingsManager.get(SettingsManager.FIRST_TIME_ADOBE_SCAN_EDIT).value as Boolean)
    /**
     * Returns the same state object as firstTimeAdobeScanEdit. When EditorAction id 1 writes false
     * here, it also hides the tooltip that AdobeScanEditorContent gates on firstTimeAdobeScanEdit.
     */
    val firstTimeEdit: MutableState<Boolean>
        get() = firstTimeAdobeScanEdit

    // Apps that can take the result.
    val galleryAvailable: MutableState<Boolean> = mutableStateOf(false)
    /**
     * galleryAvailable and pdfViewerAvailable are refreshed by EditorAction id 24 on each resume.
     * Both start false, so they read false until that first refresh.
     */
    val pdfAppAvailable: MutableState<Boolean> = mutableStateOf(false)
    val pdfViewerAvailable: MutableState<Boolean> = mutableStateOf(false)

    // Layout measurements the tooltip is placed by: the toolbar's height and root position, and
    // its horizontal offset.
    val rotationLevel: MutableIntState = mutableIntStateOf(0)
    val cropOffset: MutableState<Offset> = mutableStateOf(Offset.Zero)
    val zoomLevel: MutableIntState = mutableIntStateOf(0)
}
