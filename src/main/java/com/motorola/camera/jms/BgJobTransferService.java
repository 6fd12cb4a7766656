/*
 * Transfers background jobs on a dedicated handler thread and reports their outcome to registered
 * listeners. The singleton is created on first use and keeps a weakly held listener set, a job
 * reference count, a list of transfer ids, a map of pending job runnables by sequence id, and a
 * watchdog with a 20000 timeout. processBgJob records a job runnable and posts it to the handler.
 * saveCaptureData writes an image and its JSON description as file-data records.
 * notifyTransferJobStatus, in a runnable posted through the app, updates the count and watchdog,
 * then either completes the job through the listener or falls back to a normal save.
 */
package com.motorola.camera.jms;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.media3.common.util.MessageCallback;
import androidx.room.DispatchRunnable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.background.common.SimpleWatchDog;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.utility.GsonUtility;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import android.os.ParcelFileDescriptor;
import com.motorola.camera.background.provider.FileDataContract;
import com.motorola.camera.mcf.FilePlaceholder;
import java.io.FileOutputStream;

public final class BgJobTransferService
{
  /**
   * Backed by a WeakHashMap, so a listener stays registered only while something else holds it
   * strongly.
   */
  public final Set mTransferJobListener;
  public Runnable mPendingCancelCompleteRunnable;
  /**
   * Decremented under this object's lock in notifyTransferJobStatus; the watchdog is cancelled
   * when it drops to zero or below and reset otherwise.
   */
  public int mJobRefCount;
  public final ArrayList mTransferJmsList;
  public final HashMap mPendingTransferJobs;
  public Handler mJmsJobHandler;
  public HandlerThread mJmsHandlerThread;
  public final SimpleWatchDog mJobMgrServiceWatchDog;
  
  public BgJobTransferService()
  {
    mTransferJobListener = Collections.newSetFromMap(new WeakHashMap());
    mJobRefCount = 0;
    mTransferJmsList = new ArrayList();
    mPendingTransferJobs = new HashMap();
    mJobMgrServiceWatchDog = new SimpleWatchDog("BgJobTransferService Watchdog",
        20000L, new McfTask(this, 14));
    synchronized (this)
    {
      mJobRefCount = 0;

      mTransferJmsList.clear();
    }
    // The handler runs on its own started thread, so posted transfer messages are handled off the
    // caller's thread.
    mJmsHandlerThread = new HandlerThread("jms_job_handler");
    mJmsHandlerThread.start();
    mJmsJobHandler =
        new Handler(mJmsHandlerThread.getLooper(), new MessageCallback(this, 4));
  }
  

  /**
   * Copies the buffer's remaining bytes into an array, which moves the buffer's position to its
   * limit, and stores them as one record whose uri goes on the media data. It then stores the
   * media data as JSON in a second record and returns that uri. Both records are tagged with the
   * job handle, and a null jobHandler fails on unboxing. getBytes uses the platform default
   * charset.
   */
  public static Uri saveCaptureData(Context context,
      CapturedImageMediaData capturedImageMediaData, Long jobHandler) throws IOException
  {
    ByteBuffer imageBuffer = capturedImageMediaData.getByteBuffer();
    long handler = jobHandler;
    int imageLength = imageBuffer.remaining();
    byte[] imageData = new byte[imageLength];
    imageBuffer.get(imageData);
    capturedImageMediaData.mByteBufferUri = saveRecord(context, imageData, handler);
    String capturedImageMediaDataString =
        GsonUtility.convertToJson(capturedImageMediaData);
    byte[] capturedImageMediaDataBytes =
        capturedImageMediaDataString.getBytes();
    return saveRecord(context, capturedImageMediaDataBytes, jobHandler);
  }

