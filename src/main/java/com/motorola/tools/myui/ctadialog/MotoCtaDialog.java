/*
 * Consent dialog that lists permission descriptions and, unless isOnlyPermission is set, a privacy
 * agreement line with a clickable link. Callers fill the public fields and the two permission maps
 * before the dialog is first shown. onCreate then picks one of two layouts from display and
 * orientation state and applies texts, falling back to resource strings. It appends to
 * mContentView, in this order: privacy text, a header, one row per permission through
 * PermissionRowAdder, and an optional supplement. The agree button goes through
 * MotoCtaDialogClickListener, which notifies positiveButtonClickListener and then dismisses.
 */
package com.motorola.tools.myui.ctadialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.motorola.camera.editor.ui.FilterButtonClickListener;
import com.motorola.camera3.R;

import java.util.LinkedHashMap;

public final class MotoCtaDialog extends AppCompatDialog {
    /**
     * Drawable resource id for the icon view; 0 keeps whatever image the layout supplies.
     */
    public int appIcon = 0;
    public String appName = null;
    public CharSequence privacyContent = null;
    /**
     * When true, onCreate adds no privacy agreement text and picks the button messages that omit
     * privacy wording.
     */
    public boolean isOnlyPermission = false;
    public String permissionHeaderDesc = null;
    /**
     * Keys are Integer permission ids passed to PermissionUtils.getPermissionTitle, and values are
     * description text. Insertion order sets row order. At least one of the two maps must be
     * non-empty by onCreate, or it throws.
     */
    public final LinkedHashMap basicPermissionDescMap = new LinkedHashMap();
    public final LinkedHashMap advancePermissionDescMap = new LinkedHashMap();
    public String permissionSupplementDesc = null;
    public String buttonMessage = null;
    /**
     * Read at click time, so it can be set any time before the user presses a button.
     */
    public OnClickListener positiveButtonClickListener = null;
    public OnClickListener negativeButtonClickListener = null;
    /**
     * Resolved once in the constructor and applied in onCreate to both the window background and
     * the navigation bar.
     */
    public int mDialogBackgroundColor = 0;
    /**
     * Both views stay null until onCreate runs; PermissionRowAdder adds rows to mContentView, so
     * it must run after that.
     */
    public TextView mButtonMessageView;
    public LinearLayout mContentView;

