/*
 * Holds the CLI presentations and pushes device orientation changes into them. Each presentation
 * gets an orientation relative to its display's rotation. Each content view holder registered in
 * its viewMap is then given that value and told to update.
 */
package com.motorola.camera.cli.content;

import android.app.Activity;
import android.util.SparseArray;

import com.motorola.camera.arch.view.BasePresentation;
import com.motorola.camera.arch.view.BasePresentationHolder;
import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.content.presentation.BaseCliPresentationViewHolder;
import com.motorola.camera.cli.content.presentation.CliPresentation;
import com.motorola.camera.shared.OrientationEvent;

import java.util.ArrayDeque;

/**
 * Holder of the CLI presentations.
 */
public final class CliPresentationHolder extends BasePresentationHolder {

    public int orientation;

    public CliPresentationHolder(Activity context,
            CliEventListener eventListener) {
        super(context, eventListener);
    }

    /**
     * Applies the device orientation, relative to each CLI display's rotation,
     * to every presentation and its content views.
     */
    public static final void _access$changeOrientation(CliPresentationHolder holder, int deviceOrientation) {
        for (BasePresentation presentation : (ArrayDeque<BasePresentation>) holder.presentationDeque) {
            // Adding 360 before the modulo keeps the result non-negative; for example, device 90
            // on a display rotated 270 gives (90 - 270 + 360) % 360 = 180.
            presentation.orientation = (deviceOrientation
                    - OrientationEvent.getSurfaceRotationDegrees(OrientationEvent.getCliDisplayRotation(presentation.getContext()))
                    + 360) % 360;
            // Every presentation in the deque must be a CliPresentation, otherwise this cast
            // throws.
            CliPresentation cliPresentation = (CliPresentation) presentation;
            for (Integer contentId : (ArrayDeque<Integer>) cliPresentation.contentDeque) {
                SparseArray viewMap = cliPresentation.viewMap;
                BaseCliPresentationViewHolder viewHolder = (BaseCliPresentationViewHolder) viewMap.get(contentId.intValue());
                // Content ids without a view holder in viewMap are skipped.
                if (viewHolder == null) {
                    continue;
                }
                viewHolder.orientation = cliPresentation.orientation;
                viewHolder.onOrientationChanged();
            }
        }
    }
}
