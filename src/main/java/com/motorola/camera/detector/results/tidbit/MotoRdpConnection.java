/*
 * Wraps a scanned payload and always offers exactly one action: an IntentAction tagged MOTORDP.
 * Its intent uses a custom action string and carries the raw payload unchanged under the
 * BARCODE_RESULT extra. The title comes from a string resource, the details are empty, and the
 * field count is 1 unless the payload is null.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.Collections;
import java.util.List;

public final class MotoRdpConnection extends BaseTidbitData {
    public final String mData;

    public MotoRdpConnection(String data) {
        mData = data;
    }

    @Override
    public Kind getKind() {
        return Kind.MotoRdpConnection;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        Intent intent = new Intent("com.motorola.mobiledesktop.rdp_qrcode");
        intent.putExtra("BARCODE_RESULT", mData);
        // Built even when mData is null, so the list always has one entry; singletonList also
        // makes the returned list unmodifiable for callers.
        return Collections.singletonList(new IntentAction(TidbitAction.Resource.MOTORDP, intent));
    }

    @Override
    public String getTitleString() {
        return CameraApp.sInstance.getString(R.string.qr_code_bar_motordp_title);
    }

    @Override
    public String toString() {
        return "MotoRdpConnection{" +
                "mData='" + mData + '\'' +
                '}';
    }

    @Override
    public String getDetailsString() {
        return "";
    }

    @Override
    public int getFieldsCount() {
        return mData == null ? 0 : 1;
    }
}
