package com.adobe.scan.sdk;

/**
 * Common supertype for the outcomes a scan app connection can report.
 */
public abstract class ScanAppConnection$Result {
}
