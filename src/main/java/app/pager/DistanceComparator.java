/*
 * Orders PageRequest items first by a PageComparator and, only when that reports a tie, by how
 * close each request's pageIndex lies to a fixed target value.
 */
package app.pager;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import app.render.PageComparator;

public final class DistanceComparator implements Comparator {
    public final Comparator delegate;
    public final float target;

    public DistanceComparator(PageComparator pageComparator, float target) {
        this.delegate = pageComparator;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        int compare = ((PageComparator) this.delegate).compare(first, second);
        if (compare != 0) {
            return compare;
        }
        // ties are ordered by distance to the target
        PageRequest pageRequest = (PageRequest) first;
        float value = pageRequest.pageIndex;
        float target = this.target;
        // Example: target 5 with pages 3 and 6 gives distances 2 and 1, so the page-6 request
        // sorts first. Pages 4 and 6 are both 1 away and stay tied.
        return ComparisonsKt.compareValues(Math.abs(target - value), Math.abs(target - ((PageRequest) second).pageIndex));
    }
}
