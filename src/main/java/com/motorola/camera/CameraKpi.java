/*
 * Times camera operations keyed by KPI and reports each finished duration. startKpiRecord stores a
 * start time from SystemClock.elapsedRealtime in mCameraKpis. endKpiRecord subtracts that start
 * time from an end time, removes the entry and passes the result to commitKpiRecord.
 * commitKpiRecord logs it when the Util flags allow and calls every listener that setKpiListener
 * registered for that KPI in mListener. A start must come before its end, or the end returns 0 and
 * reports nothing. Listener changes and commits lock this object, but the start-time map is read
 * and written without a lock.
 */
package com.motorola.camera;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CameraKpi
{
  public final HashMap<KPI, Long> mCameraKpis = new HashMap();
  public final HashMap<KPI, ArrayList<CameraKpiListener>> mListener = new HashMap();

  public final boolean isRecordRepeating()
  {
    // True while any of the three startup or toggle timers has been started and not yet ended or
    // removed.
    return (this.mCameraKpis.containsKey(KPI.TOTAL_STARTUP_O)) || (this.mCameraKpis.containsKey(KPI.TOGGLE_CAMERA_O)) || (this.mCameraKpis.containsKey(KPI.TOGGLE_MODE_O));
  }

  public final long endKpiRecord(KPI kpi, Long endTime)
  {
    long elapsed = 0L;
    Long startTime = this.mCameraKpis.get(kpi);
    // With no recorded start, the method returns 0 and neither logs nor notifies listeners.
    if (startTime != null)
    {
      // Example: a start at 1000 and an end at 1250 give 250 ms.
      elapsed = endTime.longValue() - startTime.longValue();
      if (Util.KPI_TIMELINE)
      {
        // In timeline mode, the third argument carries the real start time, so the log can show
        // it.
        commitKpiRecord(kpi, Long.valueOf(elapsed), startTime, -1);
      }
      else
      {
        synchronized (this)
        {
          // Outside timeline mode, the elapsed value also fills the start-time slot, which is
          // logged only in timeline mode.
          commitKpiRecord(kpi, Long.valueOf(elapsed), Long.valueOf(elapsed), -1);
        }
      }
      // Clearing the entry means a second end call for the same KPI returns 0 instead of
      // re-reporting.
      this.mCameraKpis.remove(kpi);
    }
    return elapsed;
  }

  public final boolean contains(KPI kpi)
  {
    return this.mCameraKpis.containsKey(kpi);
  }

  public final long endKpiRecord(KPI kpi)
  {
    // Uses the same clock as startKpiRecord, so the difference is in milliseconds.
    return endKpiRecord(kpi, Long.valueOf(SystemClock.elapsedRealtime()));
  }

  public final void logKeyProgress(String progress)
  {
    long now = SystemClock.elapsedRealtime();
    if (Util.KPI_TIMELINE)
      Log.i("CameraKpiTag", "lkp: " + progress + " : " + now);
  }

  public final void removeKpiRecord(KPI kpi)
  {
    this.mCameraKpis.remove(kpi);
  }

  public final void startKpiRecord(KPI kpi)
  {
    // Starting again before ending overwrites the earlier start time.
    this.mCameraKpis.put(kpi, Long.valueOf(SystemClock.elapsedRealtime()));
  }

  public final synchronized void commitKpiRecord(KPI kpi, Long duration, Long startTime, int extra)
  {
    // Logging needs Util.KPI in both branches. Util.KPI_TIMELINE only adds the start time to the
    // line. Listeners run whatever the flags are.
    if (Util.KPI_TIMELINE)
    {
      if (Util.KPI)
        Log.i("CameraKpiTag", kpi + " : " + duration + " ms, start: " + startTime);
    }
    else if (Util.KPI)
      Log.i("CameraKpiTag", kpi + " : " + duration + " ms");
    ArrayList<CameraKpiListener> listeners = this.mListener.get(kpi);
    if (listeners != null)
    {
      Iterator<CameraKpiListener> iterator = listeners.iterator();
      while (iterator.hasNext())
        iterator.next().onKpiUpdate(kpi, duration.longValue(), extra);
    }
  }

  public final synchronized void setKpiListener(CameraKpiListener listener, List<KPI> kpis)
  {
    // A null listener or list changes nothing.
    if ((kpis == null) || (listener == null))
      return;
    Iterator<KPI> iterator = kpis.iterator();
    while (iterator.hasNext())
    {
      KPI kpi = iterator.next();
      ArrayList<CameraKpiListener> listeners = this.mListener.get(kpi);
      if (listeners == null)
      {
        listeners = new ArrayList<>();
        this.mListener.put(kpi, listeners);
      }
      // Registration is idempotent per KPI, so each listener is called at most once per commit.
      if (!listeners.contains(listener))
        listeners.add(listener);
    }
  }

  public final synchronized void unsetKpiListener(CameraKpiListener listener, List<KPI> kpis)
  {
    if ((kpis == null) || (listener == null))
      return;
    Iterator<KPI> iterator = kpis.iterator();
    while (iterator.hasNext())
    {
      KPI kpi = iterator.next();
      ArrayList<CameraKpiListener> listeners = this.mListener.get(kpi);
      if (listeners != null)
      {
        listeners.remove(listener);
        // Empty lists are dropped, so commitKpiRecord finds null for a KPI with no listeners.
        if (listeners.isEmpty())
          this.mListener.remove(kpi);
      }
    }
  }

  public static enum KPI
  {
    AWB_AE_CONVERGENCE,
    AUTO_EXPOSURE,
    AUTO_FOCUS,
    BLUR_CHECKIN,
    CAMERA_OPEN_TASK_RUNTIME,
    CAMERA_RECEIVER,
    CAMERA_READY,
    CAPTURE_WAIT_ON_SAVE,
    CLOSE_SESSION,
    CREATE_SURFACE,
    CREATE_SESSION,
    FRAME_COLLECTED,
    FSM_IDLE,
    GET_MEDIA_DATA,
    HAL_ABORT_CAPTURES,
    HAL_CLOSE_SESSION,
    HAL_FOCUS_CALLBACK,
    HAL_GET_PARAMS,
    HAL_PICTURE_CALLBACK_JPEG,
    HAL_PICTURE_CALLBACK_POST_VIEW,
    HAL_PICTURE_CALLBACK_RAW,
    HAL_OPEN,
    HAL_OPEN_CAMERA,
    HAL_CREATE_SESSION,
    HAL_SET_REPEATING,
    HAL_SET_REPEATING_TO_FIRST_FRAME,
    HAL_RELEASE,
    HAL_SET_PARAMS,
    HAL_SHUTTER_CALLBACK,
    MR_PREPARE,
    MR_START,
    MR_STOP,
    MR_RELEASE,
    MULTI_SHOT_TO_SHOT,
    MULTI_SHOT_AVG,
    MULTI_SHOT_COUNT,
    ON_CREATE,
    ON_PAUSE,
    ON_RESUME,
    ON_START,
    OPEN_CAMERA,
    PANORAMA_SAVE,
    VIDEO_COMPLETION,
    SAVE_IMAGE_DB,
    SAVE_IMAGE_FILE,
    SET_PREVIEW_DISPLAY,
    SET_CONTENT_VIEW,
    SHOT_TO_SHOT_APP_BG_JOB_PREPARE,
    SHOT_TO_SHOT_JPEG_REQUEST,
    SHOT_TO_SHOT_MCF_BG_JOB_PREPARE,
    SHOT_TO_SHOT_MCF_PROCESS,
    SHOT_TO_SHOT_YUV_CAPTURE,
    SHOT_TO_SHOT_O,
    SHOT_TO_SHOT_UI_O,
    SHUTTER_LAG_O,
    SHUTTER_TO_ON_DEMAND_REQUEST_LAG,
    SHUTTER_TO_MCF_LAG,
    START_PREVIEW,
    START_TO_HAL_OPEN,
    START_WAIT_FOR_RESUME_ACTIVITY,
    STARTUP_PREVIEW_FRAME_O,
    RESUME_TO_OPEN_CAMERA,
    TAP_FOCUS_O,
    TAP_TO_TAKE_PICTURE,
    TOGGLE_CAMERA_O,
    TOGGLE_CAMERA_TOTAL,
    TOGGLE_MODE_O,
    TOTAL_CAPTURE_TIME_O,
    TOTAL_COLD_O,
    TOTAL_STARTUP_O,
    TOTAL_STARTUP_W_CAF_O,
    TOUCH_FOCUS,
    UI_SHOW,
    UI_START,
    WAIT_MOTION_VIDEO,
    ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O,
    ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O,
    ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O,
    ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O,
    ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O,
    ADOBE_SCAN_SAVE_TIME_O,
    AUTO_ENHANCE_PROCESSING_TIME_O,
    BARCODE_SCANNING_TIME,
    TOTAL_JPEG_ENCODING_TIME_O,
    VIDEO_CREATE_FD,
    ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O;
  }

  /**
   * Receives each committed duration in milliseconds, together with the extra value given to
   * commitKpiRecord.
   */
  public static abstract interface CameraKpiListener
  {
    public abstract void onKpiUpdate(CameraKpi.KPI kpi, long duration, int extra);
  }
}
