/*
 * Runs the dual-capture layout toggle: a button that either stays collapsed as an icon or expands
 * to a horizontal list of layouts with a fading caption. stateChanged reacts to camera state keys
 * in LISTENED_STATES by hiding, showing, enabling or resetting the bar. After lazy inflation, the
 * component hooks a DualCaptureLayoutViewModel whose layoutLiveData feeds
 * LayoutListUpdateObserver, which fills the adapter. Expanding and collapsing animate the button
 * through a ValueAnimator whose end callback calls the parent show methods. Between leaving the
 * inflation states and app closing, a settings listener is registered for the audio lens switch
 * setting.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.ArraySet
import android.util.StateSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.SettingChangeDispatcher
import com.motorola.camera.editor.ui.FilterButtonClickListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheAnimatorListener
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarComponent
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera3.R
import kotlin.math.abs

class DualCaptureLayoutSelectComponent(
  view: View?,
  eventListener: EventListener,
  stateHelper: DualCaptureStateHelper
) : ToggleBarComponent(view, eventListener) {

   val dualCaptureStateHelper = stateHelper

   /**
    * Stays null unless the inflated view's context is a FragmentActivity.
    */
   var viewModel: DualCaptureLayoutViewModel? = null

   var textView: TextView? = null

   var layoutRecycler: DualCaptureLayoutRecyclerView? = null

   /**
    * Fade-in for the caption, built once in inflateViewStub and restarted each time the layout
    * list is shown.
    */
   val animationTextView = AnimatorSet()

   /**
    * Replaced on every animateButtonControl call; stateChanged checks isRunning before re-applying
    * the icon state.
    */
   var buttonControlAnimator = ValueAnimator()

   val layoutListUpdateObserver =
       LayoutListUpdateObserver(this, 1)

   val settingChangedListener =
       SettingChangeDispatcher(this, 13)

   override fun getStatesToListenFor(): Collection<StateKey> {
      return LISTENED_STATES
   }

   override fun inflateViewStub() {
      // Inflation happens only once; later calls return.
      if (isViewStubInflated) {
         return
      }

      mParentView = mViewStub.inflate()
      mViewStub = null

      super.inflateViewStub()

      mParentView.findViewById<Guideline?>(R.id.guideline_toggle_bar)?.let {
         val mL = mEventHandler.layoutManager as LayoutManager
         // The guideline end is 34 dp converted to pixels and truncated; for example, a density of
         // 2.75 gives 93.5, which becomes 93.
         it.setGuidelineEnd((34.0f * mL.mDisplayDensity).toInt())
      }

      // The caption starts invisible; FadeAnimatorListener makes it visible when the fade starts,
      // so it appears from alpha 0.
      textView = mParentView.findViewById<TextView?>(R.id.layout_text_view)?.apply {
         visibility = View.INVISIBLE
      }
      textView?.let {
         val duration = it.resources.getInteger(R.integer.fade_animation_duration).toLong()
         val animatorSet = AnimatorSet()
         // The caption fades from alpha 0 to 1 over the fade_animation_duration resource.
         val fadeInAnimator = AnimatorSet().apply {
            this.duration = duration
            startDelay = 0
            playTogether(ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f, 1.0f))
         }

         animatorSet.play(fadeInAnimator)
         animationTextView.play(animatorSet)
         animationTextView.addListener(FadeAnimatorListener(it, 1))
      }

      // layoutRecycler is still null at this point, so the show paths skip the list through their
      // safe calls.
      updateIconsVisibility()

      layoutRecycler = mParentView?.findViewById<DualCaptureLayoutRecyclerView?>(
         R.id.dual_capture_layout_recycler_view)
      val adapter = DualCaptureLayoutAdapter(this)
      layoutRecycler?.adapter = adapter
      val viewPool = RecyclerView.RecycledViewPool()
      viewPool.setMaxRecycledViews(R.layout.filter_item, 2)
      layoutRecycler?.setRecycledViewPool(viewPool)
      layoutRecycler?.addOnItemTouchListener(RecyclerTouchListener(this, adapter, 1))

      (mParentView?.context as? FragmentActivity)?.let { activity ->
         viewModel = (ViewModelProvider(activity as ViewModelStoreOwner)
            .get(DualCaptureLayoutViewModel::class.java) as DualCaptureLayoutViewModel).apply {
            // The view model is observed with the activity as lifecycle owner, so list updates
            // arrive only while the activity is active.
            init()
            layoutLiveData?.observe(activity, layoutListUpdateObserver)
         }
      }
   }

   override fun stateChanged(event: ChangeEvent) {
      super.stateChanged(event)
      if (event.isExiting(INFLATION_STATES)) {
         // The mode comes from the MODE bundle and falls back to the current mode when the bundle
         // or the key is missing.
         val mode = (event.mFsmContext as FsmContext)
             .getBundle(FsmContext.BundleType.MODE)
             ?.getInt("MODE", SettingsHelper.getCurrentMode())
             ?: SettingsHelper.getCurrentMode()
         if (SettingsHelper.isDualCaptureMode(mode)) {
            viewModel?.init()
         }

         // This registration is undone when the app-closing states are entered.
         registerSettingsChangeListener(true)
      } else if (event.isEntering(SHOW_STATES)) {
         dualCaptureStateHelper.setAllowClickState(true)
         // The icon state is not re-applied while the button animation runs, because the
         // animation's end callback applies it. It is also skipped unless the other views are
         // collapsed.
         if (!buttonControlAnimator.isRunning && toggleBarsStateHelper.isOtherViewCollapseState) {
            updateIconsVisibility()
         }
         // modeChanged makes updateIconsVisibility collapse the bar after a mode change; it is
         // cleared once the show states are reached.
         runOnUiThread { modeChanged = false }
      } else if (event.isEntering(HIDE_STATES)) {
         toggleBarsStateHelper.setAllowVisibleState(false)
         runOnUiThread { hide() }
      } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
         val customAnimation = (event.mFsmContext as FsmContext)
             .getBundle(FsmContext.BundleType.GALLERY)
             ?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)
         // A missing gallery bundle or key yields null or false, so the bar is hidden only for a
         // gallery opened with a custom animation.
         if (customAnimation == true) {
            toggleBarsStateHelper.setAllowVisibleState(false)
            runOnUiThread { hide() }
         }
      } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
         modeChanged = true
      } else if (event.isEntering(DISABLE_STATES)) {
         // Entering a mode change or single shot makes the button unclickable; leaving the capture
         // timer makes it clickable again.
         runOnUiThread { buttonControl?.isClickable = false }
      } else if (event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
         runOnUiThread { buttonControl?.isClickable = true }
      } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
         runOnUiThread { hide() }
         toggleBarsStateHelper.resetFlags()
         viewModel?.let {
            if (it.initialized) {
               // Posting an empty list makes LayoutListUpdateObserver clear the adapter.
               it.layoutLiveData.postValue(ArrayList())
               it.initialized = false
            }
         }
         registerSettingsChangeListener(false)
      }
   }

   override val drawableIcon: Drawable? get() {
      // The icon follows the stored layout type: the ss drawable when isDualCaptureSSLayout is
      // true, otherwise the pip drawable.
      if (SettingsManager.isDualCaptureSSLayout()) {
         return ContextCompat.getDrawable(mParentView.context, R.drawable.dual_capture_ss)
      }
      return ContextCompat.getDrawable(mParentView.context, R.drawable.dual_capture_pip)
   }

   override val isCurrentComponentAvailable: Boolean get() {
      // The toggle is unavailable while the audio lens switch is enabled, even in dual-capture
      // mode.
      return SettingsHelper.isDualCaptureMode() &&
         !SettingsHelper.isDualCaptureAudioLensSwitchEnabled()
   }

   override val isFeatureInUse: Boolean get() {
     return false
   }

   override fun setupClickListener() {
      buttonControl?.let {
         it.isClickable = true
         it.setOnClickListener(FilterButtonClickListener(4, it, this))
      }
   }

   override fun selectButtonAction(button: ImageButton?, selected: Boolean) {
      if (button != null) {
         if (selected) {
            // A selected button expands to the list; an unselected one collapses to the toggle.
            showSliderBar()
         } else {
            showToggle()
         }
      }
   }

   override fun setupImageDrawable() {
      buttonControl?.let {
         val selector = StateListDrawable()
         selector.addState(
             intArrayOf(android.R.attr.state_selected),
             ContextCompat.getDrawable(mParentView.context, R.drawable.ic_close)
         )
         // The wildcard is added last because a StateListDrawable uses the first state that
         // matches, so a selected button shows the close icon.
         selector.addState(StateSet.WILD_CARD, drawableIcon)
         it.setImageDrawable(selector)
      }
   }

   override fun notifyModeComponent(selected: Boolean) {
      if (!isCurrentComponentAvailable) {
         return
      }
      // The caption is hidden only on deselect; the same IS_SELECTED bundle goes to both
      // notification types.
      if (!selected) {
         runOnUiThread {
            textView?.visibility = View.INVISIBLE
         }
      }
      val bundle = Bundle().apply { putBoolean("IS_SELECTED", selected) }
      Notifier.sNotifier.notify(Notifier.TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT, bundle)
      Notifier.sNotifier.notify(Notifier.TYPE.SHOW_MODE_COMPONENT, bundle)
   }

   private fun updateLayoutVisibility() {
      layoutRecycler?.let { recyclerView ->
         val adapter = recyclerView.adapter as DualCaptureLayoutAdapter
         // Nothing is shown until the view model has delivered a list.
         if (adapter.layoutList.isEmpty()) {
            return
         }
         // The stored layout type serves as the list index: it becomes the selection and the list
         // scrolls to it.
         val layoutIndex = SettingsManager.get(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE).mValue as Int
         runOnUiThread {
            adapter.setSelectedLayout(layoutIndex)
            recyclerView.scrollToPosition(layoutIndex)
         }
         // The registered flag stops the scroll listener from being added twice; showToggle
         // removes it and clears the flag.
         if (!recyclerView.registered) {
            recyclerView.addOnScrollListener(recyclerView.scrollListener)
            recyclerView.registered = true
         }
         recyclerView.visibility = View.VISIBLE
         runOnUiThread {
            // The `!= false` test also starts the fade when buttonControl is null.
            if (buttonControl?.isSelected != false) {
               animationTextView.cancel()
               animationTextView.start()
            }
         }
      }
   }

   override fun showSliderBar() {
      showSliderBar(true)
   }

   fun showSliderBar(animate: Boolean) {
      if (!SettingsHelper.isDualCaptureMode()) {
         return
      }
      val offset = mParentView.resources.getDimension(R.dimen.filter_toggle_bar_offset)
      textView?.apply {
         // The caption moves down by the same offset as the button.
         animate()?.translationY(offset)?.start()
      }
      // Only the animated path shows the layout list, in its end callback; the instant path used
      // by updateIconsVisibility sets only the button state.
      if (animate) {
         val desc = mParentView.resources.getString(R.string.talkback_dual_capture_layout_toggle_open)
         animateButtonControl(desc, offset, true) {
            super.showSliderBar()
            updateLayoutVisibility()
         }
      } else {
         buttonControl?.apply {
            isSelected = true
            translationY = offset
            contentDescription = mParentView.resources.getString(R.string.talkback_toggle_close)
         }
      }
      show()
   }

   override fun showToggle() {
      showToggle(true)
   }

   fun showToggle(animate: Boolean) {
      if (!SettingsHelper.isDualCaptureMode() || SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
         return
      }
      animationTextView.cancel()
      layoutRecycler?.let {
         // The scroll listener stays attached while a drag is in progress; registered remains
         // true, so a later call can remove it.
         if (!it.isDragging && it.registered) {
            it.removeOnScrollListener(it.scrollListener)
            it.registered = false
         }
      }

      // The button returns to 0 unless the toggle-bar flag asks it to keep the bar offset.
      var offset = 0.0f
      // Flag 0x20 of the toggle bar state decides whether the button keeps the bar offset
      val offsetFlagSet = synchronized(toggleBarsStateHelper) {
         (toggleBarsStateHelper.flags and 0x20) == 0x20
      }
      if (offsetFlagSet) {
         offset = mParentView.resources.getDimension(R.dimen.filter_toggle_bar_offset)
      }
      if (animate) {
         val desc = mParentView.resources.getString(R.string.talkback_dual_capture_layout_toggle_open)
         animateButtonControl(desc, offset, false) {
            super.showToggle()
         }
      } else {
         buttonControl?.apply {
            isSelected = false
            // The horizontal translation is reset only on the CLI display.
            if (mEventHandler.isCliDisplay) {
               translationX = 0.0f
            }
            translationY = offset
            contentDescription = mParentView.resources
                .getString(R.string.talkback_dual_capture_layout_toggle_open)
         }
      }
      setupImageDrawable()
      layoutRecycler?.visibility = View.INVISIBLE

      show()
   }

   fun updateIconsVisibility() {
      // Outside dual-capture mode the bar is always hidden.
      if (!SettingsHelper.isDualCaptureMode()) {
         runOnUiThread { hide() }
         return
      }
      // While other views are expanded, the bar is left as it is.
      if (!toggleBarsStateHelper.isOtherViewCollapseState) {
         return
      }
      runOnUiThread {
         buttonControl?.apply {
            isClickable = true
            visibility = View.VISIBLE
         }
         // After a mode change the bar always restarts collapsed, whatever its previous state.
         if (modeChanged) {
            buttonControl?.isSelected = false
            showToggle(false)
         } else {
            if (buttonControl?.isSelected == true) {
               showSliderBar(false)
            } else {
               showToggle(false)
            }
         }
         // The resulting selection is broadcast so the mode components match the bar.
         notifyModeComponent(buttonControl?.isSelected ?: false)
      }
   }

   fun registerSettingsChangeListener(register: Boolean) {
      // Registration and unregistration are skipped where the audio lens switch is unsupported for
      // this display.
      if (!SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay)) {
         return
      }
      if (register) {
         SettingsManager.registerChangeListener(
             SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, settingChangedListener
         )
      } else {
         SettingsManager.unregisterChangeListener(
             SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, settingChangedListener
         )
      }
   }

   fun animateButtonControl(
      desc: String,
      translationY: Float,
      show: Boolean,
      animEndCallback: () -> Unit
   ) {
      // The value runs from 1 down to 0 and back to 1. FilterMeisheAnimatorListener receives each
      // value along with the target translation, the description, the direction and the end
      // callback.
      val animator = ValueAnimator.ofFloat(1f, 0f, 1f).apply {
         addUpdateListener(FilterMeisheAnimatorListener(this@DualCaptureLayoutSelectComponent,
             show, translationY, animEndCallback, desc, 1))
      }
      buttonControlAnimator = animator
      animator.start()
   }

   /** Makes the caption visible as its fade-in starts (classId 1). */
   private class FadeAnimatorListener(private val view: View, private val classId: Int) :
      AnimatorListenerAdapter() {
      override fun onAnimationStart(animation: Animator) {
         view.visibility = View.VISIBLE
      }
   }

   /**
    * A tap on the layout list (the finger moved less than the touch slop between down and up)
    * selects the layout under the release point (classId 1); the list still scrolls.
    */
   private class RecyclerTouchListener(
      private val component: DualCaptureLayoutSelectComponent,
      private val adapter: DualCaptureLayoutAdapter,
      private val classId: Int
   ) : RecyclerView.SimpleOnItemTouchListener() {
      /**
       * The x position at ACTION_DOWN, compared on ACTION_UP.
       */
      var oldX = 0F

      override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
         if (e.action == MotionEvent.ACTION_DOWN) {
            oldX = e.x
         }
         if (e.action == MotionEvent.ACTION_UP) {
            // With a touch slop of 24 px, a 10 px move counts as a tap and selects the item; a 30
            // px move is treated as a scroll.
            val absX = e.x - oldX
            if (abs(absX) < ViewConfiguration.get(component.mParentView.context).scaledTouchSlop) {
               rv.findChildViewUnder(e.x, e.y)?.let {
                  adapter.onItemSelected(rv.getChildAdapterPosition(it))
               }
            }
            // Reset so that a later UP without a DOWN is measured from 0.
            oldX = 0f
         }
         return false
      }
   }

   /**
    * Hands each layout list the view model posts to the list's adapter and shows the stored
    * selection (classId 1). An empty list (app closing) clears the adapter.
    */
   class LayoutListUpdateObserver(
      private val component: DualCaptureLayoutSelectComponent,
      private val classId: Int
   ) : Observer<ArrayList<Triple<String, Bitmap, Bitmap>>> {
      override fun onChanged(value: ArrayList<Triple<String, Bitmap, Bitmap>>) {
         // Before inflation there is no adapter, so the update is dropped.
         val adapter = component.layoutRecycler?.adapter as DualCaptureLayoutAdapter? ?: return
         adapter.layoutList.clear()
         value.forEach {
            // Each bitmap is wrapped in its own MutableLiveData to fit the adapter's LiveData
            // fields.
            adapter.layoutList.add(Triple(it.first, MutableLiveData(it.second), MutableLiveData(it.third)))
         }
         adapter.notifyDataSetChanged()
         if (value.isNotEmpty()) {
            // The selection is restored from the stored layout type only for a non-empty list.
            adapter.setSelectedLayout(SettingsManager.getDualCaptureLayoutType())
         }
      }
   }

   companion object {

      /**
       * Entering any of these states hides the bar.
       */
      @JvmField
      val HIDE_STATES: Set<StateKey> =
         StateKeyCollectionBuilder().apply {
            add(StateHelper.STATE_KEYS_FIRST_USE)
            add(ErrorState.ERROR_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(Zoom.ZOOM_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
         }.mKeys as Set<StateKey>

      /**
       * Entering a mode change or single shot disables the button.
       */
      @JvmField
      val DISABLE_STATES: Set<StateKey> =
         ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
         }

      /**
       * This is the union of every key stateChanged reacts to, along with the parent's inflation,
       * show and animate-hide states.
       */
      @JvmField
      val LISTENED_STATES: Set<StateKey> =
         ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(ToggleBarComponent.INFLATION_STATES)
            addAll(ToggleBarComponent.SHOW_STATES)
            addAll(ToggleBarComponent.ANIMATE_HIDE_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
         }
   }
}
