/*
 * Binds a super slow motion view model to the controls of this screen layout: play/pause and save
 * buttons, processing bar, label, percentage, slideshow, a trim bar and three view groups. Each of
 * 14 observed LiveData fields, the view model itself and the one-time listener setup owns a bit in
 * mDirtyFlags. setViewModel or a LiveData change sets bits and requests a rebind, and
 * executeBindings pushes values only into the views whose masks intersect those bits. Trim bar
 * edits flow back into the view model through an inverse listener, and the two buttons call back
 * into the view model through _internalCallbackOnClick.
 */
package com.motorola.camera.databinding

import android.graphics.Bitmap
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.ui.PlayerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.motorola.camera.cinemagraph.TrimSeekBar
import com.motorola.camera.generated.callback.OnClickListener
import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel
import com.motorola.camera.superslowmotion.setImageBitmapWithTransition
import com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar
import com.motorola.camera3.R

import java.util.Arrays


/**
 * The bindings array comes from mapBindings with 20 slots: indices 0-11 are views found by their
 * binding tags and 12-19 are views resolved through sViewsWithIds. The superclass receives the
 * typed views it exposes as fields.
 */
class SuperSlowMotionActivityBindingH383dpNormalImpl private constructor(view: View, bindings: Array<out Any?>) :
    SuperSlowMotionActivityBinding(
        view,
        bindings[2] as ImageButton,
        bindings[14] as PlayerView,
        bindings[18] as Guideline,
        bindings[17] as Guideline,
        bindings[5] as CircularProgressIndicator,
        bindings[19] as Guideline,
        bindings[8] as Button,
        bindings[6] as TextView,
        bindings[7] as TextView,
        bindings[4] as ImageView,
        bindings[1] as Button,
        bindings[13] as Button,
        bindings[15] as TextView,
        bindings[3] as RangeSliderTrimSeekBar
    ), OnClickListener.Listener {

    /**
     * Public entry point: maps the inflated view tree into the 20-slot array, then delegates to
     * the private constructor.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 20, sViewsWithIds))

    /**
     * Inverse half of the two-way binding on the trim bar's values. It is only invoked from the
     * range listener that executeBindings attaches on the first pass.
     */
    @JvmField
    val superSlowMotionTrimBarvaluesAttrChanged = object : InverseBindingListener {
        override fun onChange() {
            // Writes the trim bar's values back into viewModel.selectedRange; nothing is written
            // while no view model is set.
            val values = superSlowMotionTrimBar.values
            mViewModel?.selectedRange?.setValue(values)
        }
    }

    // Bits 0-13 track the observed LiveData fields, bit 14 the view model, bit 15 the one-time listener setup.
    @JvmField
    var mDirtyFlags: Long = -1L

    /**
     * Group whose visibility follows processingIndicatorVisible combined with contentHidden (mask
     * 0xc00c).
     */
    @JvmField
    val mboundView10: Group

    /**
     * TextView that is VISIBLE only while contentHidden is true and GONE otherwise (mask 0xc008).
     */
    @JvmField
    val mboundView11: TextView

    /**
     * Group whose visibility follows editControlsVisible combined with contentHidden (mask
     * 0xe008).
     */
    @JvmField
    val mboundView9: Group

    /**
     * Click listener for the save button, created with source id 1, which is the id the
     * startProcessing branch of _internalCallbackOnClick handles.
     */
    @JvmField
    val mCallback2: OnClickListener

    /**
     * Click listener for the play/pause button, created with source id 2, which selects the
     * play-toggle branch.
     */
    @JvmField
    val mCallback3: OnClickListener

    /**
     * Clears the tags on the bound views once mapping is done, registers this binding on the root
     * view, and schedules the first bind.
     */
    init {
        (bindings[0] as ConstraintLayout).setTag(null)
        this.mboundView10 = bindings[10] as Group
        mboundView10.setTag(null)
        this.mboundView11 = bindings[11] as TextView
        mboundView11.setTag(null)
        this.mboundView9 = bindings[9] as Group
        mboundView9.setTag(null)
        superSlowMotionPlayPauseButton.setTag(null)
        superSlowMotionProcessingBar.setTag(null)
        superSlowMotionProcessingCancelButton.setTag(null)
        superSlowMotionProcessingLabel.setTag(null)
        superSlowMotionProcessingProgressPercentage.setTag(null)
        superSlowMotionProcessingSlideshow.setTag(null)
        superSlowMotionSaveButton.setTag(null)
        superSlowMotionTrimBar.setTag(null)
        // Stores this binding under R.id.dataBinding on the root, so the binding can be looked up
        // again from the view.
        view.setTag(R.id.dataBinding, this)
        this.mCallback2 = OnClickListener(this, 1, 0)
        this.mCallback3 = OnClickListener(this, 2, 0)
        // Only bit 15 is set here. Every mask in executeBindings includes that bit, so the first
        // pass evaluates every expression and also attaches the click and range listeners.
        synchronized(this) {
            `mDirtyFlags` = 32768L
        }
        requestRebind()
    }

    /**
     * Dispatches button clicks by the source id that was given to each OnClickListener. Ids other
     * than 1 and 2 are ignored, and nothing happens while no view model is set.
     */
    override fun _internalCallbackOnClick(sourceId: Int) {
        when (sourceId) {
            // Toggles playback: it reads the current playWhenReady and writes back its negation.
            // If that LiveData holds no value yet, the click is dropped.
            2 -> {
                val viewModel = this.mViewModel
                if (viewModel != null) {
                    val playWhenReady = viewModel.playWhenReady.value as Boolean?
                    if (playWhenReady != null) {
                        viewModel.setPlayWhenReady(!playWhenReady)
                    }
                }
            }
            // The save button starts processing on the view model.
            1 -> {
                val viewModel = this.mViewModel
                if (viewModel != null) {
                    viewModel.startProcessing()
                }
            }
        }
    }

    /**
     * Computes every bound value whose dirty bits are set, then applies the values to the views.
     * Higher bits (16-39) are ORed into the local dirtyFlags copy to record which branch each
     * boolean took. The contentHidden block depends on those branch bits.
     */
    override fun executeBindings() {
        var dirtyFlags = 0L
        // The flags are taken and cleared under the lock. A LiveData change that arrives while
        // this pass runs sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }

        val viewModel = this.mViewModel
        var processingPercentageVisibleValue: Boolean
        var editControlsVisibleValue: Boolean
        var cancelButtonVisibleValue: Boolean
        var processingProgressValue: Int
        var contentHiddenVisibility: Int
        var processingProgressPercentageValue: String?
        var contentHiddenValue: Boolean?
        var processingIndicatorVisibleValue: Boolean
        var processingSlideshowVisibility: Int
        var playButtonSelectedValue: Boolean
        var processingLabelText: String?
        var durationValue: Int
        var processingBarIndeterminate: Boolean
        var currentFrameValue: Int
        var contentHidden: MutableLiveData<*>?
        var processingPreviewValue: Bitmap?
        var selectedRangeValue: IntArray?
        var maxRangeValue: Int
        var minRangeValue: Int

        // 0xffff covers the 14 field bits plus the view model and setup bits. When none is set,
        // every value falls to its default in the else branch.
        if ((dirtyFlags and 0xffffL) != 0L) {
            // Each field block uses its own bit together with 0xc000, so a new view model or the
            // first pass re-reads it. updateLiveDataRegistration ties the field to slot N so that
            // onFieldChange can set bit N later.
            if ((dirtyFlags and 0xc001L) != 0L) {
                val playButtonSelected: MediatorLiveData<*>? = if (viewModel != null) { viewModel.playButtonSelected } else { null }
                updateLiveDataRegistration(0, playButtonSelected)
                // safeUnbox turns a missing value into false (or 0 for the Int fields). A null
                // view model therefore leaves the button unselected.
                playButtonSelectedValue = ViewDataBinding.safeUnbox(if (playButtonSelected != null) { playButtonSelected.value as Boolean? } else { null })
            } else {
                playButtonSelectedValue = false
            }

            if ((dirtyFlags and 0xc002L) != 0L) {
                val duration: MutableLiveData<*>? = if (viewModel != null) { viewModel.duration } else { null }
                updateLiveDataRegistration(1, duration)
                durationValue = ViewDataBinding.safeUnbox(if (duration != null) { duration.value as Int? } else { null })
            } else {
                durationValue = 0
            }

            // maxRange is a plain property, not a LiveData. It is re-read only when the view model
            // changes or on the first pass, never on a field change.
            maxRangeValue = if ((dirtyFlags and 0xc000L) != 0L && viewModel != null) { viewModel.maxRange } else { 0 }

            val indicatorFlags = dirtyFlags and 0xc00cL
            if (indicatorFlags != 0L) {
                val processingIndicatorVisible: MediatorLiveData<*>? = if (viewModel != null) { viewModel.processingIndicatorVisible } else { null }
                updateLiveDataRegistration(2, processingIndicatorVisible)
                processingIndicatorVisibleValue = ViewDataBinding.safeUnbox(if (processingIndicatorVisible != null) { processingIndicatorVisible.value as Boolean? } else { null })
                if (indicatorFlags != 0L) {
                    // Bit 39 marks that processingIndicatorVisible is true. It is one of the four
                    // bits that make the contentHidden block after this section re-read
                    // contentHidden.
                    dirtyFlags = dirtyFlags or (if (processingIndicatorVisibleValue) 549755813888L else 274877906944L)
                }
            } else {
                processingIndicatorVisibleValue = false
            }

            val contentHiddenFlags = dirtyFlags and 0xc008L
            if (contentHiddenFlags != 0L) {
                // contentHidden is kept outside the block so the combining section further down
                // can reuse the same LiveData reference and value.
                contentHidden = if (viewModel != null) { viewModel.contentHidden } else { null }
                updateLiveDataRegistration(3, contentHidden)
                contentHiddenValue = if (contentHidden != null) { contentHidden.value as Boolean? } else { null }
                val hidden = ViewDataBinding.safeUnbox(contentHiddenValue)
                if (contentHiddenFlags != 0L) {
                    if (hidden) {
                        dirtyFlags = dirtyFlags or 0x80000000L
                    } else {
                        dirtyFlags = dirtyFlags or 0x40000000L
                    }
                }
                // Inverted on purpose: the hint view is GONE (8) when content is shown and VISIBLE
                // (0) when content is hidden.
                if (!hidden) {
                    contentHiddenVisibility = 8
                } else {
                    contentHiddenVisibility = 0
                }
            } else {
                contentHidden = null
                contentHiddenValue = null
                contentHiddenVisibility = 0
            }

            if ((dirtyFlags and 0xc010L) != 0L) {
                val processingProgressPercentage: MediatorLiveData<*>? = if (viewModel != null) { viewModel.processingProgressPercentage } else { null }
                updateLiveDataRegistration(4, processingProgressPercentage)
                processingProgressPercentageValue = if (processingProgressPercentage != null) { processingProgressPercentage.value as String? } else { null }
            } else {
                processingProgressPercentageValue = null
            }

            if ((dirtyFlags and 0xc020L) != 0L) {
                val selectedRange: MutableLiveData<*>? = if (viewModel != null) { viewModel.selectedRange } else { null }
                updateLiveDataRegistration(5, selectedRange)
                selectedRangeValue = if (selectedRange != null) { selectedRange.value as IntArray? } else { null }
            } else {
                selectedRangeValue = null
            }

            if ((dirtyFlags and 0xc040L) != 0L) {
                val minRange: MutableLiveData<*>? = if (viewModel != null) { viewModel.minRange } else { null }
                updateLiveDataRegistration(6, minRange)
                minRangeValue = ViewDataBinding.safeUnbox(if (minRange != null) { minRange.value as Int? } else { null })
            } else {
                minRangeValue = 0
            }

            // The mask includes bit 3 as well as bit 7, so hiding or showing content re-evaluates
            // the cancel button even when cancelButtonVisible itself did not change. Bit 25 marks
            // a true value for the contentHidden block further down.
            val cancelButtonFlags = dirtyFlags and 0xc088L
            if (cancelButtonFlags != 0L) {
                val cancelButtonVisible: MediatorLiveData<*>? = if (viewModel != null) { viewModel.cancelButtonVisible } else { null }
                updateLiveDataRegistration(7, cancelButtonVisible)
                cancelButtonVisibleValue = ViewDataBinding.safeUnbox(if (cancelButtonVisible != null) { cancelButtonVisible.value as Boolean? } else { null })
                if (cancelButtonFlags != 0L) {
                    dirtyFlags = dirtyFlags or (if (cancelButtonVisibleValue) 33554432L else 16777216L)
                }
            } else {
                cancelButtonVisibleValue = false
            }

            if ((dirtyFlags and 0xc100L) != 0L) {
                val currentFrame: MutableLiveData<*>? = if (viewModel != null) { viewModel.currentFrame } else { null }
                updateLiveDataRegistration(8, currentFrame)
                currentFrameValue = ViewDataBinding.safeUnbox(if (currentFrame != null) { currentFrame.value as Int? } else { null })
            } else {
                currentFrameValue = 0
            }

            val percentageVisibleFlags = dirtyFlags and 0xc208L
            if (percentageVisibleFlags != 0L) {
                val processingPercentageVisible: MediatorLiveData<*>? = if (viewModel != null) { viewModel.processingPercentageVisible } else { null }
                updateLiveDataRegistration(9, processingPercentageVisible)
                processingPercentageVisibleValue = ViewDataBinding.safeUnbox(if (processingPercentageVisible != null) { processingPercentageVisible.value as Boolean? } else { null })
                if (percentageVisibleFlags != 0L) {
                    // Bit 17 marks a true value, so the contentHidden block further down re-reads
                    // contentHidden for the percentage text.
                    dirtyFlags = dirtyFlags or (if (processingPercentageVisibleValue) 131072L else 65536L)
                }
                if ((dirtyFlags and 0xc200L) != 0L) {
                    val withBranchFlag: Long
                    val extraFlag: Long
                    if (processingPercentageVisibleValue) {
                        withBranchFlag = dirtyFlags or 0x200000L
                        extraFlag = 34359738368L
                    } else {
                        withBranchFlag = dirtyFlags or 0x100000L
                        extraFlag = 17179869184L
                    }
                    dirtyFlags = withBranchFlag or extraFlag
                }
                // The label and the bar's mode depend only on processingPercentageVisible
                // (0xc200), not on contentHidden. When a percentage is shown, the bar is
                // determinate and the label reads processing. Otherwise the bar is indeterminate
                // and the label reads setting up.
                if ((dirtyFlags and 0xc200L) != 0L) {
                    processingBarIndeterminate = !processingPercentageVisibleValue
                    processingLabelText = superSlowMotionProcessingLabel.resources
                        .getString(if (processingPercentageVisibleValue) R.string.super_slow_motion_processing
                        else R.string.super_slow_motion_setting_up)
                } else {
                    processingLabelText = null
                    processingBarIndeterminate = false
                }
            } else {
                processingPercentageVisibleValue = false
                processingLabelText = null
                processingBarIndeterminate = false
            }

            val slideshowFlags = dirtyFlags and 0xc400L
            if (slideshowFlags != 0L) {
                val processingSlideshowVisible: MediatorLiveData<*>? = if (viewModel != null) { viewModel.processingSlideshowVisible } else { null }
                updateLiveDataRegistration(10, processingSlideshowVisible)
                val slideshowVisible = ViewDataBinding.safeUnbox(if (processingSlideshowVisible != null) { processingSlideshowVisible.value as Boolean? } else { null })
                if (slideshowFlags != 0L) {
                    dirtyFlags = dirtyFlags or (if (slideshowVisible) 524288L else 262144L)
                }
                // Slideshow visibility ignores contentHidden: a false or missing value gives GONE
                // (8), and true gives VISIBLE (0).
                if (!slideshowVisible) {
                    processingSlideshowVisibility = 8
                } else {
                    processingSlideshowVisibility = 0
                }
            } else {
                processingSlideshowVisibility = 0
            }

            if ((dirtyFlags and 0xc800L) != 0L) {
                val processingPreview: MutableLiveData<*>? = if (viewModel != null) { viewModel.processingPreview } else { null }
                updateLiveDataRegistration(11, processingPreview)
                processingPreviewValue = if (processingPreview != null) { processingPreview.value as Bitmap? } else { null }
            } else {
                processingPreviewValue = null
            }

            // processingProgress uses bit 12, so its mask is 0xd000 rather than the 0xc0.. pattern
            // used by the lower bits.
            if ((dirtyFlags and 0xd000L) != 0L) {
                val processingProgress: MediatorLiveData<*>? = if (viewModel != null) { viewModel.processingProgress } else { null }
                updateLiveDataRegistration(12, processingProgress)
                processingProgressValue = ViewDataBinding.safeUnbox(if (processingProgress != null) { processingProgress.value as Int? } else { null })
            } else {
                processingProgressValue = 0
            }

            // Bit 33 marks a true editControlsVisible, the last of the four bits that trigger the
            // contentHidden block.
            val editControlsFlags = dirtyFlags and 0xe008L
            if (editControlsFlags != 0L) {
                val editControlsVisible: MediatorLiveData<*>? = if (viewModel != null) { viewModel.editControlsVisible } else { null }
                updateLiveDataRegistration(13, editControlsVisible)
                editControlsVisibleValue = ViewDataBinding.safeUnbox(if (editControlsVisible != null) { editControlsVisible.value as Boolean? } else { null })
                if (editControlsFlags != 0L) {
                    dirtyFlags = dirtyFlags or (if (editControlsVisibleValue) 8589934592L else 4294967296L)
                }
            } else {
                editControlsVisibleValue = false
            }
        } else {
            // Nothing relevant is dirty, so every value takes its default. These defaults are
            // never applied, because every view update below is gated by a mask that is also zero.
            processingProgressPercentageValue = null
            processingPreviewValue = null
            processingLabelText = null
            contentHidden = null
            contentHiddenValue = null
            selectedRangeValue = null
            cancelButtonVisibleValue = false
            editControlsVisibleValue = false
            processingProgressValue = 0
            processingSlideshowVisibility = 0
            processingBarIndeterminate = false
            playButtonSelectedValue = false
            processingIndicatorVisibleValue = false
            contentHiddenVisibility = 0
            processingPercentageVisibleValue = false
            currentFrameValue = 0
            minRangeValue = 0
            maxRangeValue = 0
            durationValue = 0
        }

        // contentHidden is read again when a branch that combines it with another flag was selected.
        var contentShown: Boolean
        // 0x8202020000 is bits 39, 33, 25 and 17: the indicator, edit, cancel and percentage flags
        // recorded as true. contentHidden only matters when one of them is true, because each
        // visibility is that flag AND not-hidden. If all four are false, contentShown stays false
        // and every one of those views becomes GONE.
        if ((dirtyFlags and 0x8202020000L) != 0L) {
            if (viewModel != null) {
                contentHidden = viewModel.contentHidden
            }
            updateLiveDataRegistration(3, contentHidden)
            // Falls back to the value captured earlier when there is no LiveData, so a missing
            // contentHidden counts as not hidden.
            val hidden = ViewDataBinding.safeUnbox(if (contentHidden != null) { contentHidden.value as Boolean? } else { contentHiddenValue })
            if ((dirtyFlags and 0xc008L) != 0L) {
                if (hidden) {
                    dirtyFlags = dirtyFlags or 0x80000000L
                } else {
                    dirtyFlags = dirtyFlags or 0x40000000L
                }
            }
            contentShown = !hidden
        } else {
            contentShown = false
        }

        val percentageFlags = dirtyFlags and 0xc208L
        val percentageVisibility: Int
        if (percentageFlags != 0L) {
            // Example: percentage visible = true and contentHidden = false give contentShown =
            // true, so the percentage text is VISIBLE (0). With contentHidden = true, it becomes
            // GONE (8) while the hint view turns VISIBLE.
            val percentageShown = if (processingPercentageVisibleValue) { contentShown } else { false }
            if (percentageFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (percentageShown) 536870912L else 268435456L)
            }
            if (!percentageShown) {
                percentageVisibility = 8
            } else {
                percentageVisibility = 0
            }
        } else {
            percentageVisibility = 0
        }

        // Same rule as for the percentage: the cancel button is VISIBLE only when
        // cancelButtonVisible is true and content is not hidden.
        val cancelFlags = dirtyFlags and 0xc088L
        val cancelButtonVisibility: Int
        if (cancelFlags != 0L) {
            val cancelShown = if (cancelButtonVisibleValue) { contentShown } else { false }
            if (cancelFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (cancelShown) 137438953472L else 68719476736L)
            }
            if (!cancelShown) {
                cancelButtonVisibility = 8
            } else {
                cancelButtonVisibility = 0
            }
        } else {
            cancelButtonVisibility = 0
        }

        // The edit controls group is shown only when editControlsVisible is true and content is
        // not hidden.
        val editFlags = dirtyFlags and 0xe008L
        val editControlsVisibility: Int
        if (editFlags != 0L) {
            val editShown = if (editControlsVisibleValue) { contentShown } else { false }
            if (editFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (editShown) 8388608L else 4194304L)
            }
            if (!editShown) {
                editControlsVisibility = 8
            } else {
                editControlsVisibility = 0
            }
        } else {
            editControlsVisibility = 0
        }

        // This section overwrites contentShown in place, so it has to stay after the percentage,
        // cancel and edit sections that still read the unmodified value.
        val indicatorFlags = dirtyFlags and 0xc00cL
        val indicatorVisibility: Int
        if (indicatorFlags != 0L) {
            if (!processingIndicatorVisibleValue) {
                contentShown = false
            }
            if (indicatorFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (contentShown) 134217728L else 67108864L)
            }
            indicatorVisibility = if (contentShown) 0 else 8
        } else {
            indicatorVisibility = 0
        }

        // The view updates follow. Each one is gated by the same mask that computed its value, so
        // views whose inputs did not change are left alone.
        if ((dirtyFlags and 0xc00cL) != 0L) {
            this.mboundView10.setVisibility(indicatorVisibility)
        }
        if ((dirtyFlags and 0xc008L) != 0L) {
            this.mboundView11.setVisibility(contentHiddenVisibility)
        }
        if ((dirtyFlags and 0xe008L) != 0L) {
            this.mboundView9.setVisibility(editControlsVisibility)
        }
        // Bit 15 is set only by the constructor, so the click listeners and the range listener are
        // attached once per binding.
        if ((dirtyFlags and 0x8000L) != 0L) {
            this.superSlowMotionPlayPauseButton.setOnClickListener(this.mCallback3)
            this.superSlowMotionSaveButton.setOnClickListener(this.mCallback2)
            val superSlowMotionTrimBar: RangeSliderTrimSeekBar = this.superSlowMotionTrimBar
            // Only value changes are forwarded, to the inverse listener that writes the bar's
            // values into selectedRange. The limit and touch callbacks are left empty.
            superSlowMotionTrimBar.rangeListeners
                .add(object : RangeSliderTrimSeekBar.RangeSliderListener {
                    override fun onValueChanged(values: IntArray) {
                        superSlowMotionTrimBarvaluesAttrChanged.onChange()
                    }

                    override fun onMinimumRangeLimitReached() {
                    }

                    override fun onMaximumRangeLimitReached() {
                    }

                    override fun onStartTrackingTouch() {
                    }

                    override fun onStopTrackingTouch() {
                    }
                })
        }
        // The play/pause button's selected state follows playButtonSelected, defaulting to false.
        if ((dirtyFlags and 0xc001L) != 0L) {
            this.superSlowMotionPlayPauseButton.setSelected(playButtonSelectedValue)
        }
        // The bar mode and the label text are written together because both derive from
        // processingPercentageVisible.
        if ((dirtyFlags and 0xc200L) != 0L) {
            this.superSlowMotionProcessingBar.setIndeterminate(processingBarIndeterminate)
            TextViewBindingAdapter.setText(this.superSlowMotionProcessingLabel, processingLabelText)
        }
        // Progress is pushed separately from the bar mode, so progress updates do not reload the
        // label string.
        if ((dirtyFlags and 0xd000L) != 0L) {
            this.superSlowMotionProcessingBar.setProgress(processingProgressValue)
        }
        if ((dirtyFlags and 0xc088L) != 0L) {
            this.superSlowMotionProcessingCancelButton.setVisibility(cancelButtonVisibility)
        }
        if ((dirtyFlags and 0xc010L) != 0L) {
            TextViewBindingAdapter.setText(this.superSlowMotionProcessingProgressPercentage, processingProgressPercentageValue)
        }
        if ((dirtyFlags and 0xc208L) != 0L) {
            this.superSlowMotionProcessingProgressPercentage.setVisibility(percentageVisibility)
        }
        if ((dirtyFlags and 0xc400L) != 0L) {
            this.superSlowMotionProcessingSlideshow.setVisibility(processingSlideshowVisibility)
        }
        // The preview bitmap goes to setImageBitmapWithTransition, even when it is null.
        if ((dirtyFlags and 0xc800L) != 0L) {
            setImageBitmapWithTransition(this.superSlowMotionProcessingSlideshow, processingPreviewValue)
        }
        // duration is fed to the trim bar as its frame count, defaulting to 0 when the value is
        // missing.
        if ((dirtyFlags and 0xc002L) != 0L) {
            val superSlowMotionTrimBar: TrimSeekBar = this.superSlowMotionTrimBar
            superSlowMotionTrimBar.setFrameCount(durationValue)
        }
        if ((dirtyFlags and 0xc020L) != 0L) {
            val superSlowMotionTrimBar: RangeSliderTrimSeekBar = this.superSlowMotionTrimBar
            // The values are assigned only when the arrays differ. When the inverse listener
            // writes the bar's own values into selectedRange, the rebind that follows finds them
            // equal and leaves the bar alone, which ends the two-way round trip.
            if (!Arrays.equals(superSlowMotionTrimBar.values, selectedRangeValue)) {
                superSlowMotionTrimBar.values = selectedRangeValue!!
            }
        }
        // maxRange is compared first, so an unchanged view model value does not re-apply the same
        // limit.
        if ((dirtyFlags and 0xc000L) != 0L) {
            val superSlowMotionTrimBar: RangeSliderTrimSeekBar = this.superSlowMotionTrimBar
            if (superSlowMotionTrimBar.maximumRange != maxRangeValue) {
                superSlowMotionTrimBar.maximumRange = maxRangeValue
            }
        }
        // minRange is a LiveData, so unlike maxRange it is also refreshed whenever that field
        // changes (bit 6).
        if ((dirtyFlags and 0xc040L) != 0L) {
            val superSlowMotionTrimBar: RangeSliderTrimSeekBar = this.superSlowMotionTrimBar
            if (superSlowMotionTrimBar.minimumRange != minRangeValue) {
                superSlowMotionTrimBar.minimumRange = minRangeValue
            }
        }
        // The trim bar's play head tracks currentFrame, defaulting to frame 0.
        if ((dirtyFlags and 0xc100L) != 0L) {
            val superSlowMotionTrimBar: TrimSeekBar = this.superSlowMotionTrimBar
            superSlowMotionTrimBar.setPlayHeadFrame(currentFrameValue)
        }
    }

    /**
     * Reports true while any bit, including the one-time setup bit, is still waiting for
     * executeBindings.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
            return false
        }
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration, and the matching bit is 1 shl
     * slot. For example, slot 9 (processingPercentageVisible) sets 0x200. Only fieldId 0 is
     * accepted. Returning true asks the base class to rebind, and any other slot or fieldId
     * returns false.
     */
    override fun onFieldChange(`object`: Any?, localFieldId: Int, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
                    return true
                }
                return false
            }
            1 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 2L }
                    return true
                }
                return false
            }
            2 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 4L }
                    return true
                }
                return false
            }
            3 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 8L }
                    return true
                }
                return false
            }
            4 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x10L }
                    return true
                }
                return false
            }
            5 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x20L }
                    return true
                }
                return false
            }
            6 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x40L }
                    return true
                }
                return false
            }
            7 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x80L }
                    return true
                }
                return false
            }
            8 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x100L }
                    return true
                }
                return false
            }
            9 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x200L }
                    return true
                }
                return false
            }
            10 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x400L }
                    return true
                }
                return false
            }
            11 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x800L }
                    return true
                }
                return false
            }
            12 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x1000L }
                    return true
                }
                return false
            }
            13 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 0x2000L }
                    return true
                }
                return false
            }
            else -> return false
        }
    }

    /**
     * Variable id 4 is routed to setViewModel and reported as handled. Every other id returns
     * false so the caller knows this layout does not bind it.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        val handled: Boolean
        if (4 == variableId) {
            setViewModel(variable as SuperSlowMotionViewModel?)
            handled = true
        } else {
            handled = false
        }
        return handled
    }

    /**
     * Setting bit 14 makes every mask that includes 0xc000 re-read its field from the new view
     * model. A null model resets the values to their defaults and re-registers the slots with
     * null.
     */
    override fun setViewModel(viewModel: SuperSlowMotionViewModel?) {
        this.mViewModel = viewModel
        synchronized(this) {
            `mDirtyFlags` = `mDirtyFlags` or 0x4000L
        }

        // The same id 4 that setVariable accepts is announced as changed before the rebind is
        // requested.
        notifyPropertyChanged(4)
        requestRebind()
    }

    /**
     * Extra views without binding expressions, keyed by view id. Their values are the slot indices
     * 12-19 that mapBindings fills in the bindings array.
     */
    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            // Indices 12 and 16 are filled in the array but are not passed to the superclass
            // constructor shown here. The other six indices become typed superclass fields.
            sViewsWithIds.put(R.id.super_slow_motion_split_screen_toggle, 12)
            sViewsWithIds.put(R.id.super_slow_motion_skip_button, 13)
            sViewsWithIds.put(R.id.super_slow_motion_player, 14)
            sViewsWithIds.put(R.id.super_slow_motion_toast, 15)
            sViewsWithIds.put(R.id.super_slow_motion_button_bar_guideline, 16)
            sViewsWithIds.put(R.id.super_slow_motion_preview_top_guideline, 17)
            sViewsWithIds.put(R.id.super_slow_motion_preview_bottom_guideline, 18)
            sViewsWithIds.put(R.id.super_slow_motion_processing_bottom_guideline, 19)
        }
    }
}
