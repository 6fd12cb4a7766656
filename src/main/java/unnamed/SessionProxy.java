/*
 * Client proxy that pushes data into a remote session through one-way transactions; neither method
 * reads a reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SessionProxy extends BitmapSource implements Session {

    public SessionProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.apps.gsa.publicsearch.IPublicSearchServiceSession");
    }

    @Override
    public final void onData(byte[] bytes) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeByteArray(bytes);
        // Code 1 carries the bytes alone; onDataWithCallback uses code 2 and writes a
        // ParcelableMessage after the bytes.
        transactOneway(1, data);
    }

    @Override
    public final void onDataWithCallback(byte[] bytes, ParcelableMessage parcelableMessage) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeByteArray(bytes);
        AnnotBase.writeParcelable(data, parcelableMessage);
        transactOneway(2, data);
    }
}
