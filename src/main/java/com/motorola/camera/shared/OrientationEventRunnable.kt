/*
 * Wraps one deferred action as a Runnable: id picks the action, mTarget is cast to the type that
 * action expects, and arg is its single integer input. The actions cover display-rotation refresh,
 * countdown text, a capture shot-timeout, muxer start, thumbnail rotation, list selections and
 * scrolling, mode switching, zoom labels, pro-mode settings, dual-capture tooltips, view
 * visibility, the leveler, motion photos, and the arc and linear zoom sliders. Each run does its
 * work directly on the target's state, so the caller is responsible for posting it on the thread
 * that target needs.
 */
package com.motorola.camera.shared

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.cli.content.presentation.CliCountdownPresentation
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable
import com.motorola.camera.mediacodec.MediaCodecEngine
import com.motorola.camera.mode.ModeChangeHelper
import com.motorola.camera.saving.ImageCaptureManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutAdapter
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutRecyclerView
import com.motorola.camera.ui.controls_2020.modesmenu.SmallScreenModesMenuComponent
import com.motorola.camera.ui.controls_2020.multicamera.ZoomToggleCliComponent
import com.motorola.camera.ui.controls_2020.probar.ProBarOptionsAdapter
import com.motorola.camera.ui.controls_2020.probar.ProModeBarComponent
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheAdapter
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheRecyclerView
import com.motorola.camera.ui.controls_2020.sliderbar.LongExposureAdapter
import com.motorola.camera.ui.controls_2020.sliderbar.LongExposureRecyclerView
import com.motorola.camera.ui.controls_2020.sliderbar.SelectColorSliderBar
import com.motorola.camera.ui.controls_2020.superslowmotion.SuperSlowMotionComponent
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent.DualCaptureAudioLensSwitchToast
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent.DualCaptureLayoutTooltip
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent.DualCaptureLensTooltip
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent.DualCapturePreviewSwapTooltip
import com.motorola.camera.ui.uicomponents.LevelerComponent
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent
import com.motorola.camera.ui.widgets.gl.Rotation
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.Vector3F
import com.motorola.camera.ui.widgets.gl.textures.LineTexture
import com.motorola.camera.ui.widgets.gl.textures.ShortcutsTexture
import com.motorola.camera.ui.widgets.gl.textures.ZoomArcSliderBar
import com.motorola.camera.ui.widgets.gl.textures.ZoomSliderBar
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R
import motorola.core_services.cli.CLIManager
import java.text.NumberFormat
import java.util.Collections

/**
 * A mismatched id and target fails with ClassCastException. Ids without their own case, including
 * 1 to 3 and anything above 21, fall to the ZoomSliderBar branch.
 */
