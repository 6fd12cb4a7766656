/*
 * Receives each ChangeEvent that Fsm fires for the state key it is registered under.
 */
package com.motorola.camera.fsm;

public abstract class ChangeListener {
  public abstract void stateChanged(ChangeEvent event);
}
