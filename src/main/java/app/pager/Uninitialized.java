/*
 * Stateless singleton UiState that serves as the default state in CompletedCaptureUIState. equals
 * accepts any Uninitialized, and writeToParcel writes a single int.
 */
package app.pager;

import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

public final class Uninitialized implements UiState {
    public static final Uninitialized INSTANCE = new Uninitialized();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Uninitialized)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps hashCode consistent with an equals that treats every instance as
        // equal.
        return 536566031;
    }

    @Override
    public final String toString() {
        return "Uninitialized";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(1);
    }
}
