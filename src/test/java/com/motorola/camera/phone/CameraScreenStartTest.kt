package com.motorola.camera.phone

import com.motorola.camera.Camera
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraScreenStartTest {
    @Test
    fun cameraScreenStarts() {
        ShadowLog.stream = System.out
        val errors = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.out.println("PROBE uncaught in " + t.name); e.printStackTrace(System.out); errors.add(e) }
        val controller = StandInPhone.startCamera()
        val a: Camera = controller.get()
        println("PROBE finishing=" + a.isFinishing + " state=" + a.mController?.mCameraFsm?.mCameraFsm?.mCurrentState)
        StandInPhone.pump(30)
        println("PROBE finishing=" + a.isFinishing + " state=" + a.mController?.mCameraFsm?.mCameraFsm?.mCurrentState)
        println("PROBE errors=" + errors)
    }
}
