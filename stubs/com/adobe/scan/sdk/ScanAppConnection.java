// Stand-in for the Adobe Scan SDK (com.adobe.scan.sdk, vendor code not served here): the connection to the
// Adobe Scan app. What the app launches it for (Operation), which images it asks back (ImageReturnOptions)
// and the outcomes it reports (Result); the Result classes are the SDK's own, from the tree.
package com.adobe.scan.sdk;

import android.net.Uri;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ScanAppConnection {
    private ScanAppConnection() {
    }

    /** The screen of the scan app a launch opens; the order is the order the app's tables use. */
    public enum Operation {
        Camera, Review, Crop, Filter, Adjust, Cleanup, Markup, Resize
    }

    /** Which images the scan app hands back with the PDF. */
    public enum ImageReturnOptions {
        None, IndividualImages, Pages
    }

    /**
     * Common supertype for the outcomes a scan app connection can report.
     */
    public abstract static class Result {

        /**
         * Success outcome carrying the created PDF's location plus optional metadata.
         */
        public static final class PDFCreated extends Result {
            public final String filename;
            public final List<Uri> processedImageUris;
            public final String uniqueID;
            public final Uri uri;

            public PDFCreated(Uri uri, String filename, String uniqueID, List<Uri> processedImageUris) {
                this.uri = uri;
                this.filename = filename;
                this.uniqueID = uniqueID;
                this.processedImageUris = processedImageUris;
            }

            @Override // java.lang.Object
            public final boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof PDFCreated)) {
                    return false;
                }
                PDFCreated pDFCreated = (PDFCreated) other;
                // areEqual is used so that null filename or uniqueID compare equal to null rather than
                // throwing.
                return Intrinsics.areEqual(this.uri, pDFCreated.uri) && Intrinsics.areEqual(this.filename, pDFCreated.filename) && Intrinsics.areEqual(this.uniqueID, pDFCreated.uniqueID) && Intrinsics.areEqual(this.processedImageUris, pDFCreated.processedImageUris);
            }

            @Override // java.lang.Object
            public final int hashCode() {
                // uri and processedImageUris are dereferenced without null checks, so a null in either
                // makes hashCode throw; filename and uniqueID hash as 0 when null.
                int hashCode = this.uri.hashCode() * 31;
                String str = this.filename;
                int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
                String str2 = this.uniqueID;
                return this.processedImageUris.hashCode() + ((hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31);
            }

            @Override // java.lang.Object
            public final String toString() {
                return "PDFCreated(uri=" + this.uri + ", filename=" + this.filename + ", uniqueID=" + this.uniqueID + ", processedImageUris=" + this.processedImageUris + ")";
            }
        }

        /**
         * Outcome when the scan app cannot be used; the two flags tell an absent app apart from one that
         * is installed but too old.
         */
        public static final class AppUnavailable extends Result {
            public final boolean isInstalled;
            public final boolean needsUpdatedVersion;

            public AppUnavailable(boolean isInstalled, boolean needsUpdatedVersion) {
                this.isInstalled = isInstalled;
                this.needsUpdatedVersion = needsUpdatedVersion;
            }

            @Override // java.lang.Object
            public final boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof AppUnavailable)) {
                    return false;
                }
                AppUnavailable appUnavailable = (AppUnavailable) other;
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

        public static final class Canceled extends Result {
            /**
             * The shouldDiscard argument is not stored, so every instance is equal and reports
             * shouldDiscard=false regardless of what was passed.
             */
            public Canceled(boolean shouldDiscard) {
            }

            @Override // java.lang.Object
            public final boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Canceled)) {
                    return false;
                }
                ((Canceled) other).getClass();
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
    }
}
