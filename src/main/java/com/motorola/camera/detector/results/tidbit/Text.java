/*
 * Holds plain decoded text and offers a clipboard action for it. A web search action is added as
 * well when the last barcode format passed to a Text constructor is one of the listed 1D formats.
 * That format lives in a static field, so building a new Text changes which actions every existing
 * instance returns from then on.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;

import androidx.work.WorkContinuation;

import com.google.zxing.BarcodeFormat;
import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

public final class Text extends BaseTidbitData {
    /**
     * Static and shared by every instance. Each constructor call replaces it.
     */
    public static BarcodeFormat mFormat;
    public String text;

    @Override
    public final BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.Text;
    }

    @Override
    public final int getFieldsCount() {
        if (this.text == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public final List<TidbitAction> getAllActions() {
        IntentAction intentAction;
        ClipboardAction clipboardAction;
        // The clipboard action, added only for non-null text, comes before any search action, so
        // in a left-to-right layout it is the primary action.
        ArrayList actions = new ArrayList();
        CharSequence string = CameraApp.sInstance.getResources().getString(R.string.app_name);
        String text = this.text;
        if (text != null) {
            clipboardAction = new ClipboardAction(ClipData.newPlainText(string, text));
        } else {
            clipboardAction = null;
        }
        if (clipboardAction != null) {
            actions.add(clipboardAction);
        }
        // Web search is offered only for 1D barcode formats
        if (Boolean.valueOf(mFormat == BarcodeFormat.CODABAR || mFormat == BarcodeFormat.CODE_39 || mFormat == BarcodeFormat.CODE_93 || mFormat == BarcodeFormat.CODE_128 || mFormat == BarcodeFormat.ITF).booleanValue()) {
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.putExtra("query", this.text);
            // The search action is added only when TidbitAction.isSupported accepts the intent.
            // The query extra holds this.text as is, null included.
            if (TidbitAction.isSupported(intent)) {
                intentAction = new IntentAction(TidbitAction.Resource.SEARCH, intent);
            } else {
                intentAction = null;
            }
        } else {
            intentAction = null;
        }
        if (intentAction != null) {
            actions.add(intentAction);
        }
        return actions;
    }

    @Override
    public final String getDetailsString() {
        // A null text shows as an empty string, so details are never null.
        String text = this.text;
        if (text == null) {
            return "";
        }
        return text;
    }

    @Override
    public final String getTitleString() {
        return CameraApp.sInstance.getString(R.string.aware_info_text);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Text{text='");
        sb.append(this.text);
        sb.append("', locale=null}");
        return sb.toString();
    }

    /**
     * The format is stored statically rather than per instance, which also changes getAllActions
     * for every Text built earlier.
     */
    public Text(BarcodeFormat barcodeFormat) {
        mFormat = barcodeFormat;
    }
}
