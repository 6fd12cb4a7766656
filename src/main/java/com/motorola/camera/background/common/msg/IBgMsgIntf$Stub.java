package com.motorola.camera.background.common.msg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;

/**
 * Service-side base class: onTransact unpacks incoming parcels into calls to processMsg and
 * processCtlMsg, which subclasses implement.
 */
public abstract class IBgMsgIntf$Stub extends Binder implements IBgMsgIntf {
   public IBgMsgIntf$Stub() {
      // Registering under the descriptor lets asInterface in the same process return this object
      // directly instead of a proxy.
      this.attachInterface(this, "com.motorola.camera.background.common.msg.IBgMsgIntf");
   }

   public static IBgMsgIntf asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.motorola.camera.background.common.msg.IBgMsgIntf");
         // A binder from another process has no local interface, so it is wrapped in a proxy. A
         // null binder yields null.
         return localInterface != null && localInterface instanceof IBgMsgIntf ? (IBgMsgIntf)localInterface : new IBgMsgIntf$Stub$Proxy(binder);
      }
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = "com.motorola.camera.background.common.msg.IBgMsgIntf";
      // Only user call codes, 1 through 0xFFFFFF, carry the interface token. System codes skip the
      // check.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface(descriptor);
      }

      // This is IBinder.INTERFACE_TRANSACTION, which asks for the descriptor.
      if (code == 1598968902) {
         reply.writeString(descriptor);
         return true;
      } else {
         ReturnCode result;
         switch (code) {
            case 1: {
               int session = data.readInt();
               MsgType type = data.readTypedObject(MsgType.CREATOR);
               TaskId id = data.readTypedObject(TaskId.CREATOR);
               String msg = data.readString();
               // retCode is read inline after msg, which keeps the proxy's write order.
               result = this.processMsg(session, data.readTypedObject(ReturnCode.CREATOR), id, type, msg);
               break;
            }
            case 2: {
               int session = data.readInt();
               MsgType type = data.readTypedObject(MsgType.CREATOR);
               TaskId id = data.readTypedObject(TaskId.CREATOR);
               String msg = data.readString();
               result = this.processCtlMsg(session, data.readTypedObject(ReturnCode.CREATOR), id, type, msg);
               break;
            }
            default:
               return super.onTransact(code, data, reply, flags);
         }

         reply.writeNoException();
         reply.writeTypedObject(result, 1);
         return true;
      }
   }
}
