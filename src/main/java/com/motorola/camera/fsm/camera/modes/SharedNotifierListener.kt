/*
 * Routes Notifier updates to one of many camera and UI components through a single listener class,
 * so each owner registers an instance built with its own id. Most branches first check the
 * notification type, then hand the real work to the owner's UI thread through small runnables,
 * which keeps onUpdate short. A few branches act on every type they receive. Some branches write
 * shared settings through SettingsManager or post further notifications, so their effects reach
 * other listeners too. The KPI branch takes a preview frame out of the handler's two-slot buffer
 * under a lock and passes it to the save service's thread for writing.
 */
package com.motorola.camera.fsm.camera.modes

import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpiPreviewSnapshotHandler
import com.motorola.camera.CameraKpiPreviewSnapshotWriter
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.Listener
import com.motorola.camera.Notifier.TYPE as Type
import com.motorola.camera.cli.content.CliContentManager
import com.motorola.camera.mcf.McfTask
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEventRunnable
import com.motorola.camera.ui.controls_2020.BannerPromptComponent
import com.motorola.camera.ui.controls_2020.BannerPromptComponent.BannerData
import com.motorola.camera.ui.controls_2020.BannerPromptUiRunnable
import com.motorola.camera.ui.controls_2020.BannerPromptButtonClickListener
import com.motorola.camera.ui.controls_2020.CutoutModeComponent
import com.motorola.camera.ui.controls_2020.CutoutModeLayoutRunnable
import com.motorola.camera.ui.controls_2020.UIGuidelinesComponent
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelComponent
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelBannerClickListener
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivityUiRunnable
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivityToastRunnable
import com.motorola.camera.ui.controls_2020.sliderbar.SelectColorSliderBar
import com.motorola.camera.ui.controls_2020.sliderbar.SelectColorUiRunnable
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarComponent
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyComponent
import com.motorola.camera.ui.controls_2020.tutorial.component.AutoEnhanceSelectorComponent
import com.motorola.camera.ui.uicomponents.AutoFocusTrackingComponent
import com.motorola.camera.ui.uicomponents.ComponentUiRunnable
import com.motorola.camera3.R
import java.nio.Buffer
import java.nio.IntBuffer
import java.util.Arrays
import kotlin.jvm.internal.Ref

/**
 * One Notifier listener shared by many owners; `$classId` picks which branch runs and what owner
 * must be cast to. A mismatched id and owner fails with a ClassCastException on the first update.
 */
class SharedNotifierListener(@JvmField val owner: Any, @JvmField val `$classId`: Int) : Listener {

