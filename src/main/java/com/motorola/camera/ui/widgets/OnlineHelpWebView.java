/*
 * A WebView that tells an optional listener about every touch before handling it as usual.
 */
package com.motorola.camera.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class OnlineHelpWebView extends WebView {

    public OnTouchCallback mTouchCallback;

    public OnlineHelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback runs first and does not consume the event. With no callback set, touches pass
     * through unchanged.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (mTouchCallback != null) {
            mTouchCallback.onTouchEvent();
        }
        return super.onTouchEvent(ev);
    }

    public void setTouchCallback(OnTouchCallback callback) {
        mTouchCallback = callback;
    }

    public interface OnTouchCallback{
        void onTouchEvent();
    }
}