    public MotoCtaDialog(ContextThemeWrapper themeWrapper) {
        super(themeWrapper, R.style.MotoCta_Dialog_Full_DayNight);
        TypedValue value = new TypedValue();
        // Passing true follows references, so resourceId is non-zero only when windowBackground
        // resolves to a resource; otherwise the color stays 0.
        themeWrapper.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        int i = value.resourceId;
        if (i != 0) {
            this.mDialogBackgroundColor = themeWrapper.getColor(i);
        }
        // A missing or nearly transparent background falls back to a fixed color. For example, an
        // unresolved value of 0 has alpha 0, which is 10 or less, so cta_dialog_background_color
        // is used.
        if (Color.alpha(this.mDialogBackgroundColor) <= 10) {
            this.mDialogBackgroundColor = getContext().getColor(R.color.cta_dialog_background_color);
        }

        // Window features must be requested before setContentView, which happens in onCreate.
        getDelegate().requestWindowFeature(1);

        // Without myui_color_primary the default 0 is returned and construction fails. A theme
        // that sets that color to fully transparent black, which is also 0, fails the same way.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
        int color = a.getColor(0, 0);
        a.recycle();
        if (color == 0) {
            throw new IllegalStateException("The alert dialog theme must be " +
                    "MotoCtaAppTheme.Dialog.Alert.DayNight (or descendant)");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRearOrDesktopMode picks cta_dialog when true and cta_dialog_other otherwise.
        int res = isRearOrDesktopMode() ? R.layout.cta_dialog : R.layout.cta_dialog_other;
        setContentView(res);

        getWindow().setBackgroundDrawable(new ColorDrawable(this.mDialogBackgroundColor));
        getWindow().setNavigationBarColor(mDialogBackgroundColor);

        // Must have advance permission description or basic permission description
        if (basicPermissionDescMap.isEmpty() &&
                advancePermissionDescMap.isEmpty()) {
            throw new IllegalArgumentException("Must set basic permission description map"
                    + " or advance permission description map");
        }

        // Any of these views may be absent from the chosen layout, so each setup block below
        // checks for null first.
        ImageView iconView = findViewById(R.id.app_icon);
        TextView titleView = findViewById(android.R.id.title);
        Button agreeButton = findViewById(android.R.id.button1);
        Button disagreeButton = findViewById(android.R.id.button2);
        mContentView = findViewById(R.id.contentParent);
        mButtonMessageView = findViewById(R.id.button_message);

        final Context context = getContext();

        // Setup the icon
        if (iconView != null) {
            if (appIcon != 0) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, appIcon));
            }
        }

        // Setup the title
        if (titleView != null) {
            String titleText = null;
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            } else {
                // A null or empty appName is formatted into use_full_title as an empty string.
                String name = TextUtils.isEmpty(appName) ? "" : appName;
                titleText = context.getString(R.string.use_full_title, name);
                titleView.setText(titleText);
            }
        }
        // Setup agree button UI and listener
        if (agreeButton != null) {
            String buttonText = null;
            if (!TextUtils.isEmpty(buttonText)) {
                agreeButton.setText(buttonText);
            } else {
                agreeButton.setText(R.string.agree);
            }
            // classId 0 makes the listener report to positiveButtonClickListener and then dismiss
            // this dialog.
            MotoCtaDialogClickListener agreeListener = new MotoCtaDialogClickListener(this, 0);
            agreeButton.setOnClickListener(agreeListener);
        }
        // Setup disagree button UI and listener
        if (disagreeButton != null) {
            String buttonText = null;
            if (!TextUtils.isEmpty(buttonText)) {
                disagreeButton.setText(buttonText);
            } else {
                // The label depends only on the advance map: with no advance descriptions the
                // button offers exit_app, otherwise disagree.
                if (advancePermissionDescMap.isEmpty()) {
                    disagreeButton.setText(R.string.exit_app);
                } else {
                    disagreeButton.setText(R.string.disagree);
                }
            }
            disagreeButton.setOnClickListener(new FilterButtonClickListener(11, this, context));

        }
        // Setup button message UI
        if (mButtonMessageView != null) {
            // An explicit buttonMessage wins. Otherwise one of six strings is chosen from
            // isOnlyPermission and which maps hold entries. For example, isOnlyPermission false
            // with only the basic map filled gives button_message_for_only_basic_with_privacy. The
            // check in onCreate guarantees one branch sets text.
            if (!TextUtils.isEmpty(buttonMessage)) {
                mButtonMessageView.setText(buttonMessage);
            } else {
                if (isOnlyPermission) {
                    if (!basicPermissionDescMap.isEmpty() && !advancePermissionDescMap.isEmpty()) {
                        mButtonMessageView.setText(R.string.button_message_for_complete);
                    } else if (!basicPermissionDescMap.isEmpty()) {
                        mButtonMessageView.setText(R.string.button_message_for_only_basic);
                    } else if (!advancePermissionDescMap.isEmpty()) {
                        mButtonMessageView.setText(R.string.button_message_for_only_full);
                    }
                } else {
                    if (!basicPermissionDescMap.isEmpty() && !advancePermissionDescMap.isEmpty()) {
                        mButtonMessageView
                                .setText(R.string.button_message_for_complete_with_privacy);
                    } else if (!basicPermissionDescMap.isEmpty()) {
                        mButtonMessageView
                                .setText(R.string.button_message_for_only_basic_with_privacy);
                    } else if (!advancePermissionDescMap.isEmpty()) {
                        mButtonMessageView.setText(R.string.button_message_for_only_full_with_privacy);
                    }
                }
            }
        }

        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (!isOnlyPermission && mContentView != null) {
            String privacyAgreement = null;
            // The view is inflated against mContentView for its layout params but not attached,
            // then added explicitly so the privacy text comes before the permission rows.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.privacy_agreement_text_view, mContentView, false);
            // Links in caller text are enabled only when it is a SpannableString holding at least
            // one ClickableSpan; any other CharSequence is shown without link handling.
            if (!TextUtils.isEmpty(privacyContent)) {
                textView.setText(privacyContent);
                if (privacyContent instanceof SpannableString) {
                    SpannableString spanString = (SpannableString) privacyContent;
                    ClickableSpan[] clickableSpans = spanString.getSpans(0,
                            privacyContent.length(),
                            ClickableSpan.class);
                    if (clickableSpans != null && clickableSpans.length > 0) {
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(null)) {
                    throw new NullPointerException();
                } else {
                    String mLinkTitle = context.getString(R.string.privacy_file_link_title);
                    privacyAgreement = context.getString(R.string.privacy_agreement, mLinkTitle);
                    SpannableString spannableString = new SpannableString(privacyAgreement);
                    // Only the first occurrence of the link title gets the span. For example, a
                    // 10-character title at index 25 is spanned over 25 to 35. If a translation
                    // lacks the title (index -1), the text shows with no link.
                    int startIndex = privacyAgreement.indexOf(mLinkTitle);
                    if (startIndex >= 0) {
                        PrivacyLinkSpan clickableSpan = new PrivacyLinkSpan(this, context, 0);
                        spannableString.setSpan(clickableSpan, startIndex,
                                startIndex + mLinkTitle.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(spannableString);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            mContentView.addView(textView);
        }

        if (mContentView != null && (!basicPermissionDescMap.isEmpty() ||
                !advancePermissionDescMap.isEmpty())) {
            TextView headerText = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.permission_summary_text_view, mContentView, false);
            if (!TextUtils.isEmpty(permissionHeaderDesc)) {
                headerText.setText(permissionHeaderDesc);
            } else {
                headerText.setText(R.string.permission_summary);
            }
            mContentView.addView(headerText);

            if (!basicPermissionDescMap.isEmpty()) {
                // Basic rows are appended before advanced rows. Both passes use classId 0, which
                // treats this dialog as a MotoCtaDialog. Entries whose id has no title are
                // skipped.
                basicPermissionDescMap.forEach(new PermissionRowAdder(this, context, 0));
            }
            if (!advancePermissionDescMap.isEmpty()) {
                advancePermissionDescMap.forEach(new PermissionRowAdder(this, context, 0));
            }
        }

        // The supplement is appended last and only when the text is non-empty.
        if (mContentView != null && !TextUtils.isEmpty(permissionSupplementDesc)) {
            TextView supplementTextView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.permission_supplement_text_view, mContentView, false);
            supplementTextView.setText(permissionSupplementDesc);
            mContentView.addView(supplementTextView);
        }
    }

    // True when the full layout (cta_dialog) should be used
    private boolean isRearOrDesktopMode() {
        // A display whose name contains "DesktopMode" always gets the full layout. Otherwise the
        // full layout needs all three: not (small screen and isLandByWindowSize), not landscape,
        // and not multi-window. For example, a normal-size portrait window outside multi-window
        // gives true, and rotating to landscape gives false.
        return getContext().getDisplay().getName().contains("DesktopMode")
                || (!(isSmallScreen() && isLandByWindowSize())
                && !isLand() && !isInMultiWindowMode());
    }

    private boolean isLand() {
        // Uses the orientation from the context's current resource configuration.
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isSmallScreen() {
        // Masks out the size bits, so only SCREENLAYOUT_SIZE_SMALL matches, not NORMAL or larger.
        return (getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    private boolean isLandByWindowSize() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(WindowManager.class);
        // True only when a WindowManager service is returned and the dialog's display id equals 1.
        return wm != null && getContext().getDisplay().getDisplayId() == 1;
    }

    private boolean isInMultiWindowMode() {
        Context context = getContext();
        // Any context that is not an Activity counts as not being in multi-window mode.
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }
}
