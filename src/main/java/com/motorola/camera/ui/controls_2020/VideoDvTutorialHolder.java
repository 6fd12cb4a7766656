/*
 * Caches the views of one tutorial page item so that the adapter's bind step can set the tip text,
 * the Lottie animation and the vertical and horizontal radios without repeated lookups. All five
 * references are looked up once in the constructor from the item layout the adapter inflates.
 */
package com.motorola.camera.ui.controls_2020;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.camera3.R;

public final class VideoDvTutorialHolder extends RecyclerView.ViewHolder {
    public final TextView textView;
    public final LottieAnimationView animation;
    public final ViewGroup radios;
    public final AppCompatRadioButton verticalRadio;
    public final AppCompatRadioButton horizontalRadio;

    /**
     * Each findViewById lookup yields null if its id is absent from the inflated layout.
     */
    public VideoDvTutorialHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.video_dv_tutorial_tooltip);
        animation = itemView.findViewById(R.id.video_dv_tutorial_animation);
        radios = itemView.findViewById(R.id.video_dv_tutorial_radios);
        verticalRadio = itemView.findViewById(R.id.video_dv_tutorial_radio_vertical);
        horizontalRadio = itemView.findViewById(R.id.video_dv_tutorial_radio_horizontal);
    }
}
