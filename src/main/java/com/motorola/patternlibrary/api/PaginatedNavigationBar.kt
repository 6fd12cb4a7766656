/*
 * A ConstraintLayout that pairs back and forward buttons with a scrolling dot indicator to page
 * through a ViewPager2. Styled attributes set the button labels and whether the buttons show, then
 * the layout is inflated and its three child views looked up. Once setViewPager2 supplies the
 * pager, the buttons move it one page at a time, and checkButtonVisibility re-styles them from the
 * current index and the captured page count. The click handlers use the pager, so setViewPager2
 * must run before the buttons are tapped.
 */
package com.motorola.patternlibrary.api

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.motorola.camera3.R
import java.util.Objects
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import ru.tinkoff.scrollingpagerindicator.ViewPager2Attacher

open class PaginatedNavigationBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
  @JvmField
  var mSize: Int = 0

  @JvmField
  var mViewPager2: ViewPager2? = null

  @JvmField
  var mNegativeButtonText: String? = null

  @JvmField
  var mPositiveButtonText: String? = null

  @JvmField
  var mShowNavigationButtons: Boolean? = null

  @JvmField
  var mShowNegativeButtonOnStart: Boolean? = null

  lateinit var mNegativeButton: MaterialButton

  lateinit var mPositiveButton: MaterialButton

  lateinit var mScrollingLayout: ScrollingPagerIndicator

  init {
    val theme: Resources.Theme = context.theme
    // Indices 0 to 3 follow the attribute order in the styleable. Missing labels read as null, and
    // the two flags default to true.
    val typedArray = theme.obtainStyledAttributes(attrs, R.styleable.PaginatedNavigationBar, 0, 0)
    try {
      this.mNegativeButtonText = typedArray.getString(0)
      this.mPositiveButtonText = typedArray.getString(1)
      this.mShowNavigationButtons = typedArray.getBoolean(2, true)
      this.mShowNegativeButtonOnStart = typedArray.getBoolean(3, true)
    } finally {
      // Recycling in finally hands the TypedArray back even if a read throws.
      typedArray.recycle()
    }
    View.inflate(context, R.layout.paginated_navigation_bar, this)
    mNegativeButton = findViewById<MaterialButton>(R.id.negative_button)!!
    mPositiveButton = findViewById<MaterialButton>(R.id.positive_button)!!
    mScrollingLayout = findViewById<ScrollingPagerIndicator>(R.id.page_indicator)!!
    if (!this.mShowNavigationButtons!!) {
      mPositiveButton.setVisibility(View.GONE)
      mNegativeButton.setVisibility(View.GONE)
      // With the buttons hidden, the start flag is forced false so its getter agrees with what is
      // shown.
      this.mShowNegativeButtonOnStart = false
    } else {
      // No pager is attached yet and mSize is still 0, so this only applies the first-page labels.
      checkButtonVisibility(0)
      mPositiveButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          // Moves forward only while mSize exceeds the current index, then re-styles the buttons
          // for the new page.
          if (this@PaginatedNavigationBar.mSize > mViewPager2!!.getCurrentItem()) {
            mViewPager2!!.setCurrentItem(mViewPager2!!.getCurrentItem() + 1)
            this@PaginatedNavigationBar.checkButtonVisibility(mViewPager2!!.getCurrentItem())
          }
        }
      }
)
      mNegativeButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          if (mViewPager2!!.getCurrentItem() > 0) {
            mViewPager2!!.setCurrentItem(mViewPager2!!.getCurrentItem() - 1)
            this@PaginatedNavigationBar.checkButtonVisibility(mViewPager2!!.getCurrentItem())
          }
        }
      }
)
    }
  }

  /**
   * With mSize 4: position 0 shows both text labels and hides back if the start flag is false;
   * position 3 turns forward into done and leaves back as it was; positions 1 and 2 show arrow
   * icons with no text. With mSize 1, position 0 matches first, so forward never reads done.
   */
  fun checkButtonVisibility(position: Int) {
    if (this.mShowNavigationButtons!!) {
      mNegativeButton.setVisibility(View.VISIBLE)
      mPositiveButton.setVisibility(View.VISIBLE)
      if (position == 0) {
        if (!this.mShowNegativeButtonOnStart!!) {
          mNegativeButton.setVisibility(View.GONE)
        }
        // Clearing the icon removes an arrow left over from a middle page before the text label is
        // restored.
        mNegativeButton.setIconResource(0)
        mNegativeButton.setText(this.mNegativeButtonText)
        mPositiveButton.setIconResource(0)
        mPositiveButton.setText(this.mPositiveButtonText)
        return
      }
      if (position == (mSize - 1)) {
        mPositiveButton.setIconResource(0)
        mPositiveButton.setText(R.string.done)
        return
      }
      mNegativeButton.setText("")
      mNegativeButton.setIconResource(R.drawable.keyboard_arrow_left)
      mPositiveButton.setText("")
      mPositiveButton.setIconResource(R.drawable.keyboard_arrow_right)
    }
  }

  fun setViewPager2(mViewPager: ViewPager2) {
    this.mViewPager2 = mViewPager
    // The page count is read once, so the adapter must already be set.
    mSize = Objects.requireNonNull(mViewPager.getAdapter())!!.getItemCount()
    // Refresh the buttons whenever the pager moves.
    mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      // Scroll callbacks fire throughout a swipe, so swipes re-style the buttons too. The current
      // item is read instead of the scrolled position.
      override fun onPageScrolled(position: Int, positionOffset: Float,
          positionOffsetPixels: Int) {
        this@PaginatedNavigationBar.checkButtonVisibility(Objects.requireNonNull(mViewPager2)!!
            .getCurrentItem())
      }
    }
)
    mViewPager.setOffscreenPageLimit(5)
    // The indicator dots follow the pager through the library's ViewPager2 attacher.
    mScrollingLayout.attachToPager(mViewPager, ViewPager2Attacher())
  }

  fun getNegativeButtonText(): String? {
    return mNegativeButtonText
  }

  fun getPositiveButtonText(): String? {
    return mPositiveButtonText
  }

  fun getShowNavigationButtons(): Boolean? {
    return mShowNavigationButtons
  }

  fun getShowNegativeButtonOnStart(): Boolean? {
    return mShowNegativeButtonOnStart
  }

  /**
   * These setters only store values, which are read on the next checkButtonVisibility call.
   */
  fun setNavigationButtons(mShowNavigationButtons: Boolean?) {
    this.mShowNavigationButtons = mShowNavigationButtons
  }

  fun setNegativeButtonText(mNegativeButtonText: String?) {
    this.mNegativeButtonText = mNegativeButtonText
  }

  fun setPositiveButtonText(mPositiveButtonText: String?) {
    this.mPositiveButtonText = mPositiveButtonText
  }

  fun setShowNegativeButtonOnStart(mShowNegativeButtonOnStart: Boolean?) {
    this.mShowNegativeButtonOnStart = mShowNegativeButtonOnStart
  }
}
