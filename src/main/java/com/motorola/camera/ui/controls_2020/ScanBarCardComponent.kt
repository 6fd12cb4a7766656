/*
 * Shows a card for a detected tidbit, with a line of info or recognised text above one button per
 * action, plus a list of rows when one action holds several intents. The state machine drives it
 * through stateChanged. Entering the smart camera actions UI reads the Tidbit from the bundle and
 * builds the card on the UI thread. Hide states, app closing or leaving that UI slide it away and
 * empty the buttons 200 ms later. Clicking any button runs the action, logs it and dispatches the
 * exit from smart camera.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Pair
import androidx.core.view.isVisible

import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Util
import com.motorola.camera.detector.results.tidbit.BaseTidbitData
import com.motorola.camera.detector.results.tidbit.Tidbit
import com.motorola.camera.detector.results.tidbit.actions.IntentAction
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.AlwaysAwareStates
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.utility.WifiConnection
import com.motorola.camera3.R

/**
 * The view fields stay null until inflateViewStub binds them, so the null-safe calls below do
 * nothing before inflation.
 */
class ScanBarCardComponent(rootView: View?, eventListener: EventListener) : AbstractComponent(rootView, eventListener) {
    @JvmField
    var infoCard: LinearLayout? = null
    @JvmField
    var infoCardTitle: TextView? = null
    @JvmField
    var infoCardDetails: TextView? = null

    /**
     * Shown only when the card has at most one action and that action is a MultiIntentAction.
     */
    var multiActionsScroll: ScrollView? = null
    var multiActions: LinearLayout? = null

    var buttonsScroll: HorizontalScrollView? = null
    @JvmField
    var buttons: ConstraintLayout? = null
    @JvmField
    var buttonsScrollFlow: Flow? = null

    var rootLayout: ConstraintLayout? = null

    /**
     * The tidbit on screen; attachInfoCard skips a tidbit equal to it, and every hide path clears
     * it so the same tidbit can be shown again.
     */
    @JvmField
    var currentTidbit: Tidbit? = null

    /**
     * The branches are tested in order and only the first match runs, so a state that enters the
     * Wi-Fi key never reaches the hide checks.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        if (event.isEntering(AlwaysAwareStates.CONNECT_WIFI_KEY)) {
            // The Wi-Fi panel is enabled before the connection built from this event is started.
            WiFiAction.enableWiFiPanel(mEventHandler)
            val wifiConnection = WifiConnection(
                    mEventHandler, event
            )
            wifiConnection.connect()
        } else if (event.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)) {
            (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.SMART_CAMERA)?.let { bundle ->
                (if (Util.isAtLeastBuildVersion(33)) {
                    // From API 33 the typed getSerializable is used; older versions read it
                    // untyped and cast the result.
                    bundle.getSerializable("TIDBIT", Tidbit::class.java)
                } else {
                    bundle.getSerializable("TIDBIT")
                } as Tidbit?)?.let { tidbit ->
                    runOnUiThread { attachInfoCard(tidbit) }
                }
            }
        } else if ((event.isEntering(HIDE_STATES) || event.isExiting(StateHelper.STATE_KEYS_APP_CLOSING) || event.isExiting(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY))) {
            // The hide starts at once, but emptying the buttons and rows is posted 200 ms later on
            // the FSM handler and then moved back to the UI thread.
            runOnUiThread {
                currentTidbit = null
                animateHide()
            }
            (event.mFsmContext as FsmContext).mHandler.postDelayed({
                runOnUiThread {
                    buttons?.removeAllViews()
                    multiActions?.removeAllViews()
                }
            }, 200L)
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY) && (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) == true) {
            // Opening the gallery with its custom animation hides the card without animation and
            // clears the views at once.
            runOnUiThread {
                currentTidbit = null
                hide()
                buttons?.removeAllViews()
                multiActions?.removeAllViews()
            }
        }
    }

    /**
     * Both parts slide up for 400 ms: the card from its own height, the buttons from their height
     * plus the card's. With a 300 px card and 120 px buttons, the buttons start 420 px lower.
     */
    override fun animateShow() {
        super.animateShow()

        infoCard?.let { card ->
            card.startAnimation(TranslateAnimation(0f, 0f, card.height.toFloat(), 0f).apply {
                duration = 400L
            })
        }
        buttonsScroll?.let { button ->
            button.startAnimation(TranslateAnimation(0f, 0f, (button.height + (infoCard?.height ?: 0)).toFloat(), 0f).apply {
                duration = 400L
            })
        }
    }

