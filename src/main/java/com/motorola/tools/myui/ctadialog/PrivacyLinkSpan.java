/*
 * ClickableSpan whose click and drawing behavior depend on classId and the owner's type. Values 1
 * and 2 open CtaPrivacyActivity with an explicit Intent, started from a HelpPreferencesFragment's
 * or a LocationSwitchComponent's context respectively. Values 0 and 3 draw the link bold in the
 * theme's primary color, and other values keep ClickableSpan's default look. The owner must match
 * the cast for its classId, or clicks throw ClassCastException.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.motorola.camera.ActivityStarter;
import com.motorola.camera.CtaPrivacyActivity;
import com.motorola.camera.ui.controls_2020.settings.fragment.HelpPreferencesFragment;
import com.motorola.camera.ui.controls_2020.settings.preferences.LocationSwitchComponent;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyLinkSpan extends ClickableSpan {
    public final int classId;
    public final Object owner;
    public final Context context;

    /**
     * Both constructors set the same fields, but the context comes first here and second in the
     * dialog overload, so argument order differs between them.
     */
    public PrivacyLinkSpan(Context context, ActivityStarter activityStarter, int i) {
        this.classId = i;
        this.context = context;
        this.owner = activityStarter;
    }

    /**
     * MotoCtaDialog uses this overload with classId 0 for its default privacy link.
     */
    public PrivacyLinkSpan(AppCompatDialog appCompatDialog, Context context, int i) {
        this.classId = i;
        this.owner = appCompatDialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ((MotoCtaDialog) this.owner).getClass();
                return;
            case 1:
                // A null widget throws NullPointerException before any Intent is built.
                Intrinsics.checkNotNullParameter(view, "widget");
                Intent intent = new Intent();
                // The Intent targets CtaPrivacyActivity using the span's own context, but it is
                // started from the fragment's context below.
                intent.setClass(this.context, CtaPrivacyActivity.class);
                HelpPreferencesFragment fragment = (HelpPreferencesFragment) this.owner;
                fragment.getClass();
                Context context2 = fragment.getContext();
                // A detached fragment has no context, and then the click is ignored.
                if (context2 != null) {
                    context2.startActivity(intent);
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(view, "widget");
                Intent intent2 = new Intent();
                intent2.setClass(this.context, CtaPrivacyActivity.class);
                LocationSwitchComponent preference = (LocationSwitchComponent) this.owner;
                preference.getClass();
                // Unlike the fragment branch, the preference's context is used without a null
                // check.
                preference.getContext().startActivity(intent2);
                return;
            default:
                ((MotoCtaAdvanceDialog) this.owner).getClass();
                return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        switch (this.classId) {
            case 0:
                // The super call applies the default link color and underline first; bold and the
                // primary color are layered on top, so the underline remains.
                super.updateDrawState(textPaint);
                TextPaint paint = textPaint;
                paint.setFakeBoldText(true);
                // The color comes from myui_color_primary in the span's context, falling back to
                // cta_dialog_message_link_color when the attribute is absent.
                TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
                paint.setColor(obtainStyledAttributes.getColor(0, context.getColor(R.color.cta_dialog_message_link_color)));
                // The TypedArray is recycled right after its single read.
                obtainStyledAttributes.recycle();
                return;
            // classId 3 draws exactly like 0; on click it falls to the default branch, which casts
            // the owner to MotoCtaAdvanceDialog.
            case 3:
                super.updateDrawState(textPaint);
                TextPaint paint2 = textPaint;
                paint2.setFakeBoldText(true);
                TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
                paint2.setColor(obtainStyledAttributes2.getColor(0, context.getColor(R.color.cta_dialog_message_link_color)));
                obtainStyledAttributes2.recycle();
                return;
            default:
                // Every other classId, including 1 and 2, keeps only ClickableSpan's default
                // styling.
                super.updateDrawState(textPaint);
                return;
        }
    }
}
