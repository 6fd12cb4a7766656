/*
 * Workflow kinds a ScanConfiguration can carry; NONE is its default, parcelled by name.
 */
package app.pdf;

public enum ConnectedWorkflowType {
    NONE,
    CREATE_PDF,
    CREATE_IMAGE
}
