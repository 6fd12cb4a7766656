/*
 * Guard that passes only when a drag's reported direction matches the wanted direction
 * mOrientation after adjusting for the device orientation in degrees, both read from the event
 * Bundle. It always fails in service or video service mode, for a non-Bundle event, and for an
 * orientation other than 0, 90, 180 or 270, since no branch matches those.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsHelper;

public final class DragOrientationGuardRunnable implements GuardedTransitionRunnable {
    public final ORI mOrientation;

    /**
     * The drag direction wanted, as seen in the device's natural orientation; canTransition maps
     * it onto the reported direction for each device orientation (by ordinal).
     */
    public enum ORI {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    public DragOrientationGuardRunnable(ORI orientation) {
        mOrientation = orientation;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        boolean result = false;

        // Service modes are checked before the event is read, so they block a drag whatever its
        // direction.
        if (SettingsHelper.isServiceMode()) return false;
        if (SettingsHelper.isVideoServiceMode()) return false;

        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            // Missing keys read as 0, which no branch matches, so a Bundle without DIRECTION or
            // ORIENTATION fails the guard.
            int direction = bundle.getInt("DIRECTION");
            int orientation = bundle.getInt("ORIENTATION");

            // Each case is one ORI value by ordinal, so reordering the enum changes which rule
            // applies. Within a case, the four orientations map to four distinct direction codes.
            // For example, LEFT passes for direction 1 at 0 degrees but for direction 2 at 180.
            switch (mOrientation.ordinal()) {
                case 0:
                    if (orientation == 0 && direction == 1) {
                        result = true;
                    } else if (orientation == 180 && direction == 2) {
                        result = true;
                    } else if (orientation == 90 && direction == 4) {
                        result = true;
                    } else if (orientation == 270 && direction == 3) {
                        result = true;
                    }
                    break;
                // The table rotates with the device: RIGHT at 90 degrees expects direction 3, the
                // same code UP expects at 0 degrees.
                case 1:
                    if (orientation == 0 && direction == 2) {
                        result = true;
                    } else if (orientation == 180 && direction == 1) {
                        result = true;
                    } else if (orientation == 90 && direction == 3) {
                        result = true;
                    } else if (orientation == 270 && direction == 4) {
                        result = true;
                    }
                    break;
                case 2:
                    if (orientation == 0 && direction == 3) {
                        result = true;
                    } else if (orientation == 180 && direction == 4) {
                        result = true;
                    } else if (orientation == 90 && direction == 1) {
                        result = true;
                    } else if (orientation == 270 && direction == 2) {
                        result = true;
                    }
                    break;
                case 3:
                    if (orientation == 0 && direction == 4) {
                        result = true;
                    } else if (orientation == 180 && direction == 3) {
                        result = true;
                    } else if (orientation == 90 && direction == 2) {
                        result = true;
                    } else if (orientation == 270 && direction == 1) {
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }
}
