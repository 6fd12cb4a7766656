/*
 * Coprocessor connection for saving images. start builds a SaveImageServiceHandler, registers that
 * handler's message interface with the job manager under the handler's fixed identity, and then
 * points the handler's callbacks at the client interface given to the constructor. stop tears down
 * what start built: it quits both handler threads, unbinds the background service connection and
 * clears the stored handler. getServiceIntf always returns null, and isMsgTypeSupported accepts a
 * fixed set of MsgType ordinals. The base constructor wraps the same client interface in
 * mClientIntf, while the handler is given the raw interface.
 */
package com.motorola.camera.background.service.jms.coprocessor.saveimageService;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.MsgType;
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf;
import com.motorola.camera.background.service.jms.IJobMgrService;
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionBase;
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionIntf;
import com.motorola.camera.shared.Util;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Save image service connection. Creates a SaveImageServiceHandler on start and registers it as a
 * client of the job manager service.
 */
public final class SaveImageServiceConnection extends CoProcServiceConnectionBase
        implements CoProcServiceConnectionIntf {

    public final Context context;
    /**
     * Job manager service the save image handler registers with
     */
    public final IJobMgrService pService;

    /**
     * Raw client interface; the handler calls it directly and catches RemoteException itself,
     * unlike the base class wrapper, which converts it into a ReturnCode.
     */
    public final IBgMsgIntf serviceClientIntf;
    public SaveImageServiceHandler bgSaveServHndl;

    static {
        Reflection.getOrCreateKotlinClass(SaveImageServiceConnection.class).getSimpleName();
    }

    /**
     * Constructs the save image coprocessor service connection.
     *
     * @param identity Registered process definition of the connection
     * @param clientIdentity Registered process definition of the client
     * @param clientIntf Background message interface to send output messages to the client
     * @param pService Job manager service the save image handler registers with
     */
    public SaveImageServiceConnection(Context context, RegisteredProcDef identity , RegisteredProcDef  clientIdentity,
        IBgMsgIntf clientIntf, IJobMgrService pService) {
        super(identity, clientIdentity, clientIntf);
        // These checks run after super has already captured clientIntf in the wrapper, and
        // clientIntf itself is never checked.
        Intrinsics.checkNotNullParameter(
                clientIdentity,
                "clientIdentity");
        Intrinsics.checkNotNullParameter(
                pService,
                "pService");
        this.context = context;
        this.serviceClientIntf = clientIntf;
        this.pService = pService;
    }

    @Override
    public final ICoProcServiceIntf getServiceIntf() {
        // Returning null tells callers that this service does not implement ICoProcService.
        return null;
    }

    @Override
    public final boolean isMsgTypeSupported(MsgType msgType) {
        Intrinsics.checkNotNullParameter(
                msgType,
                "msgType");
        // Types are matched by their ordinal position, not by name, so reordering or inserting
        // MsgType constants changes which types are accepted.
        int ordinal = msgType.ordinal();
        return ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 10 || ordinal == 12;
    }

    @Override
    public final boolean start() {
        Context context = this.context;
        // With a null context, start builds nothing but still returns true, leaving bgSaveServHndl
        // as it was.
        if (context != null) {
            SaveImageServiceHandler saveImageServHndl = new SaveImageServiceHandler(context);
            RegisteredProcDef mIdentity = SaveImageServiceHandler.mIdentity;
            try {
                // Registration happens before mServiceCallbackHandler is assigned; until then, the
                // handler's retry and completion messages to the client are skipped by its null
                // checks.
                pService.registerClient(saveImageServHndl.saveImgSvcHndler, mIdentity.type, mIdentity.id, mIdentity.givenName);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e); // the service runs in this process
            }
            saveImageServHndl.mServiceCallbackHandler = this.serviceClientIntf;
            this.bgSaveServHndl = saveImageServHndl;
        }
        return true;
    }

    @Override
    public final void stop() {
        SaveImageServiceHandler saveImageSvc = bgSaveServHndl;
        if (saveImageSvc != null) {
            // quitSafely delivers messages that are already due but discards those with a future
            // deadline, so retries scheduled with postDelayed are dropped.
            saveImageSvc.mJobCallbackHandler.getLooper().quitSafely();
            saveImageSvc.mJobProcessHandler.getLooper().quitSafely();
            BgServiceConnection mService = saveImageSvc.mService;
            if (mService !=null) {
                List carrierValues = Util.INDIA_PROPERTY_CARRIER_VALUES;
                HandlerThread handlerThread = mService.handlerThread;
                if (handlerThread != null) {
                    handlerThread.quitSafely();
                }
                try {
                    // unbindService throws IllegalArgumentException when the connection is not
                    // registered; it is caught and logged so that stop still clears the state
                    // below.
                    mService.connectionContext.unbindService(mService.serviceConnection);
                } catch (IllegalArgumentException illegalArgumentException) {
                    Log.w(BgServiceConnection.TAG, "Exception unbinding service", illegalArgumentException);
                }

                // Cleared so that any later processJob or processPendingJob call sees the service
                // as gone, taking the status-2 or retry path.
                mService.isBound = false;
                mService.service = null;
            }
        }
        // Cleared in every case, so a second stop call finds nothing to tear down and does
        // nothing.
        bgSaveServHndl = null;
    }
}
