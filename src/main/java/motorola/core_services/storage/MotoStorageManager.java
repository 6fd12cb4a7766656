/*
 * A manager with a private constructor, reached only through a static getInstance(Context), with
 * one String query; both methods throw a RuntimeException.
 */
package motorola.core_services.storage;

import android.content.Context;

public class MotoStorageManager {
    private MotoStorageManager() {
        throw new RuntimeException("Stub!");
    }

    public static MotoStorageManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public String getSdCardType() {
        throw new RuntimeException("Stub!");
    }
}
