/*
 * Stateless singleton UiState whose equals accepts any ReviewMode, with a fixed hash code and
 * name. Parceling writes one int and nothing else.
 */
package app.pager;

import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewMode implements UiState {
    public static final ReviewMode INSTANCE = new ReviewMode();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReviewMode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1799537447;
    }

    @Override
    public final String toString() {
        return "ReviewMode";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // A null parcel makes this throw, naming the parameter, before anything is written.
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(1);
    }
}
