package com.motorola.camera.background.common.msg;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;

/**
 * Client-side proxy that packs each call into a Parcel and sends it through the binder held in
 * mRemote.
 */
public final class IBgMsgIntf$Stub$Proxy implements IBgMsgIntf {
   public final IBinder mRemote;

   public IBgMsgIntf$Stub$Proxy(IBinder remote) {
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
            // The token lets the stub's enforceInterface reject parcels written for another
            // interface.
            data.writeInterfaceToken("com.motorola.camera.background.common.msg.IBgMsgIntf");
            data.writeInt(session);
            data.writeTypedObject(type, 0);
            data.writeTypedObject(id, 0);
            data.writeString(msg);
            // retCode is written last, not in signature order, because the stub reads session,
            // type, id, msg, retCode in exactly this order.
            data.writeTypedObject(retCode, 0);
            // Code 2 makes the stub call processCtlMsg, and flags 0 blocks until the reply
            // arrives.
            this.mRemote.transact(2, data, reply, 0);
            // Rethrows any exception the service wrote, before the result is read.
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
            // Code 1 makes the stub call processMsg.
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
