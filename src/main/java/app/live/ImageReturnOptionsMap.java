/*
 * Builds a table from ImageReturnOptions ordinals to case numbers. Ordinals 0, 1 and 2 map to 1, 2
 * and 3, and any further ordinal stays 0, which matches no case.
 */
package app.live;

import com.adobe.scan.sdk.ScanAppConnection;

public abstract class ImageReturnOptionsMap {
    public static final int[] $SwitchMap$com$adobe$scan$sdk$ScanAppConnection$ImageReturnOptions;

    static {
        // Maps enum ordinals to the case labels of switches over ImageReturnOptions
        int[] map = new int[ScanAppConnection.ImageReturnOptions.values().length];
        try {
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$adobe$scan$sdk$ScanAppConnection$ImageReturnOptions = map;
    }
}
