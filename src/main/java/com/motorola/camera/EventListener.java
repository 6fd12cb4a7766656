package com.motorola.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;

import java.util.Collection;

/**
 * Callback surface that UI parts use to reach the camera controller: triggers, touch, haptics, and
 * layout or display queries.
 */
public interface EventListener extends ActivityStarter {

    
    /**
     * Returns a boolean result for the dispatched trigger.
     */
    boolean dispatchEvent(Trigger trigger);

    
    void onTouchEvent(View view, MotionEvent ev);

    
    void registerStateChangeListener(StateChangeListener listener);

    
    /**
     * The collection overload registers several listeners in one call; removal goes through the
     * collection overload below.
     */
    void registerStateChangeListener(Collection<StateChangeListener> listeners);

    
    void unregisterStateChangeListener(Collection<StateChangeListener> listeners);

    
    void playHaptic(int hapticId);

    
    Context getUiContext();

    
    ILayoutManager getLayoutManager();

    
    boolean isSplitScreen();

    
    DisplayCutoutProvider getDisplayCutoutProvider();

    boolean isCliDisplay();

    /**
     * Finger travel in pixels that counts as one step of a scroll zoom.
     */
    float getZoomStep();

    /**
     * Whether a zoom gesture is still open, so its end must be sent.
     */
    boolean isZooming();

    /**
     * The scanner found no document boundary where it expected one.
     */
    void onScanError();

    /**
     * Shows the capture just written to [capture] in the capture bar's gallery thumbnail, for
     * captures that bypass the usual save path (the document scanner keeps its own pages).
     */
    void updateThumbnail(java.io.File capture);

}
