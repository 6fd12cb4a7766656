/*
 * Shows a list of ScreenConfig pages in a RecyclerView. onCreateViewHolder inflates tutorial_item
 * into a TutorialViewHolder, and onBindViewHolder fills its background, image, header and text
 * from screenList at that position. Assigning screenList does not notify the RecyclerView by
 * itself.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.tutorial.ScreenConfig
import com.motorola.camera3.R

class TutorialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var screenList: List<ScreenConfig> = emptyList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only TutorialViewHolder.
        val viewHolder: TutorialViewHolder = holder as TutorialViewHolder
        var screenConfig: ScreenConfig = screenList[position]

        // A resource id of 0 means there is no background, so the view is hidden.
        if (screenConfig.mBackgroudRes != 0) {
            viewHolder.contentBackground.setImageResource(screenConfig.mBackgroudRes)
            viewHolder.contentBackground.visibility = View.VISIBLE
        } else {
            viewHolder.contentBackground.visibility = View.GONE
        }

        viewHolder.contentImage.also {
            // Holders are recycled, so each branch clears what the other branch set. An animated
            // entry's resource must be an AnimationDrawable, or the cast below throws.
            if (screenConfig.mIsAnimation) {
                it.setImageResource(0)
                it.setBackgroundResource(screenConfig.mContentRes)
                (it.background as AnimationDrawable).start()
            } else {
                it.setBackgroundResource(0)
                it.setImageResource(screenConfig.mContentRes)
            }
        }

        viewHolder.contentHeader.setText(screenConfig.mHeaderRes)
        viewHolder.contentText.setText(screenConfig.mDescriptionRes)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.tutorial_item, parent, false);
        return TutorialViewHolder(view);
    }

    override fun getItemCount(): Int {
        return screenList.size
    }

}
