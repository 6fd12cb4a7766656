package com.motorola.camera.ui.controls_2020;

/**
 * Banner button callback that receives the banner component.
 */
public interface BannerPromptComponent$OnClickListener {

    void onClick(BannerPromptComponent bannerPromptComponent);
}
