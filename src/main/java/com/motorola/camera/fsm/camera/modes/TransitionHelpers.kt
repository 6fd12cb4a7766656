/*
 * Extension helpers for assembling camera state-machine transitions, plus integer and string
 * lookups. Each transition helper finishes or registers the builder it is given and returns a
 * fresh builder or state builder, so callers chain one transition after another without reusing
 * the old one. The Int lookups map small 1-based codes to flags, resource ids or names. Those up
 * to name() throw NullPointerException on an unknown code, while stringValueOf and the lookups
 * after it return the text "null".
 */
package com.motorola.camera.fsm.camera.modes

import android.hardware.camera2.CaptureRequest
import com.motorola.camera.fsm.camera.CameraTransitionBuilder
import com.motorola.camera.camerax_extensions.JsonUtils
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.CameraState
import com.motorola.camera.fsm.camera.CameraStateBuilder
import com.motorola.camera.fsm.camera.CameraTransition
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable
import com.motorola.camera3.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Sets the target, builds the transition and registers it on nextState; the returned builder is
 * new and empty.
 */
fun CameraTransitionBuilder.transitionTo(stateKey: StateKey, nextState: CameraStateBuilder): CameraTransitionBuilder {
        to(stateKey)
        nextState.transition(build())
        return CameraTransition.builder()
    }

    /**
     * The receiver itself is wrapped into the added transition, and chaining continues with the
     * new builder that is returned.
     */
    fun CameraTransitionBuilder.addTransitionToList(list: ArrayList<CameraTransition>): CameraTransitionBuilder {
        list.add(CameraTransition(this))
        return CameraTransitionBuilder()
    }

    /**
     * LinkedHashSet keeps insertion order, and a transition equal to one already present is not
     * added twice.
     */
    fun CameraTransitionBuilder.addTransitionToSet(set: LinkedHashSet<CameraTransition>): CameraTransitionBuilder {
        set.add(CameraTransition(this))
        return CameraTransitionBuilder()
    }

    /**
     * Registers the finished transition on the receiver state, then returns a builder already set
     * to fire on event and go to next.
     */
    fun CameraStateBuilder.transitionWithEvent(transition: CameraTransition,
                                                              event: Trigger.Event,
                                                              next: StateKey): CameraTransitionBuilder {
        transition(transition)
        val builder = CameraTransition.builder()
        builder.event(event)
        builder.to(next)
        return builder
    }

    /**
     * The store runnable is attached via doBefore before the build, so it becomes part of the
     * transition registered on nextState.
     */
    fun transitionWithStoredBoolean(bundleType: FsmContext.BundleType,
                                                              key: String, value: Boolean,
                                                              builder: CameraTransitionBuilder,
                                                              nextState: CameraStateBuilder): CameraTransitionBuilder {
        builder.doBefore(StoreBooleanBundleRunnable(bundleType, key, value))
        nextState.transition(builder.build())
        return CameraTransition.builder()
    }

    fun LinkedHashSet<CameraTransition>.addTransition(
        transition: CameraTransition): CameraTransitionBuilder {
        add(transition)
        return CameraTransitionBuilder()
    }

    /**
     * Adds the receiver as a transition and the built state to event, then returns an empty state
     * builder for the next state.
     */
    fun CameraTransitionBuilder.addStateAndTransition(
        set: LinkedHashSet<CameraTransition>,
        state: CameraStateBuilder,
        event: ChangeEvent): CameraStateBuilder {

        set.add(CameraTransition(this))
        event.addState(state.build())
        return CameraStateBuilder()
    }

    // expression only names the formatted value for the caller's null check
    fun format(args: Array<Any?>, count: Int, format: String, expression: String): String {
        // copyOf(count) trims or pads args: with three args and count 2 only the first two reach
        // format, with count 4 the fourth is null, and a negative count throws
        // NegativeArraySizeException.
        return java.lang.String.format(format, *args.copyOf(count))
    }

    /**
     * Sets the receiver's target and returns a new empty list, not one that holds the builder.
     */
    fun CameraTransitionBuilder.toStateList(to: StateKey): ArrayList<Any> {
        to(to)
        return ArrayList()
    }

    // key is only checked for null; keyName describes it
    @Throws(JSONException::class)
    fun buildCaptureRequestJson(
        key: CaptureRequest.Key<*>, keyName: String, value: Int,
        json: JSONObject, requestKey: CaptureRequest.Key<Int>) {
        // Only json, requestKey and value are passed on; key and keyName do not reach the JSON.
        JsonUtils.buildJsonRequest(json, requestKey, value)
    }


