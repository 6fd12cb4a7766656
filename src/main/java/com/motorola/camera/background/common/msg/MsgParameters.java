/*
 * Bundles the five values of one background-service message into one immutable record with value
 * equality: the caller session, a return code, a task id, a message type and optional text.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;

/** Collection parameters as part of Bg msg */
public final class MsgParameters {

  /** Calling interface session */
  public final int caller;

  /** Message type Being sent */
  public final MsgType type;

  /** Id of the task the request belongs to */
  public final TaskId taskId;

  /** Optional string that contains the string representation of the message */
  public final String msg;

  /** Pass the result code as part of the msg */
  public final ReturnCode retCode;

  public MsgParameters(final int leCaller,
                       final ReturnCode leRetCode,
                       final TaskId leTaskId,
                       final MsgType leType,
                       final String leMsg)
  {
    // type, taskId and retCode are required and rejected when null; msg alone may be null.
    if (leType == null) {
      throw new NullPointerException("leType");
    }
    if (leTaskId == null) {
      throw new NullPointerException();
    }
    if (leRetCode == null) {
      throw new NullPointerException();
    }
    caller = leCaller;
    type = leType;
    taskId = leTaskId;
    msg = leMsg;
    retCode = leRetCode;
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MsgParameters)) {
      return false;
    }
    MsgParameters other = (MsgParameters) o;
    if (caller != other.caller) {
      return false;
    }
    // type and retCode match only when they are the same instance, while taskId goes through
    // equals and msg is compared null-safely.
    if (type != other.type) {
      return false;
    }
    if (!taskId.equals(other.taskId)) {
      return false;
    }
    if (!(msg == null ? other.msg == null : msg.equals(other.msg))) {
      return false;
    }
    return (retCode == other.retCode);
  }

  @Override
  public int hashCode()
  {
    int result = 0;
    // Each field folds in as result = 31 * result + hash. For example, caller 2 gives 2 after this
    // step, and the next step yields 62 plus type's hash; a null msg adds 0.
    result = 31 * result + Integer.hashCode(caller);
    result = 31 * result + type.hashCode();
    result = 31 * result + taskId.hashCode();
    result = 31 * result + ((msg == null) ? 0 : msg.hashCode());
    result = 31 * result + retCode.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return "MsgParameters(caller=" + caller + ", type=" + type +
           ", taskId=" + taskId + ", msg=" + msg + ", retCode=" + retCode + ")";
  }

}
