/*
 * Runs a toggle button that opens and closes a horizontal list of photo filters, along with a
 * reset button, a filter-name label that fades in and out, and two lens shortcut views. A click
 * checks stateShow and calls showSliderBar or showToggle. These swap which views are visible,
 * shrink and regrow the button while flipping its selected state, and register or remove the
 * listener on MEISHE_LUT_FILE_NAME that refreshes the label. The views exist only after
 * inflateViewStub has run. That method also fills FilterMeisheUtil.filterMap from Mcf capabilities
 * and subscribes filterListUpdateObserver to the shared view model, whose posts lead into
 * updateFilterVisibility. stateChanged maps camera state machine events to show, hide and listener
 * registration. On layouts with a cli cutout, extra translations apply, and a rotation of 180
 * mirrors the parent view.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.ArraySet
import android.util.Log
import android.util.Pair
import android.util.StateSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingLockedChangeListener
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.layoutmanager.LayoutManager as CameraLayoutManager
import com.motorola.camera.ui.layoutmanager.hasCliCutout
import com.motorola.camera.utility.FilterMeisheUtil
import com.motorola.camera.utility.ailens.AiLensAccessorHelper
import com.motorola.camera.utility.lens.LensApiHelper
import com.motorola.camera3.R

class FilterMeisheComponent(parentView: View?, eventListener: EventListener) :
    ToggleBarComponent(parentView, eventListener) {
    /**
     * Label animation, built in inflateViewStub as a fade-in followed by a delayed fade-out.
     * onTextUpdate restarts it and showToggle cancels it.
     */
    private val animationTextView = AnimatorSet()
    /**
     * Replaced on every animated open or close. hide and animateHide check isRunning together with
     * stateShow, so a state-driven hide cannot cut short an opening animation.
     */
    var buttonControlAnimator = ValueAnimator()
    /**
     * True from the moment an animated showSliderBar starts until showToggle(true) or app closing
     * clears it. The click listener reads it to decide which way to toggle. It is volatile so a
     * write on one thread is seen on another.
     */
    @Volatile
    var stateShow = false
    /**
     * Null until inflateViewStub finds it. Every use goes through a null check, except inside
     * updateFilterVisibility after its early return.
     */
    var filtersRecycler: FilterMeisheRecyclerView? = null
    private var textView: TextView? = null
    var viewModel: FilterMeisheViewModel? = null
    private var resetButton: ImageButton? = null
    /**
     * Both lens views stay null when Util.isPrcBuild() is true, because inflateViewStub skips the
     * lookup in that case.
     */
    var googleLens: View? = null
    var microsoftCopilot: View? = null
    /**
     * When true, updateAiLens returns at once without touching either lens view.
     */
    var lensAllowed = false
    /**
     * Set in updateViewStub from AiLensAccessorHelper. It gates the microsoftCopilot view when
     * AI_LENS_MODE is 0.
     */
    var aiLensAllowed = false
    /**
     * Redraws every filter item on the UI thread whenever the lock state of MOTION_PHOTOS changes.
     * stateChanged registers it when leaving the inflation states during camera init and removes
     * it on app closing.
     */
    private val motionPhotoListener = SettingLockedChangeListener<Int> {
        runOnUiThread { filtersRecycler?.adapter?.notifyDataSetChanged() }
    }
    // The engine posts its effects (name and thumbnail) again with each frame's thumbnails; a
    // new list (other names) replaces the adapter's, and each post redraws them.
    private val filterListUpdateObserver = Observer<Any?> { list ->
        val effects = (filtersRecycler?.adapter as FilterMeisheAdapter?)?.effects
        // The cast is unchecked, so a posted value that is not a list fails here. Each pair holds
        // an effect name and its thumbnail.
        val posted = list as List<Pair<String, Bitmap>>
        // Example: the adapter holds names [a, b]. A post of [a, c] rebuilds the list with a new
        // MutableLiveData per item, while a post of [a, b] keeps the existing items. If the
        // recycler or adapter is missing, effects is null and neither branch runs.
        if (effects != null && effects.map { it.first } != posted.map { it.first }) {
            effects.clear()
            posted.mapTo(effects) { Pair(it.first, MutableLiveData<Bitmap?>(it.second)) }
        } else if (effects != null) {
            // Same names, but the engine may have made new bitmaps: the items take those.
            posted.forEachIndexed { i, p ->
                val item = effects[i].second as MutableLiveData<Bitmap?>
                // The comparison is by reference, so an item's observers fire only when the engine
                // hands over a different Bitmap object.
                if (item.value !== p.second) item.value = p.second
            }
        }
        // Runs after every post. It returns early unless thumbnails are being updated and the list
        // is not empty.
        updateFilterVisibility()
    }
    /**
     * Registered only while the slider bar is open: showSliderBar adds it and showToggle removes
     * it. It refreshes the label whenever the selected filter changes.
     */
    private val filterSettingChangeListener = SettingChangeListener<Any?> {
        runOnUiThread { onTextUpdate() }
    }

    companion object {
        private val TAG = FilterMeisheComponent::class.simpleName

        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(ToggleBarComponent.LISTENED_STATES)
            addAll(arrayOf(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY))
        }

        @JvmStatic
        fun animateHideView(view: View?) {
            view?.apply {
                isEnabled = false
                animate().scaleX(0f).scaleY(0f).alpha(0f).start()
                visibility = View.GONE
            }
        }

        @JvmStatic
        fun animateShowView(view: View?) {
            // Visibility and enabled state are set before the animation starts, so the view can
            // take touches while it grows.
            view?.apply {
                visibility = View.VISIBLE
                isEnabled = true
                animate().alpha(1f).scaleX(1f).scaleY(1f).start()
            }
        }
    }

    /**
     * The parameterless form used by the parent class always animates.
     */
    override fun showSliderBar() {
        showSliderBar(true)
    }

    override fun showToggle() {
        showToggle(true)
    }

    /**
     * Does nothing unless the layout has a cli cutout. showSliderBar passes true and showToggle
     * passes false. With false, the parent view animates back to translation 0 and the label is
     * not moved.
     */
    fun changeComponentPosition(portrait: Boolean) {
        val layoutManager = mEventHandler.layoutManager
        if (!layoutManager.hasCliCutout()) {
            return
        }
        var requestTranslation = 0f
        if (portrait) {
            var translateTextView = true
            // The label is moved above the list and the parent shifted by
            // getInvertTranslationY(true), unless the orientation is 180.
            requestTranslation = getInvertTranslationY(true)
            if (mOrientation == 180) {
                val margin =
                    mParentView.resources.getDimensionPixelSize(R.dimen.filter_toggle_rotated_margin_bottom).toFloat()
                // Example: a guideline of 100, a density of 2, a margin of 20, a base translation
                // of -50 and a preview bottom of 300 give (168 × 2) + 20 - 50 - 300 = 6. At 180
                // the label keeps its current anchoring.
                requestTranslation = (layoutManager.captureBarGuideLine + 68) *
                        (mEventHandler.layoutManager as CameraLayoutManager).mSurfaceDensity +
                        margin + requestTranslation - CameraApp.sInstance.mPreviewRect.bottom
                translateTextView = false
            }
            changeTextPosition(translateTextView)
        }
        mParentView.animate().translationY(requestTranslation).start()
    }

    /**
     * true anchors the label's bottom to the top of the list (label above it), and false anchors
     * the label's top to the bottom of the list. The opposite vertical constraint is cleared first
     * so only one remains. mParentView must be a ConstraintLayout. The cloned set is applied even
     * when the label or list is null.
     */
    fun changeTextPosition(portrait: Boolean) {
        if (!mEventHandler.layoutManager.hasCliCutout()) {
            return
        }
        val set = ConstraintSet()
        set.clone(mParentView as ConstraintLayout)
        val textView = this.textView
        val filtersRecycler = this.filtersRecycler
        if (textView != null && filtersRecycler != null) {
            val startSide: Int
            val endId: Int
            val endSide: Int
            if (portrait) {
                set.clear(textView.id, ConstraintSet.TOP)
                startSide = ConstraintSet.BOTTOM
                endId = filtersRecycler.id
                endSide = ConstraintSet.TOP
            } else {
                set.clear(textView.id, ConstraintSet.BOTTOM)
                startSide = ConstraintSet.TOP
                endId = filtersRecycler.id
                endSide = ConstraintSet.BOTTOM
            }
            val margin = textView.resources.getDimensionPixelSize(R.dimen.filter_text_margin_bottom)
            set.connect(textView.id, startSide, endId, endSide, margin)
        }
        set.applyTo(mParentView as ConstraintLayout)
    }

    /**
     * isFadeOut true animates alpha from 0 to 1, and false from 1 to 0. inflateViewStub uses true
     * for the fade-in step. The duration and delay sit on an inner set, which the returned set
     * wraps.
     */
    fun fadeAnimatorSet(view: TextView, duration: Long, delay: Long, isFadeOut: Boolean): AnimatorSet {
        val animatorSet = AnimatorSet()
        AnimatorSet().run {
            setDuration(duration)
            setStartDelay(delay)
            val startAlpha = if (isFadeOut) 0f else 1f
            val endAlpha = if (isFadeOut) 1f else 0f
            playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha))
            animatorSet.play(this)
        }
        return animatorSet
    }

    /**
     * @return Drawable for button icon
     */
    override val drawableIcon: Drawable? get() {
        return ContextCompat.getDrawable(mParentView.context, R.drawable.ic_live_filters)
    }

    /**
     * Off a cli display, returns 0 unless the face beauty slider state is active, in which case it
     * returns filter_toggle_bar_offset. On a cli display, it returns 0 when there is no cutout,
     * when the slider bar is visible, or when a cli ultra-wide camera exists. Otherwise rotations
     * 0, 90 and 270 give +cli_without_zoom_toggle_translation, 180 gives its negative, and any
     * other value gives 0.
     */
    fun getToggleTranslationY(rotation: Int, isSliderBarVisible: Boolean): Float {
        val resources = mParentView.resources
        if (!mEventHandler.isCliDisplay) {
            if (!toggleBarsStateHelper.isFaceBeautySliderState()) {
                return 0f
            }
            return mParentView.resources.getDimension(R.dimen.filter_toggle_bar_offset)
        }
        if (!mEventHandler.layoutManager.hasCliCutout() || isSliderBarVisible) {
            return 0f
        }
        if (mEventHandler.isCliDisplay && SettingsManager.hasCliUwCamera()) {
            return 0f
        }
        if (rotation == 0 || rotation == 90 || rotation == 270) {
            return resources.getDimension(R.dimen.cli_without_zoom_toggle_translation)
        } else if (rotation == 180) {
            return -resources.getDimension(R.dimen.cli_without_zoom_toggle_translation)
        }
        return 0f
    }

    /**
     * Example: a margin of 40, a button size of 48 and a toggle margin of 8 give 40 - 24 = 16.
     * With changeTextPos the button size and margin are also subtracted: 16 - 56 = -40.
     */
    fun getInvertTranslationY(changeTextPos: Boolean): Float {
        var translationY: Float =
            mParentView.resources.getDimensionPixelSize(R.dimen.filter_toggle_margin_bottom) -
                    mParentView.resources.getDimension(R.dimen.button_size) / 2
        if (changeTextPos) {
            translationY -= mParentView.resources.getDimension(R.dimen.button_size) +
                    mParentView.resources.getDimension(R.dimen.toggle_bar_margin)
        }
        return translationY
    }

    /**
     * Only the label is handed to the parent's limited rotation.
     */
    override fun getLimitRotatedViews(): List<View> = if (textView != null) listOf(textView!!) else emptyList()

    override fun getRotatedViews(): List<View> {
        // Collects the button, reset button and both lens views in that order, skipping any that
        // are null.
        val rotatedViews = mutableListOf<View>()
        buttonControl?.apply { rotatedViews.add(this) }
        resetButton?.apply { rotatedViews.add(this) }
        googleLens?.apply { rotatedViews.add(this) }
        microsoftCopilot?.apply { rotatedViews.add(this) }
        return rotatedViews
    }

    override fun hide() {
        // Ignored while the opening animation is running, so the slider bar stays up until it has
        // finished opening.
        if (buttonControlAnimator.isRunning && stateShow) {
            return
        }
        super.hide()
        // Stops thumbnail refreshes, so updateFilterVisibility returns early while the component
        // is hidden.
        viewModel?.shouldUpdateThumbnails = false
    }

    override fun show() {
        super.show()
        // Thumbnails resume only when the button is in its selected state, meaning the slider bar
        // is open.
        if (buttonControl?.isSelected == true) {
            viewModel?.shouldUpdateThumbnails = true
        }
    }

    override fun animateHide() {
        if (buttonControlAnimator.isRunning && stateShow) {
            return
        }
        super.animateHide()
        filtersRecycler?.apply {
            // Blocks scrolling while the list is visible. The touch listener added in
            // inflateViewStub then intercepts every touch on the list until animateShow clears the
            // flag.
            if (visibility == View.VISIBLE && true != disableScroll)
                disableScroll = true
        }
        viewModel?.shouldUpdateThumbnails = false
    }

    override fun animateShow() {
        super.animateShow()
        filtersRecycler?.apply {
            if (disableScroll) disableScroll = false
        }
        if (buttonControl?.isSelected == true) {
            viewModel?.shouldUpdateThumbnails = true
        }
    }

    fun showSliderBar(animate: Boolean) {
        // Has no effect outside photo filter mode.
        if (!SettingsHelper.isPhotoFilterMode()) {
            return
        }
        SettingsManager.registerChangeListener(
            SettingsManager.MEISHE_LUT_FILE_NAME,
            filterSettingChangeListener
        )
        val translation =
            if (mEventHandler.isCliDisplay)
                // On a cli display the button, reset button and label stay at their base position.
                // Elsewhere they are raised by filter_toggle_bar_offset.
                0f
            else
                mParentView.resources.getDimension(R.dimen.filter_toggle_bar_offset)
        resetButton?.animate()?.translationY(translation)?.start()
        textView?.animate()?.translationY(translation)?.start()
        animateHideView(googleLens)
        animateHideView(microsoftCopilot)
        animateShowView(resetButton)
        if (animate) {
            // Set before the animation starts so a hide arriving mid-animation is ignored.
            stateShow = true
            mParentView.resources.getString(R.string.talkback_toggle_close).let {
                // The parent's showSliderBar runs halfway through the button animation, when the
                // button has shrunk to zero.
                animateButtonControl(it, translation, true) { super.showSliderBar() }
            }
        } else {
            buttonControl?.apply {
                isSelected = true
                translationY = translation
                contentDescription = resources.getString(R.string.talkback_toggle_close)
            }
        }
        // In the shown code the list itself becomes visible later, in updateFilterVisibility, once
        // the view model posts thumbnails. Setting shouldUpdateThumbnails last lets that happen.
        animateShow()

        changeComponentPosition(true)
        viewModel?.shouldUpdateThumbnails = true
    }

    override fun rotate(rotation: Int) {
        // The parent rotation always runs. The cutout-specific layout below needs the inflated
        // views.
        rotate(rotation, false)
        if (!isViewStubInflated) return
        if (mEventHandler.layoutManager.hasCliCutout()) {
            buttonControl?.let {
                // When the slider bar is open, the whole component is repositioned first.
                // getToggleTranslationY returns 0 for a selected button.
                if (it.isSelected) changeComponentPosition(true)
                it.translationY = getToggleTranslationY(rotation, it.isSelected)
            }

            if (rotation == 0 || rotation == 90 || rotation == 270) {
                // Rotations 0, 90 and 270 reset the label, parent view and list layout manager to
                // identity, and call requestLayout so the parent is measured again.
                textView?.apply {
                    setRotation(0f)
                    setScaleX(1f)
                }

                mParentView?.apply {
                    translationY = 0f
                    this.rotation = 0f
                    scaleY = 1f
                    requestLayout()
                }

                (filtersRecycler?.layoutManager as? RotationAwareLinearLayoutManager)?.scaleX = 1f
            } else if (rotation == 180) {
                // At 180 the parent is rotated by 180 and flipped vertically, the label is rotated
                // and flipped horizontally, and the list's layout manager is flipped horizontally.
                // The parent also takes the inverted translation without the label offset.
                textView?.apply {
                    setRotation(180f)
                    setScaleX(-1f)
                }

                mParentView?.apply {
                    translationY = getInvertTranslationY(false)
                    this.rotation = 180f
                    scaleY = -1f
                    requestLayout()
                }

                (filtersRecycler?.layoutManager as? RotationAwareLinearLayoutManager)?.scaleX = -1f
            }
        }
    }

    fun animateButtonControl(
        contDesc: String,
        initialTranslation: Float,
        isBottomAnimation: Boolean,
        action: () -> Unit
    ) {
        // Closing on a cli display switches the button at once, with no animation.
        if (mEventHandler.isCliDisplay && !isBottomAnimation) {
            buttonControl?.apply {
                isSelected = false
                translationY = initialTranslation
                action.invoke()
                contentDescription = contDesc
            }
            return
        }
        buttonControlAnimator =
            ValueAnimator.ofFloat(1f, 0f, 1f).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    buttonControl?.apply {
                        scaleX = value
                        scaleY = value
                        // Switch the button state once it is fully shrunk
                        if (animation.animatedFraction >= 0.5f && isSelected != isBottomAnimation) {
                            isSelected = isBottomAnimation
                            translationY = initialTranslation
                            action.invoke()
                            contentDescription = contDesc
                        }
                    }
                }
            }
        buttonControlAnimator.start()
    }

    fun showToggle(animate: Boolean) {
        // Has no effect outside photo filter mode.
        if (!SettingsHelper.isPhotoFilterMode()) {
            return
        }
        // Cancelling a running label animation also fires its end callback, which sets the label
        // to GONE.
        animationTextView.cancel()
        super.showToggle()

        SettingsManager.unregisterChangeListener(
            SettingsManager.MEISHE_LUT_FILE_NAME,
            filterSettingChangeListener
        )

        filtersRecycler?.apply {
            // The scroll listener is left attached while the user is dragging. registered stays
            // true in that case, so updateFilterVisibility does not add it a second time.
            if (!isDragging && registered) {
                removeOnScrollListener(scrollListener)
                registered = false
            }
        }

        // Computed for a closed bar, so on cutout layouts it depends on the current orientation.
        val initialPosition = getToggleTranslationY(mOrientation, false)

        animateHideView(resetButton)

        if (animate) {
            // Cleared before the animation starts, so hide and animateHide work again at once.
            stateShow = false
            mParentView.resources.getString(
                R.string.talkback_live_filters_toggle_open
            ).let {
                animateButtonControl(it, initialPosition, false) { super.showToggle() }
            }
        } else {
            buttonControl?.apply {
                isSelected = false
                if (mEventHandler.isCliDisplay) translationX = 0f
                translationY = initialPosition
                contentDescription = resources.getString(R.string.talkback_live_filters_toggle_open)
            }
        }

        // INVISIBLE rather than GONE, so the list keeps its place in the layout.
        filtersRecycler?.apply { visibility = View.INVISIBLE }
        // Lens shortcuts are re-evaluated only when closing. showSliderBar hides them.
        updateLens()
        updateAiLens()

        if (mEventHandler.layoutManager.hasCliCutout()) {
            mParentView.translationY =
                if (mOrientation == 180)
                    getInvertTranslationY(false)
                else
                    0f
        }
        changeComponentPosition(false)
        animateShow()

        // Thumbnail posts stop updating the list while the bar is closed.
        viewModel?.shouldUpdateThumbnails = false
        // With display flash enabled, the label and button go back to their normal colors.
        if (SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH))) {
            // Reset color when display flash is enabled
            reverseColor(false)
        }
    }

    fun updateFilterVisibility() {
        // Returns when the list is missing, thumbnail updates are off, or no effects have arrived.
        // The adapter must be a FilterMeisheAdapter, since the cast here is not optional.
        val filtersRecycler = filtersRecycler ?: return
        val adapter = filtersRecycler.adapter as FilterMeisheAdapter

        if (viewModel?.shouldUpdateThumbnails != true || adapter.effects.isEmpty()) {
            return
        }
        val selected = SettingsManager
            .get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue as String
        // An empty setting gives index 0. An unknown name gives index 0, because find returns null
        // and indexOf(null) returns -1. Example: with effects [original, warm, cool] and the
        // setting "cool", the index is 2.
        val selectedEffect = if (selected.isEmpty()) 0 else {
            val index = adapter.effects.indexOf(adapter.effects.find { effect ->
                effect.first == selected
            })
            if (index > 0) index else 0
        }

        val itemHalfSize = filtersRecycler.resources.getDimension(R.dimen.filter_image_item_size) / 2
        // The spacing used is a quarter of modes_menu_item_spacing.
        val itemSpacing = filtersRecycler.resources.getDimension(R.dimen.modes_menu_item_spacing) / 4
        // The selected item is centred and selected: the list's half-width padding puts an item's
        // start at the centre, so it is moved back by half an item and the spacing.
        runOnUiThread(FilterMeisheScrollRunnable(filtersRecycler, selectedEffect, itemHalfSize, itemSpacing, adapter, this))
        runOnUiThread { adapter.notifyDataSetChanged() }
        // True on the first show after showToggle removed the scroll listener, or on the first
        // show ever. Only then is the label flashed.
        val firstShow = !filtersRecycler.registered
        if (!filtersRecycler.registered) {
            filtersRecycler.addOnScrollListener(filtersRecycler.scrollListener)
            filtersRecycler.registered = true
        }
        filtersRecycler.visibility = View.VISIBLE
        if (toggleBarsStateHelper.isFaceBeautySliderState())
            toggleBarsStateHelper.setViewExpandState(2, false)

        if (firstShow) runOnUiThread { onTextUpdate() }
    }

    override fun setupClickListener() {
        buttonControl?.apply {
            isClickable = true
            setOnClickListener {
                // Both directions animate. stateShow decides which one, not the button's selected
                // state.
                if (stateShow)
                    showToggle(true)
                else
                    showSliderBar(true)
            }
        }
    }

    override fun setupImageDrawable() {
        buttonControl?.apply {
            val drawable = StateListDrawable()
            // States are matched in order, so the selected entry must come before the wildcard. A
            // selected button shows the close icon, and any other state shows drawableIcon.
            drawable.addState(
                intArrayOf(android.R.attr.state_selected),
                ContextCompat.getDrawable(mParentView.context, R.drawable.ic_close)
            )
            drawable.addState(StateSet.WILD_CARD, drawableIcon)

            setImageDrawable(drawable)
        }
    }

    /**
     * @param buttonControl button that has called the action
     * @param isSelected state to dispatch the event
     */
    override fun selectButtonAction(buttonControl: ImageButton?, isSelected: Boolean) {
        buttonControl?.apply {
            // Both calls go through the parameterless overrides and therefore animate. A null
            // button does nothing.
            if (isSelected) showSliderBar() else showToggle()
        }
    }

    fun onTextUpdate() {
        // Returns only when the button exists and is not selected. A null button does not stop the
        // update.
        if (buttonControl?.isSelected == false) return
        textView?.apply {
            val newText: String
            if (SettingsHelper.isMeisheOriginalFilter()) {
                newText = mParentView.resources.getString(
                    R.string.filter_original
                )
                text = newText
            } else {
                // The label text is taken from R.array.filter_names at the id
                // FilterMeisheUtil.getId returns for the selected file name. A null id keeps the
                // previous text but still replays the fade.
                val names = resources.getStringArray(R.array.filter_names)
                val meisheFile =
                    SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue as String

                val id = FilterMeisheUtil.getId(meisheFile)
                if (id != null) {
                    text = names[id]
                }
            }
            // Cancelling first restarts the fade from the beginning when filters are changed
            // quickly.
            animationTextView.apply {
                cancel()
                start()
            }
        }
    }

    override val isCurrentComponentAvailable: Boolean get() = SettingsHelper.isPhotoFilterMode()

    override fun notifyModeComponent(isVisible: Boolean) {
        if (!SettingsHelper.isPhotoFilterMode()) {
            return
        }
        // Both notifications carry the same bundle, with IS_SELECTED set to the requested
        // visibility.
        val filtersBundle = Bundle().apply { putBoolean("IS_SELECTED", isVisible) }
        Notifier.sNotifier.notify(TYPE.SHOW_FILTER_COMPONENT, filtersBundle)
        Notifier.sNotifier.notify(TYPE.SHOW_MODE_COMPONENT, filtersBundle)
    }

    override fun onApplyTint(backgroundTint: ColorStateList?, contentTint: ColorStateList?) {
        // Only the reset button takes the tint here. The toggle button's tint is left to the
        // parent class.
        resetButton?.apply {
            backgroundTintList = backgroundTint
            imageTintList = contentTint
        }
    }

    override fun reverseColor(reverse: Boolean) {
        super.reverseColor(reverse)
        // Label color follows the same reversal as the parent's button colors.
        val color = if (reverse)
            R.color.toggle_bar_button_content_reverse_selector
        else
            R.color.toggle_bar_button_active_content_selector
        textView?.let {
            it.setTextColor(ContextCompat.getColor(it.context, color))
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // The branches are exclusive, and the first matching event wins.
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runOnUiThread { hide() }

            // Cleared so a click after reopening starts by opening the bar.
            if (stateShow) stateShow = false

            SettingsManager.unregisterLockedChangeListener(SettingsManager.MOTION_PHOTOS, motionPhotoListener)
        } else if (event.isExiting(ToggleBarComponent.INFLATION_STATES)) {
            if (CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT)) {
                SettingsManager.registerLockedChangeListener(SettingsManager.MOTION_PHOTOS, motionPhotoListener)
            }
        } else if (event.isEntering(ToggleBarComponent.SHOW_STATES)) {
            // Skipped while the button animation runs, because animateShowView would set the
            // button's scale back to 1 mid-animation.
            if (!buttonControlAnimator.isRunning) {
                updateIconsVisibility()
            }
            runOnUiThread { show() }
        } else if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // Visibility is disallowed before hiding, so other components do not bring the bar
            // back while video waits for memory.
            toggleBarsStateHelper.setAllowVisibleState(false)
            runOnUiThread { this.hide() }
        } else if (event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) &&
            SettingsHelper.isAutoNVMode() && SettingsHelper.isPhotoFilterMode()) {
            runOnUiThread { show() }
        }
    }

    /**
     * Counts as in use whenever any filter other than the original one is selected.
     */
    override val isFeatureInUse get() = !SettingsHelper.isMeisheOriginalFilter()

    /**
     * Inflates the view stub on first call
     */
    override fun inflateViewStub() {
        // Only the first call inflates. mViewStub is cleared afterwards, so a later call must
        // return here rather than inflate again.
        if (isViewStubInflated) return
        mParentView = mViewStub.inflate()
        mViewStub = null
        super.inflateViewStub()

        mParentView.findViewById<Guideline>(R.id.guideline_filter_toggle_bar)?.let {
            val displayDensity = (mEventHandler.layoutManager as CameraLayoutManager).mDisplayDensity
            if (!mEventHandler.isCliDisplay) {
                // Off a cli display, the guideline end is set to 34 dp in pixels. Example: a
                // density of 2.75 gives 93.
                it.setGuidelineEnd((displayDensity * 34f).toInt())
            }
        }
        textView = mParentView.findViewById(R.id.filter_text_view)
        textView?.visibility = View.GONE

        // The shared map is filled only once: when it is empty and Mcf is initialized. Ids and
        // file names are paired by index, so ids [3, 5] with names [a, b] give a → 3 and b → 5. If
        // either capability is missing or empty, the map stays empty and a warning is logged.
        FilterMeisheUtil.filterMap.let { filterMap ->
            if (filterMap.isEmpty() && Mcf.isInitialized()) {
                val sensor = SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, false)
                val ids = Mcf.getCapabilities(
                    sensor, Mcf.AVAILABLE_MEISHE_EFFECTS_LUT_FILES_IDS
                ) as IntArray?
                val filterFileNames = Mcf.getCapabilities(
                    sensor, Mcf.AVAILABLE_MEISHE_EFFECTS_LUT_FILES_NAMES_ORDER
                ) as Array<String>?
                if (ids == null || ids.isEmpty() || filterFileNames.isNullOrEmpty()) {
                    Log.w(FilterMeisheUtil.TAG, "MCF failed get filters ids or names for sensor: $sensor")
                } else {
                    for (i in ids.indices) {
                        filterMap[filterFileNames[i]] = ids[i]
                    }
                }
            }
        }

        // Add animation to the text
        textView?.let {
            // The label fades in over the fade duration and then, after the hide delay, fades out
            // over the same duration. The listener shows it at start and sets it to GONE at the
            // end, including after a cancel.
            val quickAnimationTime = it.resources.getInteger(
                R.integer.fade_animation_duration
            ).toLong()
            val sloPower = it.resources.getInteger(
                R.integer.fade_hide_animation_duration
            ).toLong()
            val fadeInAnimatorSet =
                fadeAnimatorSet(it, quickAnimationTime, 0, true)
            val fadeOutAnimatorSet =
                fadeAnimatorSet(it, quickAnimationTime, sloPower, false)
            animationTextView.playSequentially(
                fadeInAnimatorSet,
                fadeOutAnimatorSet
            )
            animationTextView.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    it.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    it.visibility = View.GONE
                }
            })
        }
        updateIconsVisibility()
        filtersRecycler = mParentView?.findViewById(R.id.filter_recycler_view)
        val meisheAdapter = FilterMeisheAdapter(this)
        filtersRecycler?.adapter = meisheAdapter
        // Keeps up to 8 recycled views of the R.layout.filter_item type.
        val viewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.layout.filter_item, 8)
        }
        filtersRecycler?.setRecycledViewPool(viewPool)
        // Returns true while disableScroll is set, so the list receives no touch gestures.
        // animateHide sets the flag and animateShow clears it.
        filtersRecycler?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return filtersRecycler?.disableScroll == true
            }
        })
        // A tap on a filter selects it.
        filtersRecycler?.addOnItemTouchListener(
            FilterMeisheTouchListener(this, meisheAdapter, FilterMeisheTouchListener.FILTER_MEISHE))
        (mParentView?.context as? FragmentActivity)?.let {
            // The view model is scoped to the activity, so its filter list outlives this
            // component. The observer stops with the activity's lifecycle.
            val model = ViewModelProvider(it).get(FilterMeisheViewModel::class.java)
            viewModel = model
            model.filterLiveData?.observe(it, filterListUpdateObserver)
        }
        if (!Util.isPrcBuild()) {
            // Google Lens
            googleLens = mParentView.findViewById<View?>(R.id.control_bar_google_lens)?.apply {
                setOnClickListener(FilterMeisheClickListener(this@FilterMeisheComponent, 0))
            }
        }

        // Microsoft Copilot
        if (!Util.isPrcBuild()) {
            microsoftCopilot = mParentView.findViewById<View?>(R.id.control_bar_microsoft_copilot)
                ?.apply { setOnClickListener(FilterMeisheClickListener(this@FilterMeisheComponent, 1)) }
        }

        resetButton = mParentView.findViewById<ImageButton?>(R.id.reset_button)?.apply {
            // Resets the selection through the adapter. The touch listener below returns false, so
            // the click still fires after the press animation.
            setOnClickListener { meisheAdapter.setDefaultFilterSelected(null) }
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    AnimatorInflaterCompat.loadAnimator(v.context, R.animator.press_out)
                        .apply {
                            setTarget(v)
                            start()
                        }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    AnimatorInflaterCompat.loadAnimator(v.context, R.animator.press_in)
                        .apply {
                            setTarget(v)
                            start()
                        }
                }
                false
            }
            // Starts hidden and selected. showSliderBar reveals it.
            visibility = View.INVISIBLE
            isSelected = true
        }

        buttonControl?.apply {
            // Same press-out and press-in feedback as the reset button. Returning false keeps the
            // click listener working.
            setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    AnimatorInflaterCompat.loadAnimator(view.context, R.animator.press_out)
                        .apply {
                            setTarget(view)
                            start()
                        }
                } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                    AnimatorInflaterCompat.loadAnimator(view.context, R.animator.press_in).apply {
                        setTarget(view)
                        start()
                    }
                }
                false
            }
            contentDescription = resources.getString(R.string.talkback_live_filters_toggle_open)
            // Starts the bar in its closed state, with no animation.
            super.showToggle()
        }
        // Applies the current orientation now that all views are found.
        rotate(mOrientation)
    }

    fun updateLens() {
        // Visible only on a back camera, outside dual capture, photo service and desktop mode,
        // with the GOOGLE_LENS setting on and photo filter mode active.
        val updatedLensAvailability = SettingsHelper.isCurrentBackCamera() &&
                !SettingsHelper.isDualCaptureMode() &&
                !SettingsHelper.isPhotoServiceMode() &&
                SettingsManager.get(SettingsManager.GOOGLE_LENS).mValue as Boolean &&
                !CameraApp.sInstance.mDesktopMode &&
                SettingsHelper.isPhotoFilterMode()
        // Nothing happens while the view is null, which includes every PRC build.
        googleLens?.let {
            runOnUiThread {
                it.isVisible = updatedLensAvailability
                updateIconsVisibility()
            }
        }
    }

    /**
     * Re-checks which lens shortcuts the current camera and mode allow.
     */
    fun updateShowViews() {
        updateLens()
        updateAiLens()
    }

    fun updateAiLens() {
        if (lensAllowed) return
        val visible = SettingsHelper.isCurrentBackCamera() &&
                !SettingsHelper.isDualCaptureMode() &&
                !SettingsHelper.isPhotoServiceMode() &&
                !CameraApp.sInstance.mDesktopMode &&
                SettingsHelper.isPhotoFilterMode()
        // A mode of 0 selects microsoftCopilot and a mode of 1 selects googleLens. Any other
        // value, or a null one, leaves both views unchanged, but the button visibility is still
        // refreshed.
        val aiLensMode = SettingsManager.get(SettingsManager.AI_LENS_MODE).mValue as Int?
        val lensViews = mapOf(0 to microsoftCopilot, 1 to googleLens)
        runOnUiThread {
            lensViews[aiLensMode]?.run {
                isVisible = when (aiLensMode) {
                        0 -> aiLensAllowed && visible
                        1 -> lensAllowed && visible
                        else -> false
                    }
            }
            updateIconsVisibility()
        }
    }

    fun updateIconsVisibility() {
        // In filter mode the button is shown only while the other views are collapsed, and is
        // otherwise left as it is. Outside filter mode it is hidden.
        if (SettingsHelper.isPhotoFilterMode()) {
            if (!toggleBarsStateHelper.isOtherViewCollapseState()) {
                return
            }
            runOnUiThread { animateShowView(buttonControl) }
        } else {
            runOnUiThread { animateHideView(buttonControl) }
        }
    }

    override fun updateViewStub() {
        // On PRC builds nothing is inflated here and no lens checks run.
        if (Util.isPrcBuild()) return
        // Inflation goes through runOnUiThread, while the lens check and the aiLensAllowed read
        // below run on the calling thread.
        runOnUiThread { inflateViewStub() }
        LensApiHelper.instance.let { helper ->
            // check google lens availability
            helper.checkGoogleLensAvailability(FilterMeisheLensCallback(this, helper))
        }
        aiLensAllowed = AiLensAccessorHelper.isAiLensAvailable()
        updateAiLens()
    }
}
