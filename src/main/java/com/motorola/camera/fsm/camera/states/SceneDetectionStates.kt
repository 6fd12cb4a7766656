/*
 * Builds the scene-detection branch of the camera state machine, plus the runnables and guards
 * that move a scene from SceneDetectionManager's queued slot into its current slot. configure
 * registers a parent scene state with error and close-app transitions, an update child that
 * advances on its own, and an action child that stays until an exit, switch or zoom event.
 * getEntryTransitions gives other states four SCENE_UPDATE transitions, each picked by guards on
 * the kind of scene that is current or queued. The runnables share state only through
 * SceneDetectionManager's currentScene and queuedScene, which each update reads and then settles
 * by clearing the queue.
 */
package com.motorola.camera.fsm.camera.states

import com.motorola.camera.fsm.camera.CameraTransitionBuilder
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.GuardedTransitionRunnable
import com.motorola.camera.fsm.camera.CameraRunnable
import com.motorola.camera.fsm.camera.CameraState
import com.motorola.camera.fsm.camera.CameraStateBuilder
import com.motorola.camera.fsm.camera.CameraTransition
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.factory.BlackSesameSceneFactory
import com.motorola.camera.scenedetection.scene.ActionScene
import com.motorola.camera.scenedetection.scene.ThirdPartyLibraryScene
import com.motorola.camera.scenedetection.scene.VendorTagScene
import com.motorola.camera.settings.SettingsManager

class SceneDetectionStates : iCameraState {

