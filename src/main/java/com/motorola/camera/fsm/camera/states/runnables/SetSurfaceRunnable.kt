/*
 * Stores a surface delivered to the camera state machine. The payload is cast to a SurfaceHolder,
 * and its surface is filed in the surface manager's map under a key of camera id, physical id,
 * type and high-res flag.
 */
package com.motorola.camera.fsm.camera.states.runnables

import com.motorola.camera.fsm.camera.CameraRunnable
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.SurfaceManager
import java.lang.ref.WeakReference

class SetSurfaceRunnable : CameraRunnable() {

    override fun run(key: StateKey?, context: FsmContext, any: Any?) {
        super.run(key, context, any)
        val surfaceManager = context.mSurfaceManager
        val surfaceHolder = any as SurfaceManager.SurfaceHolder
        // The surface is held weakly, so an entry can read back null once the surface is gone.
        surfaceManager.surfaceMap.put(
            SurfaceManager.SurfaceKey(
                surfaceHolder.cameraId,
                surfaceHolder.physicalCameraId,
                surfaceHolder.surfaceType,
                surfaceHolder.isHighRes
            ),
            WeakReference(surfaceHolder.surface)
        )
    }

}
