package com.motorola.camera.fsm.camera;

import com.motorola.camera.fsm.ChangeListener;

import java.util.Collection;

/**
 * Listener that names the set of states it wants change events for.
 */
public abstract class StateChangeListener extends ChangeListener {
    /**
     * Returns the states to fire change events for.
     *
     * @return the states to fire changes for
     */
    public abstract Collection getStatesToListenFor();
}
