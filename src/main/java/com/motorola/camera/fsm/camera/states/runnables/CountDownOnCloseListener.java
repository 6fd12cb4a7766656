/*
 * Counts down a shared latch once per session-close or stop-repeating callback. This lets
 * CloseAppRunnable wait, up to 2000 ms, until every camera it acted on has answered.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.device.callables.CloseSessionListener;
import com.motorola.camera.device.callables.StopRepeatingListener;

import java.util.concurrent.CountDownLatch;

final class CountDownOnCloseListener implements CloseSessionListener, StopRepeatingListener {
    private final CountDownLatch mLatch;

    CountDownOnCloseListener(CountDownLatch latch) {
        mLatch = latch;
    }

    @Override
    public void onSessionClose() {
        mLatch.countDown();
    }

    @Override
    public void onStopRepeating() { mLatch.countDown(); }
}
