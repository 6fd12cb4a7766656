/*
 * Supplies scenes backed by a third-party detection library. A fixed table from scene type to
 * adjustment text decides which types become a BlackSesameScene. Every other type goes unchanged
 * through the base factory's ordinal dispatch.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera3.R;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import com.motorola.camera.scenedetection.scene.ThirdPartyLibraryScene;

public final class BlackSesameSceneFactory extends SceneFactory {
    /**
     * Filled once by the static block and only read afterwards. PET_MOTION and PET_STILL share the
     * same pet text.
     */
    public static final Map SUPPORTED_SCENES;

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getScene(Scene.Type type, boolean isVideo) {
        Intrinsics.checkNotNullParameter(type, "sceneType");
        Integer textRes;
        // Types in the table skip the base per-type getters entirely, so base defaults such as the
        // food or sunset scene never apply to them here. The 0 fallback only covers a null lookup.
        return SUPPORTED_SCENES.keySet().contains(type) ? new BlackSesameSceneFactory.BlackSesameScene(type, (textRes = (Integer) SUPPORTED_SCENES.get(type)) != null ? textRes.intValue() : 0) : super.getScene(type, isVideo);
    }

    static {
        // The array size must match the pairs written below. Adding a supported type means one
        // more pair and a larger array. If a type appeared twice, the map would keep the later
        // pair.
        Pair[] pairs = new Pair[6];
        pairs[0] = new Pair(Scene.Type.BLUE_SKY, Integer.valueOf(R.string.ai_scene_adjustment_bluesky));
        pairs[1] = new Pair(Scene.Type.FOOD, Integer.valueOf(R.string.ai_scene_adjustment_food));
        pairs[2] = new Pair(Scene.Type.PET_MOTION, Integer.valueOf(R.string.ai_scene_adjustment_pet));
        pairs[3] = new Pair(Scene.Type.PET_STILL, Integer.valueOf(R.string.ai_scene_adjustment_pet));
        pairs[4] = new Pair(Scene.Type.TEXT, Integer.valueOf(R.string.ai_scene_adjustment_text));
        pairs[5] = new Pair(Scene.Type.SUNRISE_SUNSET, Integer.valueOf(R.string.ai_scene_adjustment_sunset_sunrise));
        SUPPORTED_SCENES = MapsKt.mapOf(pairs);
    }

public static final class BlackSesameScene extends ThirdPartyLibraryScene {
    public BlackSesameScene(Scene.Type type, int textRes) {
        super(type, textRes);
        Intrinsics.checkNotNullParameter(type, "sceneType");
    }
}
}
