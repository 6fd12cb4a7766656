package com.motorola.camera.background.service.jms.coprocessor;

import android.os.RemoteException;
import android.util.Log;

import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.MsgType;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Reflection;

/**
 * Base implementation for all coprocessor service connection classes
 */
public abstract class CoProcServiceConnectionBase {

    public static final String TAG =
            Reflection.getOrCreateKotlinClass(CoProcServiceConnectionBase.class).getSimpleName();

    // Forwards messages to the client interface passed to the constructor
    public final IBgMsgIntf mClientIntf;

    /**
     * Never assigned in this class; it stays null unless a subclass sets it.
     */
    public CountDownLatch mCoproReady;

    /**
     * Constructs the base coprocessor service connection.
     *
     * @param identity Registered process definition whose name is used in error logs
     * @param clientIdentity Registered process definition of the client
     * @param clientIntf Background message interface that received messages are forwarded to
     */
    public CoProcServiceConnectionBase(RegisteredProcDef identity, RegisteredProcDef clientIdentity,
            IBgMsgIntf clientIntf) {
        // Each call is forwarded to the client interface given here, and a RemoteException is
        // turned into UNKNOWN_ERROR, so callers of mClientIntf never see the exception.
        mClientIntf = new IBgMsgIntf.Stub() {
            public final ReturnCode processMsg(int clientId, ReturnCode bgReturnCode,
                    TaskId bgTaskId, MsgType bgMsgType, String bgMsgPayload) {
                try {
                    clientIntf.processMsg(clientId, bgReturnCode, bgTaskId, bgMsgType,
                            bgMsgPayload);
                    // OK only means the forward did not throw; the ReturnCode the client returns
                    // is discarded.
                    return ReturnCode.OK;
                } catch (RemoteException remoteException) {
                    Log.e(TAG, identity.givenName + " processMsg() exception: " + remoteException);
                    return ReturnCode.UNKNOWN_ERROR;
                }
            }

            public final ReturnCode processCtlMsg(int clientId, ReturnCode bgReturnCode,
                    TaskId bgTaskId, MsgType bgMsgType, String bgMsgCtlParams) {
                try {
                    clientIntf.processCtlMsg(clientId, bgReturnCode, bgTaskId, bgMsgType,
                            bgMsgCtlParams);
                    return ReturnCode.OK;
                } catch (RemoteException remoteException) {
                    Log.e(TAG,
                            identity.givenName + " processCtlMsg() exception: " + remoteException);
                    return ReturnCode.UNKNOWN_ERROR;
                }
            }
        };
    }

    /**
     * The default implementation does nothing.
     */
    public void cleanUp() {
    }

    /**
     * The default implementation always reports the connection as ready.
     */
    public boolean isReady() {
        // Subclasses that connect asynchronously should override this, or callers will send
        // requests before the connection exists.
        return true;
    }

}
