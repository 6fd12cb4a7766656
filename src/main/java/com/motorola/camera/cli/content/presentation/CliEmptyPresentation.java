/*
 * Presentation with no behaviour of its own: every lifecycle callback is empty, and it only
 * supplies a layout resource.
 */
package com.motorola.camera.cli.content.presentation;

import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class CliEmptyPresentation extends BaseCliPresentationViewHolder {
    public CliEmptyPresentation(CliEventListener cliEventListener) {
        super(cliEventListener);
        Intrinsics.checkNotNullParameter(cliEventListener, "eventListener");
    }

    /**
     * Empty lifecycle hooks, so orientation changes and attach or detach leave this presentation
     * unchanged.
     */
    @Override
    public final void onOrientationChanged() {
    }

    @Override
    public final void onViewAdded() {
    }

    @Override
    public final void onViewInflated() {
    }

    @Override
    public final void onViewRemoved() {
    }

    @Override
    public final int presentationLayoutRes() {
        return R.layout.cli_presentation_layout;
    }
}
