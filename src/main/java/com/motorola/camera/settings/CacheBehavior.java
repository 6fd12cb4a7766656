/*
 * Base cache behavior for list-valued settings. It holds a cache type and derives the preferences
 * key, while its default read returns null and its default write does nothing. Subclasses override
 * the read and write methods.
 */
package com.motorola.camera.settings;

import java.util.List;

public class CacheBehavior<T> {
    public final int mCacheType;

    public CacheBehavior(int cacheType) {
        mCacheType = cacheType;
    }

    /**
     * For a setting key "k", cache type 3 and a camera type whose name() is B, the key is
     * "k.B.cache". Any other cache type gives "k.cache", which is shared across camera types.
     */
    public final String getKey(final Setting<T> setting, final CameraType cameraType) {
        final StringBuilder sb = new StringBuilder(setting.mKey);
        // cache type 3 keeps a separate entry per camera type
        if (3 == mCacheType) {
            sb.append('.');
            sb.append(cameraType.name());
        }
        sb.append(".cache");
        return sb.toString();
    }

    public List<T> performRead(final Setting<T> setting, final CameraType cameraType) {
        return null;
    }

    public void performWrite(final Setting<T> setting, final List<T> list,
                             final CameraType cameraType) {}

    public static final CacheBehavior VOID_CACHE_BEHAVIOR = new CacheBehavior<>(1);
}
