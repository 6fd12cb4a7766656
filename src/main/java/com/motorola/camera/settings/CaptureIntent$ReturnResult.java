package com.motorola.camera.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zab;

/**
 * Carries an activity result code and its intent across a parcel.
 */
public final class CaptureIntent$ReturnResult
implements Parcelable {

    public Intent mIntent;
    public int mResult;
    public static final Parcelable.Creator<CaptureIntent$ReturnResult> CREATOR
        = new zab(24);

    /**
     * Default constructor.
     */
    public CaptureIntent$ReturnResult() {
        mIntent = null;
        // The default result is a cancellation with no intent.
        mResult = Activity.RESULT_CANCELED;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Constructor.
     * @param parcel the parcel object.
     */
    public CaptureIntent$ReturnResult(final Parcel parcel) {
        // Fields are read in the same order writeToParcel writes them, result first. Changing
        // either side alone corrupts the parcel.
        mResult = parcel.readInt();
        mIntent = parcel.readParcelable(Intent.class.getClassLoader());
    }
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(mResult);
        parcel.writeParcelable(mIntent, flags);
    }

    @Override
    public final String toString() {
        return "ReturnResult{" +
                "mIntent=" + mIntent +
                ", mResult=" + mResult +
                '}';
    }
}
