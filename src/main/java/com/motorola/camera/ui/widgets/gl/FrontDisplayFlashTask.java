/*
 * One TimerTask type serves several owners, and classId picks both the owner's type and the action
 * run on the Timer thread. 0 sets FrontDisplayFlash's auto-trigger flag, 1 runs the watchdog's
 * runnable when one is set, and 2 refreshes the super slow motion preview. Any other value
 * advances WideSelfieUIComponent's guide image.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.background.common.SimpleWatchDog;
import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel;

import java.util.TimerTask;

public final class FrontDisplayFlashTask extends TimerTask {

    private final int classId;
    private final Object owner;

    public FrontDisplayFlashTask(Object owner, int classId) {
        this.classId = classId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                ((FrontDisplayFlash) owner).mEnableAutoTrigger = true;
                break;
            case 1:
                Runnable killRunnable = ((SimpleWatchDog) owner).runnable;
                if (killRunnable != null) {
                    killRunnable.run();
                }
                break;
            case 2:
                ((SuperSlowMotionViewModel) owner).updateProcessingPreview();
                break;
            default:
                WideSelfieUIComponent component = (WideSelfieUIComponent) owner;
                // Cycles the guide through 1, 2 and 3: index 0 gives 1, index 1 gives 2, index 2
                // gives 3, and index 3 gives 1 again.
                int i = component.mResourceIndex % 3;
                component.setGuideResource(
                        i != 1
                                ? i != 2 ? 1 : 3
                                : 2,
                        component.mOrientation
                );
                component.mResourceIndex++;
                break;
        }
    }
}
