/*
 * Pairs a listener with mutable per-listener state: a released mark, an iteration-finished request
 * and a DownUpDetector built with 2. Identity rests on the listener alone, so a lookup can wrap
 * the listener in a fresh holder and still find the stored one.
 */
package com.motorola.camera.ui;

import com.motorola.camera.ui.DownUpDetector;

public final class ListenerFlagsHolder {
    public boolean needsIterationFinishedEvent;
    public boolean released;
    public final Object listener;
    public DownUpDetector flagsBuilder = new DownUpDetector(2);

    public ListenerFlagsHolder(Object listener) {
        this.listener = listener;
    }

    /**
     * Equality and hash use only the listener, so a set keeps one holder per listener whatever its
     * flags or released state.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            return this.listener.equals(((ListenerFlagsHolder) obj).listener);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.listener.hashCode();
    }
}