    /**
     * Sets the text first, then rebuilds the buttons; the buttons are rebuilt even when no text
     * exists and the component is being hidden.
     */
    private fun attachInfoCard(tidbit: Tidbit) {
        if (tidbit == currentTidbit) return

        currentTidbit = tidbit

        when {
            // Info from a structured tidbit wins over plain text; tabs, CR and LF each become a
            // space, so "Guest\nNet" shows as "Guest Net", and old details are cleared.
            tidbit.usefulInfo != null -> {
                infoCard?.isVisible = true
                infoCardTitle?.isVisible = true
                infoCardTitle?.text = tidbit.usefulInfo?.replace(NEWLINE_REGEX, " ")
                infoCardDetails?.text = null
                animateShow()
            }
            // Plain text hides the title and turns each tab, CR or LF into a line break, so
            // "a\r\nb" shows as "a", a blank line, then "b".
            tidbit.richContentInfo != null -> {
                infoCard?.isVisible = true
                infoCardTitle?.isVisible = false
                infoCardDetails?.text = tidbit.richContentInfo?.replace(NEWLINE_REGEX, "\n")
                animateShow()
            }
            else -> {
                infoCard?.isVisible = false
                animateHide()
            }
        }

        // More than one action gets one inflated button each in buttons, laid out by the Flow; the
        // buttons are cleared first, which takes the Flow out, so it is added back.
        if (tidbit.actions.size > 1) {
            buttons?.isVisible = true
            buttons?.removeAllViews()
            buttonsScrollFlow?.let {
                it.isVisible = true
                buttons?.addView(it)
                // Ids are stored in action order, which the Flow uses as the layout order.
                val ids = IntArray(tidbit.actions.size)

                // Bind views with actions
                tidbit.actions.forEachIndexed { index, uiAction ->
                    (LayoutInflater.from(mParentView.context).inflate(R.layout.component_scan_bar_button, buttons, false) as LinearLayout).also { button ->
                        button.id = View.generateViewId()
                        ids[index] = button.id
                        buttons?.addView(button)
                        button.findViewById<ImageView>(R.id.scan_bar_card_button_image)?.setImageDrawable(uiAction.mDrawable)
                        button.findViewById<TextView>(R.id.scan_bar_card_button_text)?.text = uiAction.mDescription

                        // Set button visible so Flow can detect and layout.
                        // Otherwise, Flow widget won't be able to measure it.
                        button.isVisible = true

                        button.setOnClickListener {
                            onClick(uiAction)
                        }
                    }
                }
                // Set once every button is added, so the Flow references all of them.
                it.referencedIds = ids
            }
        } else {
            // Zero or one action: buttons go straight into the layout without ids or Flow, and the
            // row list stays hidden unless that action holds several intents.
            multiActionsScroll?.isVisible = false
            buttonsScrollFlow?.isVisible = false
            buttons?.let {
                it.isVisible = true
                // Clear existing buttons.
                buttons?.removeAllViews()
                // Bind views with actions
                tidbit.actions.forEach { action ->
                    LayoutInflater.from(mParentView.context).inflate(R.layout.component_scan_bar_button, buttons, false).apply {
                        findViewById<ImageView>(R.id.scan_bar_card_button_image)?.setImageDrawable(action.mDrawable)
                        findViewById<TextView>(R.id.scan_bar_card_button_text)?.text = action.mDescription

                        setOnClickListener {
                            onClick(action)
                        }

                        buttons?.addView(this)
                    }

                    // Each intent of a multi-intent action gets its own row
                    (action as? MultiIntentAction)?.let { multiIntentAction ->
                        multiActionsScroll?.isVisible = true
                        // Old rows are cleared so only the current action's intents are listed.
                        multiActions?.removeAllViews()
                        multiIntentAction.mIntents.forEach { intent ->
                            LayoutInflater.from(mParentView.context).inflate(R.layout.component_scan_bar_button, multiActions, false).apply {
                                // Rows set a label only; the image view keeps what the layout
                                // gives it.
                                findViewById<TextView>(R.id.scan_bar_card_button_text)?.text = intent.first

                                setOnClickListener {
                                    // Each row wraps its intent in an IntentAction with the
                                    // parent's resource, so it is logged and exits smart camera
                                    // like any button.
                                    onClick(IntentAction(multiIntentAction.mResource, intent.second))
                                }

                                multiActions?.addView(this)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null action is ignored. Logging comes before the exit trigger, while currentTidbit still
     * holds the shown tidbit.
     */
    fun onClick(action: TidbitAction?) {
        action?.let {
            it.execute(mEventHandler)
            CameraApp.sInstance.getAnalytics().logTidbitAction(currentTidbit, it)

            mEventHandler.dispatchEvent(Trigger(Trigger.Event.EXIT_SMART_CAMERA))
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): MutableList<StateKey> {
        return INFLATION_STATES
    }

    override fun inflateViewStub() {
        // A view stub can be inflated only once, so the reference is dropped after use.
        mParentView = mViewStub.inflate()
        mViewStub = null

        rootLayout = mParentView?.findViewById(R.id.scan_bar_card)

        infoCard = mParentView?.findViewById(R.id.scan_bar_card_info)
        infoCardTitle = mParentView?.findViewById(R.id.scan_bar_card_info_title)
        infoCardDetails = mParentView?.findViewById(R.id.scan_bar_card_info_details)

        buttonsScrollFlow = mParentView?.findViewById(R.id.scan_bar_card_buttons_flow)
        buttonsScroll = mParentView?.findViewById(R.id.scan_bar_card_buttons_scroll)
        buttons = mParentView?.findViewById(R.id.scan_bar_card_buttons)

        multiActionsScroll = mParentView?.findViewById(R.id.scan_bar_card_multi_actions_scroll)
        multiActions = mParentView?.findViewById(R.id.scan_bar_card_multi_actions)
        // Dividers go only between rows, not before the first or after the last.
        multiActions?.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
        multiActions?.dividerDrawable = ContextCompat.getDrawable(
                mParentView.context,
                R.drawable.scan_bar_card_multi_actions_divider
        )
    }

    /**
     * Bottom padding is the window inset plus a small margin; a 48 px inset and a 16 px margin
     * give 64 px, and the other sides keep their padding.
     */
    override fun updateViewStub() {
        val lm = mEventHandler.layoutManager as LayoutManager
        // Margin from bottom + Bottom Window Inset
        val padding = lm.mInsets.bottom + mParentView.context.resources.getDimension(R.dimen.scan_bar_margin_small).toInt()
        rootLayout?.also {
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, padding)
        }
    }

    companion object {
        /**
         * Matches a single tab, LF or CR; each match is replaced on its own.
         */
        val NEWLINE_REGEX = Regex("[\\t\\n\\r]")

        /**
         * Entering the mode loading wait state triggers the stub inflation.
         */
        val INFLATION_STATES: MutableList<StateKey> =
                mutableListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * Entering any of these hides the card; the app closing keys are also checked on exit in
         * stateChanged.
         */
        val HIDE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(arrayOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(arrayOf(PhotoStates.PHOTO_IDLE_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }

        /**
         * Every state stateChanged acts on, merged into one set, so a key listed twice is held
         * once.
         */
        val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(HIDE_STATES)
            addAll(arrayOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(arrayOf(AlwaysAwareStates.CONNECT_WIFI_KEY))
            addAll(arrayOf(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY))
        }
    }
}

/**
 * The one-line information of a structured tidbit (a link, a network name, a contact ...); null
 * for plain text or when there is none.
 */
private val Tidbit.usefulInfo: String?
    get() = mData?.takeIf { it.kind != BaseTidbitData.Kind.Text }?.detailsString?.takeIf { it.isNotEmpty() }

/**
 * The recognised text of a plain text tidbit, with its line breaks; null for other tidbits.
 */
private val Tidbit.richContentInfo: String?
    get() = mData?.takeIf { it.kind == BaseTidbitData.Kind.Text }?.detailsString?.takeIf { it.isNotEmpty() }

/**
 * A tidbit without actions yields an empty list, so no buttons are added.
 */
private val Tidbit.actions: List<TidbitAction>
    get() = allActions ?: emptyList()

/**
 * The icon and the label of an action come from its resource entry.
 */
private val TidbitAction.mDrawable: Drawable?
    get() = ContextCompat.getDrawable(CameraApp.sInstance, mResource.sRes)

/**
 * The label is read from the string resource of the action's resource entry.
 */
private val TidbitAction.mDescription: String
    get() = CameraApp.sInstance.getString(mResource.sText)

/**
 * Each entry pairs the label of a target with the intent that opens it.
 */
@Suppress("UNCHECKED_CAST")
private val MultiIntentAction.mIntents: List<Pair<String, Intent>>
    get() = multiIntent as List<Pair<String, Intent>>
