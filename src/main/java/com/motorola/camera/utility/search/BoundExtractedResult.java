/*
 * Pairs any referent with an integer score so that results can be sorted by score, in ascending
 * order under natural ordering.
 */
package com.motorola.camera.utility.search;

import kotlin.jvm.internal.Intrinsics;

public final class BoundExtractedResult implements Comparable {
    public final Object referent;
    public final int score;

    public BoundExtractedResult(Object referent, int score) {
        this.referent = referent;
        this.score = score;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        BoundExtractedResult boundExtractedResult = (BoundExtractedResult) other;
        Intrinsics.checkNotNullParameter(boundExtractedResult, "other");
        // Only the scores are compared, so two results with equal scores compare as 0 whatever
        // their referents are.
        return Intrinsics.compare(this.score, boundExtractedResult.score);
    }
}
