/*
 * Wraps the API 33 typed array-extra read so that callers can put it behind an SDK check.
 */
package app.live;

import android.content.Intent;
import android.net.Uri;

public abstract class LauncherApiHelper {
    // Typed overload available from API 33
    public static Object[] getProcessedImageUris(Intent intent) {
        return intent.getParcelableArrayExtra("processedImageUris", Uri.class);
    }
}
