/*
 * Keeps a gesture listener and a pinch start value, and measures the distance between an event's
 * first two pointers.
 */
package com.motorola.camera.ui;

import android.view.MotionEvent;

public final class PinchDetector
{
  public float mPinchBegin;
  public final GestureRecognizer mListener;
  
  public PinchDetector(GestureRecognizer listener)
  {
    mListener = listener;
  }
  
  /**
   * Needs two pointers; for example, (0,0) and (3,4) give sqrt(9+16) = 5.
   */
  public static float getSpan(MotionEvent event)
  {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float)Math.sqrt(x * x + y * y);
  }
}
