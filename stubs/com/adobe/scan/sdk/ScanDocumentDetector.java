// Stand-in for the Adobe Scan SDK (com.adobe.scan.sdk, vendor code not served here): the verdicts of the
// document detector the app maps its own classifier's results to.
package com.adobe.scan.sdk;

public final class ScanDocumentDetector {
    private ScanDocumentDetector() {
    }

    public enum DetectionResult {
        Document, NotDocument, LowConfidence, Failed
    }
}
