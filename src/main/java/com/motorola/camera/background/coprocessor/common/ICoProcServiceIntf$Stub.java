package com.motorola.camera.background.coprocessor.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.Priority$CREATOR;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.IBgMsgIntf$Stub;
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceImpl;
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceImpl$Client;

import kotlin.io.ByteStreamsKt;

/**
 * Service side. Every call casts this to PostProcServiceImpl, so any other subclass fails with
 * ClassCastException.
 */
public abstract class ICoProcServiceIntf$Stub extends Binder implements ICoProcServiceIntf {

    public ICoProcServiceIntf$Stub() {
        attachInterface(this, "com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user transaction codes (1 to 0xFFFFFF) carry the interface token. System codes skip
        // the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
        }
        // INTERFACE_TRANSACTION
        if (code == 1598968902) {
            reply.writeString("com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf");
            return true;
        }
        switch (code) {
            case 1:
                {
                    String name = data.readString();
                    byte[] bytes = data.createByteArray();
                    Parcelable.Creator creator = Bundle.CREATOR;
                    // Mirrors the proxy's 1/0 flag, where 0 gives a null Bundle.
                    Bundle extras = (Bundle) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
                    Parcelable result = ((PostProcServiceImpl) this).initialize(name, bytes, extras);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                        result.writeToParcel(reply, 1);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                }
            case 2:
                ((PostProcServiceImpl) this).deinitialize();
                // Void calls break out of the switch and share the final writeNoException.
                break;
            case 3:
                {
                    // Code 3 has no counterpart in the proxy. It replies with this process id.
                    int myPid = android.os.Process.myPid();
                    reply.writeNoException();
                    reply.writeInt(myPid);
                    return true;
                }
            case 4:
                {
                    IBgMsgIntf client = IBgMsgIntf$Stub.asInterface(data.readStrongBinder());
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
                    Priority$CREATOR creator = Priority.CREATOR;
                    Priority priority = (Priority) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
                    PostProcServiceImpl impl = (PostProcServiceImpl) this;
                    // Locks the impl so the state check and the client lookup see a consistent
                    // client map.
                    synchronized (impl) {
                        ByteStreamsKt.checkNotNullParameter(priority, "priority");
                        // State 1 is required before a priority is stored. Otherwise the request
                        // is only logged.
                        if (impl.mState == 1) {
                            if (impl.mClientMap.containsKey(clientId)) {
                                PostProcServiceImpl$Client client = (PostProcServiceImpl$Client) impl.mClientMap.get(clientId);
                                ByteStreamsKt.checkNotNull(client);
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
                        // Falls back to DEFAULT when the service is not in state 1 or the id is
                        // unknown.
                        priority = Priority.DEFAULT;
                        if (impl.mState == 1) {
                            if (impl.mClientMap.containsKey(clientId)) {
                                PostProcServiceImpl$Client client = (PostProcServiceImpl$Client) impl.mClientMap.get(clientId);
                                ByteStreamsKt.checkNotNull(client);
                                priority = client.priority;
                            } else {
                                Log.e(PostProcServiceImpl.TAG, "getPriority: unknown id=" + clientId);
                            }
                        } else {
                            Log.e(PostProcServiceImpl.TAG, "getPriority: service not initialized");
                        }
                    }
                    reply.writeNoException();
                    // Uses the same 1/0 presence flag as initialize's result.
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
                    reply.writeStrongInterface(msgIntf);
                    return true;
                }
            default:
                // Unknown codes go to Binder, which handles the remaining system transactions or
                // returns false.
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }
}
