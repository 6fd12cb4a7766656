package com.adobe.scan.sdk;

/**
 * Outcome when the scan app cannot be used; the two flags tell an absent app apart from one that
 * is installed but too old.
 */
public final class ScanAppConnection$Result$AppUnavailable extends ScanAppConnection$Result {
    public final boolean isInstalled;
    public final boolean needsUpdatedVersion;

    public ScanAppConnection$Result$AppUnavailable(boolean isInstalled, boolean needsUpdatedVersion) {
        this.isInstalled = isInstalled;
        this.needsUpdatedVersion = needsUpdatedVersion;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanAppConnection$Result$AppUnavailable)) {
            return false;
        }
        ScanAppConnection$Result$AppUnavailable appUnavailable = (ScanAppConnection$Result$AppUnavailable) other;
        if (this.isInstalled != appUnavailable.isInstalled) {
            return false;
        }
        return this.needsUpdatedVersion == appUnavailable.needsUpdatedVersion;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Same 31-multiplier scheme as equals compares: (false,true) hashes differently from
        // (true,false) because isInstalled is weighted by 31.
        return Boolean.hashCode(this.needsUpdatedVersion) + (Boolean.hashCode(this.isInstalled) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "AppUnavailable(isInstalled=" + this.isInstalled + ", needsUpdatedVersion=" + this.needsUpdatedVersion + ")";
    }
}
