/*
 * Guard that passes when the use case derived from the FSM context is one of the use cases given
 * at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;

import java.util.Arrays;
import java.util.List;

public final class IsUseCaseGuardRunnable implements GuardedTransitionRunnable {
    public final UseCase[] mUseCase;

    public IsUseCaseGuardRunnable(UseCase... useCases) {
        mUseCase = useCases;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        UseCase useCase = CameraModeSwitch.getUseCase((FsmContext) context);
        // The list is checked with equals. Constructing with no use cases makes the guard always
        // fail, and a null use case passes only if null was one of the arguments.
        List<UseCase> useCaseList = Arrays.asList(mUseCase);

        return useCaseList.contains(useCase);
    }
}
