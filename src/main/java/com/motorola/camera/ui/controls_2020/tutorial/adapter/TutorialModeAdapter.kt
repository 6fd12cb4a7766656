/*
 * Binds a list of TutorialModeConfig pages to RecyclerView items, showing each page as either a
 * video card or a static background image, plus a tinted icon, a title and content text.
 * onCreateViewHolder inflates the item layout and records the screen width. onBindViewHolder uses
 * that width, through a callback passed to the video view's init, to size the video to its own
 * aspect ratio. onViewRecycled stops and releases the video's media player off the calling thread.
 * screenList and navbarHeight are public and are read on each bind.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.ui.controls_2020.tutorial.TutorialModeConfig
import com.motorola.camera3.R

import java.util.concurrent.CompletableFuture

class TutorialModeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var screenList = emptyList<TutorialModeConfig>()
    /**
     * Screen width in pixels, set in onCreateViewHolder; while it is still 0 the video height is
     * left as laid out.
     */
    private var screeWidth = 0
    /**
     * Extra bottom margin added to the content text on every bind, on top of the margin the layout
     * first had.
     */
    var navbarHeight = 0

    override fun getItemCount(): Int {
        return screenList.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TutorialModeViewHolder
        val item = screenList[position]

        // Bind the item card content, video or static image based on the resources in
        // the given item
        val isVideo = item.mIsVideo
        val itemCard = viewHolder.itemCard
        val itemVideo = viewHolder.itemVideo
        val itemBackground = viewHolder.itemBackground

        if (isVideo) {
            itemBackground.visibility = View.GONE
            itemCard.visibility = View.VISIBLE
            itemVideo.visibility = View.VISIBLE

            // Callback handed to itemVideo.init. It scales the height to the screen width by
            // integer math: for a 1080 px screen and a 1920x1080 video, 1080 * 1080 / 1920 gives
            // 607. It then forwards touches on the card to the video view.
            val cancel = {
                if (screeWidth != 0) {
                    itemVideo.layoutParams.height =
                            screeWidth * itemVideo.mVideoHeight / itemVideo.mVideoWidth
                }
                itemCard.setOnTouchListener { v, event ->
                    itemVideo.onTouchEvent(event)
                }
            }
            itemVideo.init(cancel)

        } else {
            itemCard.visibility = View.GONE
            itemVideo.visibility = View.GONE
            itemBackground.visibility = View.VISIBLE
            itemBackground.setImageResource(item.mBackgroundRes)
        }

        // Show comparison image if have one
        val itemComparison = viewHolder.itemComparison
        if (item.mHasComparison) {
            itemComparison.visibility = View.VISIBLE
        } else {
            itemComparison.visibility = View.GONE
        }

        // Once target image set, background image doesn't be needed anymore.
        val icon = viewHolder.itemIcon
        icon.setBackgroundResource(0)

        icon.setImageResource(item.mIcon)
        // MULTIPLY tints the icon's pixels with the common tutorial color.
        icon.setColorFilter(ContextCompat.getColor(icon.context, R.color.tutorial_mode_common_color),
                PorterDuff.Mode.MULTIPLY)
        viewHolder.itemTitle.text = item.mTitle
        viewHolder.itemContent.apply {
            text = item.mContent
            // The view's tag caches the layout's original bottom margin. For example, with a base
            // of 40 and a navbarHeight of 120, every bind sets 160 rather than adding 120 again
            // each time.
            val baseBottomMargin = (tag as? Int)
                    ?: (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin.also { tag = it }
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // The margin is added to the bottom margin recorded on the first bind, so a
                // rebind of the same view keeps the same margin.
                setMargins(0, 0, 0, baseBottomMargin + navbarHeight)
            }
            requestLayout()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(
                        R.layout.tutorial_mode_item,
                        parent,
                        false)
        // Taken again on every holder creation, so it follows the current display metrics.
        screeWidth = parent.resources.displayMetrics.widthPixels
        val viewHolder = TutorialModeViewHolder(view)

        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as TutorialModeViewHolder

        // Remove the video resources while the view is hide
        // If player not null, end looping and reset player to null
        val itemVideo = viewHolder.itemVideo
        // Only video items are checked; static-image items have their video view GONE.
        if (itemVideo.visibility == View.VISIBLE) {
            val mediaPlayer = itemVideo.mediaPlayer
            if (mediaPlayer != null) {
                // The field is cleared before the asynchronous release, so the view no longer
                // refers to a player that is being stopped.
                itemVideo.mediaPlayer = null
                // cancel(false) does not interrupt a preparation task that is already running.
                itemVideo.prepareStartFuture.cancel(false)
                // Stop, surface detach and release run on the common ForkJoin pool, so recycling
                // does not wait on the player.
                CompletableFuture.runAsync {
                    mediaPlayer.stop()
                    mediaPlayer.setSurface(null)
                    mediaPlayer.release()
                }
            }
        }
    }
}
