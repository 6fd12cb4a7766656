package com.motorola.camera.background.common.msg;

import android.os.IInterface;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;

/**
 * Aidl for receiving messages from clients
 */
public interface IBgMsgIntf extends IInterface
{
  /**
   * For clients to send messages to the background service.
   */
  public ReturnCode processMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg);
  /**
   * For clients to send control messages to the background service.
   */
  public ReturnCode processCtlMsg(int session, ReturnCode retCode, TaskId id, MsgType type, String msg);
}
