/*
 * Receives result bytes and a ParcelableMessage back from a remote session.
 */
package unnamed;

import android.os.IInterface;

public interface SessionCallback extends IInterface {
    public void onResult(byte[] data, ParcelableMessage message);
}
