/*
 * Displays one tip page with an image, a title and a description, each taken from a resource ID
 * passed in the fragment arguments. onCreateView only inflates the layout. onViewCreated then
 * fills in whichever of the three keys are present. A missing key, or no arguments at all, leaves
 * that view with whatever the layout gives it.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.motorola.camera.CameraApp
import com.motorola.camera3.R

class TipsObjectFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val currentView = inflater.inflate(R.layout.settings_tips_object, container, false)
        return currentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Text is loaded through the application instance, while the drawable below is resolved
        // with the view's own context, so the drawable follows the view's theme.
        val context = CameraApp.sInstance
        // Retrieve the arguments set on this Fragment
        arguments?.let { bundle ->
            if (bundle.containsKey("imgDrawable")) {
                // The non-null assertion means the inflated layout must contain this view whenever
                // the key is supplied, and the same holds for the title and description views.
                val currentImage = view.findViewById<ImageView>(R.id.tipsImage)!!
                currentImage.setImageDrawable(ContextCompat.getDrawable(
                        view.context, bundle.getInt("imgDrawable")))
            }
            if (bundle.containsKey("title")) {
                val currentTitle = view.findViewById<TextView>(R.id.tipsTitle)!!
                currentTitle.text = context.getText(bundle.getInt("title"))
            }
            if (bundle.containsKey("description")) {
                val description = view.findViewById<TextView>(R.id.tipsDescription)!!
                description.text = context.getText(bundle.getInt("description"))
            }
        }
    }
}
