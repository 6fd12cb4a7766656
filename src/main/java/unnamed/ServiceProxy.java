/*
 * Client-side binder proxy that opens a remote session. It sends a name, a callback binder and a
 * byte array, then turns the binder in the reply into a Session.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ServiceProxy extends BitmapSource implements ServiceInterface {

    public ServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.apps.gsa.publicsearch.IPublicSearchService");
    }

    @Override
    public final Session openSession(String str, SessionCallback sessionCallback, byte[] bytes) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(str);
        AnnotBase.writeStrongInterface(data, sessionCallback);
        data.writeByteArray(bytes);
        // Transaction code 1; the receiving side must read the string, the callback and the bytes
        // in this same order.
        Parcel reply = transactAndReadException(1, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        Session sessionProxy = null;
        // A null binder in the reply yields a null session. A binder that lives in this process is
        // used directly through its local interface; any other binder is wrapped in a
        // SessionProxy.
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.apps.gsa.publicsearch.IPublicSearchServiceSession");
            if (queryLocalInterface instanceof Session) {
                sessionProxy = (Session) queryLocalInterface;
            } else {
                sessionProxy = new SessionProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return sessionProxy;
    }
}
