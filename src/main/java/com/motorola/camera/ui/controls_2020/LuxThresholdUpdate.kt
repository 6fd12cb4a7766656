/*
 * Records on the toast component whether a lux reading is strictly below its threshold.
 */
package com.motorola.camera.ui.controls_2020

class LuxThresholdUpdate(
    private val component: VstabIhcLuxToastComponent,
    private val lux: Float
) : Function0<Unit> {
    override fun invoke() {
        component.luxLowerThanThreshold = lux < component.thresholdLux
    }
}
