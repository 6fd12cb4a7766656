package com.adobe.scan.sdk;

public final class ScanAppConnection$Result$Canceled extends ScanAppConnection$Result {
    /**
     * The shouldDiscard argument is not stored, so every instance is equal and reports
     * shouldDiscard=false regardless of what was passed.
     */
    public ScanAppConnection$Result$Canceled(boolean shouldDiscard) {
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanAppConnection$Result$Canceled)) {
            return false;
        }
        ((ScanAppConnection$Result$Canceled) other).getClass();
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Constant hash matching equals, which treats all instances as equal.
        return Boolean.hashCode(false);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Canceled(shouldDiscard=false)";
    }
}
