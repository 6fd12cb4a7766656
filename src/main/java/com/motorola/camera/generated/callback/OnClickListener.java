/*
 * Turns a View click into a call on a stored listener object, passing the source id fixed at
 * construction so that one listener can tell many views apart.
 */
package com.motorola.camera.generated.callback;

import android.view.View;


/**
 * Routes a click by classId: 0 forwards the stored source id to an OnClickListener.Listener.
 */
public final class OnClickListener implements View.OnClickListener {
    public final int classId;
    public final Object mListener;
    public final int mSourceId;

    public OnClickListener(Object listener, int sourceId, int classId) {
        this.classId = classId;
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    @Override
    public final void onClick(View view) {
        // Any classId other than 0 makes the click do nothing. With classId 0, mListener must
        // implement Listener, or the cast throws ClassCastException.
        switch (this.classId) {
            case 0:
                ((OnClickListener.Listener) this.mListener)._internalCallbackOnClick(this.mSourceId);
                break;
        }
    }

public interface Listener {
    void _internalCallbackOnClick(int sourceId);
}
}
