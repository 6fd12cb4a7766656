/*
 * Declares the binding base for the super slow motion activity layout. It holds 14 final view
 * references covering the player, play/pause button, trim bar, processing indicator, labels,
 * slideshow image and buttons, plus a SuperSlowMotionViewModel slot. A concrete subclass finds
 * those views, passes them to the constructor and implements setViewModel. Callers obtain an
 * instance through inflate.
 */
package com.motorola.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel;
import com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar;
import com.motorola.camera3.R;

public abstract class SuperSlowMotionActivityBinding extends ViewDataBinding {
    public final ImageButton superSlowMotionPlayPauseButton;
    public final PlayerView superSlowMotionPlayer;
    public final Guideline superSlowMotionPreviewBottomGuideline;
    public final Guideline superSlowMotionPreviewTopGuideline;
    public final CircularProgressIndicator superSlowMotionProcessingBar;
    public final Guideline superSlowMotionProcessingBottomGuideline;
    public final Button superSlowMotionProcessingCancelButton;
    public final TextView superSlowMotionProcessingLabel;
    public final TextView superSlowMotionProcessingProgressPercentage;
    public final ImageView superSlowMotionProcessingSlideshow;
    public final Button superSlowMotionSaveButton;
    public final Button superSlowMotionSkipButton;
    public final TextView superSlowMotionToast;
    public final RangeSliderTrimSeekBar superSlowMotionTrimBar;
    /**
     * Null until something assigns it; the shown code only reads it.
     */
    public SuperSlowMotionViewModel mViewModel;

    /**
     * This class has no body for it, so storing the view model and scheduling view updates is up
     * to the concrete binding.
     */
    public abstract void setViewModel(SuperSlowMotionViewModel viewModel);

    /**
     * Returns the stored reference as is and triggers no binding.
     */
    public SuperSlowMotionViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates super_slow_motion_activity; the mapper picks the binding of the layout variant used.
     */
    public static SuperSlowMotionActivityBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToParent false returns a root that belongs to no container, so
        // the caller must attach it, for example through setContentView. The generic result is
        // returned as this type, so the layout's binding class must extend
        // SuperSlowMotionActivityBinding.
        return DataBindingUtil.inflate(inflater, R.layout.super_slow_motion_activity, null, false);
    }

    public SuperSlowMotionActivityBinding(View view, ImageButton superSlowMotionPlayPauseButton, PlayerView superSlowMotionPlayer, Guideline superSlowMotionPreviewBottomGuideline, Guideline superSlowMotionPreviewTopGuideline, CircularProgressIndicator superSlowMotionProcessingBar, Guideline superSlowMotionProcessingBottomGuideline, Button superSlowMotionProcessingCancelButton, TextView superSlowMotionProcessingLabel, TextView superSlowMotionProcessingProgressPercentage, ImageView superSlowMotionProcessingSlideshow, Button superSlowMotionSaveButton, Button superSlowMotionSkipButton, TextView superSlowMotionToast, RangeSliderTrimSeekBar superSlowMotionTrimBar) {
        // Hands the root view and the count 14 to the base class.
        super(14, view);
        // Each argument is stored exactly as given, without null checks, so a null view argument
        // leaves its field null.
        this.superSlowMotionPlayPauseButton = superSlowMotionPlayPauseButton;
        this.superSlowMotionPlayer = superSlowMotionPlayer;
        this.superSlowMotionPreviewBottomGuideline = superSlowMotionPreviewBottomGuideline;
        this.superSlowMotionPreviewTopGuideline = superSlowMotionPreviewTopGuideline;
        this.superSlowMotionProcessingBar = superSlowMotionProcessingBar;
        this.superSlowMotionProcessingBottomGuideline = superSlowMotionProcessingBottomGuideline;
        this.superSlowMotionProcessingCancelButton = superSlowMotionProcessingCancelButton;
        this.superSlowMotionProcessingLabel = superSlowMotionProcessingLabel;
        this.superSlowMotionProcessingProgressPercentage = superSlowMotionProcessingProgressPercentage;
        this.superSlowMotionProcessingSlideshow = superSlowMotionProcessingSlideshow;
        this.superSlowMotionSaveButton = superSlowMotionSaveButton;
        this.superSlowMotionSkipButton = superSlowMotionSkipButton;
        this.superSlowMotionToast = superSlowMotionToast;
        this.superSlowMotionTrimBar = superSlowMotionTrimBar;
    }
}