    /**
     * Branches that don't check type act on every notification they are registered for; the rest
     * ignore other types.
     */
    override fun onUpdate(type: Notifier.TYPE?, newValue: Any?) {
        // The id is fixed at construction, so one instance always runs the same branch for its
        // whole life.
        when (this.`$classId`) {
            // No type check here, so the reminder is hidden on every notification this instance is
            // registered for.
            0 -> {
                (this.owner as PhotoMode).hideSwitchToPhotoModeReminder()
            }
            1 -> {
                // The owner is cast before any check, so a wrong owner throws even when frame
                // dumping is switched off.
                val handler = owner as CameraKpiPreviewSnapshotHandler
                // If any of these three checks fails, isFrameSaved is left untouched, so a later
                // notification can still produce the single dump.
                if (CameraKpiPreviewSnapshotHandler.isFrameDumpEnabled()
                    && !handler.isDisposed && SettingsHelper.isCurrentPhotoTypeMode()) {
                    // Only one frame is dumped per handler: the flag is set before any work, so
                    // later notifications return here even if this dump yields nothing.
                    if (handler.isFrameSaved) {
                        return
                    }
                    handler.isFrameSaved = true
                    // Any value that is not a Bundle, including null, is treated as if no bundle
                    // had been sent.
                    val bundle = if (newValue is Bundle) (newValue as Bundle?) else null
                    // A missing bundle or missing "ON_UP" key gives 0, which skips the dump but
                    // still leaves the frame marked as saved.
                    val onUpTimeStamp: Long = if (bundle != null) bundle.getLong("ON_UP") else 0
                    if (onUpTimeStamp > 0) {
                        var frame: Buffer? = null
                        // The two-slot buffer array is swapped under the same lock the producer
                        // uses, so the taken buffer is no longer written to once this block ends.
                        synchronized(handler.cameraFrames) {
                            // Take the frame buffer that matches the touch-up time and replace it with a fresh one
                            val pos =
                                if (onUpTimeStamp > handler.cameraDrawTimestamps[0]) 0 else 1
                            // Slot 0 is taken when the touch-up time is later than slot 0's draw
                            // time, otherwise slot 1. For example, with cameraDrawTimestamps[0] =
                            // 1000, an ON_UP of 1200 takes slot 0 and an ON_UP of 900 takes slot
                            // 1.
                            frame = handler.cameraFrames[pos]
                            // The replacement is sized to previewRect in pixels, e.g. 1080 x 2400
                            // gives 2,592,000 ints.
                            handler.cameraFrames[pos] = IntBuffer.allocate(handler.previewRect.width() * handler.previewRect.height())
                        }
                        // If the chosen slot held null, nothing is posted, but that slot has still
                        // been given a fresh buffer.
                        frame?.let {

                            // The time attached to the frame is read here on the notification
                            // thread, not later when the writer runs.
                            val frameMillis = System.currentTimeMillis()
                            // Size comes from the app-wide preview rect, not the handler's
                            // previewRect used for allocation; both must agree for the saved image
                            // to match the buffer.
                            val previewWidth = CameraApp.sInstance.mPreviewRect.width()
                            val previewHeight =
                                CameraApp.sInstance.mPreviewRect.height()
                            val rect = Size(previewWidth, previewHeight)
                            // Orientation, lux, exposure, ISO and aperture are the handler's
                            // values at this moment, read after the lock has been released.
                            val orientation = handler.orientation
                            // The lux value is boxed into a one-element array so it can be spread
                            // as the varargs of String.format.
                            val luxArgs = arrayOfNulls<Any>(1)
                            luxArgs[0] = handler.lastLux
                            val format = "%.2f"
                            // String.format uses the default locale, so the decimal separator in
                            // the file name can be a comma on some devices.
                            val luxText = String.format(format, *Arrays.copyOf(luxArgs, luxArgs.size))

                            val exposureArgs = arrayOfNulls<Any>(1)
                            // Exposure is divided by 1e6, e.g. 33,000,000 becomes "33.00" in the
                            // name.
                            exposureArgs[0] = handler.exposure / 1e6f
                            val exposureText = String.format(
                                format,
                                *Arrays.copyOf(exposureArgs, exposureArgs.size)
                            )
                            // ISO and aperture use their default string forms, so they do not
                            // follow the %.2f pattern used for lux and exposure.
                            val cameraDumpsFrame = "_iso${handler.iso}_fnum${handler.aperture}"
                            // Example name: "_iso100_fnum1.8_lux250.00_exp33.00".
                            val name = "${cameraDumpsFrame}_lux${luxText}_exp$exposureText"
                            // Encoding and writing happen on the save service's handler thread,
                            // off this notification thread.
                            SaveImageService.LazyLoader.INSTANCE.mServiceHandler.post(
                                CameraKpiPreviewSnapshotWriter(
                                    handler,
                                    it,
                                    rect,
                                    orientation,
                                    frameMillis,
                                    name
                                )
                            )
                        }
                    }
                }
            }
            2 -> {
                // For every notification this instance gets, the manager refreshes its listeners
                // and its dual-preview state, with no check on the type.
                val manager = owner as CliContentManager
                manager.updateListeners(manager.fsmContext, true)
                manager.changeDualPreviewContentStatus()
            }
            3 -> {
                val component = owner as BannerPromptComponent
                // Any other type delivered to a banner instance is ignored.
                if (type == Type.SHOW_BANNER_PROMPT) {
                    // The stub inflates only once; afterwards mViewStub is null and the cached
                    // views from the first inflate are reused.
                    component.mViewStub?.inflate()?.let {
                        // All the view lookups below search inside the inflated view, so they
                        // happen only on that first inflate.
                        component.mParentView = it
                        component.mViewStub = null
                        // If adding a new banner, hide it until we're ready to show it
                        component.mParentView?.visibility = View.INVISIBLE
                        // Lookup views
                        component.runOnUiThread(BannerPromptUiRunnable(component, 3))
                        val bannerRoot = component.mParentView
                            ?.findViewById<ConstraintLayout>(R.id.banner_prompt_root)
                        val bannerGroup =
                            component.mParentView?.findViewById<Group>(R.id.banner_prompt_group)
                        // The views are cached on the component, so later banners only update the
                        // contents of the same views.
                        component.bannerIcon =
                            component.mParentView?.findViewById<ImageView>(R.id.banner_prompt_icon)
                        component.bannerTitle =
                            component.mParentView?.findViewById<TextView>(R.id.banner_prompt_title)
                        component.bannerText =
                            component.mParentView?.findViewById<TextView>(R.id.banner_prompt_text)
                        component.acceptButton =
                            component.mParentView?.findViewById<Button>(R.id.banner_prompt_accept_button)
                        component.dismissButton =
                            component.mParentView?.findViewById<Button>(R.id.banner_prompt_dismiss_button)

                        // Both buttons share one listener class, and the id passed in tells them
                        // apart.
                        component.acceptButton?.setOnClickListener(
                            BannerPromptButtonClickListener(component, 0)
                        )
                        component.dismissButton?.setOnClickListener(BannerPromptButtonClickListener(
                            component,
                            1
                        )
                        )
                    }
                    // Newvalue must be a BannerData for SHOW_BANNER_PROMPT; anything else throws
                    // here.
                    component.bannerData = newValue as BannerData
                    component.bannerData?.apply {
                        // A banner with display false dismisses the current prompt instead of
                        // showing one.
                        if (display) {
                            // A null field keeps whatever the cached view showed before; for
                            // example, a banner without a drawable keeps the icon of the previous
                            // banner.
                            drawable?.let {
                                component.bannerIcon?.setImageDrawable(it)
                            }
                            titleText?.let {
                                component.bannerTitle?.text = it
                            }
                            messageText?.let {
                                component.bannerText?.text = it
                            }
                            positiveButtonText?.let {
                                component.acceptButton?.text = it
                            }
                            negativeButtonText?.let {
                                component.dismissButton?.text = it
                            }
                            // Texts are set before the show runnable is queued so the banner never
                            // appears with stale content.
                            component.runOnUiThread(
                                BannerPromptUiRunnable(component, 2)
                            )
                            // Announces that a banner was actually shown, with IS_SELECTED always
                            // true.
                            Bundle().run {
                                putBoolean("IS_SELECTED", true)
                                Notifier.sNotifier
                                    .postNotify(Type.BANNER_PROMPT_TRIGGERED, this)
                            }
                        } else {
                            // dismiss is called directly on the notifying thread, while the show
                            // path goes through runOnUiThread.
                            component.dismiss()
                        }
                    }
                }
            }
            4 -> {
                val component = owner as CutoutModeComponent
                // Only APPLY_PREVIEW_DONE matters here, and the layout update is queued only while
                // segmentation mode is active.
                if (type == Type.APPLY_PREVIEW_DONE) {
                    if (SettingsHelper.isSegmentationMode()) {
                        component.runOnUiThread(CutoutModeLayoutRunnable(component, 6))
                    }
                }
            }
            5 -> {
                val component = owner as UIGuidelinesComponent
                // The guidelines update is skipped for the CLI display even after the preview has
                // been applied.
                if (type == Type.APPLY_PREVIEW_DONE &&
                    !component.mEventHandler.isCliDisplay) {
                    component.runOnUiThread(McfTask(component, 28))
                }
            }
            7 -> {
                val component = owner as ControlPanelComponent
                if (type == Type.CONTROL_PANEL_ITEM_TRIGGERED) {
                    // The payload is cast without a check, so this type must carry a Bundle; a
                    // null payload throws here.
                    val bundle = newValue as Bundle
                    // For face beauty these values are read as numeric strings, so a non-numeric
                    // old or new value throws in toInt once the earlier conditions have passed.
                    val old: String? = bundle.getString("PREVIOUS_VALUE")
                    // A missing VALUE makes new?.toInt() null, and null is not equal to 0, so it
                    // counts as switching face beauty on. A missing PREVIOUS_VALUE fails its check
                    // instead.
                    val new: String? = bundle.getString("VALUE")
                    val setting: String? = bundle.getString("SETTING")
                    // Stabilization value is read as Int; 1 is the only value that can raise the
                    // conflict banner.
                    val prvStab: Int? = SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue as Int?
                    if (SettingsHelper.isVideoMode() &&
                            SettingsHelper.isVideoStabilizationConfigured(
                                SettingsManager.getCurrentCameraType()
                            ) &&
                            (prvStab == 1) &&
                            TextUtils.equals(SettingsManager.FACE_BEAUTY.mName, setting) &&
                            (old?.toInt() == 0) &&
                            (new?.toInt() != 0)
                    ) {
                        // Without a context from the recycler view no banner is built, and the
                        // else branch is not taken either.
                        component.recyclerView?.context?.let { context ->
                            component.bannerStabData = BannerData().apply {
                                // The banner is only stored in bannerStabData here; showing it is
                                // left to whatever reads that field.
                                sustainWhileChangingMode = true
                                rotatable = false
                                drawable = ContextCompat.getDrawable(
                                    context, R.drawable.ic_stabilize_conflicts_banner_off
                                )
                                titleText = context.getString(R.string.stabilization_banner_head)
                                messageText = context.getString(R.string.stabilization_banner_description)
                                positiveButtonText = context.getString(R.string.stabilization_button_close)
                                // The close button just dismisses the prompt it is given, while
                                // the enable button goes back through the control panel component.
                                positiveCallback = BannerPromptComponent.OnClickListener { it.dismiss() }
                                negativeButtonText = context.getString(R.string.stabilization_button_enable)
                                negativeCallback = ControlPanelBannerClickListener(component)
                            }
                        }
                    } else {
                        // Any other control-panel change clears a pending stabilization banner.
                        ControlPanelComponent.dismissPrompt()
                    }
                }
            }
            9 -> {
                val activity = owner as SettingsActivity
                // Only the three listed types have an effect. Any other type returns at once, and
                // so does a toast payload that is neither an Int nor a String.
                when (type) {
                    Type.SHOW_TOAST -> when (newValue) {
                        is Int -> {
                            // Int and String payloads go to the same runnable class, told apart by
                            // its last argument.
                            activity.runOnUiThread(
                                SettingsActivityToastRunnable(activity, newValue, 0)
                            )
                        }
                        is String -> {
                            activity.runOnUiThread(
                                SettingsActivityToastRunnable(activity, newValue, 1)
                            )
                        }
                        else -> return
                    }
                    Type.HIDE_TOAST -> activity.runOnUiThread(SettingsActivityUiRunnable(activity, 3))
                    Type.SECURE_LAUNCH_SETTINGS_FINISH -> activity.runOnUiThread(SettingsActivityUiRunnable(activity, 4))
                    else -> return
                }
            }
            10 -> {
                val bar = owner as SelectColorSliderBar
                if (type == Type.SELECTIVE_COLOR_ROI_PIXEL) {
                    // newValue is cast to Int first, so a non-Int payload throws before the UI
                    // update. After the cast it is smart-cast for the settings call below.
                    bar.runOnUiThread(OrientationEventRunnable(bar, newValue as Int, 15))
                    // The pixel is always shown in the UI, but only committed to settings when the
                    // picker is idle.
                    if (bar.pickIDLE) {
                        // The three settings are written in order (pixel, enable flag, then the
                        // ROI cleared), and the UI refresh is queued only after all of them.
                        SettingsManager.set(
                            SettingsManager.SELECTIVE_COLOR_PIXEL, newValue.toInt()
                        )
                        SettingsManager.set(SettingsManager.SELECTIVE_COLOR, true)
                        // Choosing a single pixel clears any ROI selection so the two don't
                        // coexist.
                        SettingsManager.set(SettingsManager.SELECTIVE_COLOR_ROI as SettingsManager.Key<PointF?>, null)
                        bar.runOnUiThread(SelectColorUiRunnable(bar, 4))
                    }
                }
            }
            11 -> {
                val component = owner as ToggleBarComponent
                if (type == Type.TOGGLE_TAP_PREVIEW) {
                    // The raw newValue is passed on unchecked, and the runnable decides how to
                    // read it.
                    component.runOnUiThread(ComponentUiRunnable(14, component, newValue))
                }
            }
            12 -> {
                val component = owner as FaceBeautyComponent
                if (type == Type.TOGGLE_TAP_PREVIEW) {
                    // A lambda is used here instead of a runnable class, and onTapPreview receives
                    // the value exactly as posted.
                    component.runOnUiThread { component.onTapPreview(newValue) }
                }
            }
            13 -> {
                val component = owner as AutoEnhanceSelectorComponent
                // Starts false, so after the first three launches the dialog opens unselected.
                val isInitSelected = Ref.BooleanRef()
                if (type == Type.SHOW_AUTO_ENHANCE_DIALOG) {
                    // The stored count is read as a Number, so both Int and Long values convert; a
                    // null stored value throws.
                    val counter =
                        (SettingsManager.get(SettingsManager.AUTO_ENHANCE_LAUNCH_COUNT).mValue as Number).toInt()
                    // Below 3 the count jumps straight to 3, so onByDefault preselection applies
                    // at most once.
                    if (counter < 3) {
                        SettingsManager.set(
                            SettingsManager.AUTO_ENHANCE_LAUNCH_COUNT,
                            3
                        )
                        // For example, a stored count of 1 becomes 3 and preselection follows
                        // onByDefault. A stored count of 3 or more leaves the count unchanged, and
                        // the dialog gets false.
                        isInitSelected.element = component.onByDefault
                    }
                    // The Ref holder itself is passed, not its value, and the runnable reads
                    // element when it runs.
                    component.runOnUiThread(ComponentUiRunnable(19, component, isInitSelected))
                }
            }
            else -> {
                // Every id above 13 falls through to this branch.
                val component = owner as AutoFocusTrackingComponent
                // Ids 6 and 8 have no branch of their own, so they also reach the cast above; only
                // APPLY_PREVIEW_DONE refreshes the matrix.
                if (type == Type.APPLY_PREVIEW_DONE) {
                    component.refreshMatrix()
                }
            }
        }
    }
}
