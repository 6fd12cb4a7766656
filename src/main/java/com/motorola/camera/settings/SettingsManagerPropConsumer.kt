/*
 * Each accept call looks the key up once in the captured McfSceneProp and hands that same value to
 * every state listener in list order. A key of another type fails its cast, and so does a listener
 * that is not an McfStateAdapter.
 */
package com.motorola.camera.settings

import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.McfSceneProp
import java.util.function.Consumer

/**
 * Takes the keys of a scene property update from MCF. classId 2, the one in use, hands the value
 * of each key to every state listener of the MCF state machine through onSceneProperty; callers
 * hold the machine's lock while the keys are walked.
 */
class SettingsManagerPropConsumer(
    private val classId: Int,
    private val machine: McfStateMachine,
    private val sceneProp: McfSceneProp,
) : Consumer<Any?> {
    override fun accept(key: Any?) {
        val value = sceneProp.get(key as McfSceneProp.Key<*>)
        for (listener in machine.mStateListeners) {
            (listener as McfStateMachine.McfStateAdapter).onSceneProperty(value)
        }
    }
}
