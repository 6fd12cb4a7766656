/*
 * Two calls that push data into an open session: bytes alone, or bytes together with a
 * ParcelableMessage.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface Session extends IInterface {
    public void onData(byte[] data) throws RemoteException;

    public void onDataWithCallback(byte[] data, ParcelableMessage message) throws RemoteException;
}
