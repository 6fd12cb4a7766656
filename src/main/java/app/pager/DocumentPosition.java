/*
 * Identifies a page and an image within it as an immutable, parcelable value, with equality and
 * hashing over both indices.
 */
package app.pager;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentPosition implements Parcelable {
    public final int imageIndex;
    public final int pageIndex;

    // bit 0 of mask selects the default page index
    public DocumentPosition(int pageIndex, int mask, int reserved) {
        // Example: pageIndex 7 with mask 1 yields position (0, 0), while mask 2 (bit 0 clear)
        // yields (7, 0). This constructor always sets imageIndex to 0.
        this((mask & 1) != 0 ? 0 : pageIndex, 0);
    }

    /** The first image of the first page. */
    public DocumentPosition() {
        this(0, 0);
    }

    public DocumentPosition(int pageIndex, int imageIndex) {
        this.pageIndex = pageIndex;
        this.imageIndex = imageIndex;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocumentPosition)) {
            return false;
        }
        DocumentPosition documentPosition = (DocumentPosition) obj;
        return this.pageIndex == documentPosition.pageIndex && this.imageIndex == documentPosition.imageIndex;
    }

    public final int hashCode() {
        return Integer.hashCode(this.imageIndex) + (Integer.hashCode(this.pageIndex) * 31);
    }

    public final String toString() {
        return "DocumentPosition(pageIndex=" + this.pageIndex + ", imageIndex=" + this.imageIndex + ")";
    }

    /**
     * Writes pageIndex, then imageIndex, as two ints, so anything reading the parcel back must
     * read them in that same order. A null parcel fails the Kotlin null check with an exception
     * before anything is written.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeInt(this.pageIndex);
        parcel.writeInt(this.imageIndex);
    }
}
