/*
 * Shows a debug spinner with the scene type that scene detection currently reports, for the idle
 * camera states. The view stub is inflated on idle states. Each idle entry in photo mode then
 * shows or hides the spinner according to the AI_SCENE_DETECTION_DEBUG setting, and mode switches
 * animate it out. adjustLayout reads the lateinit spinner and adapter, so it must only run after
 * inflateViewStub has set them.
 */
package com.motorola.camera.ui.uicomponents

import android.os.Handler
import android.os.Looper
import android.util.ArraySet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner

import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

class SceneDetectionDebugComponent(view: View, parent: EventListener) :
    AbstractComponent(view, parent) {

    private lateinit var sceneSpinner: Spinner
    private lateinit var sceneAdapter: ArrayAdapter<Scene.Type>
    /**
     * This is null when the constructing thread has no Looper, and then every posted show or hide
     * below is skipped.
     */
    private val handler = Looper.myLooper()?.let { Handler(it) }

    /**
     * The ArraySet merges the idle keys with the two mode-switch keys and drops duplicates.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        val states = ArraySet<StateKey>()
        states.addAll(StateHelper.STATE_KEYS_IDLE)
        states.addAll(listOf(
            CameraModeSwitch.MODE_SHOW_UI_KEY,
            CameraModeSwitch.MODE_CHANGE_KEY,
        ))
        return states
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return StateHelper.STATE_KEYS_IDLE.toMutableList()
    }

    override fun inflateViewStub() {
        // A ViewStub can be inflated only once, so the reference is cleared after inflation.
        mParentView = mViewStub.inflate()
        mViewStub = null

        sceneSpinner = mParentView.requireViewById(R.id.current_scene_picker)
        val sceneListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        sceneSpinner.onItemSelectedListener = sceneListener
        val context = mParentView.context
        // The adapter holds every Scene.Type in declaration order, so getPosition maps a type to
        // its index in the spinner.
        val sceneAdapter =  ArrayAdapter(context, android.R.layout.simple_spinner_item, Scene.Type.values())
        sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sceneSpinner.adapter = sceneAdapter
        // Storing the adapter in the field lets adjustLayout look up positions; the call below
        // depends on it.
        this.sceneAdapter = sceneAdapter

        // The view is synced and positioned, then kept hidden until stateChanged decides to show
        // it.
        adjustLayout()
        hide()
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // The setting is read on every idle entry, so toggling it takes effect the next time idle
        // is entered in photo mode.
        if (event.isEntering(StateHelper.STATE_KEYS_IDLE) && SettingsHelper.isPhotoMode()) {
            if(SettingsManager.get(SettingsManager.AI_SCENE_DETECTION_DEBUG).mValue as Boolean) {
                // The work is posted to the handler's looper rather than run inside the
                // state-change dispatch.
                handler?.post {
                    adjustLayout()
                    animateShow()
                }
            } else {
                handler?.post {
                    hide()
                }
            }
        } else if(event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) ||
                  event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Mode switches hide the view whatever the debug setting is.
            handler?.post {
                animateHide()
            }
        }
    }

    fun adjustLayout() {
        // With the setting off, neither the selection nor the margin is updated.
        if(!(SettingsManager.get(SettingsManager.AI_SCENE_DETECTION_DEBUG).mValue as Boolean)) {
            return
        }
        val context = mParentView.context

        val scene = SceneDetectionManager.currentScene
        // A missing current scene maps to NONE, which the adapter contains.
        val currentScene = scene?.sceneType ?: Scene.Type.NONE
        val position = sceneAdapter.getPosition(currentScene)
        // The spinner is reselected only when the position differs, which avoids redundant
        // selection changes.
        if(sceneSpinner.selectedItemPosition != position) {
            sceneSpinner.setSelection(sceneAdapter.getPosition(currentScene))
        }

        val layoutParams = mParentView.layoutParams as RelativeLayout.LayoutParams
        // The margin is a dp value times the density, truncated to pixels; for example, 48 × 2.75
        // = 132.0 gives a top margin of 132 px.
        layoutParams.topMargin = ((mEventHandler.layoutManager as LayoutManager)
            .indicatorBarAndTopMargin * DisplayMetricsHelper.getDensity(context)).toInt()
        mParentView.layoutParams = layoutParams
    }
}
