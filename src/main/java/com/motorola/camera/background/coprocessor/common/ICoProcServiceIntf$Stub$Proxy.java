package com.motorola.camera.background.coprocessor.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.ReturnCode$CREATOR;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.IBgMsgIntf$Stub;

/**
 * Client side of the binder calls. Each transaction code and the order of writes must mirror the
 * switch in ICoProcServiceIntf$Stub.onTransact.
 */
public final class ICoProcServiceIntf$Stub$Proxy implements ICoProcServiceIntf {
    public final IBinder mRemote;

    public ICoProcServiceIntf$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.mRemote;
    }

    @Override // com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
    public final void deinitialize() {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The stub's enforceInterface rejects calls that do not carry this exact token.
                data.writeInterfaceToken("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
                this.mRemote.transact(2, data, reply, 0);
                // Rethrows any exception the service reported, before a result is read.
                reply.readException();
            } finally {
                // Both parcels go back to the pool on every path, including failures.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable t) {
            // Binder failures escape this method unchecked, since the interface method declares no
            // RemoteException.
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
                data.writeString(name);
                data.writeByteArray(bytes);
                // The 1/0 presence flag lets a null Bundle cross. The stub reads the same flag
                // before reading the Bundle.
                if (extras != null) {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                this.mRemote.transact(1, data, reply, 0);
                reply.readException();
                ReturnCode$CREATOR creator = ReturnCode.CREATOR;
                // A 0 flag from the service means no result and yields null.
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
                return IBgMsgIntf$Stub.asInterface(reply.readStrongBinder());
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
                // Sends the client's binder so the service can message it back.
                data.writeStrongInterface(client);
                data.writeInt(clientType);
                data.writeString(clientName);
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                // Client id assigned by the service.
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
        throw (T) thrown;
    }
}
