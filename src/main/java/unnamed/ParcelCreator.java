/*
 * Rebuilds a ParcelableMessage from a parcel by reading one nested Parcelable with the default
 * class loader. It also allocates typed arrays for Parcelable array handling.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {

    public ParcelCreator() { }

    @SuppressLint({"ParcelClassLoader"})
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ParcelableMessage(parcel.readParcelable(null));
    }

    @Override
    public final Object[] newArray(int i) {
        // The new array holds i null slots, which the caller fills.
        return new ParcelableMessage[i];
    }
}
