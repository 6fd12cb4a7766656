package com.motorola.camera.background.coprocessor.common;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.msg.IBgMsgIntf;

/**
 * Binder contract for the coprocessor service. registerClient returns the id that unregisterClient
 * later takes.
 */
public interface ICoProcServiceIntf extends IInterface {
    void deinitialize();

    ReturnCode initialize(String name, byte[] data, Bundle extras);

    IBgMsgIntf msgIntf();

    int registerClient(IBgMsgIntf client, int clientType, String clientName);

    void unregisterClient(int clientId) throws RemoteException;
}
