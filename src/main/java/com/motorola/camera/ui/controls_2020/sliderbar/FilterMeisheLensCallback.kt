/*
 * When the lens status check finishes, copies whether Google Lens is available into the
 * component's lensAllowed flag, then asks the component to update its lens control.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import com.motorola.camera.utility.lens.LensApiHelper

class FilterMeisheLensCallback(
    private val component: FilterMeisheComponent,
    private val helper: LensApiHelper
) : LensApiHelper.StatusCheckCallback {
    override fun onStatusChecked() {
        val allowIt: Boolean = helper.isGoogleLensAvailable
        component.lensAllowed = allowIt
        component.updateLens()
    }
}
