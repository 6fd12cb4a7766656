/*
 * Plain holder with public mutable fields and no checks. Each field reads false or 0 until it is
 * written.
 */
package com.motorola.camera.device.callables;

/**
 * Preview stream description handed with a new capture session to the MCF side: the session's
 * block flag, the preview width (windowType), height (transformType) and image format (mapping,
 * 35 = YUV_420_888). Filled field by field by CreateCaptureSessionRunnable.
 */
public final class McfPreviewConfig {
    public boolean blockFlag;
    public int windowType;
    public int transformType;
    public int mapping;
}
