package com.motorola.camera.jms;

import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.shared.PostProcTransferData;

/**
 * Mutable per-sequence state; mIsTransferToJms guards against a second dispatch.
 */
public final class BgJobManager$BgJobHolder
{
  public SequenceIdentifier mSeqId;
  public String mAlgoContext = null;
  public PostProcTransferData mTransferData = null;
  public boolean mIsTransferToJms = false;
  public boolean mIsForegroundService = false;
  public TaskId mTaskId = null;
  public CapturedImageMediaData mMediaData = null;

  public BgJobManager$BgJobHolder()
  {
  }
}
