package com.motorola.camera.ui.controls_2020;

public abstract class OnBackInvokedCallbackHelper$OnBackInvokedCallbackHolder {

    /**
     * Single shared instance, so every caller uses one callback list and one dispatcher callback.
     */
    public static final OnBackInvokedCallbackHelper holder = new OnBackInvokedCallbackHelper();

}
