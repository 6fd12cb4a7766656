package com.adobe.scan.sdk;

import android.net.Uri;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Success outcome carrying the created PDF's location plus optional metadata.
 */
public final class ScanAppConnection$Result$PDFCreated extends ScanAppConnection$Result {
    public final String filename;
    public final List processedImageUris;
    public final String uniqueID;
    public final Uri uri;

    public ScanAppConnection$Result$PDFCreated(Uri uri, String filename, String uniqueID, List processedImageUris) {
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
        if (!(other instanceof ScanAppConnection$Result$PDFCreated)) {
            return false;
        }
        ScanAppConnection$Result$PDFCreated pDFCreated = (ScanAppConnection$Result$PDFCreated) other;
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
