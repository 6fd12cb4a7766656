package com.motorola.camera.background.service.jms.coprocessor;

import com.motorola.camera.background.common.msg.MsgType;
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf;

/**
 * Interface for all coprocessor service connection classes to the BG job manager service
 */
public interface CoProcServiceConnectionIntf {

    /** Getter for the ICoProcService interface implemented by the coprocessor service.
     *
     * @return The service interface to the coprocessor service, or null if ICoProcService is not
     * implemented by the service
     */
    public ICoProcServiceIntf getServiceIntf();

    /**
     * Releases the resources held by the connection.
     */
    public void cleanUp();

    /**
     * Is the message type supported by the service
     *
     * @param msgType The message type to check
     *
     * @return True if the message type is supported by the service, else false
     */
    public boolean isMsgTypeSupported(MsgType msgType);

    /**
     * Called to start the coprocessor service connection.
     *
     * @return False if any error encountered during start, else true.
     */
    public boolean start();

    /**
     * Called to stop the coprocessor service connection.
     */
    public void stop();

    /**
     * Whether the connection is ready to handle requests.
     */
    public boolean isReady();

}
