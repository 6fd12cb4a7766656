/*
 * Contract for a tidbit action run against an EventListener.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import com.motorola.camera.EventListener;

public interface ITidbitAction {
    void execute(EventListener eventObserver);
}
