/*
 * Declares the binder interface of the coprocessor service and both ends of its wire protocol. A
 * caller turns an IBinder into the interface with Stub.asInterface. Across processes, calls go
 * through Proxy, which writes the interface token and arguments into a Parcel and transacts with a
 * numeric code. Stub.onTransact reads them back in the same order, runs the call on the
 * PostProcServiceImpl the Stub is cast to, and writes the reply. Besides the five methods declared
 * here, the Stub answers code 3 with its process id, and codes 6 and 7 by setting or reading a
 * registered client's priority under the service's lock.
 */
package com.motorola.camera.background.coprocessor.common;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceImpl;
import kotlin.jvm.internal.Intrinsics;

public interface ICoProcServiceIntf extends IInterface {
    void deinitialize();

    /**
     * Nullable extras travel as a 0/1 marker followed by the Bundle, and a null result is sent
     * back the same way.
     */
    ReturnCode initialize(String name, byte[] data, Bundle extras);

    IBgMsgIntf msgIntf();

    /**
     * Returns the id the service assigns; unregisterClient and the priority codes use that id to
     * find the client.
     */
    int registerClient(IBgMsgIntf client, int clientType, String clientName);

    void unregisterClient(int clientId) throws RemoteException;

public static abstract class Stub extends Binder implements ICoProcServiceIntf {

