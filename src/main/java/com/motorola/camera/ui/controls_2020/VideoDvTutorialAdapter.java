/*
 * Supplies the three pages of the video DV tutorial pager. The first two pages pair a tip string
 * with a Lottie animation, and the last page shows a choice between vertical and horizontal
 * radios. Binding the last page copies the saved video aspect ratio into the owning component's
 * mCurrentRatio. Each radio tap writes a code to the component's mRatioSelect, and the component's
 * nextStep later compares the two values to decide whether to toggle the ratio before finishing.
 */
package com.motorola.camera.ui.controls_2020;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

public final class VideoDvTutorialAdapter extends RecyclerView.Adapter {
    private static final int ITEM_COUNT = 3;
    /**
     * Index of the last page (2), the one that carries the ratio radios; the component's nextStep
     * also treats page 2 as the last page.
     */
    private static final int MAX_ITEM = ITEM_COUNT - 1;
    private VideoDvTutorialComponent component;

    VideoDvTutorialAdapter(final VideoDvTutorialComponent component) {
       this.component = component;
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_dv_tutorial_item, parent, false);
        return new VideoDvTutorialHolder(item);
    }

    @Override
    public void onBindViewHolder(
       @NonNull final
       RecyclerView.ViewHolder holder,
       final int position) {
        final VideoDvTutorialHolder vh = (VideoDvTutorialHolder) holder;
        final Resources res = vh.itemView.getResources();
        // True only for pages that show the radio group; at the end it decides whether the
        // animation or the radios are visible.
        boolean setRadios = false;
        switch (position) {
            case 0: {
               vh.textView.setText(
                     res.getString(R.string.video_dv_board_text_tap_start_stop));
               vh.animation.setAnimation(R.raw.video_dv_tutorial_tap);
               vh.animation.playAnimation();
               break;
            }
            case 1: {
                vh.textView.setText(
                      res.getString(R.string.video_dv_board_text_swipe_zoom));
                vh.animation.setAnimation(R.raw.video_dv_tutorial_swipe);
                vh.animation.playAnimation();
                break;
            }
            case (MAX_ITEM): {
               vh.textView.setText(
                     res.getString(R.string.video_dv_tutorial_select));
                setRadios = true;

                final PreviewSize.AspectRatio ratio = (PreviewSize.AspectRatio)
                      SettingsManager.get(SettingsManager.VIDEO_ASPECT_RATIO).mValue;
                // The component keeps this value so that nextStep can compare it against the
                // user's radio choice.
                component.mCurrentRatio = ratio;
                // Only the two tall DV ratios count as vertical; any other value, DV_SQUARE
                // included, checks the horizontal radio.
                final boolean vertical =
                    ((ratio == PreviewSize.AspectRatio.DV_RECTANGLE9V16) ||
                     (ratio == PreviewSize.AspectRatio.DV_RECTANGLE9V22));
                vh.verticalRadio.setChecked(vertical);
                vh.horizontalRadio.setChecked(!vertical);
                vh.horizontalRadio.setOnCheckedChangeListener(
                      (CompoundButton buttonView, boolean isChecked) -> {
                          // Unchecking the other radio fires that radio's listener synchronously,
                          // and that listener writes its own code first. Assigning after
                          // setChecked makes the tapped button's code the one that stays: tapping
                          // horizontal makes the vertical listener set 1, and then this line sets
                          // 2.
                          vh.verticalRadio.setChecked(!isChecked);
                          component.mRatioSelect = 2 /* horizontal selected */;
                      });
                vh.verticalRadio.setOnCheckedChangeListener(
                      (CompoundButton buttonView, boolean isChecked) -> {
                          vh.horizontalRadio.setChecked(!isChecked);
                          component.mRatioSelect = 1 /* vertical selected */;
                      });
                break;
            }
            // Any position past MAX_ITEM shows only the radio group, with no text or animation set
            // here.
            default: {
                setRadios = true;
                break;
            }
        }

        // INVISIBLE rather than GONE keeps the hidden view's space, so both kinds of page keep the
        // same layout.
        vh.animation.setVisibility(setRadios ? View.INVISIBLE : View.VISIBLE);
        vh.radios.setVisibility(setRadios ? View.VISIBLE : View.INVISIBLE);
    }
}
