/*
 * Looks up the four views of a tutorial page once per holder, so binding does not search the view
 * tree again. requireViewById throws if the layout lacks any of these ids.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera3.R

class TutorialViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val contentBackground : ImageView = view.requireViewById(R.id.tutorial_content_background)
    val contentImage: ImageView = view.requireViewById(R.id.tutorial_content_image)
    val contentHeader: TextView = view.requireViewById(R.id.tutorial_content_title)
    val contentText: TextView = view.requireViewById(R.id.tutorial_content_text)
}
