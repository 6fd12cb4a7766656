/*
 * Value object that pairs a scan page, which may be null, with the callback to run once that page
 * loads; equality and hashing use both fields.
 */
package app.live;


import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import com.adobe.scan.sdk.ScanSession;

public final class OnLoadRequest {
    public final ScanSession.Page page;
    public final Function1 onLoaded;

    public OnLoadRequest(ScanSession.Page scanSession$Page, Function1 function1) {
        this.page = scanSession$Page;
        this.onLoaded = function1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnLoadRequest)) {
            return false;
        }
        OnLoadRequest onLoadRequest = (OnLoadRequest) obj;
        return Intrinsics.areEqual(this.page, onLoadRequest.page) && Intrinsics.areEqual(this.onLoaded, onLoadRequest.onLoaded);
    }

    @Override
    public final int hashCode() {
        ScanSession.Page scanSession$Page = this.page;
        // Computes the page hash times 31 plus the callback hash, using 0 for a null page; for
        // example, hashes 2 and 5 give 67. onLoaded must be non-null here, or hashCode throws.
        return this.onLoaded.hashCode() + ((scanSession$Page == null ? 0 : scanSession$Page.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "OnLoadRequest(page=" + this.page + ", onLoaded=" + this.onLoaded + ")";
    }
}
