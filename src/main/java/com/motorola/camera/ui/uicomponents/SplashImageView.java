/*
 * Image view that gives each new instance the next value of a class-wide counter, kept in its own
 * queue. It also stores a first-drawing callback, and its onDraw only delegates to the parent.
 */
package com.motorola.camera.ui.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SplashImageView extends AppCompatImageView{
    public Runnable mFirstDrawing;
    public final ConcurrentLinkedQueue<Integer> mTokenQueue = new ConcurrentLinkedQueue<>();
    /**
     * Shared by all instances; each constructor queues the current value and then increments it,
     * so the first view gets 0.
     */
    public static int mToken = 0;

    public SplashImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mTokenQueue.add(mToken++);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setFirstDrawing(Runnable firstDrawing) {
        mFirstDrawing = firstDrawing;
    }
}
