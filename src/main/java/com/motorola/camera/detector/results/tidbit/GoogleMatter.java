/*
 * Wraps one scanned payload string and turns it into at most one view action. getAllActions parses
 * the string as a URI into an ACTION_VIEW intent bound to a fixed package and wraps it in an
 * IntentAction tagged MATTER. A null payload gives an empty list and a field count of 0, while a
 * non-null payload gives one action and a count of 1. The title comes from a string resource, and
 * the details text is always empty.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.Intent;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object class to represent a Matter setup code.
 *
 */
public final class GoogleMatter extends BaseTidbitData {
    public final String mData;

    public GoogleMatter(String data) {
        this.mData = data;
    }

    @Override
    public Kind getKind() {
        return Kind.GoogleMatter;
    }

    /**
     * Returns the list of actions associated to this code.
     *
     * @return The list of actions.
     */
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> tidbitActions = new ArrayList<>();
        // Null is checked before Uri.parse, so the empty list is the only result for a missing
        // payload.
        if (mData == null) return tidbitActions;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mData));
        // Setting the package makes Android resolve the intent only within that one package,
        // instead of offering any app that can view the URI.
        intent.setPackage("com.google.android.gms");
        tidbitActions.add(new IntentAction(TidbitAction.Resource.MATTER, intent));
        return tidbitActions;
    }

    public String getTitleString() {
        return CameraApp.sInstance.getString(R.string.qr_code_bar_matter_title);
    }


    @Override
    public String toString() {
        return "GoogleMatter{" +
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
