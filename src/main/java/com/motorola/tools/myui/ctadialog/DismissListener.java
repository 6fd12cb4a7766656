/*
 * Dismiss callback that branches on classId. With 0 it dismisses the target AppCompatDialog; with
 * any other value it sets the target AutoEnhanceSelectorComponent's autoEnhanceDialog field to
 * null.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import com.motorola.camera.ui.controls_2020.tutorial.component.AutoEnhanceSelectorComponent;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int classId;
    public final Object target;

    public DismissListener(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Object obj = this.target;
        // The target's type must match classId; any other pairing throws ClassCastException when
        // the dialog is dismissed.
        switch (this.classId) {
            case 0:
                ((AppCompatDialog) obj).dismiss();
                return;
            default:
                AutoEnhanceSelectorComponent autoEnhanceSelectorComponent = (AutoEnhanceSelectorComponent) obj;
                ArrayList arrayList = AutoEnhanceSelectorComponent.INFLATION_STATES;
                // A null target passes the cast above but throws NullPointerException here, before
                // the field is cleared.
                Intrinsics.checkNotNullParameter(autoEnhanceSelectorComponent, "this$0");
                autoEnhanceSelectorComponent.autoEnhanceDialog = null;
                return;
        }
    }
}
