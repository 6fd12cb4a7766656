/*
 * Immutable debug record for a page: the page id, the time spent cropping, and the filter debug
 * data. The bit-mask constructor fills in the defaults.
 */
package app.render;

import kotlin.jvm.internal.Intrinsics;

public final class PageDebugData {
    public final int pageId;
    public final long mcCropTime;
    public final FilterDebugData filterDebugData;

    // Bit 0 of mask selects the default page id (-1).
    public PageDebugData(int pageId, int mask) {
        // The default record has a crop time of 0 and a clean time of 0. It uses the name
        // PageDebugStore.filterModeName returns for mode -1 as both the previous and the new
        // filter.
        this((mask & 1) != 0 ? -1 : pageId, 0L, new FilterDebugData(0L, PageDebugStore.filterModeName(-1), PageDebugStore.filterModeName(-1)));
    }

    public PageDebugData(int pageId, long mcCropTime, FilterDebugData filterDebugData) {
        this.pageId = pageId;
        this.mcCropTime = mcCropTime;
        this.filterDebugData = filterDebugData;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PageDebugData)) {
            return false;
        } else {
            PageDebugData data = (PageDebugData)other;
            if (this.pageId != data.pageId) {
                return false;
            } else if (this.mcCropTime != data.mcCropTime) {
                return false;
            } else {
                return Intrinsics.areEqual(this.filterDebugData, data.filterDebugData);
            }
        }
    }

    public int hashCode() {
        // Example: pageId 1 with mcCropTime 0 gives (1*31 + 0)*31 + the filter data's hash.
        return (Integer.hashCode(this.pageId) * 31 + Long.hashCode(this.mcCropTime)) * 31 + this.filterDebugData.hashCode();
    }

    public String toString() {
        return "PageDebugData(pageId=" + this.pageId + ", mcCropTime=" + this.mcCropTime + ", filterDebugData=" + this.filterDebugData + ')';
    }
}
