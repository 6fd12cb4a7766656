package com.motorola.camera.background.service.jms;

import android.os.IInterface;
import android.os.RemoteException;

import com.motorola.camera.background.common.ClientType;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;

/**
 * Binder contract shared by the proxy and stub; each method maps to a fixed transaction code
 * (initialize 1 through cleanUp 10), so reordering or renumbering breaks callers built against the
 * old codes.
 */
public interface IJobMgrService extends IInterface {

    /**
    * Used to initialize the service.
    *
    * @param deviceId The device ID of the requesting process
    * @param debugUri A byte array containing the debug URI
    * @return The initialize status
    */
    ReturnCode initialize(String deviceId, byte[] debugUri);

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
                       String debugTag);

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
}
