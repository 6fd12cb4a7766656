package com.motorola.camera.arch.view;

import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import androidx.annotation.NonNull;

import com.motorola.camera3.R;

/**
 * Base class for a fullscreen Presentation shown on an external display.
 * Sets up the content of the Presentation and its dismiss handling.
 */
public abstract class BasePresentation extends Presentation
        implements DialogInterface.OnDismissListener {

    public int orientation;

    public BasePresentation(@NonNull Context outerContext, @NonNull Display display,
            int orientation) {
        // The display passed here is the one the Presentation is shown on; the context supplies
        // the resources and main looper.
        super(outerContext, display);
        this.orientation = orientation;
        // Creating the handler in UI thread
        Handler mainHandler = new Handler(outerContext.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance so onDismiss below runs when the dialog closes.
        setOnDismissListener(this);

        setContentView(R.layout.cli_presentation_layout);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Drops the listener registered in onCreate so the dialog no longer holds a reference back
        // to this instance.
        setOnDismissListener(null);
    }
}
