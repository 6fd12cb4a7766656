/*
 * Checks whether every surface the current mode setup requires is present in the surface manager's
 * map. Only then does it send SURFACES_COMPLETE, and when KPI tracking is on it first closes the
 * surface-creation record and opens the session-creation one.
 */
package com.motorola.camera.fsm.camera.states.runnables

import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.Util
import com.motorola.camera.fsm.camera.CameraRunnable
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger

class WaitingForSurfacesRunnable : CameraRunnable() {

    override fun run(key: StateKey?, context: FsmContext, any: Any?) {
        super.run(key, context, any)
        val surfaceManager = context.mSurfaceManager
        var ready = true
        for (surfaceKey in context.modeSetup.onSurfaceKeysRequired()) {
            // A missing entry or a cleared weak reference marks the set not ready. With no
            // required keys, the trigger is sent at once.
            if (!ready || null == surfaceManager.surfaceMap.get(surfaceKey)?.get()) {
                ready = false
            }
        }
        if (ready) {
            if (Util.KPI) {
                CameraApp.sInstance.cameraKpi.endKpiRecord(CameraKpi.KPI.CREATE_SURFACE)
                CameraApp.sInstance.cameraKpi.startKpiRecord(CameraKpi.KPI.CREATE_SESSION)
            }
            context.sendTrigger(Trigger(Trigger.Event.SURFACES_COMPLETE))
        }
    }

}
