package com.motorola.patternlibrary.api

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.motorola.camera3.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Header row that unfolds a gallery of cards below it. The header shows the number of unread
 * cards as a badge; a tap on it opens or closes the gallery. The listener hears about opening,
 * closing and the page shown.
 */
class DropDownGalleryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Told when the gallery opens or closes and when another page is shown. */
    interface Listener {
        fun onExpanded()

        fun onCollapsed()

        fun onPageSelected(position: Int)
    }

    /** The pager of the cards with its page dots (id page_indicator). */
    class GalleryView(context: Context) : LinearLayout(context) {
        @JvmField
        val mViewPager2: ViewPager2 = ViewPager2(context)

        @JvmField
        val mPageIndicator: ScrollingPagerIndicator = ScrollingPagerIndicator(context)

        init {
            orientation = VERTICAL
            mPageIndicator.id = R.id.page_indicator
            addView(mViewPager2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(mPageIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.CENTER_HORIZONTAL })
        }
    }

    private class CardHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    private inner class CardAdapter : RecyclerView.Adapter<CardHolder>() {
        override fun getItemCount(): Int = motoCardViews?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
            val container = FrameLayout(parent.context)
            container.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return CardHolder(container)
        }

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val card = motoCardViews?.get(position) ?: return
            (card.parent as? ViewGroup)?.removeView(card)
            holder.container.removeAllViews()
            holder.container.addView(card)
        }
    }

    @JvmField
    val mGalleryView: GalleryView = GalleryView(context)

    private val mHeader = LinearLayout(context)
    private val mBadge = TextView(context)
    private val mAdapter = CardAdapter()
    private var mListener: Listener? = null
    private var mExpanded = false

    var motoCardViews: ArrayList<MotoCardView>? = null
        set(value) {
            field = value
            mAdapter.notifyDataSetChanged()
        }

    init {
        orientation = VERTICAL
        mHeader.orientation = HORIZONTAL
        mHeader.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        mHeader.addView(mBadge)
        mHeader.setOnClickListener {
            if (mExpanded) collapseDropDownGalleryView() else expandDropDownGalleryView()
        }
        mBadge.visibility = View.GONE
        addView(mHeader, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mGalleryView.mViewPager2.adapter = mAdapter
        mGalleryView.mPageIndicator.attachToPager(mGalleryView.mViewPager2)
        mGalleryView.mViewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mListener?.onPageSelected(position)
            }
        })
        mGalleryView.visibility = View.GONE
        addView(mGalleryView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    fun setCurrentPage(page: Int) {
        val count = mAdapter.itemCount
        if (count > 0) {
            mGalleryView.mViewPager2.setCurrentItem(page.coerceIn(0, count - 1), false)
        }
    }

    /** Shows the count on the header; 0 hides the badge. */
    fun setBadgeIndicator(count: Int) {
        mBadge.text = count.toString()
        mBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun expandDropDownGalleryView() {
        if (mExpanded) return
        mExpanded = true
        mGalleryView.visibility = View.VISIBLE
        mListener?.onExpanded()
    }

    fun collapseDropDownGalleryView() {
        if (!mExpanded) return
        mExpanded = false
        mGalleryView.visibility = View.GONE
        mListener?.onCollapsed()
    }
}
