/*
 * Holds one set of editor flags in one of two forms, chosen by mode. With mode 1, each field is a
 * Compose state object seeded with defaults and a stored setting. With any other mode, each field
 * is a quoted session key ready to be spliced into hand-built JSON text. The fields are typed Any
 * and the Boolean getters cast to MutableState, so callers must know which form they built.
 */
package app.render

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import com.motorola.camera.settings.SettingsManager
import org.json.JSONObject

// Mode 1 holds the editor's Compose states; any other mode holds the quoted JSON keys.
class EditorState(mode: Int) {
    val cropping: Any
    val editing: Any
    val scanResultFromCamera: Any
    val scanResultFromAdobeApp: Any
    val pendingSave: Any
    val sessionActive: Any
    val jsonKeyPrefix: Any
    val dirty: Any
    /**
     * In the key form this holds a whole camera-key/value-key pair; keys a and b give "a":"b".
     */
    var jsonPairValue: Any
    /**
     * The nullable fields below are filled only in mode 1, and in the key form they stay null
     * until something assigns them.
     */
    var zoomLevel: Any? = null
    var rotationLevel: Any? = null
    var cropOffset: Any? = null
    var pendingJson: Any? = null
    var uploading: Any? = null
    var firstTimeAdobeScanEdit: Any? = null

    init {
        if (mode != 1) {
            cropping = "\"${DocumentSession.croppingKey}\""
            editing = "\"${DocumentSession.editingKey}\""
            val cameraKey = "\"${DocumentSession.cameraScanKey}\""
            scanResultFromCamera = cameraKey
            scanResultFromAdobeApp = "\"${DocumentSession.adobeScanKey}\""
            pendingSave = "\"${DocumentSession.pendingSaveKey}\""
            sessionActive = "\"${DocumentSession.sessionKey}\""
            jsonKeyPrefix = "\"${DocumentSession.pathKey}\""
            dirty = "\"${DocumentSession.dirtyKey}\""
            val valueKey = "\"${DocumentSession.pairValueKey}\""
            jsonPairValue = "$cameraKey:$valueKey"
        } else {
            cropping = mutableStateOf(false)
            editing = mutableStateOf(true)
            scanResultFromCamera = mutableStateOf(false)
            scanResultFromAdobeApp = mutableStateOf(false)
            pendingSave = mutableStateOf(false)
            sessionActive = mutableStateOf(false)
            jsonKeyPrefix = mutableStateOf(false)
            dirty = mutableStateOf(false)
            jsonPairValue = mutableStateOf(false)
            zoomLevel = mutableIntStateOf(0)
            rotationLevel = mutableIntStateOf(0)
            cropOffset = mutableStateOf(Offset.Zero)
            pendingJson = mutableStateOf(false)
            uploading = mutableStateOf(false)
            firstTimeAdobeScanEdit = mutableStateOf(
                SettingsManager.get(SettingsManager.FIRST_TIME_ADOBE_SCAN_EDIT).value
            )
        }
    }

    fun setJsonPair(value: String?) {
        // Null or blank input sets pendingJson to null; otherwise the value is JSON-quoted after
        // the path key, so hi gives "<pathKey>":"hi". This replaces whatever pendingJson held,
        // even mode 1's state object. The cast needs the key form, because in mode 1 jsonKeyPrefix
        // is a state object and the cast throws.
        pendingJson = value?.takeIf { it.isNotBlank() }?.let { "${jsonKeyPrefix as String}:${JSONObject.quote(it)}" }
    }

    // A page's entries under the names the page ([ScanPage]) gives them: its file ("path"), its
    // rotation and its eraser marks (the annotation JSON, kept under "eraser_filename").
    val fileKey: String
        get() = "\"${DocumentSession.pathKey}\""
    /**
     * Each of these entries shares storage with an existing field: fileEntry with zoomLevel,
     * indexEntry with cropOffset, annotEntry with uploading, and firstTimeScanEdit with
     * firstTimeAdobeScanEdit. A write through either name is seen through both.
     */
    var fileEntry: Any?
        get() = zoomLevel
        set(value) {
            zoomLevel = value
        }
    val indexKey: String
        get() = "\"${DocumentSession.rotationKey}\""
    var indexEntry: Any?
        get() = cropOffset
        set(value) {
            cropOffset = value
        }
    val annotKey: String
        get() = "\"${DocumentSession.eraserFilenameKey}\""
    var annotEntry: Any?
        get() = uploading
        set(value) {
            uploading = value
        }

    /** The crop corners entry, as the page JSON writer names it. */
    var firstTimeScanEdit: Any?
        get() = firstTimeAdobeScanEdit
        set(value) {
            firstTimeAdobeScanEdit = value
        }

    /**
     * These getters work only in mode 1; in the key form the fields hold Strings and the cast
     * throws ClassCastException.
     */
    val isCropping: Boolean
        get() = (cropping as MutableState<Boolean>).value

    val isEditing: Boolean
        get() = (editing as MutableState<Boolean>).value

    val isScanResultFromAdobeApp: Boolean
        get() = (scanResultFromAdobeApp as MutableState<Boolean>).value
}
