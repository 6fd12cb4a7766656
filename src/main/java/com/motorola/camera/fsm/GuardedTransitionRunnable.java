/*
 * Guard predicate deciding from the context and bundle whether a transition may run.
 */
package com.motorola.camera.fsm;

public interface GuardedTransitionRunnable {
  boolean canTransition(Object context, Object bundle);
}
