package com.motorola.camera.background.service.jms;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.camera.background.common.ClientType;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.IBgMsgIntf$Stub;

import kotlin.LazyKt__LazyKt;
import kotlin.io.ByteStreamsKt;

/**
 * Server-side dispatcher; every case casts this to JobMgrServiceImpl, so only that subclass can
 * serve these calls.
 */
public abstract class IJobMgrService$Stub extends Binder implements IJobMgrService {
    public IJobMgrService$Stub() {
        attachInterface(this, "com.motorola.camera.background.service.jms.IJobMgrService");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 16777215 are the user transaction range; incoming data must carry the
        // matching interface token or enforceInterface throws.
        if(code >= 1 && code <= 16777215){
            data.enforceInterface("com.motorola.camera.background.service.jms.IJobMgrService");
        }
        // 1598968902 is the binder interface-descriptor query; it answers with the descriptor and
        // skips the switch.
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
            LazyKt__LazyKt._$$Nest$smwriteTypedObject(reply, result, 1);
            return true;
            }
            case 2:((JobMgrServiceImpl) this).deinitialize();
            reply.writeNoException();
            return true;
            case 3: {
            int pid;
            pid = android.os.Process.myPid();
            reply.writeNoException();
            reply.writeInt(pid);
            return true;
            }
            case 4: {
            int clientId;

            IBgMsgIntf tmpMsgIntf = IBgMsgIntf$Stub.asInterface(data.readStrongBinder());
            // A 0 int marks a null ClientType, mirroring the proxy's typed-object write.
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
            Priority tmpPriority = (Priority) (data.readInt() != 0 ? Priority.CREATOR.createFromParcel(data) : null);
            ((JobMgrServiceImpl) this).setPriority(clientId, tmpPriority);
            reply.writeNoException();
            return true;
            }
            // Transaction 7 has no method in IJobMgrService or the proxy; it is only reachable by
            // callers sending code 7 directly.
            case 7: {
            int clientId = data.readInt();
            // Looks up the client's priority; DEFAULT when unknown or not initialized
            JobMgrServiceImpl impl = (JobMgrServiceImpl) this;
            Priority result;
            // Holds the impl lock so mState and mClientMap are read consistently with other
            // synchronized updates.
            synchronized (impl) {
                result = Priority.DEFAULT;
                // state 1: initialized
                if (impl.mState == 1) {
                    if (impl.mClientMap.containsKey(clientId)) {
                        JobMgrServiceImpl$Client client = (JobMgrServiceImpl$Client) impl.mClientMap.get(clientId);
                        ByteStreamsKt.checkNotNull(client);
                        result = client.priority;
                    } else {
                        Log.e(JobMgrServiceImpl.TAG, "getPriority: unknown id=" + clientId);
                    }
                } else {
                    Log.e(JobMgrServiceImpl.TAG, "getPriority: service not initialized");
                }
            }
            reply.writeNoException();
            // Result is never null here, since it starts as Priority.DEFAULT when the client is
            // unknown or the service is not initialized.
            LazyKt__LazyKt._$$Nest$smwriteTypedObject(reply, result, 1);
            return true;
            }
            case 8: {
            IBgMsgIntf msgIntfstub = ((JobMgrServiceImpl) this).msgIntf();
            reply.writeNoException();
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
            // Always reports true; the value returned by cleanUp is ignored.
            reply.writeInt(1);
            return true;
            default:
                // Unknown codes fall through to Binder, which handles the standard system
                // transactions.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
