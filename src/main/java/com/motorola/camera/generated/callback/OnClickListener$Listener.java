package com.motorola.camera.generated.callback;

/**
 * Callback target for classId 0; receives the source id given at construction.
 */
public interface OnClickListener$Listener {
    void _internalCallbackOnClick(int sourceId);
}
