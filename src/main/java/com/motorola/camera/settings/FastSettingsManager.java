/*
 * Keeps one shared map from keys to Setting objects for a surface size (a Point) and a mode-menu
 * flag (a boolean). The map is built by the constructor when the nested LazyLoader class first
 * initializes its INSTANCE. Static get reads from that map, and static set writes through the
 * Setting it finds.
 */
package com.motorola.camera.settings;

import android.graphics.Point;

import java.util.HashMap;

public final class FastSettingsManager {
    @SuppressWarnings("unchecked")
    public static final SettingsManager.Key SURFACE_SIZE =
            new SettingsManager.Key("com.motorola.camera.surface_size", Point.class);

    @SuppressWarnings("unchecked")
    public static final SettingsManager.Key MODE_MENU_SHOW =
            new SettingsManager.Key("com.motorola.camera.mode.menu.show", boolean.class);

    public final HashMap<SettingsManager.Key, Setting> mSettingsMap;

    public FastSettingsManager() {
        HashMap<SettingsManager.Key, Setting> map =
                new HashMap<>();

        SettingsFactory.addSetting((HashMap) map, SURFACE_SIZE, SettingsManager.DEFAULT_SURFACE_SIZE,
                1);

        SettingsFactory.addSetting((HashMap) map, MODE_MENU_SHOW, false,
                1);

        mSettingsMap = map;
    }

    /**
     * Returns null for a key that the constructor did not register.
     */
    public static Setting get(SettingsManager.Key key) {
        return FastSettingsManager.LazyLoader.INSTANCE.mSettingsMap.get(key);
    }

    public static void set(SettingsManager.Key key, Object value) {
        Setting setting = get(key);
        if (setting == null) {
            // Unlike get, an unknown key fails loudly here instead of being ignored.
            throw new RuntimeException("No setting found matching:" + key);
        }
        setting.setValuePriv(value);
    }

public static abstract class LazyLoader {
    public static final FastSettingsManager INSTANCE = new FastSettingsManager();
}
}
