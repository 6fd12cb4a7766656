package com.motorola.camera.screen

import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Photo filters on a phone whose camera engine (MCF) runs with its configuration ([StandInPhone.McfApp]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInPhone.McfApp::class, instrumentedPackages = ["com.motorola.camera.phone.StandInPhone\$McfApp"])
class FilterTest {
    @Test
    fun photoScreenRunsOnTheEngineWithItsFilters() {
        val screen = StandInPhone.startCamera()
        val camera = screen.get()
        // the engine started at the app's start, with the device's configuration: its filters are offered in photo
        assertTrue(Mcf.isInitialized())
        // the engine's surfaces are set up on the app's threads
        repeat(100) { if (camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState)
        assertTrue(SettingsHelper.isMeisheEffectsSupported(false))
        camera.finish()
        StandInPhone.pump(5)
    }
}
