/*
 * Wraps the raw text of a FIDO-type scan and offers one action that opens it as a URI through a
 * VIEW intent. It has no details text and counts one field when data is non-null.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.Intent;
import android.net.Uri;

import androidx.work.WorkContinuation;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

public final class FidoAuthentication extends BaseTidbitData {
    /**
     * Set once in the constructor, and used both for the field count and for the VIEW intent.
     */
    public final String data;

    @Override
    public String getDetailsString() {
        return "";
    }

    @Override
    public BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.Fido;
    }

    @Override
    public int getFieldsCount() {
        // The payload is the one field.
        return this.data == null ? 0 : 1;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_qr_code_fido;
    }

    @Override
    public String getTitleString() {
        String string = CameraApp.sInstance.getString(R.string.aware_info_fido);
        return string;
    }

    @Override
    public List getAllActions() {
        ArrayList tidbits = new ArrayList();
        Intent intent = new Intent("android.intent.action.VIEW");
        // Unlike the Event actions, there is no isSupported check, so the list always holds this
        // single action; Uri.parse throws on null data.
        intent.setData(Uri.parse(data));
        tidbits.add(new IntentAction(TidbitAction.Resource.FIDO, intent));
        return tidbits;
    }

    public FidoAuthentication(String data) {
        this.data = data;
    }
}
