/*
 * Defines the Binder contract for a background job manager service, along with both of its ends. A
 * caller turns an IBinder into an IJobMgrService through Stub.asInterface. In the serving process
 * this gives the Stub subclass itself; anywhere else it gives a Proxy. The Proxy packs each call's
 * arguments into a Parcel, sends them under a numeric transaction code and unpacks the reply. On
 * the serving side, Stub.onTransact checks the interface token and reads the arguments in the
 * order the Proxy wrote them. It then calls the method on itself cast to JobMgrServiceImpl and
 * writes the result back, so both ends must agree on every code and every field order.
 */
package com.motorola.camera.background.service.jms;

import android.os.IInterface;
import android.os.RemoteException;

import com.motorola.camera.background.common.ClientType;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each call maps to a fixed transaction code that Proxy and Stub.onTransact must share: initialize
 * 1, deinitialize 2, getPid 3, registerClient 4, unregisterClient 5, setPriority 6, msgIntf 8,
 * numPendingJobs 9, cleanUp 10. Code 7 is a priority lookup handled only inside onTransact.
 */
public interface IJobMgrService extends IInterface {

    /**
    * Used to initialize the service.
    *
    * @param deviceId The device ID of the requesting process
    * @param debugUri A byte array containing the debug URI
    * @return The initialize status
    */
    ReturnCode initialize(String deviceId, byte[] debugUri) throws android.os.RemoteException;

        /**
        * Used to register a client with JobMgr.
        *
        * @param msgIntf The message interface to be used for communication between service and client
        * @param clientType The type of client that is calling this function
        * @param clientId The ID of this client
        * @param debugTag The debug tag
        */
    int registerClient(IBgMsgIntf msgIntf,
                       ClientType clientType,
                       int clientId,
                       String debugTag) throws android.os.RemoteException;

    /**
    * Used by the client to unregister itself from JobMgr.
    *
    * @param clientId The ID of the client
    */
    void unregisterClient(int clientId) throws RemoteException;

    /**
    * Used by the client to request a new priority.
    *
    * @param clientId The ID of the client
    * @param priority The desired priority for this client
    */
    void setPriority(int clientId,
                     Priority priority) throws RemoteException;

    /**
    * Used to de-initialize the service
    */
    void deinitialize();

    /**
    * Returns the process id of the job mgr service.
    *
    * @return service pid
    */
    int getPid() throws RemoteException;

    /**
    * Returns the message interface of the service.
    */
    IBgMsgIntf msgIntf() throws RemoteException;

    /**
    * Used to clean up the service.
    */
    boolean cleanUp();

    /**
    * Returns number of pending jobs
    *
    * @return number of pending jobs
    */
    int numPendingJobs();

/**
 * Server-side base class; onTransact casts this to JobMgrServiceImpl, so a Stub of any other
 * concrete type throws ClassCastException on its first incoming call.
 */
public static abstract class Stub extends Binder implements IJobMgrService {
    public Stub() {
        // Registering this object under the descriptor is what lets queryLocalInterface return it
        // to callers in the same process.
        attachInterface(this, "com.motorola.camera.background.service.jms.IJobMgrService");
    }

