/*
 * Handles a finished background transfer. It ends the shot-to-shot prepare KPI record when KPI is
 * enabled, removes the job's holder from the manager and notifies the manager's listeners. It then
 * releases the capture's buffer and media-file descriptor. The manager creates one of these and
 * registers it with the transfer service.
 */
package com.motorola.camera.jms;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.storage.SharedMediaFile;
import com.motorola.camera.storage.backend.MediaStoreFile;

import java.nio.Buffer;
import java.util.concurrent.CopyOnWriteArraySet;

public final class BgJobManagerTransferListener implements BgJobManager.TransferJobListener
{
  public final BgJobManager bgJobManager;
	
  public BgJobManagerTransferListener(BgJobManager manager) {
    bgJobManager = manager;
  }

  public final void onJobTransferComplete(long seqId)
  {
    if (Util.KPI)
    {
      CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_APP_BG_JOB_PREPARE);
    }
	
    // The long id is narrowed to int because the manager keys holders by int sequence id; a null
    // result means the job was already removed, and nothing more is done.
    BgJobManager.BgJobHolder bgHolder = BgJobManager.removeJob((int) seqId);
    if (bgHolder != null)
    {
      for (BgJobManager.BgJobManagerListener bJJob :
           (CopyOnWriteArraySet<BgJobManager.BgJobManagerListener>) BgJobManager.LazyLoader.INSTANCE.mBjJobMgrListener)
      {
        bJJob.onJobTransferred(bgHolder.mSeqId.mSeqId, bgHolder.mIsForegroundService);
      }
		
      if (bgHolder.mMediaData != null)
      {
        SaveImageService.commitKpiRecord(bgHolder.mMediaData);
            
        // clear() only resets the buffer's position and limit. After that, the write descriptor of
        // a shared media file is closed.
        if (bgHolder.mMediaData.getByteBuffer() != null)
        {
          ((Buffer) bgHolder.mMediaData.getByteBuffer()).clear();
        }
            
        SharedMediaFile smFile =
                    bgHolder.mMediaData.mCaptureRecord.mMediaFile.asSharedMediaFile();
        if (smFile != null)
        {
          ((MediaStoreFile) smFile).closeWriteParcelFileDescriptor();
        }
      }
    }
  }
}
