package com.motorola.camera.saving;

import java.util.LinkedHashMap;
import java.util.Map;

// Keeps at most four entries; mode 0 holds capture holders whose images are closed on eviction
public final class ImageCaptureManager$BoundedCaptureMap extends LinkedHashMap {
    /**
     * 0 closes evicted holder images; other values evict only.
     */
    public final int mMode;

    public ImageCaptureManager$BoundedCaptureMap(int mode) {
        super(4);
        this.mMode = mode;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.mMode) {
            case 0:
                boolean evict = size() > 4;
                if (evict && entry.getValue() != null && ((CaptureHolder) entry.getValue()).mImage != null) {
                    ((CaptureHolder) entry.getValue()).mImage.close();
                }
                return evict;
            default:
                return size() > 4;
        }
    }
}