    override fun configure(eventHandler: ChangeEvent?) {
        // Parent state; the two sub-states built below name it as mParent, so its error and
        // close-app transitions are declared once here.
        val sceneBuilder = CameraStateBuilder().apply { mStateKey = SCENE_KEY }

        val errorTransition = CameraTransition(CameraTransitionBuilder().apply {
            mEvent = Trigger.Event.ERROR
            mEndState = ErrorState.ERROR_KEY
            mDoBefore = SceneLockRunnable(20)
        })
        
        sceneBuilder.mTransitions.add(errorTransition)
        sceneBuilder.mTransitions.add(StateHelper.getCloseAppTransition())
        
        val sceneState = sceneBuilder.build()
        // With no handler nothing is registered, and the sub-states are not built at all.
        if (eventHandler != null) {
            eventHandler.addState(sceneState)

            // create sub-states

            val updateState = CameraStateBuilder().apply {
                mStateKey = SCENE_UPDATE_KEY
                mParent = sceneState
                // Automatically move to the next state
                mAutoTransitionState = true
                // Guarded to pass only while an ActionScene is queued; the second AUTO_ADVANCE has
                // no guard and commits the queued scene through FinishSceneUpdateRunnable on the
                // way back to the history state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = SCENE_ACTION_KEY
                    mGuard = ActionSceneQueuedGuardRunnable(true)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = HistoryState.HISTORY_KEY
                    mDoBefore = FinishSceneUpdateRunnable()
                }))
            }.build()
            eventHandler.addState(updateState)

            val actionSceneState = CameraStateBuilder().apply {
                mStateKey = SCENE_ACTION_KEY
                mParent = sceneState
                // Add exit runnable to clear current camera scene
                mExitCode = FinishSceneUpdateRunnable()
                // Mode switches and zoom stay available while an action scene is shown; the zoom
                // entry transitions are built toward PHOTO_IDLE_KEY.
                mTransitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions())
                mTransitions.addAll(CameraModeSwitch.getSwitchEntryTransitions())
                mTransitions.addAll(Zoom.getEntryTransitions(PhotoStates.PHOTO_IDLE_KEY))
                // Leaving through SCENE_ACTION_EXIT returns to the history state, and the exit
                // code then commits the queued scene.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SCENE_ACTION_EXIT
                    mEndState = HistoryState.HISTORY_KEY
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SAME_FACING_SWITCH
                    mEndState = CameraModeSwitch.MODE_CHANGE_KEY
                    mDoBefore = StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7)
                }))
            }.build()

            eventHandler.addState(actionSceneState)
        }
    }

    /**
     * Swaps vendor tags on the mode setup: the current VendorTagScene's tags are reverted first
     * and the queued scene's tags applied after, before super.run is called. It does not move the
     * queued scene into the current slot; FinishSceneUpdateRunnable does that later on the update
     * path.
     */
    class VendorTagSceneUpdateRunnable: SetRepeatingRequestRunnable() {
        override fun run(key: StateKey?, context: FsmContext?, data: Any?) {
            context?.let {
                if (SceneDetectionManager.currentScene is VendorTagScene) {
                    it.modeSetup?.let {
                        val vendorScene = SceneDetectionManager.currentScene as VendorTagScene
                        vendorScene.revertTags(it)
                    }
                }
                // apply new scene tags
                val newVendorScene = SceneDetectionManager.queuedScene as? VendorTagScene
                newVendorScene?.let {
                    // Pass mode setup to vendor tags which can now be applied
                    context.modeSetup?.let { modeSetup ->
                        it.applyTags(modeSetup)
                    }
                }

            }
            // Called even when context is null, after any tag changes are done.
            super.run(key, context, data)
        }
    }

    /**
     * Handles third-party library scenes in a single runnable: it resets AI_SCENE_DETECT_TYPE to
     * NONE if a third-party scene is current, commits the queued scene, then writes the new
     * scene's type name.
     */
    class ThirdPartyLibrarySceneUpdateRunnable : CameraRunnable() {
        override fun run(key: StateKey?, context: FsmContext?, data: Any?) {
            context?.let {
                val currentScene = SceneDetectionManager.currentScene
                if (currentScene is ThirdPartyLibraryScene) {
                    SettingsManager.set(SettingsManager.AI_SCENE_DETECT_TYPE, "NONE")
                }

                // Read before the queue is cleared; an ActionScene is not stored as current, so
                // current becomes null in that case, the same rule FinishSceneUpdateRunnable uses.
                val queuedScene = SceneDetectionManager.queuedScene
                // The queued scene becomes current whatever its type, and the queue is cleared.
                SceneDetectionManager.currentScene =
                    queuedScene.takeUnless { scene -> scene is ActionScene }
                SceneDetectionManager.queuedScene = null
                queuedScene?.let {
                    if (it is ThirdPartyLibraryScene) {
                        // When a third-party scene was current and the queued one is null or of
                        // another kind, the setting is left at NONE.
                        SettingsManager.set(
                            SettingsManager.AI_SCENE_DETECT_TYPE,
                            (it as BlackSesameSceneFactory.BlackSesameScene).sceneType.name
                        )
                    }
                }
            }

            super.run(key, context, data)
        }
    }

    /**
     * Reverts the current VendorTagScene's tags from the mode setup, without touching either scene
     * slot or applying new tags.
     */
    class VendorTagModeChangeRunnable : CameraRunnable() {
        override fun run(key: StateKey?, context: FsmContext?, data: Any?) {
            context?.let { fsmContext ->
                if (SceneDetectionManager.currentScene is VendorTagScene) {
                    fsmContext.modeSetup?.let { mode ->
                        val vendorScene = SceneDetectionManager.currentScene as VendorTagScene
                        vendorScene.revertTags(mode)
                    }
                }
            }


            super.run(key, context, data)
        }
    }

    /**
     * Commits the queued scene: it becomes current unless it is an ActionScene, in which case
     * current is set to null, and the queue is emptied either way. It runs on the
     * update-to-history path, as the action sub-state's exit code, and in the fallback entry
     * transition.
     */
    class FinishSceneUpdateRunnable: CameraRunnable() {
        override fun run(key: StateKey?, context: FsmContext?, data: Any?) {
            super.run(key, context, data)
            val queuedScene = SceneDetectionManager.queuedScene
            SceneDetectionManager.currentScene = queuedScene.takeUnless { it is ActionScene }
            SceneDetectionManager.queuedScene = null
        }
    }

    /**
     * Passes when the result of "is the queued scene an ActionScene" equals the flag. With true it
     * needs a queued ActionScene; with false it passes for a null queue or any other kind of
     * scene.
     */
    class ActionSceneQueuedGuardRunnable(@JvmField val isActionSceneQueued: Boolean): GuardedTransitionRunnable {
        override fun canTransition(context: Any?, data: Any?): Boolean {
            (context as FsmContext)
            val result = SceneDetectionManager.queuedScene is ActionScene
            return isActionSceneQueued == result
        }
    }

    /**
     * Passes if either slot holds a VendorTagScene, so an update that replaces vendor tags with no
     * scene still reaches the revert step.
     */
    class VendorTagSceneGuardRunnable: GuardedTransitionRunnable {
        override fun canTransition(context: Any?, data: Any?): Boolean {
            (context as FsmContext)
            return (SceneDetectionManager.currentScene is VendorTagScene ||
                    SceneDetectionManager.queuedScene is VendorTagScene)
        }
    }

    /**
     * Same check as the vendor guard, but for ThirdPartyLibraryScene in either slot, so a
     * third-party scene can be cleared as well as replaced.
     */
    class ThirdPartySceneGuardRunnable: GuardedTransitionRunnable {
        override fun canTransition(context: Any?, data: Any?): Boolean {
            (context as FsmContext)
            return (SceneDetectionManager.currentScene is ThirdPartyLibraryScene ||
                    SceneDetectionManager.queuedScene is ThirdPartyLibraryScene)
        }
    }

    /**
     * Returns SCENE, the same first key used by all three state keys below.
     */
    override fun getDelayKey(): StateKey.Key {
        return StateKey.Key.SCENE
    }
    companion object {
        /**
         * Parent key; the update and action keys share SCENE as their first part and are added as
         * its children in configure.
         */
        @JvmField
        val SCENE_KEY = StateKey(StateKey.Key.SCENE)
        @JvmField
        val SCENE_UPDATE_KEY = StateKey(StateKey.Key.SCENE, StateKey.Key.UPDATE)
        @JvmField
        val SCENE_ACTION_KEY = StateKey(StateKey.Key.SCENE, StateKey.Key.ACTION)

        @JvmStatic
        fun getEntryTransitions(state: StateKey): ArrayList<CameraTransition> {
            // The state argument is used only as the string stored under HISTORY_STATE in the
            // HISTORY bundle, and the update and action paths both end in the history state.
            val sceneTransitions = ArrayList<CameraTransition>()
            // if state machine isn't currently in a scene and receives a scene update trigger we need to
            // advance to a scene state and then process the scene.
            sceneTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Vendor-tag path: stores the caller's key and swaps tags before entering the
                // update sub-state, which then commits the queued scene and returns to history.
                mEvent = Trigger.Event.SCENE_UPDATE
                mEndState = SCENE_UPDATE_KEY
                mGuard = GuardedTransitionListRunnable(ArrayList<GuardedTransitionRunnable>().apply {
                    add(VendorTagSceneGuardRunnable())
                    add(ActionSceneQueuedGuardRunnable(false))
                })
                mDoBefore = CameraListRunnableBuilder().apply {
                    add(StoreStringBundleRunnable(BundleType.HISTORY, "HISTORY_STATE", state.toString(), 0))
                    add(VendorTagSceneUpdateRunnable())
                }.build()
            }))
            sceneTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Action path goes straight to the action sub-state, whose exit code commits the
                // queued scene later.
                mEvent = Trigger.Event.SCENE_UPDATE
                mEndState = SCENE_ACTION_KEY
                mGuard = ActionSceneQueuedGuardRunnable(true)
                mDoBefore = StoreStringBundleRunnable(BundleType.HISTORY, "HISTORY_STATE", state.toString(), 0)
            }))
            sceneTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Third-party path sets no end state and has mFireChangeEvent off; its runnable
                // does the whole commit itself.
                mEvent = Trigger.Event.SCENE_UPDATE
                mFireChangeEvent = false
                mGuard = ThirdPartySceneGuardRunnable()
                mDoBefore = CameraListRunnableBuilder().apply {
                    add(ThirdPartyLibrarySceneUpdateRunnable())
                }.build()
            }))
            sceneTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Fallback with no guard, for any other scene kind; it only commits the queued
                // scene.
                mEvent = Trigger.Event.SCENE_UPDATE
                mFireChangeEvent = false
                mDoBefore = FinishSceneUpdateRunnable()
            }))

            return sceneTransitions
        }
    }
}
