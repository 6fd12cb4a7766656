/*
 * Tracks background post-processing jobs keyed by capture sequence id and decides, for each
 * captured image, whether it goes to the background transfer service or is saved normally. A
 * single instance is created on first use through the holder class. It owns a synchronized,
 * insertion-ordered map of job holders and a copy-on-write set of listeners, and its constructor
 * registers a transfer listener with the transfer service singleton. processBackgroundJob finds
 * the holder for the image's sequence id, fills it with the capture data and queues the transfer
 * at most once. removeJob drops a holder and tells listeners when the map is left empty.
 */
package com.motorola.camera.jms;

import android.util.Log;

import androidx.annotation.Keep;

import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.saving.SaveImageService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.shared.PostProcTransferData;

public class BgJobManager
{
  public final Map mBgJobHolderMap;
  public final CopyOnWriteArraySet mBjJobMgrListener;
  /**
   * Keeps the transfer listener strongly reachable, because the transfer service stores its
   * listeners in a WeakHashMap-backed set.
   */
  @Keep private final BgJobManager.TransferJobListener mTransferJobListener;

  public BgJobManager()
  {
    mBgJobHolderMap =
        Collections.synchronizedMap(new LinkedHashMap<Integer, BgJobManager.BgJobHolder>());
    mBjJobMgrListener = new CopyOnWriteArraySet();
    mTransferJobListener = new BgJobManagerTransferListener(this);
    BgJobTransferService.LazyLoader.INSTANCE.mTransferJobListener.add(mTransferJobListener);
  }
  
  public static void processBackgroundJob(CapturedImageMediaData mediaData,
      SequenceIdentifier seqId)
  {
    boolean isNormalSave = true;
    BgJobManager jobMgr = BgJobManager.LazyLoader.INSTANCE;

    // Only a sequence id already registered in the map takes the background path; any other image
    // falls through to the normal save at the end.
    if (jobMgr.mBgJobHolderMap.containsKey(seqId.mSeqId))
    {
      BgJobManager.BgJobHolder bgJobHolder =
          (BgJobManager.BgJobHolder) jobMgr.mBgJobHolderMap.get(seqId.mSeqId);
      // A key mapped to null goes to the else branch, which saves the image normally and drops the
      // entry.
      if (bgJobHolder != null)
      {
        // The record takes the holder's sequence id and instance type, and the holder takes the
        // media data and foreground flag, before the transfer is queued.
        mediaData.mCaptureRecord.mSeqId = bgJobHolder.mSeqId;
        ((ImageCaptureRecord) mediaData.mCaptureRecord).mInstanceType =
            bgJobHolder.mSeqId.mMcfInstanceId.getInstanceTypeClass();
        bgJobHolder.mIsForegroundService =
            ((ImageCaptureRecord) mediaData.mCaptureRecord).mIsBgProcessInForeground;
        bgJobHolder.mMediaData = mediaData;
        isNormalSave = false;
        // The mIsTransferToJms check and set run under the map's lock, so a second call for the
        // same sequence id does not queue the transfer again; that call still skips the normal
        // save.
        synchronized (jobMgr.mBgJobHolderMap)
        {
          if (!bgJobHolder.mIsTransferToJms)
          {
            BgJobTransferService.processBgJob(bgJobHolder.mTaskId, seqId, bgJobHolder);
            bgJobHolder.mIsTransferToJms = true;
          }
        }
      } else
      {
        Log.w("BgJobManager", "No information is found for Job SeqId:" + seqId
            + "Normal shot will be saved " + mediaData);
        cancelJob(seqId);
      }
    } else
    {
      Log.w("BgJobManager", "Processing background job Not ready for transfer "
          + seqId + "Normal shot will be saved");
    }

    // False once a holder was found, so each call either hands the image to a holder or saves it
    // normally, never both.
    if (isNormalSave)
    {
      SaveImageService.saveImage(mediaData);
    }
  }
  
  public static void cancelJob(SequenceIdentifier seqId)
  {
    if (BgJobManager.LazyLoader.INSTANCE.mBgJobHolderMap.containsKey(seqId.mSeqId)) {
      removeJob(seqId.mSeqId);
    }
  }
  
  /**
   * Returns the removed holder, or null if none was registered. onQueueEmpty fires whenever the
   * map is empty after the call, even if nothing was removed.
   */
  public static BgJobManager.BgJobHolder removeJob(int seqId)
  {
    BgJobManager jobMgr = BgJobManager.LazyLoader.INSTANCE;
    Map jobHolderMap = jobMgr.mBgJobHolderMap;
    BgJobManager.BgJobHolder bgHolder = (BgJobManager.BgJobHolder)jobHolderMap.remove(Integer.valueOf(seqId));
    if (jobHolderMap.isEmpty()) {
      for (BgJobManager.BgJobManagerListener e :
           (CopyOnWriteArraySet<BgJobManager.BgJobManagerListener>) jobMgr.mBjJobMgrListener)
      {
        e.onQueueEmpty();
      }
    }
    return bgHolder;
  }

public interface TransferJobListener {}

// Initialization on demand holder class
public static abstract class LazyLoader
{
  /**
   * The instance is built on first use of the holder class, with class-initialization locking, so
   * construction and listener registration happen once.
   */
  public static final BgJobManager INSTANCE = new BgJobManager();
}

/**
 * onJobTransferred is called for each listener after a completed transfer removes a holder;
 * onQueueEmpty is called when removeJob leaves the map empty.
 */
public interface BgJobManagerListener
{
  void onJobTransferred(int seqId, boolean isForegroundService);
  void onQueueEmpty();
}

/**
 * State shared by processBackgroundJob, the transfer service and the completion listener;
 * mMediaData is set in processBackgroundJob when the capture arrives.
 */
public static final class BgJobHolder
{
  public SequenceIdentifier mSeqId;
  public String mAlgoContext = null;
  public PostProcTransferData mTransferData = null;
  public boolean mIsTransferToJms = false;
  public boolean mIsForegroundService = false;
  public TaskId mTaskId = null;
  public CapturedImageMediaData mMediaData = null;

  public BgJobHolder()
  {
  }
}
}
