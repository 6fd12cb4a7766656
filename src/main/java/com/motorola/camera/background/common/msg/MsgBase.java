package com.motorola.camera.background.common.msg;

/**
 * Base class for all messages
 */
public abstract class MsgBase
{
  /** Msg type */
  public final MsgType type;

  /**
   * The type is fixed at construction and cannot change afterward.
   */
  public MsgBase(final MsgType aType)
  {
    type = aType;
  }
}
