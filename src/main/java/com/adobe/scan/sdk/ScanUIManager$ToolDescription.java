package com.adobe.scan.sdk;

/**
 * Marker type with no members; implementations describe a tool.
 */
public interface ScanUIManager$ToolDescription {
}
