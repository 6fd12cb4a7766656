/*
 * Immutable pair of an index and an item count with field-wise equality. Nothing here checks that
 * index lies below numItems or that either is non-negative.
 */
package app.pager;

public final class PageState {
    public final int index;
    public final int numItems;

    public PageState(int index, int numItems) {
        this.index = index;
        this.numItems = numItems;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageState)) {
            return false;
        }
        PageState pageState = (PageState) obj;
        return this.index == pageState.index && this.numItems == pageState.numItems;
    }

    public final int hashCode() {
        // Example: index 2 and numItems 5 hash to 2 * 31 + 5 = 67, since Integer.hashCode returns
        // the value itself.
        return Integer.hashCode(this.numItems) + (Integer.hashCode(this.index) * 31);
    }

    public final String toString() {
        return "PageState(index=" + this.index + ", numItems=" + this.numItems + ")";
    }
}
