/*
 * Records a page that was saved successfully: its OCR status and, optionally, its save timings. It
 * is one of the PageResult kinds, next to FailedResult, with equality and hash over both fields.
 */
package app.pdf;

import app.render.OcrStatus;
import app.render.SaveTimings;

import kotlin.jvm.internal.Intrinsics;

public final class SuccessResult implements PageResult {
    public final OcrStatus ocrStatus;
    public final SaveTimings saveTiming;

    public SuccessResult(
            OcrStatus ocrStatus,
            SaveTimings saveTiming) {
        // ocrStatus must be non-null because hashCode calls ocrStatus.hashCode(); saveTiming is
        // left unchecked.
        Intrinsics.checkNotNullParameter(ocrStatus, "ocrStatus");
        this.ocrStatus = ocrStatus;
        this.saveTiming = saveTiming;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SuccessResult)) {
            return false;
        }
        SuccessResult other = (SuccessResult) o;
        // ocrStatus is compared by reference, not with equals.
        if (ocrStatus != other.ocrStatus) {
            return false;
        }
        if (!Intrinsics.areEqual(saveTiming, other.saveTiming)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = ocrStatus.hashCode() * 31;
        // saveTiming may be null, as equals accepts null; a null saveTiming hashes to 0.
        return (saveTiming == null ? 0 : saveTiming.hashCode()) + result;
    }

    @Override
    public final String toString() {
        return "Success(ocrStatus=" + ocrStatus + ", saveTiming=" + saveTiming + ")";
    }
}
