/*
 * Builds a consent dialog that cannot be cancelled, whose body holds privacy text, a permission
 * summary and the permission entries, with agree and disagree buttons. Callers fill the public
 * fields, usually filling the map through setPermissionDescriptionResMap, before the dialog is
 * first created, because onCreate reads them there to fill the content container. onCreate rejects
 * an empty permission map and appends views in a fixed order: privacy text, then the summary
 * header followed by the map entries, then the optional supplement. Each button passes its choice
 * to the matching listener, if one is set, and then dismisses the dialog.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.motorola.camera3.R;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class MotoCtaAdvanceDialog extends AppCompatDialog {
    public LinearLayout mContentView;
    public boolean isCtaBasicDialog = false;
    public CharSequence privacyContent = null;
    public boolean isOnlyPermission = false;
    public CharSequence permissionHeaderDesc = null;
    /**
     * Maps Integer keys to description text; its insertion order decides the order in which
     * entries are handed out in onCreate.
     */
    public final LinkedHashMap permissionDescMap = new LinkedHashMap();
    public CharSequence permissionSupplementDesc = null;
    public CharSequence buttonMessage = null;
    public DialogInterface.OnClickListener positiveButtonClickListener = null;
    public DialogInterface.OnClickListener negativeButtonClickListener = null;

    public MotoCtaAdvanceDialog(Context context) {
        super(context, R.style.Theme_MyUI_DayNight_Dialog_Alert);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView runs
        // in onCreate, and the layout carries its own title view.
        getDelegate().requestWindowFeature(1);
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
        int color = obtainStyledAttributes.getColor(0, 0);
        obtainStyledAttributes.recycle();
        // getColor returns the default 0 when the theme lacks the attribute, so a missing or zero
        // primary color counts as the wrong theme and construction fails at once.
        if (color == 0) {
            throw new IllegalStateException("The theme id must be Theme.MyUI.DayNight.Dialog.Alert(or descendant)");
        }
    }

    @Override // androidx.appcompat.app.AppCompatDialog, android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cta_advance_dialog);
        LinkedHashMap linkedHashMap = this.permissionDescMap;
        // The map has to be filled before the dialog is first shown; an empty map aborts creation
        // here.
        if (linkedHashMap.isEmpty()) {
            throw new IllegalArgumentException("Must set advance permission description map");
        }
        TextView textView = (TextView) findViewById(R.id.alertTitle);
        this.mContentView = (LinearLayout) findViewById(R.id.contentParent);
        TextView textView2 = (TextView) findViewById(R.id.button_message);
        Button button = (Button) findViewById(android.R.id.button1);
        Button button2 = (Button) findViewById(android.R.id.button2);
        Context context = getContext();
        if (textView != null) {
            textView.setText(this.isCtaBasicDialog ? R.string.use_basic_title : R.string.use_advance_title);
        }
        if (button != null) {
            if (TextUtils.isEmpty(null)) {
                button.setText(R.string.agree);
            } else {
                button.setText(null);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    MotoCtaAdvanceDialog motoCtaAdvanceDialog = MotoCtaAdvanceDialog.this;
                    DialogInterface.OnClickListener onClickListener = motoCtaAdvanceDialog.positiveButtonClickListener;
                    if (onClickListener != null) {
                        // -1 is DialogInterface.BUTTON_POSITIVE; dismiss runs whether or not a
                        // listener is set.
                        onClickListener.onClick(motoCtaAdvanceDialog, -1);
                    }
                    motoCtaAdvanceDialog.dismiss();
                }
            });
        }
        if (button2 != null) {
            if (TextUtils.isEmpty(null)) {
                button2.setText(this.isCtaBasicDialog ? R.string.exit_app : R.string.disagree);
            } else {
                button2.setText(null);
            }
            button2.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    MotoCtaAdvanceDialog motoCtaAdvanceDialog = MotoCtaAdvanceDialog.this;
                    DialogInterface.OnClickListener onClickListener = motoCtaAdvanceDialog.negativeButtonClickListener;
                    if (onClickListener != null) {
                        // -2 is DialogInterface.BUTTON_NEGATIVE; the dialog also dismisses after
                        // this callback.
                        onClickListener.onClick(motoCtaAdvanceDialog, -2);
                    }
                    motoCtaAdvanceDialog.dismiss();
                }
            });
        }
        if (textView2 != null) {
            if (TextUtils.isEmpty(this.buttonMessage)) {
                textView2.setText(this.isOnlyPermission ? R.string.button_message_for_complete : R.string.button_message_for_complete_with_privacy);
            } else {
                textView2.setText(this.buttonMessage);
            }
        }
        // With back presses and outside touches blocked, only the two buttons close the dialog,
        // and each reports its choice first.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (!this.isOnlyPermission && this.mContentView != null) {
            // Inflating against the container without attaching gives the view the container's
            // layout params; addView attaches it further down, once its text is set.
            TextView textView3 = (TextView) LayoutInflater.from(context).inflate(R.layout.privacy_agreement_text_view, this.mContentView, false);
            if (TextUtils.isEmpty(this.privacyContent)) {
                if (!TextUtils.isEmpty(null)) {
                    throw null;
                }
                String string = context.getString(R.string.privacy_file_link_title);
                // The link title goes in as a format argument, and its first occurrence is then
                // found so that only that range becomes clickable: for the title "Privacy" in
                // "Read the Privacy terms", indexOf gives 9 and the span covers 9 to 16.
                String string2 = context.getString(R.string.privacy_agreement, string);
                SpannableString spannableString = new SpannableString(string2);
                int indexOf = string2.indexOf(string);
                // If the formatted string does not contain the title, indexOf returns -1 and the
                // text stays without a span.
                if (indexOf >= 0) {
                    spannableString.setSpan(new PrivacyLinkSpan(this, context, 3), indexOf, string.length() + indexOf, 17);
                }
                textView3.setText(spannableString);
                textView3.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                CharSequence charSequence = this.privacyContent;
                textView3.setText(charSequence);
                // Only a SpannableString is inspected, and it gets LinkMovementMethod, which
                // clickable spans need before they receive taps, only when it holds at least one
                // ClickableSpan.
                if (charSequence instanceof SpannableString) {
                    ClickableSpan[] clickableSpanArr = (ClickableSpan[]) ((SpannableString) charSequence).getSpans(0, charSequence.length(), ClickableSpan.class);
                    if (clickableSpanArr != null && clickableSpanArr.length > 0) {
                        textView3.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
            this.mContentView.addView(textView3);
        }
        if (this.mContentView != null && !linkedHashMap.isEmpty()) {
            TextView textView4 = (TextView) LayoutInflater.from(context).inflate(R.layout.permission_summary_text_view, this.mContentView, false);
            if (!TextUtils.isEmpty(this.permissionHeaderDesc)) {
                textView4.setText(this.permissionHeaderDesc);
            } else {
                textView4.setText(R.string.permission_summary);
            }
            this.mContentView.addView(textView4);
            // Each entry is passed, in insertion order, to a consumer built from this dialog and
            // its context.
            linkedHashMap.forEach(new PermissionRowAdder(this, context, 1));
        }
        if (this.mContentView != null && !TextUtils.isEmpty(this.permissionSupplementDesc)) {
            TextView textView5 = (TextView) LayoutInflater.from(context).inflate(R.layout.permission_supplement_text_view, this.mContentView, false);
            textView5.setText(this.permissionSupplementDesc);
            this.mContentView.addView(textView5);
        }
    }

    public final void setPermissionDescriptionResMap(HashMap hashMap) {
        // Entries are sorted by ascending Integer key before they are inserted, so the
        // LinkedHashMap follows key order: {3: a, 1: b} is stored as 1 then 3. Keys and values
        // must be Integers; the values are string resource ids, resolved here with the dialog's
        // context.
        hashMap.entrySet().stream().sorted(Comparator.comparingInt((Object entry) -> (Integer) ((Map.Entry) entry).getKey())).forEach(new Consumer() {
            @Override // java.util.function.Consumer
            public final void accept(Object obj) {
                Map.Entry entry = (Map.Entry) obj;
                // Putting a key that is already present replaces its text but keeps the key's
                // original position in the map.
                MotoCtaAdvanceDialog.this.permissionDescMap.put((Integer) entry.getKey(), MotoCtaAdvanceDialog.this.getContext().getString(((Integer) entry.getValue()).intValue()));
            }
        });
    }
}
