package com.motorola.camera.ui.compose;

import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Color;

import com.motorola.camera.ai.model.TipsModel$1;

public abstract class CustomColorsKt {

    public static final CustomColors LightCustomColors;
    public static final CustomColors DarkCustomColors;
    public static final StaticProvidableCompositionLocal LocalCustomColors;

    static {
        // The ARGB longs are packed 0xAARRGGBB; for example, 4279901214 is 0xFF19191E.
        long white = Color.White;
        LightCustomColors = new CustomColors(
                white,
                Brush.Color(4282599246L),
                Brush.Color(4279901214L),
                Brush.Color(4279901214L),
                Color.White,
                Brush.Color(4279901214L),
                127
        );
        DarkCustomColors = new CustomColors(
                Brush.Color(4281743680L),
                Brush.Color(4294045940L),
                Color.White,
                Color.White,
                Brush.Color(4279967785L),
                Color.White,
                127
        );
        // A static local: when its value changes, the whole subtree recomposes, not just the
        // readers.
        LocalCustomColors = new StaticProvidableCompositionLocal(TipsModel$1.INSTANCE$12);
    }

}
