/*
 * Runs the pro-mode settings bar: a row with up to five items (manual focus, white balance,
 * exposure time, ISO, exposure compensation) and a slider panel for the item that is open. At
 * inflation, getProSettings fills a shared static list from camera characteristics and allowed
 * values. ENABLE_ID indexes the open item and is -1 when the panel is closed. Opening an item
 * calls updateSeekBarLayout, which turns the stored setting into a slider position; dragging calls
 * the matching update method, which turns the position back into a value and writes it through the
 * mKey/mValue pair and applyValue. State-machine events show, hide and reset the bar, and two
 * notifier listeners hide it while the control panel or zoom slider takes the screen.
 */
package com.motorola.camera.ui.controls_2020.probar

import android.content.Context
import android.content.res.ColorStateList
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.os.Bundle
import android.util.ArraySet
import android.util.Range
import android.util.Rational
import android.view.View
import android.widget.SeekBar
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.EnvInfoListenerDispatch
import com.motorola.camera.Notifier
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The Pro mode bar holder which used to handle all the pro mode button event click, and pass it to the base listener
 *
 * @param parentView the parent view used to inflate pro mode bar
 * @param listener   the component event listener on detect something
 */
class ProModeBarComponent(parentView: View, listener: EventListener?) :
    RotationAwareComponent(parentView, listener!!), ProBarOptionsAdapter.OnItemClickListener {
    @JvmField var mRecyclerView: RecyclerView? = null
    var mAdapter: ProBarOptionsAdapter? = null
    var mProPanel: ConstraintLayout? = null
    @JvmField var mFlagView: TextView? = null
    var mResetButton: ImageButton? = null
    var mCloseButton: ImageButton? = null
    var mSeekBar: ProModeSliderBar? = null
    /**
     * Number of items found at inflation; it is set back to 0 when the app closes.
     */
    var mSettingSize = 0
    /**
     * Pixel gap between items. It starts at 4dp and inflateViewStub widens it so that five items
     * fill the screen width.
     */
    var mItemGap = 0
    /**
     * Scratch value paired with mKey: every update method sets both and then calls applyValue, so
     * the pair must be set together before that call.
     */
    var mValue: Any? = null
    lateinit var mKey: SettingsManager.Key<Any?>
    /**
     * Slider positions per ISO step, computed in updateSeekBarLayout and read by updateISO, so the
     * ISO slider must be laid out before a drag is applied. While this is 0, every window in
     * updateISO is empty and any position selects auto (0).
     */
    var mIntervalDegreeIso = 0
    /**
     * Slider positions per shutter step, a float so that the steps add up to 83; it is set in
     * updateSeekBarLayout and read by updateExposureTime, with the same ordering rule as the ISO
     * interval.
     */
    var mIntervalDegreeShutter = 0f
    var mContext: Context? = null
    var isDisabledExposureComp = false
    @JvmField var mAWB = 2300
    @JvmField var mISO = 100
    @JvmField var mExposureTime = 30L
    @JvmField var mLastExposureTime = 0L
    /**
     * Expand and visibility flags shared by state-machine callbacks, the notifier listeners and
     * UI-thread runnables; some reads lock on the helper.
     */
    val mToggleBarStateHelper = ToggleBarStateHelper()

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun inflateViewStub() {
        // The stub reference is cleared after inflating so the stub is not inflated a second time.
        mParentView = mViewStub!!.inflate()
        mViewStub = null
        mContext = mParentView.context
        mRecyclerView = mParentView.findViewById(R.id.pro_bar_settings)
        // Must run before the adapter is built, because the adapter gets the shared list that this
        // call clears and refills.
        getProSettings()
        mSettingSize = mSupportedSettings.size
        mAdapter = ProBarOptionsAdapter(mSupportedSettings, this)
        mItemGap = Util.dp2px(mContext!!, 4f)
        val width = Util.dp2px(mContext!!, 78f)
        val screenWidth = DisplayMetricsHelper.getDisplayMetrics(mContext).widthPixels
        val totalWidth = width * 5
        // Example: a 1080 px screen, 200 px items and an 11 px gap leave 1080 - (44 + 1000) = 36
        // px free, so the gap becomes (1080 - 1000) / 4 = 20 px and five items span the width
        // exactly.
        if (screenWidth - (mItemGap * 4 + totalWidth) > 0) {
            mItemGap = (screenWidth - totalWidth) / 4
        }
        mRecyclerView?.run {
            adapter = mAdapter
            addItemDecoration(SpacingItemDecorator(mItemGap, 0))
        }
        // Centers the list for the actual item count, which may be fewer than five.
        setRecyclerViewInCenter(mRecyclerView, mSettingSize)
        mProPanel = mParentView.findViewById(R.id.pro_mode_slider_bar_layout)
        mResetButton = mParentView.findViewById(R.id.pro_mode_bar_reset)
        // Reset sends each supported setting through its own update method. Focus, white balance,
        // shutter and ISO get position 0, and compensation gets 50, which
        // getExposureCompIndexFromWheelPos maps to the middle of the range (0 for -12..12).
        mResetButton?.setOnClickListener(View.OnClickListener {
            var i = 0
            val settingCnt = mSupportedSettings.size
            while (i < settingCnt) {
                if (SettingsManager.MANUAL_FOCUS.mName == mSupportedSettings[i].key.mName) {
                    updateMF(0)
                }
                if (SettingsManager.WHITE_BALANCE.mName == mSupportedSettings[i].key.mName) {
                    updateWhiteBalance(0)
                }
                if (SettingsManager.EXPOSURE_TIME.mName == mSupportedSettings[i].key.mName) {
                    updateExposureTime(0f)
                }
                if (SettingsManager.ISO.mName == mSupportedSettings[i].key.mName) {
                    updateISO(0f)
                }
                if (SettingsManager.AE_COMPENSATION.mName == mSupportedSettings[i].key.mName) {
                    updateExposureComp(50f)
                }
                i++
            }
            // One PRO_SLIDER_BAR_UPDATE is sent after all writes, and the whole adapter is
            // refreshed because several rows may have changed.
            mEventHandler.dispatchEvent(
                Trigger(
                    Trigger.Event.PRO_SLIDER_BAR_UPDATE
                )
            )
            mAdapter?.notifyDataSetChanged()
        })
        mSeekBar = mParentView.findViewById(R.id.pro_mode_slider_bar)
        mSeekBar?.setOnSeekBarChangeListener(mSeekBarListener)
        mFlagView = mParentView.findViewById(R.id.pro_mode_setting_flag)
        mCloseButton = mParentView.findViewById(R.id.pro_mode_bar_close)
        mCloseButton?.setOnClickListener(View.OnClickListener { closeSliderBar() })
    }

    /**
     * Pads both sides equally so that count items with mItemGap between them sit centred. Example:
     * screen 1080, item 200, gap 20, count 4 gives 1080 - (60 + 800) = 220, so 110 px on each
     * side. With no free space the padding goes back to 0.
     */
    fun setRecyclerViewInCenter(view: RecyclerView?, count: Int) {
        val itemWidth = Util.dp2px(mContext!!, 78f)
        val freeSpace = DisplayMetricsHelper.getDisplayMetrics(mContext).widthPixels -
                ((count - 1) * mItemGap + itemWidth * count)
        if (freeSpace > 0) {
            view?.setPadding(freeSpace / 2, 0, freeSpace / 2, 0)
        } else {
            view?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Turns a focus slider position into a focus mode and a manual distance, and returns whether
     * either one changed. With continuous AF supported, 9..16 selects AF_MODE_AUTO at the minimum
     * focus distance, and 0..8 selects the focus mode's default with distance 0. From 17 to 100
     * the distance falls linearly from the minimum focus distance to 0 and is rounded to one
     * decimal. Example: minimum 10.0 at position 50 gives 10 - 33*10/83 = 6.02, stored as 6.0.
     */
    fun updateMF(position: Int): Boolean {
        var position = position
        var isValueChanged = true
        mKey = SettingsManager.MANUAL_FOCUS as SettingsManager.Key<Any?>
        val afMode = SettingsManager.get(SettingsManager.FOCUS_MODE)
        val mf = SettingsManager.get(mKey)
        val minFF = SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) as Float?
        val currentMFVal = mf.mValue as Float
        val currentAFModeVal = afMode.mValue as Int
        if (SettingsHelper.isCAFSupported()) {
            if (position == 0 || position < 17) {
                position = if (position > 8) {
                    mValue = minFF
                    CaptureRequest.CONTROL_AF_MODE_AUTO
                } else {
                    mValue = 0F
                    afMode.mDefaultValue as Int
                }
                SettingsManager.set(SettingsManager.FOCUS_MODE, position)
            } else {
                SettingsManager.set(SettingsManager.FOCUS_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
                mValue = minFF!! - (position - 17f) * (minFF - 0F) / 83
                mValue = BigDecimal((mValue as Float).toDouble()).setScale(1, RoundingMode.HALF_UP)
                    .toFloat()
            }
        } else {
            // Without continuous AF support, only the focus mode is set back to its default.
            SettingsManager.set(SettingsManager.FOCUS_MODE, afMode.mDefaultValue as Int)
        }
        // mValue is shared with the other update methods and may hold an Int or Long, so it is
        // turned into a Float before being compared with the stored distance and written.
        if (mValue is Int) {
            mValue = (mValue as Int).toFloat()
            isValueChanged = mValue != currentMFVal
        } else if (mValue is Long) {
            mValue = (mValue as Long).toFloat()
            isValueChanged = mValue != currentMFVal
        } else {
            isValueChanged = (mValue as Float) != currentMFVal
        }
        applyValue()
        if (isValueChanged) return true

        // If the distance did not change, the result depends on whether the focus mode read at
        // entry differs from afMode's current value.
        isValueChanged = currentAFModeVal != afMode.mValue as Int
        return isValueChanged
    }

    /**
     * Turns a slider position into a white balance mode and a Kelvin value, and returns whether
     * either changed. Positions 0..16 only set the WHITE_BALANCE mode (0 for 9..16, the default
     * for 0..8) and return without writing the Kelvin setting. From 17 up, the mode is set to 0
     * and the Kelvin value comes from getAWB.
     */
    fun updateWhiteBalance(position: Int): Boolean {
        var isValueChanged = true
        mKey = SettingsManager.WHITE_BALANCE_KELVIN as SettingsManager.Key<Any?>
        val wb = SettingsManager.get(SettingsManager.WHITE_BALANCE)
        val wbK = SettingsManager.get(mKey)
        val currentKValue = wbK.mValue as Int
        val currentWBValue = wb.mValue as Int
        if (position == 0 || position < 17) {
            mValue = MIN_AWB
            SettingsManager.set(
                SettingsManager.WHITE_BALANCE,
                if (position > 8) 0 else wb.mDefaultValue as Int
            )
            isValueChanged = wb.mValue as Int != currentWBValue
            return isValueChanged
        }
        SettingsManager.set(SettingsManager.WHITE_BALANCE, 0)
        mValue = getAWB(position)
        isValueChanged = mValue != currentKValue
        applyValue()
        if (isValueChanged) return true

        isValueChanged = currentWBValue != wb.mValue as Int
        return isValueChanged
    }

    private fun getAWB(position: Int): Int {
        // Linear with integer division: 17 gives 2300 and 100 gives 7500; 58 gives 41*5200/83 =
        // 2568, plus 2300 = 4868.
        return (position - 17) * (MAX_AWB - MIN_AWB) / (100 - 17) + MIN_AWB
    }

    /**
     * Flag text from the auto label and the Kelvin value in the default locale's number format,
     * e.g. 5,000 where grouping uses commas.
     */
    fun getAutoWB(kelvin: Int): String {
        val app = CameraApp.sInstance
        return String.format(
            app.getString(R.string.pro_mode_wb_auto_flag),
            app.getString(R.string.pro_mode_auto_flag),
            NumberFormat.getNumberInstance().format(kelvin.toDouble())
        )
    }

    /**
     * Each allowed ISO from index 1 on owns a window of width mIntervalDegreeIso centred at 17 +
     * (i-1)*interval. Example: 5 values and interval 27 give windows (3.5, 30.5], (30.5, 57.5],
     * (57.5, 84.5] and (84.5, 111.5] for indices 1 to 4.
     */
    fun updateISO(position: Float): Boolean {
        var isValueChanged = true
        mKey = SettingsManager.ISO as SettingsManager.Key<Any?>
        val type = SettingsManager.getCurrentCameraType()
        val iso = SettingsManager.get(mKey)
        val isoList = iso.getAllowedSupportedValues(type)
        // 0 is the auto ISO (see isAutoISO). It stays when the position is 8 or less or no window
        // matches; the loop never picks index 0.
        mValue = 0
        if (position > 8) {
            for (i in 1 until isoList.size) {
                val progressMiddle: Float = 17 + (i - 1) * mIntervalDegreeIso.toFloat()
                if (position > progressMiddle - mIntervalDegreeIso.toFloat() / 2 && position <= progressMiddle + mIntervalDegreeIso.toFloat() / 2) {
                    mValue = isoList[i]
                    break
                }
            }
        }
        isValueChanged = iso.mValue !== mValue
        applyValue()
        return isValueChanged
    }

    /**
     * Same window mapping as updateISO, using the float interval. Example: 6 allowed times give an
     * interval of 20.75, so position 58 falls in (48.125, 68.875] and selects index 3.
     */
    fun updateExposureTime(position: Float): Boolean {
        var isValueChanged = true
        mKey = SettingsManager.EXPOSURE_TIME as SettingsManager.Key<Any?>
        val type = SettingsManager.getCurrentCameraType()
        val exposureTime = SettingsManager.get(mKey)
        val timeList = exposureTime.getAllowedSupportedValues(type)
        // 0L is auto exposure time (see isAutoExposureTime) and stays when no window matches.
        mValue = 0L
        if (position > 8) {

            for (i in 1 until timeList.size) {
                val progressMiddle: Float = 17 + (i - 1) * mIntervalDegreeShutter
                if (position > progressMiddle - mIntervalDegreeShutter / 2 && position <= progressMiddle + mIntervalDegreeShutter / 2) {
                    mValue = timeList[i]
                    break
                }
            }
        }
        isValueChanged = exposureTime.mValue !== mValue
        applyValue()
        return isValueChanged
    }

    /**
     * Writes the same compensation index under AE_COMPENSATION and then under AE_COMPENSATION_PRO,
     * reusing applyValue by swapping mKey, which ends on the PRO key. The result reflects only the
     * first key. Being synchronized, two calls cannot interleave their pairs of writes.
     */
    @Synchronized
    fun updateExposureComp(position: Float): Boolean {
        mKey = SettingsManager.AE_COMPENSATION as SettingsManager.Key<Any?>
        val exposureComp = SettingsManager.get(mKey)
        mValue = getExposureCompIndexFromWheelPos(position)
        val isValueChanged = exposureComp.mValue !== mValue
        applyValue()
        mKey = SettingsManager.AE_COMPENSATION_PRO as SettingsManager.Key<Any?>
        applyValue()
        return isValueChanged
    }

    /**
     * The flag is white when the item holds its default value and uses the primary color
     * otherwise; its text is the item's value.
     */
    fun updateTextFlag(option: ProBarItem) {
        if (option.isDefaultValue()) {
            mFlagView?.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.white)))
        } else {
            mFlagView?.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext!!, R.color.primary_main)))
        }
        mFlagView?.text = option.value.toString()
    }

    /**
     * Writes whatever pair the last update method set; both mKey and mValue must come from the
     * same call.
     */
    fun applyValue() {
        SettingsManager.set(mKey, mValue)
    }

    /**
     * Only the first matching branch runs. The gallery, long-exposure and app-closing branches
     * return or end the method on their own.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        if (event.isEntering(ProPhotoStates.PRO_PHOTO_IDLE_KEY)) {
            // UI work goes through runOnUiThread, while listener registration and flag changes
            // below happen on the calling thread.
            runOnUiThread {
                val flashMode = SettingsManager.get(SettingsManager.FLASH).mValue as Int?
                if (flashMode != 0 && (SettingsHelper.isExposureTimeAuto() || Util.isHardwareMtk() && SettingsHelper.isISOAuto())) {
                    mAdapter?.notifyDataSetChanged()
                }
                // If a slider was open before leaving idle, the panel is shown again and the reset
                // button stays hidden while the panel is up.
                if (ENABLE_ID != -1) {
                    mProPanel?.visibility = View.VISIBLE
                    mResetButton?.visibility = View.INVISIBLE
                    notifyProModeSlider(true)
                    val flashMode = SettingsManager.get(SettingsManager.FLASH).mValue as Int?
                    if (flashMode != 0 && (SettingsManager.EXPOSURE_TIME.mName == mSupportedSettings[ENABLE_ID].key.mName && SettingsHelper.isExposureTimeAuto()) || Util.isHardwareMtk() && SettingsManager.ISO.mName == mSupportedSettings[ENABLE_ID].key.mName && SettingsHelper.isISOAuto()) {
                        updateSeekBarLayout(ENABLE_ID)
                    }
                } else {
                    mProPanel?.visibility = View.INVISIBLE
                    // The reset button shows only when the zoom slider state is off and at least
                    // one setting differs from its default.
                    if (mToggleBarStateHelper.isZoomSliderSliderState || checkAllValues()) mResetButton?.visibility =
                        View.INVISIBLE else mResetButton?.visibility = View.VISIBLE
                    if (!mToggleBarStateHelper.isZoomSliderSliderState) {
                        notifyProModeSlider(false)
                    }
                }
            }
            // The environment-info listener is added only when at least one of white balance, ISO
            // or exposure time is on auto.
            if (isAutoWhiteBalance || isAutoISO || isAutoExposureTime) {
                val fsmContext: FsmContext = event.mFsmContext as FsmContext
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                    .addStateListener(mEnvInfoListener)
            }
            mToggleBarStateHelper.setAllowVisibleState(true)
            if (mToggleBarStateHelper.isOtherViewCollapseState) {
                runOnUiThread {
                    // Bit 1 of the helper flags is read under the helper's lock; the bar is shown
                    // only when that bit is clear.
                    val firstFlagSet = synchronized(mToggleBarStateHelper) {
                        (mToggleBarStateHelper.flags and 1) == 1
                    }
                    if (!firstFlagSet) {
                        val recyclerView = mRecyclerView
                        if (recyclerView != null) {
                            if (recyclerView.childCount != 0) {
                                show()
                            } else {
                                // With no rows laid out yet, show is posted to the list's queue,
                                // and allowVisible is checked again because a hide state may have
                                // cleared it in the meantime.
                                recyclerView.post(Runnable {
                                    val allowVisible = synchronized(mToggleBarStateHelper) {
                                        mToggleBarStateHelper.allowVisible
                                    }
                                    if (allowVisible) {
                                        show()
                                    }
                                })
                            }
                        }
                    }
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            if (SettingsHelper.isProPhotoMode()) {
                if (mParentView != null) {
                    // The index is copied because ENABLE_ID is reset to -1 before the posted
                    // runnable runs.
                    val previousId = ENABLE_ID
                    runOnUiThread {
                        // The row whose slider was open is no longer shown as selected.
                        mRecyclerView?.findViewHolderForAdapterPosition(previousId)?.itemView?.isSelected = false
                    }
                }
                ENABLE_ID = -1
            }
            // Both notifier listeners are registered each time a mode finishes loading and are
            // unregistered only in the app-closing branch.
            ComponentVisibilityControl.registerControlPanelListener(true,
                mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(true,
                mZoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
            )
        } else if (event.isExiting(ProPhotoStates.PRO_PHOTO_IDLE_KEY)) {
            // The listener is removed on leaving idle only while the list is invisible; the
            // app-closing branch removes it in every case.
            if (mRecyclerView?.visibility == View.INVISIBLE) {
                val fsmContext: FsmContext = event.mFsmContext as FsmContext
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                    .removeStateListener(mEnvInfoListener)
            }
        } else if (event.isEntering(HIDE_STATES)) {
            if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
                // A mode change caused by the control panel keeps the slider notification as it
                // is; any other mode change in pro mode reports it as closed.
                val isControlPanelChange = CameraModeSwitch.isSwitchCase(event.mFsmContext as FsmContext,
                    Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE)
                if (!isControlPanelChange && SettingsHelper.isProPhotoMode()) {
                    notifyProModeSlider(false)
                }
            }
            mToggleBarStateHelper.setAllowVisibleState(false)
            // On MODE_SHOW_UI any running animation is cancelled before hiding; the other hide
            // states just hide.
            if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        cancelAnimation()
                        hide()
                    }
                })
            } else {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        hide()
                    }
                })
            }
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle: Bundle? = (event.mFsmContext as FsmContext).getBundle(
                FsmContext.BundleType.GALLERY
            )
            // The bar hides for the gallery only when the bundle asks for the custom opening
            // animation; otherwise nothing changes.
            if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                    false)
            ) {
                return
            }

            runOnUiThread(object : Runnable {
                override fun run() {
                    hide()
                }
            })
            return
        } else if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) && SettingsHelper.shouldShowLongExposureProcess()) {
            mToggleBarStateHelper.setAllowVisibleState(false)
            runOnUiThread(object : Runnable {
                override fun run() {
                    cancelAnimation()
                    hide()
                }
            })
            return
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // On app close, visibility is blocked, both listeners are dropped, and flags and
            // counters are cleared. ENABLE_ID is left as is, so the panel is hidden explicitly if
            // one was open.
            mToggleBarStateHelper.setAllowVisibleState(false)
            val fsmContext = event.mFsmContext as FsmContext
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                .removeStateListener(mEnvInfoListener)
            ComponentVisibilityControl.registerControlPanelListener(false,
                mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(false,
                mZoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
            )
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (ENABLE_ID != -1) {
                        mProPanel?.visibility = View.INVISIBLE
                    }
                    hide()
                }
            })
            mToggleBarStateHelper.resetFlags()
            mSettingSize = 0
            isDisabledExposureComp = false
        }
    }

    /**
     * Listener given to the environment-info sub state machine; it is added on entering idle with
     * an auto setting and removed on leaving idle or closing.
     */
    val mEnvInfoListener = EnvInfoListenerDispatch(this, 7)

    /**
     * Applies the slider position the user drags to the setting of the open item; when the
     * setting changed, the item and its flag are refreshed and the change is announced.
     */
    private val mSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set in code (by updateSeekBarLayout) arrives with fromUser false and is
            // ignored, so laying out the slider writes no setting. An index outside the list is
            // ignored too.
            if (!fromUser || ENABLE_ID < 0 || ENABLE_ID >= mSupportedSettings.size) {
                return
            }
            val key = mSupportedSettings[ENABLE_ID].key
            val changed = when (key.mName) {
                SettingsManager.MANUAL_FOCUS.mName -> updateMF(progress)
                SettingsManager.WHITE_BALANCE.mName -> updateWhiteBalance(progress)
                SettingsManager.EXPOSURE_TIME.mName -> updateExposureTime(progress.toFloat())
                SettingsManager.ISO.mName -> updateISO(progress.toFloat())
                SettingsManager.AE_COMPENSATION.mName -> updateExposureComp(progress.toFloat())
                else -> false
            }
            if (changed) {
                // A new item is built for the key and stored in the shared list, so the row and
                // the flag text show the value just written.
                val item = ProBarItem(key)
                mSupportedSettings[ENABLE_ID] = item
                mAdapter?.notifyItemChanged(ENABLE_ID)
                updateTextFlag(item)
                mEventHandler.dispatchEvent(Trigger(Trigger.Event.PRO_SLIDER_BAR_UPDATE))
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }

    override fun getRotatedViews(): MutableList<View> {
        val rotatedViews: MutableList<View> = ArrayList()
        // Walks adapter positions 0 until the child count and keeps only views whose holders are
        // bound.
        mRecyclerView?.let {
            val settingsCnt = it.childCount
            for (i in 0 until settingsCnt) {
                it.findViewHolderForAdapterPosition(i)?.itemView?.let { itemView ->
                    rotatedViews.add(
                        itemView
                    )
                }
            }
        }
        mResetButton?.let { rotatedViews.add(it) }
        mCloseButton?.let { rotatedViews.add(it) }
        mFlagView?.let { rotatedViews.add(it) }
        return rotatedViews
    }

    /**
     * Deselects the open row, marks the panel closed and brings back the reset button if any
     * setting is not at its default.
     */
    fun closeSliderBar() {
        mRecyclerView?.findViewHolderForAdapterPosition(ENABLE_ID)?.itemView?.isSelected = false
        ENABLE_ID = -1
        mProPanel?.visibility = View.INVISIBLE
        if (checkAllValues()) mResetButton?.visibility = View.INVISIBLE else mResetButton?.visibility =
            View.VISIBLE
        mAdapter?.notifyDataSetChanged()
        notifyProModeSlider(false)
    }

    /**
     * Inverse of the update methods: turns the stored value of the item at position into a slider
     * position and refreshes the flag. For ISO and shutter it also sets the intervals that the
     * update methods read later.
     */
    fun updateSeekBarLayout(position: Int) {
        val item = mSupportedSettings[position]
        mSeekBar?.setCurrentKey(item.key)
        mSeekBar?.let { seekBar ->
            run {
                val keyName: String = item.key.mName
                var pos = 0
                when (keyName) {
                    SettingsManager.MANUAL_FOCUS.mName -> {
                        val mf = SettingsManager.get(SettingsManager.MANUAL_FOCUS)
                        val afMode = SettingsManager.get(SettingsManager.FOCUS_MODE)
                        val currentMFVal = mf.mValue as Float
                        val currentAFModeVal = afMode.mValue as Int
                        val minFF =
                            SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) as Float?
                        pos = minFF?.let {
                            // Only AF_MODE_AUTO maps to the manual range. Example: minimum 10.0
                            // and distance 6.0 give 17 + 4*83/10 = 50.2, rounded to 50. A missing
                            // minimum gives 0.
                            if (currentAFModeVal == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                                (17 + (it - currentMFVal) * 83 / (it - 0F)).roundToInt()
                            } else 0
                        } ?: 0
                    }
                    SettingsManager.WHITE_BALANCE.mName -> {
                        val kValue =
                            SettingsManager.get(SettingsManager.WHITE_BALANCE_KELVIN)
                        val wbValue = SettingsManager.get(SettingsManager.WHITE_BALANCE)
                        val currentKValue = kValue.mValue as Int
                        val currentWBValue = wbValue.mValue as Int
                        val minAWB = MIN_AWB
                        // Any mode other than OFF puts the slider at 0. Example: 4868 K gives
                        // 2568*83/5200 + 17 = 57.99, rounded to 58, matching getAWB(58).
                        pos = if (currentWBValue != CaptureRequest.CONTROL_AWB_MODE_OFF) {
                            0
                        } else {
                            ((currentKValue - minAWB).toFloat() * 83 / (MAX_AWB - minAWB).toFloat() + 17).roundToInt()
                        }
                    }
                    SettingsManager.EXPOSURE_TIME.mName -> {
                        val type = SettingsManager.getCurrentCameraType()
                        val exposureTime =
                            SettingsManager.get(SettingsManager.EXPOSURE_TIME)
                        val timeList = exposureTime.getAllowedSupportedValues(type)
                        // Entry 0 is auto and entry 1 sits at 17, so size-2 gaps share the 83
                        // positions; the max avoids dividing by zero for short lists. Example: 6
                        // entries give 20.75, and entry 3 maps to 17 + 2*20.75 = 58.5, truncated
                        // to 58.
                        val count = max(1f, (timeList.size - 2).toFloat())
                        mIntervalDegreeShutter = 83 / count
                        val exposureTimeValue = exposureTime.mValue as Long
                        pos = if (0L == exposureTimeValue) {
                            0
                        } else {
                            (17 + (timeList.indexOf(exposureTimeValue) - 1) * mIntervalDegreeShutter).toInt()
                        }
                    }
                    SettingsManager.ISO.mName -> {
                        val type = SettingsManager.getCurrentCameraType()
                        val iso = SettingsManager.get(SettingsManager.ISO)
                        val isoList = iso.getAllowedSupportedValues(type)
                        // Integer interval, so 83/3 gives 27 and the last value sits at 17 + 3*27
                        // = 98 rather than 100.
                        val count = Math.max(1, isoList.size - 2)
                        mIntervalDegreeIso = 83 / count
                        val isoValue = iso.mValue as Int

                        pos = if (0 != isoValue) {
                            (17 + (isoList.indexOf(isoValue) - 1) * mIntervalDegreeIso)
                        } else 0
                    }
                    SettingsManager.AE_COMPENSATION.mName -> {
                        val exposureComp =
                            SettingsManager.get(SettingsManager.AE_COMPENSATION)
                        val exposureCompIndex = exposureComp.mValue as Int
                        val range = SettingsManager.getCameraCharacteristic(
                            CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
                        ) as Range<Int>
                        // Example: range -12..12 and index 6 give 100*18/24 = 75; the max keeps
                        // the divisor at least 1.
                        pos =
                            100 * (exposureCompIndex - range.lower) / Math.max(1,
                                range.upper - range.lower)
                    }
                }
                seekBar.progress = pos
            }
        }

        mSeekBar?.let { it.contentDescription = item.selectorDescription }
        updateTextFlag(item)
    }

    /**
     * Three cases: with nothing open, the row is selected and the panel is shown; tapping the open
     * row closes the panel; tapping another row deselects the old one and moves the slider to the
     * new one.
     */
    override fun OnItemClick(position: Int, holder: ProBarOptionsViewHolder?) {
        val wasClosed = ENABLE_ID == -1
        val thisMayBeCollapsed = ENABLE_ID == position
        val anotheAot = ENABLE_ID != position && !wasClosed

        if (anotheAot) {
            val presetHolder: ProBarOptionsViewHolder? =
                mRecyclerView?.findViewHolderForAdapterPosition(ENABLE_ID) as ProBarOptionsViewHolder?
            if (presetHolder != null) {
                presetHolder.itemView.isSelected = false
            }
        }
        if (wasClosed) {
            holder?.itemView?.isSelected = true
            mProPanel?.visibility = View.VISIBLE
            notifyProModeSlider(true)
            mResetButton?.visibility = View.INVISIBLE
        } else if (thisMayBeCollapsed) {
            closeSliderBar()
            return
        }
        ENABLE_ID = position
        updateSeekBarLayout(position)
    }

    override fun rotate(angle: Int) {
        // The slider is told the new orientation after the base rotation updates mOrientation.
        rotate(angle, false)
        mSeekBar?.setOrientation(mOrientation)
    }

    companion object {
        val LISTENED_STATES: Set<StateKey>
        val HIDE_STATES: Set<StateKey>
        val INFLATION_STATES: MutableList<StateKey> = ArrayList()
        /**
         * Shared across instances and filled only by getProSettings, so every list index,
         * including ENABLE_ID, depends on its latest fill.
         */
        @JvmField val mSupportedSettings: ArrayList<ProBarItem> = ArrayList()
        /**
         * Index into mSupportedSettings of the open item, or -1 when the panel is closed.
         */
        @JvmField var ENABLE_ID = -1

        private const val MIN_AWB = 2300
        private const val MAX_AWB = 7500

        init {
            // The stub inflates on the first entry into pro photo idle.
            INFLATION_STATES.add(ProPhotoStates.PRO_PHOTO_IDLE_KEY)
            val hideStates: MutableSet<StateKey> = ArraySet<StateKey>()
            hideStates.addAll(listOf<StateKey>(CameraModeSwitch.MODE_CHANGE_KEY))
            hideStates.addAll(listOf<StateKey>(CameraModeSwitch.MODE_SHOW_UI_KEY))
            hideStates.addAll(listOf<StateKey>(MultiShotStates.MULTI_SHOT_KEY))
            hideStates.addAll(listOf<StateKey>(SingleShotStates.SS_CAPTURE_TIMER_KEY))
            HIDE_STATES = hideStates

            val listenedStates: MutableSet<StateKey> = ArraySet<StateKey>()
            // Listened states are the app-closing keys, the hide states, and the mode-loading,
            // gallery-open, pro-idle and wait-for-memory keys.
            listenedStates.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            listenedStates.addAll(HIDE_STATES)
            listenedStates.addAll(listOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
            listenedStates.addAll(listOf<StateKey>(GalleryStates.GALLERY_OPEN_KEY))
            listenedStates.addAll(listOf<StateKey>(ProPhotoStates.PRO_PHOTO_IDLE_KEY))
            listenedStates.addAll(listOf<StateKey>(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))


            LISTENED_STATES = listenedStates
        }

        /**
         * Flag text of an auto ISO: the auto label and the ISO the camera picked, e.g. "Auto 100".
         */
        @JvmStatic
        fun getAutoISO(iso: Int): String {
            val app = CameraApp.sInstance
            return app.getString(R.string.pro_mode_auto_flag) + " " +
                NumberFormat.getNumberInstance().format(iso.toLong())
        }

        /**
         * Flag text of an auto exposure time: the auto label and the shutter the camera picked,
         * as 1/denominator seconds, e.g. "Auto 1/30".
         */
        @JvmStatic
        fun getAutoExposureTime(denominator: Long): String {
            val app = CameraApp.sInstance
            return app.getString(R.string.pro_mode_auto_flag) + " " +
                String.format(app.getString(R.string.pro_mode_exposure_time_value), 1, denominator)
        }

        /**
         * Linear map from 0..100 onto the compensation range, rounded to the nearest index.
         * Example: range -12..12 gives 0 at 50 and 6 at 75.
         */
        fun getExposureCompIndexFromWheelPos(position: Float): Int {
            val range = SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
            ) as Range<Int>
            val minValue = range.lower.toFloat()
            val maxValue = range.upper.toFloat()
            val delta = maxValue - minValue
            return (minValue + (position - 0) / 100 * delta).roundToInt()
        }

        /**
         * Items are added in a fixed order: manual focus (needs a minimum focus distance and
         * continuous AF), then white balance, exposure time and ISO (each needs more than one
         * allowed value), then compensation (needs a non-empty range and a step).
         */
        fun getProSettings() {
            val type = SettingsManager.getCurrentCameraType()
            mSupportedSettings.clear()
            if (SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null) {
                if (SettingsHelper.isCAFSupported()) {
                    mSupportedSettings.add(ProBarItem(SettingsManager.MANUAL_FOCUS))
                }
            }
            if (SettingsManager.get(SettingsManager.WHITE_BALANCE).getAllowedSupportedValues(type).size > 1) {
                mSupportedSettings.add(ProBarItem(SettingsManager.WHITE_BALANCE))
            }
            if (SettingsManager.get(SettingsManager.EXPOSURE_TIME).getAllowedSupportedValues(type).size > 1) {
                mSupportedSettings.add(ProBarItem(SettingsManager.EXPOSURE_TIME))
            }
            if (SettingsManager.get(SettingsManager.ISO).getAllowedSupportedValues(type).size > 1) {
                mSupportedSettings.add(ProBarItem(SettingsManager.ISO))
            }
            val range = SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
            ) as Range<Int>
            val step =
                SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) as Rational?
            if (range.upper > range.lower && step != null) {
                mSupportedSettings.add(ProBarItem(SettingsManager.AE_COMPENSATION))
            }
        }

        /**
         * Returns true when every item is at its default, including when the list is empty.
         */
        fun checkAllValues(): Boolean {
            var i = 0
            val settingCnt = mSupportedSettings.size
            while (i < settingCnt) {
                if (!mSupportedSettings[i].isDefaultValue()) {
                    return false
                }
                i++
            }
            return true
        }

        @JvmStatic val isAutoISO: Boolean
            get() {
                // A null value counts as not auto; the same holds for the two getters below.
                val iso = SettingsManager.get(SettingsManager.ISO).mValue as Int?
                return 0 == iso
            }
        @JvmStatic val isAutoExposureTime: Boolean
            get() {
                val exposureTime = SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue as Long?
                return 0L == exposureTime
            }
        @JvmStatic val isAutoWhiteBalance: Boolean
            get() {
                val wb = SettingsManager.get(SettingsManager.WHITE_BALANCE).mValue as Int?
                return CaptureRequest.CONTROL_AWB_MODE_AUTO == wb
            }

        /**
         * A null argument leaves IS_SELECTED out of the bundle, but the notification is still
         * posted.
         */
        fun notifyProModeSlider(isChecked: Boolean?) {
            val bundle = Bundle()
            if (isChecked != null) {
                bundle.putBoolean("IS_SELECTED", isChecked)
            }
            Notifier.sNotifier
                .postNotify(Notifier.TYPE.SHOW_PRO_MODE_SLIDER, bundle)
        }
    }

    /**
     * First callback: marks expand state 1 and animates the bar away. Second: clears that state
     * and animates the bar back only when the helper reports the other views collapsed. Both do
     * nothing outside pro photo mode.
     */
    val mPanelTriggeredListener: ControlVisibilityListener
            =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
        {

            if (SettingsHelper.isProPhotoMode()) {
                mToggleBarStateHelper.setViewExpandState(1,
                    true)
                animateHide()
            }
        },
        {

            if (SettingsHelper.isProPhotoMode()) {
                mToggleBarStateHelper.setViewExpandState(1,
                    false)
                if (mToggleBarStateHelper.isOtherViewCollapseState) {
                    animateShow()
                }
            }
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    /**
     * Uses expand state 8. With the arc zoom UI the whole bar is hidden and shown again; otherwise
     * only the reset button is hidden.
     */
    val mZoomTriggeredListener: ControlVisibilityListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
        {

            if (SettingsHelper.isProPhotoMode()) {
                mToggleBarStateHelper.setViewExpandState(
                    8,
                    true)
                if (ZoomHelper.isArcZoomUI()) {
                    hide()
                } else {
                    mResetButton?.visibility = View.INVISIBLE
                }
            }
        },
        {

            if (SettingsHelper.isProPhotoMode()) {
                if (ZoomHelper.isArcZoomUI()) {
                    mToggleBarStateHelper.setViewExpandState(
                        8,
                        false)
                    if (mToggleBarStateHelper.isOtherViewCollapseState) {
                        show()
                    }
                } else {
                    // Without the arc zoom UI, the reset button comes back only if the zoom slider
                    // state is still set before it is cleared and some setting is not at its
                    // default.
                    val allValuesResetted = checkAllValues()
                    if (mToggleBarStateHelper.isZoomSliderSliderState && !allValuesResetted) {
                        mResetButton?.visibility = View.VISIBLE
                    }
                    mToggleBarStateHelper.setViewExpandState(
                        8,
                        false)
                }
            }
        },
        Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
    )
}
