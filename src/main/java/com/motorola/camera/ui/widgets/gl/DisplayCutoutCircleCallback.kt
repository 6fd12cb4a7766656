/*
 * Runnable that moves the cutout-circle parent view to the point at index ref.element, offset by
 * f, then shows the component, starts its animator set and makes both circles visible. The index
 * is read only when the runnable runs.
 */
package com.motorola.camera.ui.widgets.gl

import android.graphics.PointF
import android.view.View
import com.motorola.camera.ui.uicomponents.DisplayCutoutCircleComponent
import kotlin.jvm.internal.Ref

class DisplayCutoutCircleCallback(private val component: DisplayCutoutCircleComponent, val list: ArrayList<PointF>, val ref: Ref.IntRef, val f: Float): Runnable
{
	override fun run() {
		val mParentView = component.mParentView
		// Both circles get the same horizontal offset from getDirectionX.
		mParentView?.y = list[ref.element].y - f
		component.circleOne?.translationX = DisplayCutoutCircleComponent.getDirectionX(list[ref.element].x, f)
		component.circleTwo?.translationX = DisplayCutoutCircleComponent.getDirectionX(list[ref.element].x, f)
		mParentView?.requestLayout()
		component.show()
		component.mAnimatorSet?.start()
		component.circleOne?.visibility = View.VISIBLE
		component.circleTwo?.visibility = View.VISIBLE
	}
}
