/*
 * Pushes the state of a SuperSlowMotionViewModel into the super slow motion screen's views, and
 * routes taps and trim bar drags back into the view model. Each of the fourteen observed LiveData
 * fields owns one bit of mDirtyFlags, from 0x1 up to 0x2000. The view model variable owns 0x4000
 * and the one-time listener setup owns 0x8000, while onFieldChange and setViewModel set bits and
 * request a rebind. executeBindings takes and clears the flags under the lock, re-registers
 * observers, reads current values and then updates only the views whose inputs changed. The trim
 * bar is bound both ways: its value changes flow back into selectedRange, and values are pushed
 * into the bar only when they differ from what it already holds.
 */
package com.motorola.camera.databinding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.motorola.camera.generated.callback.OnClickListener;
import com.motorola.camera.superslowmotion.SlideshowBindingAdapter;
import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel;
import com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar;
import com.motorola.camera3.R;

import java.util.Arrays;

/**
 * Implementing OnClickListener.Listener lets the two click callbacks created in the constructor
 * deliver their taps to _internalCallbackOnClick with their source ids.
 */
public final class SuperSlowMotionActivityBindingImpl extends SuperSlowMotionActivityBinding implements OnClickListener.Listener {
    /**
     * Maps view ids to slots 12 to 19 of the bindings array, for views that are found by id rather
     * than by a layout binding tag.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * Writes the trim bar's values back into viewModel.selectedRange whenever the bar reports a
     * change; nothing is written while no view model is set.
     */
    public final InverseBindingListener superSlowMotionTrimBarvaluesAttrChanged = new InverseBindingListener() {
        // Runs on every value change the trim bar reports through the range listener attached
        // during the first binding pass.
        @Override
        public void onChange() {
            // The array returned by getValues is the one handed to selectedRange below.
            int[] values = superSlowMotionTrimBar.getValues();
            // Reads mViewModel into a local once, so the null check and the use below see the same
            // object even if setViewModel runs meanwhile.
            SuperSlowMotionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                // selectedRange is reached through its getter, the same one executeBindings uses
                // when it observes slot 5.
                MutableLiveData<int[]> selectedRange = viewModel.getSelectedRange();
                if (selectedRange != null) {
                    // Setting the value notifies the observer registered in slot 5, which sets
                    // dirty bit 0x20 and triggers a rebind; that pass then finds the bar already
                    // holding equal values and skips setValues.
                    selectedRange.setValue(values);
                }
            }
        }
    };
    /**
     * Starts with every bit set until the constructor narrows it to 0x8000. All reads and writes
     * go through synchronized(this), because field callbacks and setViewModel can set bits while a
     * pass is running.
     */
    public long mDirtyFlags = -1L;
    /**
     * Group from slot 10, shown only while processingIndicatorVisible is true and contentHidden is
     * false.
     */
    public final androidx.constraintlayout.widget.Group mboundView10;
    /**
     * Text view from slot 11, shown while contentHidden is true, the opposite of the other content
     * controls.
     */
    public final android.widget.TextView mboundView11;
    /**
     * Group from slot 9, shown only while editControlsVisible is true and contentHidden is false.
     */
    public final androidx.constraintlayout.widget.Group mboundView9;
    /**
     * Source id 2, attached to the play/pause button; a tap toggles playWhenReady.
     */
    public final com.motorola.camera.generated.callback.OnClickListener mCallback6;
    /**
     * Source id 1, attached to the save button; a tap starts processing.
     */
    public final com.motorola.camera.generated.callback.OnClickListener mCallback5;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each put pairs a view id with its slot; mapBindings uses these to place id-only views
        // into the array.
        sViewsWithIds.put(R.id.super_slow_motion_split_screen_toggle, 12);
        sViewsWithIds.put(R.id.super_slow_motion_skip_button, 13);
        sViewsWithIds.put(R.id.super_slow_motion_player, 14);
        sViewsWithIds.put(R.id.super_slow_motion_toast, 15);
        sViewsWithIds.put(R.id.super_slow_motion_button_bar_guideline, 16);
        sViewsWithIds.put(R.id.super_slow_motion_preview_top_guideline, 17);
        sViewsWithIds.put(R.id.super_slow_motion_preview_bottom_guideline, 18);
        sViewsWithIds.put(R.id.super_slow_motion_processing_bottom_guideline, 19);
    }

    /**
     * Public entry point: collects the views and then delegates to the private constructor.
     */
    public SuperSlowMotionActivityBindingImpl(View root) {
        // mapBindings walks the view tree under root and fills a 20-slot array, one slot per view
        // this binding knows, indexed as the private constructor expects.
        this(root, mapBindings(root, 20, sViewsWithIds));
    }
    /**
     * Hands typed views to the base class, keeps three extra views as fields, attaches itself to
     * root and schedules the first binding pass.
     */
    private SuperSlowMotionActivityBindingImpl(View root, Object[] bindings) {
        // The casts follow the base class constructor's parameter order, and each slot index must
        // match the slot mapBindings assigned to that view; a mismatch would fail with a
        // ClassCastException or bind the wrong view.
        super(root
            , (android.widget.ImageButton) bindings[2]
            , (androidx.media3.ui.PlayerView) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (CircularProgressIndicator) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[19]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar) bindings[3]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Clearing the tags removes the markers mapBindings used to locate these views during
        // mapping.
        this.mboundView10 = (androidx.constraintlayout.widget.Group) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView9 = (androidx.constraintlayout.widget.Group) bindings[9];
        this.mboundView9.setTag(null);
        this.superSlowMotionPlayPauseButton.setTag(null);
        this.superSlowMotionProcessingBar.setTag(null);
        this.superSlowMotionProcessingCancelButton.setTag(null);
        this.superSlowMotionProcessingLabel.setTag(null);
        this.superSlowMotionProcessingProgressPercentage.setTag(null);
        this.superSlowMotionProcessingSlideshow.setTag(null);
        this.superSlowMotionSaveButton.setTag(null);
        this.superSlowMotionTrimBar.setTag(null);
        // Storing the binding on the root under R.id.dataBinding lets the data binding library
        // return this instance for that view later.
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback6 = new com.motorola.camera.generated.callback.OnClickListener(this, 2, 0);
        mCallback5 = new com.motorola.camera.generated.callback.OnClickListener(this, 1, 0);
        synchronized(this) {
                // Only the setup bit is pending at first. Because every read mask below contains
                // 0x8000, the first pass still reads every value and binds every view once.
                mDirtyFlags = 0x8000L;
        }
        // Schedules an executeBindings pass rather than running one immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock matches the one that setters and field callbacks take, so a bit set on another
        // thread is seen here.
        synchronized(this) {
            // Any set bit, including the setup bit before the first pass, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the library set the view model through a generic variable id. This binding accepts only
     * id 4 and reports false for any other id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is the one setViewModel also announces through notifyPropertyChanged.
        if (4 == variableId) {
            setViewModel((com.motorola.camera.superslowmotion.SuperSlowMotionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.motorola.camera.superslowmotion.SuperSlowMotionViewModel ViewModel) {
        // The field is written before the dirty bit, so the pass triggered below reads the new
        // view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4000 is part of every read mask in executeBindings, so a new view model, or
            // null, causes every value to be read and re-registered again.
            mDirtyFlags |= 0x4000L;
        }
        // Lets anything observing this binding's viewModel property learn of the change, using the
        // same id 4 as setVariable.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Called when a registered LiveData changes. localFieldId is the slot given to
     * updateLiveDataRegistration, and each slot maps to dirty bit 1 << slot; for example, slot 5
     * (selectedRange) sets 0x20 and slot 12 (processingProgress) sets 0x1000.
     */
    @Override
    public boolean onFieldChange(Object object, int localFieldId, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPlayButtonSelected((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDuration((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelProcessingIndicatorVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelContentHidden((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelProcessingProgressPercentage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelSelectedRange((androidx.lifecycle.MutableLiveData<int[]>) object, fieldId);
            case 6 :
                return onChangeViewModelMinRange((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelCancelButtonVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelCurrentFrame((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 9 :
                return onChangeViewModelProcessingPercentageVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeViewModelProcessingSlideshowVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelProcessingPreview((androidx.lifecycle.MutableLiveData<android.graphics.Bitmap>) object, fieldId);
            case 12 :
                return onChangeViewModelProcessingProgress((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 13 :
                return onChangeViewModelEditControlsVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        // A slot outside 0 to 13 is not registered by this binding and is ignored.
        return false;
    }
    private boolean onChangeViewModelPlayButtonSelected(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelPlayButtonSelected, int fieldId) {
        // fieldId 0 is the notification sent when the LiveData value itself changes. Any other id
        // leaves the flags alone and returns false, so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class the change matters and a rebind is needed.
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDuration(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelDuration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingIndicatorVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelProcessingIndicatorVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelContentHidden(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelContentHidden, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingProgressPercentage(androidx.lifecycle.LiveData<java.lang.String> ViewModelProcessingProgressPercentage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSelectedRange(androidx.lifecycle.MutableLiveData<int[]> ViewModelSelectedRange, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMinRange(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelMinRange, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCancelButtonVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelCancelButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentFrame(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCurrentFrame, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingPercentageVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelProcessingPercentageVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingSlideshowVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelProcessingSlideshowVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingPreview(androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> ViewModelProcessingPreview, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProcessingProgress(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelProcessingProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEditControlsVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelEditControlsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copies the flags and clears them inside one lock, so a change that arrives during the
        // pass sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All reads below use this local, so the whole pass sees one view model even if
        // setViewModel runs concurrently.
        com.motorola.camera.superslowmotion.SuperSlowMotionViewModel viewModel = mViewModel;
        // These defaults (false, 0, null) are what the views receive when the view model or the
        // matching LiveData is null.
        boolean viewModelPlayButtonSelectedValue = false;
        int viewModelDurationValue = 0;
        int viewModelMaxRange = 0;
        boolean viewModelProcessingIndicatorVisibleValue = false;
        MutableLiveData viewModelContentHidden = null;
        Boolean viewModelContentHiddenGetValue = null;
        int viewModelContentHiddenValueViewVISIBLEViewGONE = 0;
        String viewModelProcessingProgressPercentageGetValue = null;
        int[] viewModelSelectedRangeGetValue = null;
        int viewModelMinRangeValue = 0;
        boolean viewModelCancelButtonVisibleValue = false;
        int viewModelCurrentFrameValue = 0;
        boolean viewModelProcessingPercentageVisibleValue = false;
        java.lang.String viewModelProcessingPercentageVisibleValuesuperSlowMotionProcessingLabelGetResourcesGetStringViewModelProcessingPercentageVisibleValueRidSuperSlowMotionProcessingSuperSlowMotionSettingUp = null;
        boolean processingBarIndeterminate = false;
        int viewModelProcessingSlideshowVisibleValueInt0Int8 = 0;
        Bitmap viewModelProcessingPreviewGetValue = null;
        int viewModelProcessingProgressValue = 0;
        boolean viewModelEditControlsVisibleValue = false;

        // 0xffff covers the sixteen input bits: the fourteen LiveData slots, the view model and
        // the first-pass setup.
        if ((dirtyFlags & 0xffffL) != 0) {

            // Each mask is its own LiveData bit plus 0xc000, so a value is read again when it
            // changes, when the view model is replaced or on the first pass.
            if ((dirtyFlags & 0xc001L) != 0) {
                    MediatorLiveData viewModelPlayButtonSelected = null;
                    if (viewModel != null) {
                        // read viewModel.playButtonSelected
                        viewModelPlayButtonSelected = viewModel.playButtonSelected;
                    }
                    // Registers the current LiveData in slot 0 so its changes come back through
                    // onFieldChange; passing null, as happens when there is no view model, drops
                    // the earlier registration for that slot.
                    updateLiveDataRegistration(0, viewModelPlayButtonSelected);

                    // read viewModel.playButtonSelected.getValue() ? true : false
                    viewModelPlayButtonSelectedValue = ViewDataBinding.safeUnbox(viewModelPlayButtonSelected != null
                            ? (Boolean) viewModelPlayButtonSelected.getValue() : null);
            }
            if ((dirtyFlags & 0xc002L) != 0) {
                    MutableLiveData viewModelDuration = null;
                    if (viewModel != null) {
                        // read viewModel.duration
                        viewModelDuration = viewModel.duration;
                    }
                    updateLiveDataRegistration(1, viewModelDuration);

                    // read viewModel.duration.getValue() as int
                    viewModelDurationValue = ViewDataBinding.safeUnbox(viewModelDuration != null
                            ? (Integer) viewModelDuration.getValue() : null);
            }
            // maxRange is a plain int field, not LiveData, so it is read only on the first pass or
            // when the view model changes, and later writes to it are not observed.
            if ((dirtyFlags & 0xc000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.maxRange
                        viewModelMaxRange = viewModel.maxRange;
                    }
            }
            // The mask includes contentHidden's bit 0x8 because the indicator group's visibility
            // also depends on contentHidden, worked out further down.
            if ((dirtyFlags & 0xc00cL) != 0) {
                    MediatorLiveData viewModelProcessingIndicatorVisible = null;
                    if (viewModel != null) {
                        // read viewModel.processingIndicatorVisible
                        viewModelProcessingIndicatorVisible = viewModel.processingIndicatorVisible;
                    }
                    updateLiveDataRegistration(2, viewModelProcessingIndicatorVisible);

                    // read viewModel.processingIndicatorVisible.getValue() ? true : false
                    viewModelProcessingIndicatorVisibleValue = ViewDataBinding.safeUnbox(viewModelProcessingIndicatorVisible != null
                            ? (Boolean) viewModelProcessingIndicatorVisible.getValue() : null);
                // Records the branch in a bit above the sixteen input bits; the true bit
                // 0x8000000000 is one of the bits that later decide whether contentHidden has to
                // be read.
                if((dirtyFlags & 0xc00cL) != 0) {
                    if(viewModelProcessingIndicatorVisibleValue) {
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000L;
                    }
                }
            }
            // contentHidden is read here for the slot 11 text view, which is VISIBLE while the
            // value is true and GONE when it is false or null.
            if ((dirtyFlags & 0xc008L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.contentHidden
                        viewModelContentHidden = viewModel.contentHidden;
                    }
                    updateLiveDataRegistration(3, viewModelContentHidden);

                    // viewModelContentHiddenGetValue is kept outside this block because the later
                    // visibility step falls back to it.
                    if (viewModelContentHidden != null) {
                        // read viewModel.contentHidden.getValue()
                        viewModelContentHiddenGetValue = (Boolean) viewModelContentHidden.getValue();
                    }

                    // read viewModel.contentHidden.getValue() ? true : false
                    boolean viewModelContentHiddenValue = ViewDataBinding.safeUnbox(viewModelContentHiddenGetValue);
                if((dirtyFlags & 0xc008L) != 0) {
                    if(viewModelContentHiddenValue) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }

                    // read viewModel.contentHidden.getValue() ? true : false ? View.VISIBLE : View.GONE
                    viewModelContentHiddenValueViewVISIBLEViewGONE = viewModelContentHiddenValue ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // The percentage text is passed through as-is; a null LiveData or a null value leaves
            // the text null.
            if ((dirtyFlags & 0xc010L) != 0) {
                    MediatorLiveData viewModelProcessingProgressPercentage = null;
                    if (viewModel != null) {
                        // read viewModel.processingProgressPercentage
                        viewModelProcessingProgressPercentage = viewModel.processingProgressPercentage;
                    }
                    updateLiveDataRegistration(4, viewModelProcessingProgressPercentage);

                    if (viewModelProcessingProgressPercentage != null) {
                        // read viewModel.processingProgressPercentage.getValue()
                        viewModelProcessingProgressPercentageGetValue = (String) viewModelProcessingProgressPercentage.getValue();
                    }
            }
            // selectedRange is read through getSelectedRange, the same getter the inverse listener
            // writes through.
            if ((dirtyFlags & 0xc020L) != 0) {
                    MutableLiveData viewModelSelectedRange = null;
                    if (viewModel != null) {
                        // read viewModel.selectedRange
                        viewModelSelectedRange = viewModel.getSelectedRange();
                    }
                    updateLiveDataRegistration(5, viewModelSelectedRange);

                    if (viewModelSelectedRange != null) {
                        // read viewModel.selectedRange.getValue()
                        viewModelSelectedRangeGetValue = (int[]) viewModelSelectedRange.getValue();
                    }
            }
            // minRange is observed LiveData, unlike maxRange, so later changes to it do reach the
            // bar.
            if ((dirtyFlags & 0xc040L) != 0) {
                    MutableLiveData viewModelMinRange = null;
                    if (viewModel != null) {
                        // read viewModel.minRange
                        viewModelMinRange = viewModel.minRange;
                    }
                    updateLiveDataRegistration(6, viewModelMinRange);

                    // read viewModel.minRange.getValue() as int
                    viewModelMinRangeValue = ViewDataBinding.safeUnbox(viewModelMinRange != null
                            ? (Integer) viewModelMinRange.getValue() : null);
            }
            // The mask includes contentHidden's bit because the cancel button shows only while the
            // content is visible.
            if ((dirtyFlags & 0xc088L) != 0) {
                    MediatorLiveData viewModelCancelButtonVisible = null;
                    if (viewModel != null) {
                        // read viewModel.cancelButtonVisible
                        viewModelCancelButtonVisible = viewModel.cancelButtonVisible;
                    }
                    updateLiveDataRegistration(7, viewModelCancelButtonVisible);

                    // read viewModel.cancelButtonVisible.getValue() ? true : false
                    viewModelCancelButtonVisibleValue = ViewDataBinding.safeUnbox(viewModelCancelButtonVisible != null
                            ? (Boolean) viewModelCancelButtonVisible.getValue() : null);
                // The true bit 0x2000000 feeds the later decision on whether contentHidden has to
                // be read.
                if((dirtyFlags & 0xc088L) != 0) {
                    if(viewModelCancelButtonVisibleValue) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
            }
            if ((dirtyFlags & 0xc100L) != 0) {
                    MutableLiveData viewModelCurrentFrame = null;
                    if (viewModel != null) {
                        // read viewModel.currentFrame
                        viewModelCurrentFrame = viewModel.currentFrame;
                    }
                    updateLiveDataRegistration(8, viewModelCurrentFrame);

                    // read viewModel.currentFrame.getValue() as int
                    viewModelCurrentFrameValue = ViewDataBinding.safeUnbox(viewModelCurrentFrame != null
                            ? (Integer) viewModelCurrentFrame.getValue() : null);
            }
            // The mask includes contentHidden's bit 0x8 only for the percentage text's visibility;
            // the label and the bar's indeterminate state use the narrower 0xc200 test.
            if ((dirtyFlags & 0xc208L) != 0) {
                    MediatorLiveData viewModelProcessingPercentageVisible = null;
                    if (viewModel != null) {
                        // read viewModel.processingPercentageVisible
                        viewModelProcessingPercentageVisible = viewModel.processingPercentageVisible;
                    }
                    updateLiveDataRegistration(9, viewModelProcessingPercentageVisible);

                    // read viewModel.processingPercentageVisible.getValue() ? true : false
                    viewModelProcessingPercentageVisibleValue = ViewDataBinding.safeUnbox(viewModelProcessingPercentageVisible != null
                            ? (Boolean) viewModelProcessingPercentageVisible.getValue() : null);
                // The true bit 0x20000 feeds the later decision on whether contentHidden has to be
                // read.
                if((dirtyFlags & 0xc208L) != 0) {
                    if(viewModelProcessingPercentageVisibleValue) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                if((dirtyFlags & 0xc200L) != 0) {
                    if(viewModelProcessingPercentageVisibleValue) {
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x400000000L;
                    }
                }
                // While the percentage is hidden, the bar spins indeterminately and the label
                // reads the setting-up string; once the percentage is visible, the bar becomes
                // determinate and the label switches to the processing string.
                if ((dirtyFlags & 0xc200L) != 0) {
                    // the bar is indeterminate until the percentage is shown
                    processingBarIndeterminate = !viewModelProcessingPercentageVisibleValue;
                    // read superSlowMotionProcessingLabel.getResources().getString(viewModel.processingPercentageVisible.getValue() ? true : false ? R.string.super_slow_motion_processing : R.string.super_slow_motion_setting_up)
                    viewModelProcessingPercentageVisibleValuesuperSlowMotionProcessingLabelGetResourcesGetStringViewModelProcessingPercentageVisibleValueRidSuperSlowMotionProcessingSuperSlowMotionSettingUp = superSlowMotionProcessingLabel.getResources()
                            .getString(viewModelProcessingPercentageVisibleValue ? R.string.super_slow_motion_processing
                            : R.string.super_slow_motion_setting_up);
                }
            }
            // The slideshow is VISIBLE when the flag is true and GONE when it is false or missing.
            if ((dirtyFlags & 0xc400L) != 0) {
                    MediatorLiveData viewModelProcessingSlideshowVisible = null;
                    if (viewModel != null) {
                        // read viewModel.processingSlideshowVisible
                        viewModelProcessingSlideshowVisible = viewModel.processingSlideshowVisible;
                    }
                    updateLiveDataRegistration(10, viewModelProcessingSlideshowVisible);

                    // read viewModel.processingSlideshowVisible.getValue() ? true : false
                    boolean viewModelProcessingSlideshowVisibleValue = ViewDataBinding.safeUnbox(viewModelProcessingSlideshowVisible != null
                            ? (Boolean) viewModelProcessingSlideshowVisible.getValue() : null);
                if((dirtyFlags & 0xc400L) != 0) {
                    if(viewModelProcessingSlideshowVisibleValue) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }

                    // read viewModel.processingSlideshowVisible.getValue() ? true : false ? View.VISIBLE : View.GONE
                    viewModelProcessingSlideshowVisibleValueInt0Int8 = viewModelProcessingSlideshowVisibleValue ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // A null Bitmap is passed on when there is no preview LiveData or no value.
            if ((dirtyFlags & 0xc800L) != 0) {
                MutableLiveData viewModelProcessingPreview = null;
                if (viewModel != null) {
                    // read viewModel.processingPreview
                    viewModelProcessingPreview = viewModel.processingPreview;
                }
                updateLiveDataRegistration(11, viewModelProcessingPreview);


                if (viewModelProcessingPreview != null) {
                    // read viewModel.processingPreview.getValue()
                    viewModelProcessingPreviewGetValue = (Bitmap) viewModelProcessingPreview.getValue();
                }
            }
            // The mask is processingProgress's bit 0x1000 plus 0xc000; a missing value unboxes to
            // 0.
            if ((dirtyFlags & 0xd000L) != 0) {
                    MediatorLiveData viewModelProcessingProgress = null;
                    if (viewModel != null) {
                        // read viewModel.processingProgress
                        viewModelProcessingProgress = viewModel.processingProgress;
                    }
                    updateLiveDataRegistration(12, viewModelProcessingProgress);

                    // read viewModel.processingProgress.getValue() as int
                    viewModelProcessingProgressValue = ViewDataBinding.safeUnbox(viewModelProcessingProgress != null
                            ? (Integer) viewModelProcessingProgress.getValue() : null);
            }
            // The mask includes contentHidden's bit 0x8 because the edit controls group shows only
            // while the content is visible.
            if ((dirtyFlags & 0xe008L) != 0) {
                    MediatorLiveData viewModelEditControlsVisible = null;
                    if (viewModel != null) {
                        // read viewModel.editControlsVisible
                        viewModelEditControlsVisible = viewModel.editControlsVisible;
                    }
                    updateLiveDataRegistration(13, viewModelEditControlsVisible);

                    // read viewModel.editControlsVisible.getValue() ? true : false
                    viewModelEditControlsVisibleValue = ViewDataBinding.safeUnbox(viewModelEditControlsVisible != null
                            ? (Boolean) viewModelEditControlsVisible.getValue() : null);
                // The true bit 0x200000000 feeds the decision below on whether contentHidden has
                // to be read.
                if((dirtyFlags & 0xe008L) != 0) {
                    if(viewModelEditControlsVisibleValue) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
            }
        }
        // content is visible when viewModel.contentHidden is false
        boolean viewModelContentVisible = false;
        // 0x8202020000 joins the true-branch bits of processingIndicatorVisible,
        // editControlsVisible, cancelButtonVisible and processingPercentageVisible. contentHidden
        // is needed only when one of them is true; if all are false, every && below is false
        // anyway, so viewModelContentVisible can stay false.
        if ((dirtyFlags & 0x8202020000L) != 0) {
                if (viewModel != null) {
                    // read viewModel.contentHidden
                    viewModelContentHidden = viewModel.contentHidden;
                }
                // Registers slot 3 again so contentHidden stays observed even in a pass where the
                // block above did not run.
                updateLiveDataRegistration(3, viewModelContentHidden);

                // Uses the live value when the LiveData exists, otherwise the value read above. A
                // null LiveData or a null value unboxes to false, which counts the content as
                // visible.
                boolean viewModelContentHiddenValue = ViewDataBinding.safeUnbox(viewModelContentHidden != null
                        ? (Boolean) viewModelContentHidden.getValue() : viewModelContentHiddenGetValue);
            if((dirtyFlags & 0xc008L) != 0) {
                if(viewModelContentHiddenValue) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
                // Content is visible exactly when contentHidden is not true.
                viewModelContentVisible = !viewModelContentHiddenValue;
        }
        int viewModelProcessingPercentageVisibleValueViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0xc208L) != 0) {
                // Example: with processingPercentageVisible true and contentHidden false, the text
                // is VISIBLE; if contentHidden becomes true while the percentage flag stays true,
                // it turns GONE.
                boolean percentageShown = viewModelProcessingPercentageVisibleValue && viewModelContentVisible;
                if(percentageShown) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
                viewModelProcessingPercentageVisibleValueViewVISIBLEViewGONE = percentageShown ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        int viewModelCancelButtonVisibleValueViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0xc088L) != 0) {
                // The cancel button needs both cancelButtonVisible and visible content; either one
                // false gives GONE.
                boolean cancelShown = viewModelCancelButtonVisibleValue && viewModelContentVisible;
                if(cancelShown) {
                        dirtyFlags |= 0x2000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000L;
                }
                viewModelCancelButtonVisibleValueViewVISIBLEViewGONE = cancelShown ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        int viewModelEditControlsVisibleValueViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0xe008L) != 0) {
                // The edit controls group needs both editControlsVisible and visible content;
                // either one false gives GONE.
                boolean editControlsShown = viewModelEditControlsVisibleValue && viewModelContentVisible;
                if(editControlsShown) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
                viewModelEditControlsVisibleValueViewVISIBLEViewGONE = editControlsShown ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        int viewModelProcessingIndicatorVisibleValueViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0xc00cL) != 0) {
                // The indicator group needs both processingIndicatorVisible and visible content;
                // either one false gives GONE.
                boolean indicatorShown = viewModelProcessingIndicatorVisibleValue && viewModelContentVisible;
                if(indicatorShown) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
                viewModelProcessingIndicatorVisibleValueViewVISIBLEViewGONE = indicatorShown ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // From here on, each view is written only when a bit of its own read mask is set, so
        // unchanged views are not touched.
        if ((dirtyFlags & 0xc00cL) != 0) {
                this.mboundView10.setVisibility(viewModelProcessingIndicatorVisibleValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
                // Uses the value computed straight from contentHidden, not
                // viewModelContentVisible, so this view is shown while the other content is
                // hidden.
                this.mboundView11.setVisibility(viewModelContentHiddenValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xe008L) != 0) {
                this.mboundView9.setVisibility(viewModelEditControlsVisibleValueViewVISIBLEViewGONE);
        }
        // 0x8000 is set only at construction, so this runs in the first pass alone; running it
        // again would add a second range listener to the bar.
        if ((dirtyFlags & 0x8000L) != 0) {
                // read superSlowMotionPlayPauseButton.setOnClickListener(_internalCallbackOnClick)
                this.superSlowMotionPlayPauseButton.setOnClickListener(mCallback6);
                // read superSlowMotionSaveButton.setOnClickListener(_internalCallbackOnClick1)
                this.superSlowMotionSaveButton.setOnClickListener(mCallback5);
                // forward trim bar range changes to superSlowMotionTrimBarvaluesAttrChanged
                this.superSlowMotionTrimBar.getRangeListeners()
                        .add(new RangeSliderTrimSeekBar.RangeSliderListener() {
                            @Override
                            public void onValueChanged(int[] values) {
                                // Only value changes are forwarded to the inverse listener; the
                                // range-limit and touch callbacks below do nothing here.
                                superSlowMotionTrimBarvaluesAttrChanged.onChange();
                            }

                            @Override
                            public void onMinimumRangeLimitReached() {
                            }

                            @Override
                            public void onMaximumRangeLimitReached() {
                            }

                            @Override
                            public void onStartTrackingTouch() {
                            }

                            @Override
                            public void onStopTrackingTouch() {
                            }
                        });
        }
        // Selected state mirrors playButtonSelected; a missing value gives false.
        if ((dirtyFlags & 0xc001L) != 0) {
                this.superSlowMotionPlayPauseButton.setSelected(viewModelPlayButtonSelectedValue);
        }
        // The indeterminate state and the label are written together because both depend only on
        // processingPercentageVisible.
        if ((dirtyFlags & 0xc200L) != 0) {
                // read superSlowMotionProcessingBar.setIndeterminate(!viewModel.processingPercentageVisible.getValue() ? true : false)
                this.superSlowMotionProcessingBar.setIndeterminate(processingBarIndeterminate);
                TextViewBindingAdapter.setText(this.superSlowMotionProcessingLabel, viewModelProcessingPercentageVisibleValuesuperSlowMotionProcessingLabelGetResourcesGetStringViewModelProcessingPercentageVisibleValueRidSuperSlowMotionProcessingSuperSlowMotionSettingUp);
        }
        // Progress is written whenever processingProgress changes, even while the bar is
        // indeterminate.
        if ((dirtyFlags & 0xd000L) != 0) {
                // read superSlowMotionProcessingBar.setProgress(viewModel.processingProgress.getValue() as int)
                this.superSlowMotionProcessingBar.setProgress(viewModelProcessingProgressValue);
        }
        if ((dirtyFlags & 0xc088L) != 0) {
                this.superSlowMotionProcessingCancelButton.setVisibility(viewModelCancelButtonVisibleValueViewVISIBLEViewGONE);
        }
        // The text updates on its own bit 0x10, apart from the visibility that follows.
        if ((dirtyFlags & 0xc010L) != 0) {
                TextViewBindingAdapter.setText(this.superSlowMotionProcessingProgressPercentage, viewModelProcessingProgressPercentageGetValue);
        }
        if ((dirtyFlags & 0xc208L) != 0) {
                this.superSlowMotionProcessingProgressPercentage.setVisibility(viewModelProcessingPercentageVisibleValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc400L) != 0) {
                // read super.superSlowMotionProcessingSlideshow.setVisibility(viewModel.processingSlideshowVisible.getValue() ? true : false ? View.VISIBLE : View.GONE)
                this.superSlowMotionProcessingSlideshow.setVisibility(viewModelProcessingSlideshowVisibleValueInt0Int8);
        }
        // The slideshow image is set through SlideshowBindingAdapter.setImageBitmapWithTransition,
        // with null passed when there is no preview.
        if ((dirtyFlags & 0xc800L) != 0) {
                SlideshowBindingAdapter.setImageBitmapWithTransition(this.superSlowMotionProcessingSlideshow, viewModelProcessingPreviewGetValue);
        }
        // The bar's frame count follows duration, and a missing duration gives 0.
        if ((dirtyFlags & 0xc002L) != 0) {
                // read superSlowMotionTrimBar.setFrameCount(viewModel.duration.getValue() as int)
                this.superSlowMotionTrimBar.setFrameCount(viewModelDurationValue);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
                // Skips setValues when the bar already holds equal contents. For example, after a
                // drag that leaves the bar at values {10, 40}, the value written back through the
                // inverse listener compares equal, so the bar is not reset while the user is
                // moving it.
                if (!Arrays.equals(this.superSlowMotionTrimBar.getValues(), viewModelSelectedRangeGetValue)) {
                    this.superSlowMotionTrimBar.setValues(viewModelSelectedRangeGetValue);
                }
        }
        if ((dirtyFlags & 0xc000L) != 0) {
                // Compares against the bar's current maximum so an unchanged maxRange does not
                // call the setter.
                if (this.superSlowMotionTrimBar.getMaximumRange() != viewModelMaxRange) {
                    this.superSlowMotionTrimBar.setMaximumRange(viewModelMaxRange);
                }
        }
        if ((dirtyFlags & 0xc040L) != 0) {
                // Compares against the bar's current minimum so an unchanged minRange does not
                // call the setter.
                if (this.superSlowMotionTrimBar.getMinimumRange() != viewModelMinRangeValue) {
                    this.superSlowMotionTrimBar.setMinimumRange(viewModelMinRangeValue);
                }
        }
        // The play head follows currentFrame; a missing value places it at frame 0.
        if ((dirtyFlags & 0xc100L) != 0) {
                // read superSlowMotionTrimBar.setPlayHeadFrame(viewModel.currentFrame.getValue() as int)
                this.superSlowMotionTrimBar.setPlayHeadFrame(viewModelCurrentFrameValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // sourceId is the id given to each callback in the constructor: 2 for the play/pause
        // button and 1 for the save button.
        switch(sourceId) {
            case 2: {
                SuperSlowMotionViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    // read viewModel.playWhenReady.getValue()
                    Boolean playWhenReady = (Boolean) viewModel.playWhenReady.getValue();
                    if (playWhenReady != null) {
                        viewModel.setPlayWhenReady(!playWhenReady);
                    }
                }
                break;
            }
            // Starts processing on the view model; with no view model set, the tap does nothing.
            case 1: {
                SuperSlowMotionViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    // read viewModel.startProcessing()
                    viewModel.startProcessing();
                }
                break;
            }
        }
    }
}