/**
 * Codes 1, 2 and 4 are compatible and 3 and 5 are not; for example 4 gives true, while 6 throws.
 */
fun Int.getIsCompatible(): Boolean {
    return when (this) {
        1 -> true
        2 -> true
        3 -> false
        4 -> true
        5 -> false
        else -> { throw NullPointerException() }
    }
}
/**
 * Only code 1 is not updatable; codes 2 to 5 are.
 */
fun Int.getIsUpdatable(): Boolean {
    return when (this) {
        1 -> false
        2 -> true
        3 -> true
        4 -> true
        5 -> true
        else -> { throw NullPointerException() }
    }
}
fun Int.getKey(): Int {
    return when (this) {
        1 -> R.string.settings_list_tips_category_key
        2 -> R.string.settings_list_external_display_category_key
        3 -> R.string.settings_list_photos_category_key
        4 -> R.string.settings_list_videos_category_key
        5 -> R.string.settings_list_general_category_key
        6 -> R.string.settings_list_about_category_key
        else -> { throw NullPointerException() }
    }
}
fun Int.getMPackageName(): String {
    return when (this) {
        1 -> "com.motorola.imagertuning_u"
        2 -> "com.motorola.imagertuning_V5"
        3 -> "com.motorola.imagertuning_V2"
        4 -> "com.motorola.imagertuning_V3"
        5 -> "com.motorola.imagertuningbundle"
        6 -> "com.motorola.imagertuning_V2_Bundle"
        else -> { throw NullPointerException() }
    }
}
fun Int.getText(): String {
    return when (this) {
        1 -> "algo_vendor"
        2 -> "msluts"
        3 -> "bst_ai_scene_config"
        4 -> "control_param_DSLR"
        else -> { throw NullPointerException() }
    }
}
/**
 * Codes 1 to 5 give state names, for example 3 gives "PROCESSING"; 0 or 6 throw.
 */
fun Int.name(): String {
    return when (this) {
        1 -> "IDLE"
        2 -> "INITIALIZED"
        3 -> "PROCESSING"
        4 -> "CANCEL"
        5 -> "COMPLETE"
        else -> { throw NullPointerException() }
    }
}
/**
 * Unknown codes, such as 0 or 3, give the four-letter text "null" rather than a null reference.
 */
fun Int.stringValueOf(): String {
    return when (this) {
        1 -> "STARTED"
        2 -> "STOPPED"
        else -> "null"
    }
}
fun Int.captureTypeName(): String {
    return when (this) {
        1 -> "CAPTURE"
        2 -> "MS_CAPTURE"
        3 -> "ROI_DRAG"
        4 -> "TTF_TRIGGER"
        5 -> "ROI_LOCK"
        6 -> "CINEMAGRAPH"
        7 -> "PANORAMA"
        8 -> "SLOW_MOTION"
        else -> "null"
    }
}
fun Int.updateStatusName(): String {
    return when (this) {
        1 -> "NO_UPDATE_AVAILABLE"
        2 -> "CAMERA_UPDATE_AVAILABLE"
        3 -> "CAMERA_UPDATE_MANDATORY"
        4 -> "CONTENT_UPDATE_AVAILABLE"
        5 -> "CONTENT_UPDATE_MANDATORY"
        else -> "null"
    }
}
fun Int.clickStateName(): String {
    return when (this) {
        1 -> "DISABLE"
        2 -> "DEFAULT"
        3 -> "ENABLE"
        4 -> "CLICKED"
        else -> "null"
    }
}
fun Int.repeatingSignalName(): String {
    return when (this) {
        1 -> "Immediately"
        2 -> "FirstGlFrameDrawn"
        3 -> "SetRepeatingComplete"
        else -> "null"
    }
}
/**
 * Matching is exact and case-sensitive: "MTK" gives 5 while "mtk" throws IllegalArgumentException,
 * and a null receiver throws NullPointerException before any matching.
 */
fun String?.valueOf(): Int {
    if (this == null) {
        throw NullPointerException("Name is null")
    }
    return when (this) {
        "NONE" -> 1
        "LSI" -> 2
        "QC_CHI" -> 3
        "QC_MMCAM" -> 4
        "MTK" -> 5
        "BLACK_SESAME" -> 6
        else -> throw IllegalArgumentException("No enum constant com.motorola.camera.scenedetection.scene.Scene.Platform.$this")
    }
}