class OrientationEventRunnable(val mTarget: Any, val arg: Int, val id: Int): Runnable {
    override fun run() {
        when (id) {
            0 -> {
                // This does the same work as OrientationEvent's display listener, with arg as the
                // changed display id: only the CLI display counts, device state 3 ties the shared
                // orientation to the display rotation, and listeners are notified afterwards.
                with(mTarget as OrientationEvent) {
                    if (mCliDisplay != null && mCliDisplay.displayId == arg) {
                        mDisplayRotation = getDisplayRotation()
                        val cliManager: CLIManager? = mCliManager

                        if (mIsCliDisplay && cliManager != null) {
                            if (cliManager.deviceState == 3) {
                                OrientationEvent.mCurrentOrientation = mDisplayRotation
                            }
                            updateDeviceState()
                        } else if (mIsDesktopMode) {
                            onOrientationChanged(OrientationEvent.mLastRawOrientation)
                        }
                        dispatchOnRotationChanged()
                    }
                }
            }
            4 -> {
                with(mTarget as CliCountdownPresentation) {
                    // Formats arg with the default-locale NumberFormat, so the digits follow the
                    // device locale, then starts the countdown animation if the text view exists.
                    cliCountdownTextCounter?.text =
                        NumberFormat.getInstance().format(arg)
                    val view: View? = cliCountdownTextCounter
                    if (view != null) {
                        view.startAnimation(countdownAnim)
                    }
                }
            }
            5 -> {
                // On shot timeout, arg is the key into the job holder map; a missing holder is
                // only logged.
                val runnable = mTarget as McfCaptureRequestRunnable
                val mcfJobHolderMap = runnable.mMcfJobHolderMap
                val holder = mcfJobHolderMap.get(arg) as McfCaptureRequestRunnable.McfJobHolder?
                if (holder == null) {
                    Log.e(
                        "McfCaptureRequestRunnable",
                        "processForTimeout invalid holder!"
                    )
                } else {
                    val recordRoot = holder.mRootRecord
                    // This runs only while the root record still owes its shutter. It marks
                    // capture completion pending and requests a post view from the request built
                    // by mode builder 3; the single-element list is indexed straight back, so that
                    // request is passed as is. It then plays the shutter once and cancels the
                    // timeout callback for the record's sequence id.
                    if (recordRoot.mPlayShutter) {
                        recordRoot.mCaptureCompletePending = true
                        val context = runnable.mFsmContext
                        ImageCaptureManager.requestPostView(
                            Collections.singletonList(
                                context.modeSetup.getBuilder(3)
                            )[0].build(), 0L
                        )
                        McfCaptureRequestRunnable.playShutterOnce(holder)
                        McfCaptureRequestRunnable.removeShotTimeoutCallback(
                            context,
                            holder.mRootRecord.mSeqId.mSeqId
                        )
                    }
                }
            }
            6 -> {
                with(mTarget as MediaCodecEngine) {
                    // MediaMuxer takes the orientation hint and the location only before start(),
                    // so both are set first. arg is the hint in degrees, and the location is
                    // narrowed to floats for setLocation.
                    mMediaMuxer.setOrientationHint(arg)
                    val mediaData = mMediaData
                    if (mediaData != null) {
                        val location = mediaData.mLocation
                        if (location != null) {
                            val latitude = location.latitude.toFloat()
                            val longitude = location.longitude.toFloat()
                            mMediaMuxer.setLocation(latitude, longitude)
                        }
                    }
                    mMediaMuxer.start()
                    // STARTED is recorded only after start() returns; if start throws, the flag
                    // stays unset.
                    mFlags.add(MediaCodecEngine.Flag.STARTED)
                }
            }
            7 -> {
                with(mTarget as CaptureBarGalleryComponent) {
                    // Skipped in full-screen mode. Otherwise arg becomes the thumbnail
                    // orientation, and the rotation update is posted to the thumbnail view so it
                    // runs on a later pass of that view's message queue.
                    if (!fullScreen) {
                        val thumbnailUi = this.thumbnailUi
                        if (thumbnailUi != null) {
                            thumbnailUi.orientation = arg
                            thumbnailUi.galleryThumbnail.post { thumbnailUi.updateRotation() }
                        }
                    }
                }
            }
            8 -> {
                with(mTarget as DualCaptureLayoutRecyclerView) {
                    (adapter as DualCaptureLayoutAdapter).apply { setSelectedLayout(arg) }
                }
            }
            9 -> {
                with(mTarget as RecyclerView) {
                    // Scrolls item arg to the start, with a negative offset of half the spacing
                    // plus half the item size, both in pixels from getDimension. For example,
                    // spacing 16 and size 48 give -(8 + 24) = -32.
                    val res = this.resources
                    val spacing = res.getDimension(R.dimen.modes_menu_item_spacing) / 2f
                    val width = res.getDimension(R.dimen.modes_menu_item_size) / 2f
                    val layoutManager = this.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(
                        arg,
                        -(spacing + width).toInt()
                    )
                }
            }
            10 -> {
                // arg is a position in modesAdapter.items, and the value there is the mode passed
                // to switchMode together with 1000 and an UNKNOWN drag direction.
                with(mTarget as SmallScreenModesMenuComponent) {
                    // Close the menu if it is still visible after the mode switch
                    if (ModeChangeHelper.switchMode(
                            mEventHandler,
                            1000,
                            (modesAdapter.items[arg] as Number).toInt(),
                            Trigger.DragDirection.UNKNOWN
                        ) && modesRecycler?.visibility == View.VISIBLE
                    ) {
                        // The menu closes only after a successful switch while the recycler is
                        // still visible.
                        animateMenu(false)
                    }
                }
            }
            11 -> {
                with(mTarget as ZoomToggleCliComponent) {
                    buttonControl?.run {
                        // Builds the zoom label from arg as tenths, using integer division that
                        // bumps 10 to 11 for any arg from 101 to 109. Multiples of 10 use the
                        // integer pattern and the rest use the decimal pattern. So 100 gives 10,
                        // shown as 1; 105 gives 10, then 11, shown as 1.1; 250 gives 2.5; 300
                        // gives 3.
                        var nearestTeenIntCpy = arg / 10
                        if (nearestTeenIntCpy == 10 && arg != 100) {
                            nearestTeenIntCpy++
                        }
                        val ratioText = if (nearestTeenIntCpy % 10 == 0) {
                            String.format(BaseZoomComponent.RATIO_INT_PATTERN, nearestTeenIntCpy / 10)
                        } else {
                            String.format(
                                BaseZoomComponent.RATIO_LABEL_PATTERN,
                                nearestTeenIntCpy / 10f
                            )
                        }
                        this.text = ratioText
                    }
                }
            }
            12 -> {
                with(mTarget as ProModeBarComponent) {
                    ProModeBarComponent.getProSettings()
                    val settings = ProModeBarComponent.mSupportedSettings
                    // The first run creates and attaches the adapter. Later runs clear the
                    // selected state of the view at adapter position arg, which is skipped for -1
                    // or an unbound holder, and rebind every item.
                    if (mAdapter == null) {
                        mAdapter = ProBarOptionsAdapter(settings, this)
                        mRecyclerView?.adapter = mAdapter
                    } else {
                        var child: View? = null
                        if (mRecyclerView != null && arg != -1) {
                            child = mRecyclerView?.findViewHolderForAdapterPosition(arg)?.itemView
                        }
                        child?.isSelected = false
                        mAdapter?.notifyDataSetChanged()
                    }
                    // The recycler is recentred only when the number of settings changed since the
                    // last run.
                    if (settings.size != mSettingSize) {
                        mSettingSize = settings.size
                        setRecyclerViewInCenter(mRecyclerView, mSettingSize)
                    }
                }
            }
            13 -> {
                // The adapter selection and the view model's selectedFilter get the same arg, so
                // both agree on the filter.
                with(mTarget as FilterMeisheRecyclerView) {
                    (adapter as FilterMeisheAdapter).apply {
                        setSelectedFilter(arg)
                        this@with.viewModel?.selectedFilter?.value = arg
                    }
                }
            }
            14 -> {
                with(mTarget as LongExposureRecyclerView) {
                    (adapter as LongExposureAdapter).apply { setSelectedMode(arg) }
                }
            }
            15 -> {
                with(mTarget as SelectColorSliderBar) {
                    // Does nothing without a color picker; otherwise arg goes straight into
                    // swatchColor.
                    colorPicker?.let {
                        it.swatchColor = arg
                    }
                }
            }
            16 -> {
                with(mTarget as SuperSlowMotionComponent) {
                    trySlowMotionReady(arg)
                }
            }
            17 -> {
                with(mTarget as TutorialComponent) {
                    inflateViewStub()
                    val context = mParentView.context
                    // The tooltip list is built once, only off the CLI display, and reused
                    // afterwards. Audio-lens-switch support in video mode gives four tooltips on
                    // first use, or a single layout tooltip after that. Audio-lens-switch support
                    // outside video mode, or RR support, gives three. Plain dual capture gives
                    // two, and no support leaves the list null.
                    if (!mEventHandler.isCliDisplay &&
                        dualCaptureTooltip == null
                    ) {
                        dualCaptureTooltip =
                            if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(false)) {
                                if (SettingsHelper.isDualCaptureVideoMode()) {
                                    // In every list, tooltipsCount equals the list size, and the
                                    // position argument, where one is given, equals the tooltip's
                                    // index.
                                    val tooltipsCount = 4
                                    if (SettingsManager.get(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE).mValue as Boolean) {
                                        arrayListOf(
                                            DualCaptureLensTooltip(
                                                this, context, tooltipsCount
                                            ),
                                            DualCaptureLayoutTooltip(
                                                this, context, 1, tooltipsCount, 0
                                            ),
                                            DualCaptureLayoutTooltip(
                                                this, context, 2, tooltipsCount, 2
                                            ),
                                            DualCapturePreviewSwapTooltip(
                                                this, context, 3, tooltipsCount
                                            )
                                        )
                                    } else {
                                        arrayListOf(
                                            DualCaptureLayoutTooltip(
                                                this, context, 0, 1, 2
                                            )
                                        )
                                    }
                                } else {
                                    val tooltipsCount = 3
                                    arrayListOf(
                                        DualCaptureLensTooltip(
                                            this, context, tooltipsCount
                                        ),
                                        DualCaptureLayoutTooltip(
                                            this, context, 1, tooltipsCount, 0
                                        ),
                                        DualCapturePreviewSwapTooltip(
                                            this, context, 2, tooltipsCount
                                        )
                                    )
                                }
                            } else if (SettingsHelper.isDualCaptureRRSupported()) {
                                val tooltipsCount = 3
                                arrayListOf(
                                    DualCaptureLensTooltip(
                                        this, context, tooltipsCount
                                    ),
                                    DualCaptureLayoutTooltip(
                                        this, context, 1, tooltipsCount, 0
                                    ),
                                    DualCapturePreviewSwapTooltip(
                                        this, context, 2, tooltipsCount
                                    )
                                )
                            } else if (SettingsHelper.isDualCaptureSupported(false)) {
                                var tooltipsCount = 2
                                arrayListOf(
                                    DualCaptureLayoutTooltip(
                                        this, context, 0, tooltipsCount, 0
                                    ),
                                    DualCapturePreviewSwapTooltip(
                                        this, context, 1, tooltipsCount
                                    )
                                )
                            } else {
                                null
                            }
                        dualCaptureAudioLensSwitchToast =
                            if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(false)) {
                                DualCaptureAudioLensSwitchToast(this, context)
                            } else {
                                null
                            }
                    }
                    // The previous tip is dismissed before the one at index arg is shown. An index
                    // outside the list throws, and a null list shows nothing.
                    currentDualCaptureTip?.let {
                        it.dismiss()
                    }
                    currentDualCaptureTip = dualCaptureTooltip?.get(arg)
                    currentDualCaptureTip?.let {
                        // mPopWindow must be non-null here; making it outside-touchable lets the
                        // popup be told about touches outside its window.
                        it.mPopWindow!!.isOutsideTouchable = true
                    }
                    currentDualCaptureTip?.let {
                        it.show()
                    }
                    // These flags are cleared after every run, so a list built later in video mode
                    // is the single-tooltip one.
                    SettingsManager.set(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE, false)
                    if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(false) &&
                        SettingsHelper.isDualCaptureVideoMode()
                    ) {
                        SettingsManager.set(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_VIDEO, false)
                    }
                }
            }
            18 -> {
                with(mTarget as View) {
                    // arg must be a View visibility constant such as View.VISIBLE or View.GONE.
                    this.setVisibility(arg)
                }
            }
            19 -> {
                with(mTarget as LevelerComponent) {
                    mLevelerView.setDisplayOrientation(mParentView, arg)
                }
            }
            20 -> {
                with(mTarget as MotionPhotosComponent) {
                    generateMotionPhoto(arg)
                }
            }
            21 -> {
                with(mTarget as ZoomArcSliderBar) {
                    val targetZoom = arg.toFloat()
                    val zoomSegments = mZoomSegmentValueList as List<Int>?
                    if (zoomSegments == null || zoomSegments.size < 2) {
                        return
                    }
                    val zoomMin = zoomSegments[0]
                    val zoomMax = zoomSegments[zoomSegments.size - 1]
                    val zoomMinF = zoomMin.toFloat()
                    // degreeRatio scales ZoomHelper degrees so the span from zoomMin to zoomMax
                    // fills the arc's total degrees. For example, a total of 120 over a 60-degree
                    // span gives a ratio of 2, so a target 15 degrees past zoomMin rotates 30. RTL
                    // layouts negate the angle.
                    val degreeRatio =
                        ZoomHelper.getArcBarTotalDegree(zoomMin, zoomMax) / (ZoomHelper.getDegree(
                            zoomMax.toFloat()) - ZoomHelper.getDegree(zoomMinF))
                    val rotationAngle =
                        (ZoomHelper.getDegree(targetZoom) - ZoomHelper.getDegree(zoomMinF)) * degreeRatio
                    val final_angle = rotationAngle * (if (mRtl) -1 else 1)
                    val gaugeTex = mGaugeTexture
                    // Nothing is updated until the gauge texture is initialized.
                    if (gaugeTex.mInitialized) {
                        gaugeTex.mOffScreenTexture.setRotation(4,
                            Rotation(final_angle, 0f, 0f, 1f))
                        val zoomRound = targetZoom.toInt()
                        val letters =
                            mShortcutsTexture.mShortcutItems as List<ShortcutsTexture.ShortcutItemTexture>
                        for (letter in letters) {
                            // Only the shortcut whose mZoomValue equals the target truncated to an
                            // int is selected. It gets its outline, the renderer's primary colour
                            // and bold type; every other shortcut reverts to white regular text.
                            val shouldSelect = zoomRound == letter.mZoomValue
                            letter.mSelected = shouldSelect
                            letter.mOutline.setVisibility(shouldSelect)
                            val letterValueTex = letter.mValueTex

                            letterValueTex.setTextColor(if (shouldSelect) (letter.mRenderer as SurfaceTextureRenderer).colors.primaryMain else Color.WHITE)
                            var style = Typeface.DEFAULT
                            if (shouldSelect) {
                                style = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                            }
                            letterValueTex.setTypeface(style)
                        }
                        val opacityTo = if (mRtl) 1f * -1 else 1f

                        val offScreenTex = gaugeTex.mOffScreenTexture
                        // The gauge uses mask 5, with the unsigned rotation angle as opacityFrom
                        // and 1 as opacityTo, or -1 for RTL.
                        offScreenTex.mMask = 5

                        offScreenTex.mOpacityFrom = rotationAngle
                        offScreenTex.mOpacityTo = opacityTo

                        // updateCutoutRect receives whether the target zoom exceeds 1000.
                        updateCutoutRect(targetZoom > 1000)
                    }
                }
            }
            else -> {
                with(mTarget as ZoomSliderBar) {
                    val targetZoom = arg.toFloat()
                    val zoomSegments = mZoomSegmentValueList
                    if (zoomSegments == null || zoomSegments.size < 2) {
                        return
                    }
                    var i = 0
                    val size = zoomSegments.size
                    var zoomSegmentIndex = 0
                    // Scans neighbouring pairs of segment values for the one containing the
                    // target.
                    while (i < size - 1) {
                        if ((targetZoom >= zoomSegments[i] as Int) && (targetZoom <= zoomSegments[i + 1] as Int)) {
                            zoomSegmentIndex = i
                            val maxValue: Int = zoomSegments[size - 1] as Int
                            val currentEmbeddedValue =
                                zoomSegments[i + 1] as Int
                            // A target exactly on an inner boundary moves to the next segment.
                            // With segments [100, 200, 500], 150 gives 0, 200 gives 1, and 500
                            // stays 1 because it is the maximum. A target outside every segment
                            // leaves the index at 0.
                            if (targetZoom == currentEmbeddedValue.toFloat() && targetZoom != maxValue.toFloat()) {
                                zoomSegmentIndex += 1
                            }
                            break
                        }
                        ++i
                    }
                    val meterTexture = mMeterTexture

                    // A staggered meter is laid out again only when the active segment changes,
                    // under the texture's lock and with mInitialized cleared first.
                    if (mStaggeredMeter && zoomSegmentIndex != mActiveSegment) {
                        mActiveSegment = zoomSegmentIndex
                        meterTexture.mActiveMeterSegment = zoomSegmentIndex
                        synchronized(meterTexture) {
                            meterTexture.apply {
                                mInitialized = false
                                doLayout()
                            }
                        }
                    }
                    val beginZoom: Float =
                        ZoomSliderBar.zoomReflect((zoomSegments[zoomSegmentIndex] as Int).toFloat())
                    val endZoom: Float =
                        ZoomSliderBar.zoomReflect((zoomSegments[zoomSegmentIndex + 1] as Int).toFloat())
                    // offset is the target's fraction through its segment in zoomReflect space: 0
                    // at the segment start and 1 at its end.
                    val offset = (ZoomSliderBar.zoomReflect(targetZoom) - beginZoom) / (endZoom - beginZoom)
                    var translated = false
                    // The segment range gives line indices in the meter, and the last segment's
                    // end index steps back by one. The meter is shifted by the negative x of the
                    // segment's first line, then by offset times the distance between the first
                    // and last line.
                    if (meterTexture.mInitialized && zoomSegmentIndex < meterTexture.mMeterSegmentRanges.size) {
                        meterTexture.mActiveMeterSegment = zoomSegmentIndex
                        val range = meterTexture.mMeterSegmentRanges[zoomSegmentIndex]
                        val startIndex = range.lower as Int
                        var endIndex = range.upper as Int
                        if (zoomSegmentIndex == meterTexture.mMeterSegmentRanges.size - 1) endIndex--

                        val meterVector = meterTexture.mLineTextures
                        if (meterVector.size > endIndex) {
                            val beginX: Float = (meterVector[startIndex] as LineTexture).getTranslation(4).x
                            val endX: Float = (meterVector[endIndex] as LineTexture).getTranslation(4).x
                            val translation = Vector3F(0f, 0f, 0f)
                            translation.add(-beginX, 0f, 0f)
                            translation.subtract((endX - beginX) * offset, 0f)
                            meterTexture.mOffScreenTexture.setTranslation(4, translation)
                            translated = true
                        }
                    }
                    // Only after a translation: the slider spans 360 × mSliderScale × mDensity
                    // around the view centre, shifted by the post translation, and the fade band
                    // is 40 × mSliderScale × mDensity wide.
                    if (translated) {
                        val visibleWidth = meterTexture.layoutSize.x
                        val textTranslation = meterTexture.postTranslation.x

                        // Mask the meter edge between opacityFrom and opacityTo while it lies inside the visible width
                        val opacityFrom: Float
                        var opacityTo = 0f
                        var masked = true
                        // A positive translation fades the right end, clamped to the visible
                        // width, with no mask if the band starts beyond it. For example, width
                        // 1000, scale 1, density 2 and translation 100 give 500 + 360 - 100 = 760
                        // and 760 - 80 = 680. Otherwise the left end fades: opacityTo stays 0
                        // unless the left edge is at or right of 0, and there is no mask if the
                        // band ends at or before 0.
                        if (textTranslation > 0f) {
                            opacityTo = visibleWidth / 2f + 360f * mSliderScale * mDensity / 2f - textTranslation
                            opacityFrom = opacityTo - mSliderScale * 40f * mDensity
                            if (!(opacityFrom < visibleWidth)) {
                                masked = false
                            } else if (opacityTo >= visibleWidth) {
                                opacityTo = visibleWidth
                            }
                        } else {
                            val left = visibleWidth / 2f - 360f * mSliderScale * mDensity / 2f - textTranslation
                            opacityFrom = mSliderScale * 40f * mDensity + left
                            if (!(opacityFrom > 0f)) {
                                masked = false
                            } else if (!(left < 0f)) {
                                opacityTo = left
                            }
                        }
                        // Mask 3 applies the computed band, and mask 0 removes it.
                        if (masked) {
                            meterTexture.mOffScreenTexture.mMask = 3
                            meterTexture.mOffScreenTexture.mOpacityFrom = opacityFrom
                            meterTexture.mOffScreenTexture.mOpacityTo = opacityTo
                        } else {
                            meterTexture.mOffScreenTexture.mMask = 0
                        }
                    }
                }
            }
        }
    }
}
