/*
 * Groups two Compose State holders, one for user scrolling and one for image mode, as a value
 * object. Its equals and hashCode call the holders' own methods and never read their current
 * values.
 */
package app.pager;

import androidx.compose.runtime.State;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentState {
    public final State<Boolean> imageMode;
    public final State userScrollable;

    public DocumentState(State userScrollable, State<Boolean> imageMode) {
        // Only imageMode gets a null check here. hashCode later dereferences both holders, so
        // callers must pass non-null values for each.
        Intrinsics.checkNotNullParameter(imageMode, "imageMode");
        this.userScrollable = userScrollable;
        this.imageMode = imageMode;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocumentState)) {
            return false;
        }
        DocumentState documentState = (DocumentState) obj;
        return Intrinsics.areEqual(this.userScrollable, documentState.userScrollable) && Intrinsics.areEqual(this.imageMode, documentState.imageMode);
    }

    public final int hashCode() {
        return this.imageMode.hashCode() + (this.userScrollable.hashCode() * 31);
    }

    public final String toString() {
        return "DocumentState(userScrollable=" + this.userScrollable + ", imageMode=" + this.imageMode + ")";
    }
}
