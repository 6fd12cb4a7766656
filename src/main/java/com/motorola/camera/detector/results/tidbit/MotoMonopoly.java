/*
 * Wraps raw scanned code data with a code type, and turns it into a view intent sent to a fixed
 * package plus a clipboard action for the data. The code type, fixed at construction, picks both
 * the title and the target package. For type 3 the constructor reads mDimoTitle and getAllActions
 * reads mDimoPackage. These are mutable static fields shared by every instance, so they must hold
 * the wanted values before such an instance is built or asked for actions.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.WorkContinuation;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MotoMonopoly extends BaseTidbitData {
    public static final String[] DIMO_PROVIDER_COLUMNS = {"CAMERA_APP_KEY", "CAMERA_APP_VALUE"};
    /**
     * The package starts empty and the code types start null until something else assigns them.
     * sShouldCheckDimoSupport starts true.
     */
    public static String mDimoPackage = "";
    public static String[] mDimoCodeTypes = null;
    public static boolean sShouldCheckDimoSupport = true;
    public static String mDimoTitle = "";
    public static final List QR_PATTERNS = Arrays.asList(new String[]{"BR.GOV.BCB.PIX", "BR.COM.ELO"});
    public final int mCodeType;
    public final String mData;
    public final String mTitle;

    @Override
    public final BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.MotoMonopoly;
    }

    @Override
    public final int getFieldsCount() {
        // Any non-null data counts as one field, even an empty string.
        if (this.mData == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public final List<TidbitAction> getAllActions() {
        IntentAction intentAction;
        ArrayList actions = new ArrayList();
        String data = this.mData;
        // Type 3 sends to the provider package held in static state. Every other type sends to the
        // fixed notification package.
        if (this.mCodeType == 3) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The raw data rides in the BARCODE_RESULT extra. A null mData still yields an intent,
            // only without a value in that extra.
            intent.putExtra("BARCODE_RESULT", data);
            intent.setPackage(mDimoPackage);
            intent.setData(Uri.parse("monopoly://" + mDimoPackage));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentAction = new IntentAction(TidbitAction.Resource.MONOPOLY, intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("BARCODE_RESULT", data);
            intent.setPackage("com.motorola.ccc.notification");
            intent.setData(Uri.parse("monopoly://com.motorola.ccc.notification"));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentAction = new IntentAction(TidbitAction.Resource.MONOPOLY, intent);
        }
        // The view intent is always added and is never checked with TidbitAction.isSupported, so
        // the list always holds at least one action.
        actions.add(intentAction);
        CharSequence string = CameraApp.sInstance.getResources().getString(R.string.app_name);
        ClipboardAction clipboardAction = null;
        // A clipboard action is added only for non-null data.
        if (data != null) {
            clipboardAction = new ClipboardAction(ClipData.newPlainText(string, data));
        }
        if (clipboardAction != null) {
            actions.add(clipboardAction);
        }
        return actions;
    }

    @Override
    public final String getDetailsString() {
        // Returns mData as is, so unlike Message and Text this can return null.
        return this.mData;
    }

    @Override
    public final int getIcon() {
        return 0;
    }

    @Override
    public final String getTitleString() {
        return this.mTitle;
    }

    @Override
    public final int getBgColor() {
        return R.color.white;
    }

    @Override
    public final int getBackground() {
        return R.drawable.bg_monopoly;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MotoMonopoly{mData='");
        sb.append(this.mData);
        sb.append("'}");
        return sb.toString();
    }

    public MotoMonopoly(String data, int codeType) {
        this.mData = data;
        this.mCodeType = codeType;
        // A code type of 0 is rejected. throw null raises a NullPointerException after both final
        // fields are assigned.
        if (codeType == 0) {
            throw null;
        }
        // Type 2 uses the ATM title, type 3 the provider's own title
        String title;
        if (codeType == 2) {
            Context context = CameraApp.sInstance;
            title = context.getString(R.string.qr_code_bar_monopoly_title_atm);
        } else if (codeType == 3) {
            title = mDimoTitle;
        } else {
            Context context = CameraApp.sInstance;
            title = context.getString(R.string.qr_code_bar_monopoly_title);
        }
        this.mTitle = title;
    }
}
