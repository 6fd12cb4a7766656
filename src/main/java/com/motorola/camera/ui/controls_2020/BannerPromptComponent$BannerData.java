package com.motorola.camera.ui.controls_2020;

import android.graphics.drawable.Drawable;

public final class BannerPromptComponent$BannerData {

    public String titleText;

    public String messageText;

    public String positiveButtonText;

    public String negativeButtonText;

    public Drawable drawable;

    public boolean display;

    public BannerPromptComponent$OnClickListener positiveCallback;

    public BannerPromptComponent$OnClickListener negativeCallback;

    public boolean rotatable;

    public boolean sustainWhileChangingMode;

    /**
     * Button texts default to empty, and a new banner is displayed and rotatable; it does not
     * sustain through mode changes.
     */
    public BannerPromptComponent$BannerData() {
        this.positiveButtonText = "";
        this.negativeButtonText = "";
        this.display = true;
        this.rotatable = true;
    }
}
