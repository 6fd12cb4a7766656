/*
 * Callback that marks one bar flag in the toggle-bar helper as expanded or collapsed and updates
 * zoom visibility to match. Ids pair up by flag: 0 and 1 use 1, 2 and 3 use 4, 4 and 5 use 16, and
 * 6 and 7 use 2.
 */
package com.motorola.camera.ui.widgets.gl

// Even ids start a bar's expand state change and hide the zoom; odd ids end it and re-check the zoom.
class ZoomToggleBarCallback(private val component: BaseZoomComponent, val classId: Int): () -> Unit
{
	override fun invoke() {
		when (classId) {
			0 -> {
				component.mToggleBarStateHelper.setViewExpandState(1, true)
				component.setZoomVisibility(false)
			}
			1 -> {
				component.mToggleBarStateHelper.setViewExpandState(1, false)
				component.checkShowZoom()
			}
			2 -> {
				component.mToggleBarStateHelper.setViewExpandState(4, true)
				component.setZoomVisibility(false)
			}
			3 -> {
				component.mToggleBarStateHelper.setViewExpandState(4, false)
				component.checkShowZoom()
			}
			4 -> {
				component.mToggleBarStateHelper.setViewExpandState(16, true)
				component.setZoomVisibility(false)
			}
			5 -> {
				component.mToggleBarStateHelper.setViewExpandState(16, false)
				component.checkShowZoom()
			}
			6 -> {
				component.mToggleBarStateHelper.setViewExpandState(2, true)
				component.setZoomVisibility(false)
			}
			else -> {
				component.mToggleBarStateHelper.setViewExpandState(2, false)
				component.checkShowZoom()
			}
		}
	}
}
