/*
 * Stateless singleton UiState whose equals accepts any CropMode, which matches its fixed hash
 * code. Parceling writes one int and no other data.
 */
package app.pager;

import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

public final class CropMode implements UiState {
    public static final CropMode INSTANCE = new CropMode();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CropMode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1282327201;
    }

    @Override
    public final String toString() {
        return "CropMode";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(1);
    }
}
