package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Transition guard that passes when a check on the current use case, or on a boolean setting,
 * equals mIsUseCase.
 */
public final class CameraModeSwitch$IsUseCaseGuardRunnable implements GuardedTransitionRunnable {
    // 0: checks the current use case against mUseCase, 1: checks the boolean setting mUseCase
    public int mKind;
    public final Serializable mUseCase;
    public final boolean mIsUseCase;

    public CameraModeSwitch$IsUseCaseGuardRunnable(UseCase[] useCases) {

        this(true, useCases);
    }

    public CameraModeSwitch$IsUseCaseGuardRunnable(boolean isUseCase, UseCase[] useCases) {
        mKind = 0;
        mIsUseCase = isUseCase;
        // The array is kept as given, so later changes to it by the caller change what the guard
        // matches.
        mUseCase = useCases;
    }

    public CameraModeSwitch$IsUseCaseGuardRunnable(SettingsManager$Key settingKey, boolean isUseCase) {
        mKind = 1;
        mIsUseCase = isUseCase;
        mUseCase = settingKey;
    }

    // Passes when the current use case is not one of the given ones.
    public CameraModeSwitch$IsUseCaseGuardRunnable(UseCase[] useCases, int negated) {
        this(false, useCases);
    }

    /**
     * The tag is ignored; this behaves like the single-argument constructor.
     */
    public CameraModeSwitch$IsUseCaseGuardRunnable(UseCase[] useCases, Object tag) {
        this(useCases);
    }

    public boolean canTransition(FsmContext fsmContext, Object o) {
        final boolean transition;
        switch (mKind) {
            case 0:

                UseCase useCase = CameraModeSwitch.getUseCase(fsmContext);
                transition = Arrays.asList((UseCase[]) mUseCase).contains(useCase);
                break;
            default:
                // The setting's value is cast to boolean, so a key holding another type or null
                // fails here.
                transition = ((boolean) SettingsManager.get((SettingsManager$Key) mUseCase).mValue);
                break;
        }
        // Comparing with mIsUseCase lets one class express both "is" and "is not" checks.
        return transition == mIsUseCase;
    }

    @Override
    public boolean canTransition(Object fsmContext, Object o) {
        return canTransition((FsmContext) fsmContext, o);
    }
}