  /**
   * Stores the bytes as a file-data record tagged with the job, for the background job service to
   * read back by the returned uri. The record does not expire; it goes when the job's tag data is
   * deleted.
   */
  private static Uri saveRecord(Context context, byte[] data, long tag) throws IOException
  {
    FilePlaceholder.FilePlaceholderData2 placeholder = FilePlaceholder.requestFilePlaceholder2(
        context, "bg_job_" + tag, "raw", -1L, data.length, 0, 0, 0, tag);
    Integer fd = placeholder.getFd();
    // An id of -1, or a missing or zero descriptor, means no record was created, so the call
    // throws instead of writing.
    if (placeholder.getId() == -1L || fd == null || fd == 0) {
      throw new IOException("No file data record for job " + tag);
    }
    // adoptFd takes ownership of the raw fd, so closing the descriptor at the end of the try also
    // closes the fd.
    try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.adoptFd(fd);
         FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor()))
    {
      out.write(data);
    }
    return FileDataContract.INSTANCE.getContentUri(placeholder.getId());
  }

  /**
   * All work runs later, in the posted runnable, under the listener set's lock. Because the id is
   * boxed to Long, remove on mTransferJmsList matches by value rather than by index.
   */
  public static void notifyTransferJobStatus(long jobId, boolean isComplete, Bundle bundle)
  {
    CameraApp app = CameraApp.sInstance;
    Long jobId1 = jobId;
    boolean transferJobStatus = isComplete;
    app.postRunnable(() -> {
      BgJobTransferService jmsService = BgJobTransferService.LazyLoader.INSTANCE;
      synchronized (jmsService.mTransferJobListener)
      {
        for (Iterator it = jmsService.mTransferJobListener.iterator(); it.hasNext(); )
        {
          BgJobManager.TransferJobListener listener = (BgJobManager.TransferJobListener) it.next();

          int currentRefCount;
          synchronized (jmsService)
          {
            jmsService.mJobRefCount--;
            jmsService.mTransferJmsList.remove(jobId1);
          }
          synchronized (jmsService)
          {
            currentRefCount = jmsService.mJobRefCount;
          }
          // A count at or below zero cancels the watchdog; any positive count resets it.
          if (currentRefCount <= 0) {
            jmsService.mJobMgrServiceWatchDog.cancel();
          } else {
            jmsService.mJobMgrServiceWatchDog.reset();
          }
          // On success the listener removes the holder, notifies the manager's listeners and
          // releases the capture's resources.
          if (transferJobStatus)
          {
            ((BgJobManagerTransferListener) listener).onJobTransferComplete(
                jobId1.longValue());
          } else
          {
            BgJobManagerTransferListener transferListener = (BgJobManagerTransferListener) listener;
            try
            {
              // On failure a still-registered holder has its image saved normally and is then
              // removed, which may fire onQueueEmpty. If the save throws, the exception is logged
              // and the holder stays in the map.
              BgJobManager.BgJobHolder jobHolder =
                  (BgJobManager.BgJobHolder) transferListener.bgJobManager.mBgJobHolderMap.getOrDefault(
                      jobId1.intValue(), null);
              if (jobHolder != null) {
                      SaveImageService.saveImage(jobHolder.mMediaData);
                  
                      BgJobManager.removeJob(jobId1.intValue());
              }
            }
            catch (Exception e)
            {
              Log.e("BgJobManager", "Failed to process normal job",
                  e);
            }
          }
        }
        } 
    });
  }

  /**
   * Stores the job runnable under its sequence id, replacing any earlier job with the same id,
   * then sends it to the job handler thread as the object of a message with what set to 1. taskId
   * is only passed on to the runnable.
   */
  public static void processBgJob(TaskId taskId, SequenceIdentifier seqId, BgJobManager.BgJobHolder bgJobHolder)
  {
    BgJobTransferService jmsService = BgJobTransferService.LazyLoader.INSTANCE;
    final SequenceIdentifier sequenceIdentifier = seqId;
    final BgJobManager.BgJobHolder jobHolder = bgJobHolder;
    final TaskId id = taskId;
    int jobId = seqId.mSeqId;
    DispatchRunnable job =
        new DispatchRunnable(13, jobHolder, sequenceIdentifier, id);

    synchronized (jmsService.mPendingTransferJobs)
    {
      jmsService.mPendingTransferJobs.put(jobId, job);
    }
    Handler handler = jmsService.mJmsJobHandler;
    handler.sendMessage(handler.obtainMessage(1, job));
  }

// Initialization on demand holder class
public static abstract class LazyLoader
{
  /**
   * The first access to the holder builds the service, which also starts the handler thread.
   */
  public static final BgJobTransferService INSTANCE = new BgJobTransferService();
}
}
