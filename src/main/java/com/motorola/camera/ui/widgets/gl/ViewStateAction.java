/*
 * A Runnable that applies one fixed state change to a view, chosen by the int kind given at
 * construction. Kinds 0, 7 and any other unlisted value disable the view, 3 and 6 enable it, 1, 2
 * and 5 make it invisible, and 4 makes it gone.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.View;

import com.motorola.camera.cli.content.presentation.CliDualPreviewPresentation;
import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterUI;

import kotlin.jvm.internal.Intrinsics;

/**
 * Small view actions selected by kind, used as animation start and end steps: disable, hide,
 * remove or re-enable the target.
 */
public final class ViewStateAction implements Runnable
{
    /**
     * Fixed at construction; run reads it on every call, so one instance always repeats the same
     * change.
     */
    public final int kind;
    public final View target;

    public ViewStateAction(final View target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                target.setEnabled(false);
                return;
            }
            case 1: {
                final String tag = CliDualPreviewPresentation.TAG;
                // This check fails fast if the target view is null.
                Intrinsics.checkNotNullParameter(target, "$this_apply");
                // INVISIBLE hides the view but keeps its layout space, unlike the GONE of kind 4.
                target.setVisibility(View.INVISIBLE);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(target, "$this_animateHide");
                target.setVisibility(View.INVISIBLE);
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(target, "$this_animateEnable");
                target.setEnabled(true);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(target, "$view");
                // GONE also takes the view out of layout, so its neighbours may move.
                target.setVisibility(View.GONE);
                return;
            }
            case 5: {
                // There is no explicit check here; a null target fails on the call itself.
                target.setVisibility(View.INVISIBLE);
                return;
            }
            // Kind 6 re-enables the view; it pairs with kind 0 in a snap-back animation.
            case 6: {
                target.setEnabled(true);
                return;
            }
            // Kind 7 and every unlisted kind disable the view.
            default: {
                target.setEnabled(false);
                return;
            }
        }
    }
}
