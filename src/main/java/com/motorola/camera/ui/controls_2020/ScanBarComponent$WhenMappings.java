package com.motorola.camera.ui.controls_2020;

import com.motorola.camera.detector.results.tidbit.BaseTidbitData$Kind;

public abstract class ScanBarComponent$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Maps enum ordinals to the branch numbers used in ScanBarComponent. An unmapped ordinal
        // stays 0, so it takes each switch's fallback branch.
        int[] mapping = new int[BaseTidbitData$Kind.values().length];
        try {
            mapping[9] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[11] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[7] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[0] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
