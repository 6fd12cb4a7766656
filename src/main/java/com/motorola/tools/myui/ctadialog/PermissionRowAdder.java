/*
 * BiConsumer passed to Map.forEach that turns each permission id and description into an inflated
 * permission_item row appended to the dialog's mContentView. classId 0 treats the dialog as a
 * MotoCtaDialog and other values as a MotoCtaAdvanceDialog; both branches do the same steps. Rows
 * follow the map's iteration order, and mContentView must already exist, so this runs only after
 * the dialog's layout is set.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.motorola.camera3.R;

import java.util.function.BiConsumer;

public final class PermissionRowAdder implements BiConsumer {
    public final int classId;
    public final Context context;
    public final AppCompatDialog dialog;

    public PermissionRowAdder(AppCompatDialog appCompatDialog, Context context, int i) {
        this.classId = i;
        this.dialog = appCompatDialog;
        this.context = context;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                MotoCtaDialog motoCtaDialog = (MotoCtaDialog) this.dialog;
                Integer num = (Integer) obj;
                CharSequence charSequence = (CharSequence) obj2;
                // A null dialog throws NullPointerException here, before any inflation.
                motoCtaDialog.getClass();
                // A result of -1 means the id has no title, and the entry is skipped without a row
                // or error.
                int permissionTitle = PermissionUtils.getPermissionTitle(num);
                if (permissionTitle != -1) {
                    // Inflating against mContentView supplies layout params without attaching; the
                    // row is added explicitly at the end of this branch.
                    View inflate = LayoutInflater.from(context).inflate(R.layout
                            .permission_item, motoCtaDialog.mContentView, false);
                    TextView textView = (TextView) inflate.findViewById(R.id.permission_title);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.permission_desc);
                    // Fake bold makes the title look bold without needing a bold typeface.
                    textView.getPaint().setFakeBoldText(true);
                    // The int overload treats permissionTitle as a string resource id.
                    textView.setText(permissionTitle);
                    textView2.setText(charSequence);
                    motoCtaDialog.mContentView.addView(inflate);
                    return;
                }
                return;
            default:
                MotoCtaAdvanceDialog motoCtaAdvanceDialog = (MotoCtaAdvanceDialog) this.dialog;
                Integer num2 = (Integer) obj;
                CharSequence charSequence2 = (CharSequence) obj2;
                motoCtaAdvanceDialog.getClass();
                // Same lookup as the first branch; -1 again skips the row.
                int permissionTitle2 = PermissionUtils.getPermissionTitle(num2);
                if (permissionTitle2 != -1) {
                    View inflate2 = LayoutInflater.from(context).inflate(R.layout
                            .permission_item, motoCtaAdvanceDialog.mContentView, false);
                    TextView textView3 = (TextView) inflate2.findViewById(R.id.permission_title);
                    textView3.getPaint().setFakeBoldText(true);
                    TextView textView4 = (TextView) inflate2.findViewById(R.id.permission_desc);
                    textView3.setText(permissionTitle2);
                    textView4.setText(charSequence2);
                    motoCtaAdvanceDialog.mContentView.addView(inflate2);
                }
                return;
        }
    }
}
