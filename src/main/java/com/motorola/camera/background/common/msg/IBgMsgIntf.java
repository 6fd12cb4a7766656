/*
 * Carries two calls, an ordinary message and a control message, across a Binder boundary to a
 * background service. Each call takes a session number, a return code, a task id, a message type
 * and a text, and gives back a return code. A client turns an IBinder into this interface with
 * asInterface. That returns the local object when the service lives in the same process, and
 * otherwise wraps the binder in a Proxy. The Proxy packs the arguments into a Parcel and sends
 * transaction 1 or 2. The service's Stub subclass unpacks them in onTransact, calls the matching
 * method and writes its result into the reply, so Proxy and Stub must write and read the fields in
 * the same order.
 */
package com.motorola.camera.background.common.msg;

import android.os.IInterface;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Aidl for receiving messages from clients
 */
public interface IBgMsgIntf extends IInterface
{
  /**
   * For clients to send messages to the background service.
   */
  public ReturnCode processMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg) throws android.os.RemoteException;
  /**
   * For clients to send control messages to the background service.
   */
  public ReturnCode processCtlMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg) throws android.os.RemoteException;

public static abstract class Stub extends Binder implements IBgMsgIntf {
   public Stub() {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface find
      // it in-process, so local callers skip Parcel marshalling.
      this.attachInterface(this, "com.motorola.camera.background.common.msg.IBgMsgIntf");
   }

   public static IBgMsgIntf asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.motorola.camera.background.common.msg.IBgMsgIntf");
         // A null binder yields null; a binder from another process, or one whose local interface
         // is some other type, gets wrapped in a Proxy.
         return localInterface != null && localInterface instanceof IBgMsgIntf ? (IBgMsgIntf)localInterface : new IBgMsgIntf.Stub.Proxy(binder);
      }
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = "com.motorola.camera.background.common.msg.IBgMsgIntf";
      // Only codes 1 through 16777215 have their interface token checked, and enforceInterface
      // rejects a Parcel whose token names another descriptor.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface(descriptor);
      }

      // For this code the reply holds only the descriptor string, so a caller can ask which
      // interface the binder serves.
      if (code == 1598968902) {
         reply.writeString(descriptor);
         return true;
      } else {
         ReturnCode result;
         switch (code) {
            case 1: {
               // Wire order is session, type, task id, message, then return code, though retCode
               // is the second method parameter; the ReturnCode read sits inside the call, so it
               // happens after the other fields are read.
               int session = data.readInt();
               MsgType type = (MsgType) data.readTypedObject(MsgType.CREATOR);
               TaskId id = data.readTypedObject(TaskId.CREATOR);
               String msg = data.readString();
               result = this.processMsg(session, data.readTypedObject(ReturnCode.CREATOR), id, type, msg);
               break;
            }
            case 2: {
               int session = data.readInt();
               MsgType type = (MsgType) data.readTypedObject(MsgType.CREATOR);
               TaskId id = data.readTypedObject(TaskId.CREATOR);
               String msg = data.readString();
               result = this.processCtlMsg(session, data.readTypedObject(ReturnCode.CREATOR), id, type, msg);
               break;
            }
            default:
               // Any code other than 1 and 2 goes to Binder's default handling.
               return super.onTransact(code, data, reply, flags);
         }

         // The reply starts with a no-exception marker so the Proxy's readException finds no error
         // before it reads the result.
         reply.writeNoException();
         reply.writeTypedObject(result, 1);
         return true;
      }
   }

public static final class Proxy implements IBgMsgIntf {
   public final IBinder mRemote;

   public Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public final IBinder asBinder() {
      return this.mRemote;
   }

   @Override
   public final ReturnCode processCtlMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg) {
      Parcel data = Parcel.obtain();

      ReturnCode result;
      try {
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken("com.motorola.camera.background.common.msg.IBgMsgIntf");
            data.writeInt(session);
            data.writeTypedObject(type, 0);
            data.writeTypedObject(id, 0);
            data.writeString(msg);
            data.writeTypedObject(retCode, 0);
            // Code 2 selects processCtlMsg in onTransact; flags 0 makes transact wait until the
            // reply is filled in.
            this.mRemote.transact(2, data, reply, 0);
            // readException rethrows any exception the service side recorded in the reply, before
            // the result is read.
            reply.readException();
            result = reply.readTypedObject(ReturnCode.CREATOR);
         } finally {
            // Both Parcels come from a pool and are recycled in finally blocks, so they go back
            // even when transact throws.
            reply.recycle();
         }
      } catch (RemoteException e) {
         // RemoteException is checked but this method declares none, so sneakyThrow rethrows it
         // unchanged; because sneakyThrow always throws, the outer throw never runs.
         throw sneakyThrow(e);
      } finally {
         data.recycle();
      }

      return result;
   }

   @Override
   public final ReturnCode processMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg) {
      Parcel data = Parcel.obtain();

      ReturnCode result;
      try {
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken("com.motorola.camera.background.common.msg.IBgMsgIntf");
            data.writeInt(session);
            data.writeTypedObject(type, 0);
            data.writeTypedObject(id, 0);
            data.writeString(msg);
            data.writeTypedObject(retCode, 0);
            // Code 1 routes to processMsg on the service side; the write order is the same as in
            // processCtlMsg and in onTransact's reads.
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readTypedObject(ReturnCode.CREATOR);
         } finally {
            reply.recycle();
         }
      } catch (RemoteException e) {
         throw sneakyThrow(e);
      } finally {
         data.recycle();
      }

      return result;
   }

   /** Rethrows a checked exception unchanged, since the interface declares none. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
}
}
