/*
 * DialogInterface click adapter bound to a MotoCtaDialog. classId 0 forwards to the host's
 * positiveButtonClickListener and any other value to its negativeButtonClickListener, each with a
 * fixed code in place of the platform's which argument.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.DialogInterface;

public final class MotoCtaDialogButtonListener implements DialogInterface.OnClickListener {
    public final int classId;
    public final MotoCtaDialog host;

    public MotoCtaDialogButtonListener(MotoCtaDialog motoCtaDialog, int i) {
        this.classId = i;
        this.host = motoCtaDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MotoCtaDialog motoCtaDialog = this.host;
        switch (this.classId) {
            case 0:
                // The listener is read from the host at each click; a null listener means the
                // click is ignored.
                DialogInterface.OnClickListener onClickListener = motoCtaDialog.positiveButtonClickListener;
                if (onClickListener != null) {
                    // Receivers get -103, not the incoming i; the agree button in MotoCtaDialog
                    // reports -102 through another listener, so positive listeners may see either
                    // code.
                    onClickListener.onClick(dialogInterface, -103);
                    return;
                }
                return;
            default:
                DialogInterface.OnClickListener onClickListener2 = motoCtaDialog.negativeButtonClickListener;
                if (onClickListener2 != null) {
                    // The negative path reports -101 regardless of which button the platform
                    // passed.
                    onClickListener2.onClick(dialogInterface, -101);
                    return;
                }
                return;
        }
    }
}
