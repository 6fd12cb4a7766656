/*
 * Window-insets listener whose id picks how the untyped target is used. Id 0 casts the target to
 * Controller and re-applies screen parameters only when the layout manager reports that the insets
 * changed. Any other id casts it to SuperSlowMotionActivity and refreshes its split-screen UI.
 */
package com.motorola.camera

import android.view.View
import android.view.WindowInsets
import com.motorola.camera.superslowmotion.SuperSlowMotionActivity

class ControllerInsetsListener(
    private val target: Any,
    private val classId: Int
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        when (classId) {
            0 -> {
                target as Controller
                if (target.mLayoutManager!!.updateInsets(target.mActivityContext, insets)) {
                    target.setScreenParameters(true)
                }
            }
            else -> {
                target as SuperSlowMotionActivity
                target.updateUiForSplitScreen(false)
            }
        }
        // The same insets object is handed back for every id, so this listener consumes none of
        // them.
        return insets
    }
}