    /**
     * The local object when the binder lives in this process, else a proxy over it; null for a
     * null binder.
     */
    public static IJobMgrService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Non-null only when the binder is a local Stub attached with this same descriptor; calls
        // then go straight to the object with no parceling.
        IInterface localInterface = binder.queryLocalInterface("com.motorola.camera.background.service.jms.IJobMgrService");
        if (localInterface instanceof IJobMgrService) {
            return (IJobMgrService) localInterface;
        }
        // Any other binder is treated as remote, so each method call becomes a synchronous
        // transact.
        return new IJobMgrService.Stub.Proxy(binder);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 0xFFFFFF form the user call range; for these, the token the Proxy wrote
        // first must match this descriptor, or enforceInterface throws before any argument is
        // read.
        if(code >= 1 && code <= 16777215){
            data.enforceInterface("com.motorola.camera.background.service.jms.IJobMgrService");
        }
        // This is Binder's interface-descriptor query, answered with the descriptor string and
        // nothing else.
        if(code == 1598968902){
            reply.writeString("com.motorola.camera.background.service.jms.IJobMgrService");
            return true;
        }
        switch(code){
            case 1: {
            String tmpDeviceId = data.readString();
            byte[] tmpDebugUri = data.createByteArray();
            ReturnCode result = ((JobMgrServiceImpl) this).initialize(tmpDeviceId, tmpDebugUri);
            reply.writeNoException();
            // Flag 1 marks a return value; writeTypedObject writes 0 for null, or 1 followed by
            // the object, which is the marker Proxy.initialize tests before calling
            // ReturnCode.CREATOR.
            reply.writeTypedObject(result, 1);
            return true;
            }
            case 2:((JobMgrServiceImpl) this).deinitialize();
            reply.writeNoException();
            return true;
            case 3: {
            int pid;
            // The pid is taken here in the serving process, so a Proxy caller receives the
            // service's pid, not its own.
            pid = android.os.Process.myPid();
            reply.writeNoException();
            reply.writeInt(pid);
            return true;
            }
            case 4: {
            int clientId;

            // Fields are read in exactly the order Proxy.registerClient writes them: binder, then
            // a marker plus ClientType, then id, then tag; a 0 marker yields a null clientType.
            IBgMsgIntf tmpMsgIntf = IBgMsgIntf.Stub.asInterface(data.readStrongBinder());
            ClientType tmpClientType = (ClientType) (data.readInt() != 0 ? ClientType.CREATOR.createFromParcel(data) : null);
            clientId = data.readInt();
            String tmpDebugTag = data.readString();
            int result = ((JobMgrServiceImpl) this).registerClient(tmpMsgIntf, tmpClientType, clientId, tmpDebugTag);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
            }
            case 5: {
            int clientId = data.readInt();
            ((JobMgrServiceImpl) this).unregisterClient(clientId);
            reply.writeNoException();
            return true;
            }
            case 6: {
            int clientId = data.readInt();
            // Same 0/1 marker as written by Proxy.setPriority; a 0 marker passes a null priority
            // on to the implementation.
            Priority tmpPriority = (Priority) (data.readInt() != 0 ? Priority.CREATOR.createFromParcel(data) : null);
            ((JobMgrServiceImpl) this).setPriority(clientId, tmpPriority);
            reply.writeNoException();
            return true;
            }
            case 7: {
            int clientId = data.readInt();
            // Looks up the client's priority; DEFAULT when unknown or not initialized
            JobMgrServiceImpl impl = (JobMgrServiceImpl) this;
            Priority result;
            // Holding impl's monitor makes the mState check and the mClientMap lookup one
            // consistent read; on either logging branch, result keeps its starting value.
            synchronized (impl) {
                result = Priority.DEFAULT;
                // state 1: initialized
                if (impl.mState == 1) {
                    if (impl.mClientMap.containsKey(clientId)) {
                        // containsKey does not rule out a key mapped to null, so checkNotNull
                        // throws instead of reading priority from a null client.
                        JobMgrServiceImpl.Client client = (JobMgrServiceImpl.Client) impl.mClientMap.get(clientId);
                        Intrinsics.checkNotNull(client);
                        result = client.priority;
                    } else {
                        Log.e(JobMgrServiceImpl.TAG, "getPriority: unknown id=" + clientId);
                    }
                } else {
                    Log.e(JobMgrServiceImpl.TAG, "getPriority: service not initialized");
                }
            }
            reply.writeNoException();
            reply.writeTypedObject(result, 1);
            return true;
            }
            case 8: {
            IBgMsgIntf msgIntfstub = ((JobMgrServiceImpl) this).msgIntf();
            reply.writeNoException();
            // The service's message interface goes back as a binder, which Proxy.msgIntf rebuilds
            // with IBgMsgIntf.Stub.asInterface.
            reply.writeStrongInterface(msgIntfstub);
            return true;
            }
            case 9: {
            int n = ((JobMgrServiceImpl) this).numPendingJobs();
            reply.writeNoException();
            reply.writeInt(n);
            return true;
            }
            case 10:((JobMgrServiceImpl) this).cleanUp();
            reply.writeNoException();
            // Proxy.cleanUp decodes this int as a boolean by testing it against zero.
            reply.writeInt(1);
            return true;
            default:
                // Codes not listed here fall through to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

/**
 * Client-side wrapper around a remote binder; each method obtains two Parcels, writes the
 * descriptor token and then its arguments, and calls transact with flag 0, which blocks for the
 * reply. It rethrows any exception the service wrote through readException, reads the result, and
 * recycles both Parcels in finally, even when the call fails.
 */
public static final class Proxy implements IJobMgrService {
    /**
     * Every transaction goes through this binder, and asBinder hands it back so the proxy can
     * itself be parceled.
     */
    public final IBinder mRemote;

    public Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public final boolean cleanUp() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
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
            // cleanUp declares no RemoteException, so the checked exception is rethrown unchanged
            // through sneakyThrow instead of being wrapped.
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
                // The stub side rebuilds this with createByteArray, which reads the same
                // length-prefixed layout.
                _data.writeByteArray(debugUri);
                mRemote.transact(1, _data, _reply, 0);
                _reply.readException();
                // A 0 marker from the stub's writeTypedObject means the service returned null.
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
            _result = IBgMsgIntf.Stub.asInterface(_reply.readStrongBinder());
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
                _data.writeStrongInterface(msgIntf);
                // Flag 0 marks an argument; the stub reads the same 0/1 null marker before calling
                // ClientType.CREATOR.
                _data.writeTypedObject(clientType, 0);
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
            // The 0/1 marker written here is what case 6 in onTransact checks before calling
            // Priority.CREATOR.
            _data.writeTypedObject(priority, 0);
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
            // unregisterClient sends only the id, and case 5 reads exactly one int in return.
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
        // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e); this method
        // never returns normally.
        throw (T) thrown;
    }
}
}
}
