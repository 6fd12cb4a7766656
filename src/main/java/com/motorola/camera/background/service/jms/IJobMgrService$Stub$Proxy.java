package com.motorola.camera.background.service.jms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.camera.background.common.ClientType;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.IBgMsgIntf$Stub;

import kotlin.LazyKt__LazyKt;

/**
 * Client-side proxy that marshals each call into a Parcel and sends it over mRemote; argument
 * order must match the reads in the stub's onTransact exactly.
 */
public final class IJobMgrService$Stub$Proxy implements IJobMgrService {
    public final IBinder mRemote;

    public IJobMgrService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public final boolean cleanUp() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            // Both parcels are recycled in finally so they return to the pool even when transact
            // or readException throws.
            try {
                _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
                mRemote.transact(10, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readInt() != 0;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (RemoteException e) {
            // RemoteException is rethrown unchanged even though this method does not declare it,
            // so callers still see the original checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void deinitialize() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
                mRemote.transact(2, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int getPid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
            // Transaction 3; the stub answers with its own Process.myPid(), so this is the pid of
            // the service process, not of the caller.
            mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final ReturnCode initialize(String deviceId, byte[] debugUri) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            ReturnCode _result;
            try {
                _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
                _data.writeString(deviceId);
                // Written after deviceId because the stub reads the string first and then the byte
                // array; swapping these would misparse both.
                _data.writeByteArray(debugUri);
                mRemote.transact(1, _data, _reply, 0);
                _reply.readException();
                // A leading 0 int means the service sent no ReturnCode, so null is returned
                // instead of reading the object.
                _result = (ReturnCode) (_reply.readInt() != 0 ? ReturnCode.CREATOR.createFromParcel(_reply) : null);
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final IBgMsgIntf msgIntf() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBgMsgIntf _result;
        try {
            _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
            mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
            // Wraps the returned binder; a local stub or a new proxy comes back depending on the
            // process the binder lives in.
            _result = IBgMsgIntf$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final int numPendingJobs() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
                _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
                mRemote.transact(9, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int registerClient(IBgMsgIntf msgIntf, ClientType clientType, int clientId, String debugTag) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
                _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
                // Order here is binder, ClientType, clientId, debugTag; the stub's case 4 reads
                // the same fields in this order.
                _data.writeStrongInterface(msgIntf);
                LazyKt__LazyKt._$$Nest$smwriteTypedObject(_data, clientType, 0);
                _data.writeInt(clientId);
                _data.writeString(debugTag);
                mRemote.transact(4, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void setPriority(int clientId, Priority priority) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
            _data.writeInt(clientId);
            // clientId goes before the priority to match case 6 in the stub.
            LazyKt__LazyKt._$$Nest$smwriteTypedObject(_data, priority, 0);
            mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void unregisterClient(int clientId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.motorola.camera.background.service.jms.IJobMgrService");
            _data.writeInt(clientId);
            mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