    public Stub() {
        // Registers this object under the interface descriptor, so queryLocalInterface in the same
        // process returns it directly instead of a proxy.
        attachInterface(this, "com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
    }

    /**
     * The local object when the binder lives in this process, else a proxy over it; null for a
     * null binder.
     */
    public static ICoProcServiceIntf asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
        if (localInterface instanceof ICoProcServiceIntf) {
            return (ICoProcServiceIntf) localInterface;
        }
        return new ICoProcServiceIntf.Stub.Proxy(binder);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        // A Stub is itself the binder, so remote callers receive this same object.
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 are the range of user calls. For each of them, enforceInterface
        // checks that the caller wrote this interface's token first and throws SecurityException
        // otherwise.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
        }
        // INTERFACE_TRANSACTION
        if (code == 1598968902) {
            reply.writeString("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
            return true;
        }
        // Every case casts this to PostProcServiceImpl, so a Stub subclass of any other type
        // throws ClassCastException on any call.
        switch (code) {
            case 1:
                {
                    String name = data.readString();
                    byte[] bytes = data.createByteArray();
                    Parcelable.Creator creator = Bundle.CREATOR;
                    // The int before the Bundle is the null marker the Proxy writes: 0 means no
                    // Bundle follows.
                    Bundle extras = (Bundle) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
                    Parcelable result = ((PostProcServiceImpl) this).initialize(name, bytes, extras);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells the
                        // object it is being written as a result.
                        result.writeToParcel(reply, 1);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                }
            case 2:
                ((PostProcServiceImpl) this).deinitialize();
                // Cases that return nothing break out to the shared writeNoException at the end,
                // so the caller's readException still sees a success header.
                break;
            case 3:
                {
                    int myPid = android.os.Process.myPid();
                    reply.writeNoException();
                    reply.writeInt(myPid);
                    return true;
                }
            case 4:
                {
                    IBgMsgIntf client = IBgMsgIntf.Stub.asInterface(data.readStrongBinder());
                    int clientType = data.readInt();
                    String clientName = data.readString();
                    int clientId = ((PostProcServiceImpl) this).registerClient(client, clientType, clientName);
                    reply.writeNoException();
                    reply.writeInt(clientId);
                    return true;
                }
            case 5:
                {
                    int clientId = data.readInt();
                    ((PostProcServiceImpl) this).unregisterClient(clientId);
                    break;
                }
            case 6:
                {
                    int clientId = data.readInt();
                    Priority.CREATOR creator = Priority.CREATOR;
                    // Priority arrives behind the same 0/1 null marker. The lookup and the update
                    // happen under the service object's monitor, so they cannot interleave with
                    // other code synchronized on it.
                    Priority priority = (Priority) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
                    PostProcServiceImpl impl = (PostProcServiceImpl) this;
                    synchronized (impl) {
                        Intrinsics.checkNotNullParameter(priority, "priority");
                        // A priority is stored only when the service is initialized and clientId
                        // is in mClientMap; otherwise the call just logs and still replies with
                        // success.
                        if (impl.mState == PostProcServiceImpl.State.STATE_INITIALIZED) {
                            if (impl.mClientMap.containsKey(clientId)) {
                                PostProcServiceImpl.Client client = (PostProcServiceImpl.Client) impl.mClientMap.get(clientId);
                                Intrinsics.checkNotNull(client);
                                client.priority = priority;
                            } else {
                                Log.e(PostProcServiceImpl.TAG, "setPriority: unknown id=" + clientId);
                                Log.e(PostProcServiceImpl.TAG, "setPriority: service not initialized");
                            }
                        } else {
                            Log.e(PostProcServiceImpl.TAG, "setPriority: service not initialized");
                        }
                    }
                    break;
                }
            case 7:
                {
                    int clientId = data.readInt();
                    PostProcServiceImpl impl = (PostProcServiceImpl) this;
                    Priority priority;
                    synchronized (impl) {
                        // Starts from Priority.DEFAULT, which is what the caller gets back when
                        // the service is not initialized or the id is unknown.
                        priority = Priority.DEFAULT;
                        if (impl.mState == PostProcServiceImpl.State.STATE_INITIALIZED) {
                            if (impl.mClientMap.containsKey(clientId)) {
                                PostProcServiceImpl.Client client = (PostProcServiceImpl.Client) impl.mClientMap.get(clientId);
                                Intrinsics.checkNotNull(client);
                                priority = client.priority;
                            } else {
                                Log.e(PostProcServiceImpl.TAG, "getPriority: unknown id=" + clientId);
                            }
                        } else {
                            Log.e(PostProcServiceImpl.TAG, "getPriority: service not initialized");
                        }
                    }
                    reply.writeNoException();
                    if (priority != null) {
                        reply.writeInt(1);
                        priority.writeToParcel(reply, 1);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                }
            case 8:
                {
                    IBgMsgIntf msgIntf = ((PostProcServiceImpl) this).msgIntf();
                    reply.writeNoException();
                    // Sends the message interface as a strong binder; the Proxy turns it back into
                    // an IBgMsgIntf with asInterface.
                    reply.writeStrongInterface(msgIntf);
                    return true;
                }
            default:
                // Unknown codes go to Binder's own handling, which answers the system transactions
                // and returns false for anything else.
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }

/**
 * Client side of the binder calls. Each transaction code and the order of writes must mirror the
 * switch in Stub.onTransact.
 */
public static final class Proxy implements ICoProcServiceIntf {
    /**
     * The remote binder that every transaction goes to; asBinder returns it unchanged.
     */
    public final IBinder mRemote;

    public Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.mRemote;
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final void deinitialize() {
        try {
            // Each call obtains a pooled request and reply Parcel and recycles both in the finally
            // block, even when transact or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
                // Flag 0 makes this a blocking two-way call, so the reply is filled before
                // transact returns.
                this.mRemote.transact(2, data, reply, 0);
                // readException rethrows an exception the service wrote into the reply, or returns
                // if the service wrote the success header.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            // Any throwable, including a checked RemoteException, is rethrown as is, even though
            // the method declares none.
            throw sneakyThrow(t);
        }
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final ReturnCode initialize(String name, byte[] bytes, Bundle extras) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
                // The write order (name, bytes, marker, Bundle) is the order case 1 reads them in;
                // changing one side alone misaligns every later field.
                data.writeString(name);
                data.writeByteArray(bytes);
                if (extras != null) {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                this.mRemote.transact(1, data, reply, 0);
                reply.readException();
                Parcelable.Creator<ReturnCode> creator = ReturnCode.CREATOR;
                // A 0 marker from the service becomes a null ReturnCode.
                return (ReturnCode) (reply.readInt() != 0 ? creator.createFromParcel(reply) : null);
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final IBgMsgIntf msgIntf() {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
                this.mRemote.transact(8, data, reply, 0);
                reply.readException();
                return IBgMsgIntf.Stub.asInterface(reply.readStrongBinder());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final int registerClient(IBgMsgIntf client, int clientType, String clientName) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
                // The client travels as a binder reference, which the service side reads back with
                // readStrongBinder.
                data.writeStrongInterface(client);
                data.writeInt(clientType);
                data.writeString(clientName);
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                // After the success header, the service replies with the assigned client id.
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final void unregisterClient(int clientId) throws RemoteException {
        // Unlike the other methods, this one declares RemoteException and lets it pass straight to
        // the caller without the sneakyThrow wrapper.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
            data.writeInt(clientId);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows any throwable unchanged, including checked ones the interface does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable object is thrown. The
        // declared RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
}
}
