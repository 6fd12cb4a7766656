/*
 * View click listener shared by three kinds of host, selected by classId. 0 runs the MotoCtaDialog
 * agree action, 1 dismisses a SingleTooltip, and any other value starts the collage editor for a
 * PhotoBoothComponent. The host must match the branch's cast, or ClassCastException is thrown on
 * click.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.DialogInterface;
import android.view.View;

import com.motorola.camera.Util;
import com.motorola.camera.ui.controls_2020.tutorial.SingleTooltip;
import com.motorola.camera.ui.uicomponents.PhotoBoothComponent;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MotoCtaDialogClickListener implements View.OnClickListener {
    public final int classId;
    public final Object host;

    public MotoCtaDialogClickListener(Object obj, int i) {
        this.classId = i;
        this.host = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.host;
        switch (this.classId) {
            case 0:
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing; the dialog is dismissed whether or not a listener is set.
                MotoCtaDialog motoCtaDialog = (MotoCtaDialog) obj;
                DialogInterface.OnClickListener onClickListener = motoCtaDialog.positiveButtonClickListener;
                if (onClickListener != null) {
                    // Code reported to the listener when the agree button is pressed
                    onClickListener.onClick(motoCtaDialog, -102);
                }
                motoCtaDialog.dismiss();
                return;
            case 1:
                SingleTooltip singleTooltip = (SingleTooltip) obj;
                // A null host throws NullPointerException here instead of dismissing.
                Intrinsics.checkNotNullParameter(singleTooltip, "this$0");
                singleTooltip.dismiss();
                return;
            default:
                PhotoBoothComponent photoBoothComponent = (PhotoBoothComponent) obj;
                List arrayList = PhotoBoothComponent.INFLATION_STATES;
                Intrinsics.checkNotNullParameter(photoBoothComponent, "this$0");
                // cameraData is copied into a new mutable list before building the editor intent;
                // the request carries the values 21, 0 and null.
                Util.ActivityLaunchRequestInfo activityLaunchRequestInfo = new Util.ActivityLaunchRequestInfo(
                        PhotoBoothComponent.getCollageEditorIntent(CollectionsKt.toMutableList(photoBoothComponent.cameraData)),
                        21, 0, null);
                // The launch goes through the component's mEventHandler rather than a Context.
                photoBoothComponent.mEventHandler.startActivity(activityLaunchRequestInfo);
                return;
        }
    }
}
