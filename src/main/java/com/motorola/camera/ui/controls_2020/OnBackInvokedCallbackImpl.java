/*
 * Handler that OnBackInvokedCallbackHelper calls when it is the last one registered.
 */
package com.motorola.camera.ui.controls_2020;

public abstract interface OnBackInvokedCallbackImpl {

    public abstract void onBackInvoked();

}
