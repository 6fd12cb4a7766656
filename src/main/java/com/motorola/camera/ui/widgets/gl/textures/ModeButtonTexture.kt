/*
 * Binds one tap action, chosen by classId, to an XmlTexture button. For classId 0 and 1 the
 * AnimatedButtonTexture passed in must be a ModesSliderTexture, or the cast throws on the first
 * tap. The reset dialog sends both of its buttons to the slider's mDialogClickListener and is kept
 * in the slider's mResetDialog. The edit action hands off to the state machine by dispatching a
 * MODE_MENU_EDIT trigger through the renderer.
 */
package com.motorola.camera.ui.widgets.gl.textures

import android.app.AlertDialog
import android.graphics.PointF
import android.view.WindowManager
import com.motorola.camera.CameraApp
import com.motorola.camera.cli.camera.CliCameraActivity
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.iRenderer
import com.motorola.camera3.R

/**
 *  Button texture of the modes slider. The classId selects its tap action:
 *  0 asks to reset the mode menu, 1 starts editing the mode menu,
 *  any other value closes the CLI camera activity.
 */
class ModeButtonTexture(

        private val texture: AnimatedButtonTexture,
        renderer: iRenderer,
        resourceId: Int,
        private val classId: Int
) : XmlTexture(renderer, resourceId) {

    /* Runs this button's action on a single tap. */
    override fun onSingleTap(point: PointF, eventTimeUpMs: Long, eventTimeDownMs: Long) {
        // Each tap branch ends with a haptic of 16 except the CLI branch, which only finishes the
        // activity.
        when (classId) {
            // Inside run the receiver is the slider, so the button's own renderer is reached
            // through this@ModeButtonTexture.
            0 -> (texture as ModesSliderTexture).run {
                val activity = CameraApp.sInstance.cameraActivityWindow?.context
                // The dialog is built only when the activity window has a themed context; the
                // haptic plays either way.
                if (activity != null && activity.theme != null) {
                    // Each tap builds a new dialog and replaces the one held in mResetDialog.
                    mResetDialog = AlertDialog.Builder(CameraApp.sInstance.cameraActivityWindow?.context).run {
                        setTitle(R.string.reset_mode)
                        setMessage(R.string.reset_content)
                        setPositiveButton(R.string.reset_yes, mDialogClickListener)
                        setNegativeButton(R.string.cancel, mDialogClickListener)
                        // create() does not show the dialog, so its window can be flagged before
                        // it first appears.
                        create()
                    }
                    mResetDialog!!.window!!.run {
                        // Showing while not focusable keeps the dialog from taking focus as it
                        // appears; the flag is cleared right after so its buttons can then get
                        // focus.
                        setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        mResetDialog!!.show()
                        clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    }
                }

                (this@ModeButtonTexture.mRenderer as SurfaceTextureRenderer).playHaptic(16)
            }
            1 -> (texture as ModesSliderTexture).run {
                // The edit control is hidden before the edit event is dispatched.
                mEdit.setVisibility(false)
                (this@ModeButtonTexture.mRenderer as SurfaceTextureRenderer).run { dispatchEvent(Trigger(Trigger.Event.MODE_MENU_EDIT)); playHaptic(16) }
            }
            else -> {
                val context = CameraApp.sInstance.cameraActivityWindow?.context
                // Only a CLI camera activity is finished; any other context ignores the tap.
                if (context is CliCameraActivity)
                    context.finish()
            }
        }
    }
}
