package com.motorola.camera.mediacodec

import android.hardware.camera2.CameraCharacteristics
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.motorola.camera.ShotType
import com.motorola.camera.Util
import com.motorola.camera.saving.FileName
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent
import java.io.IOException
import java.util.Objects
import java.util.Vector

class MuxerRunnable(mSaveListener: MotionPhotosComponent, val mIsCliDisplay: Boolean) : Runnable {
    @Volatile
    @JvmField
    var mRunning: Boolean = false
    @JvmField
    var mChunks = Vector<BufferChunk>()

    private var mMediaMuxer: MediaMuxer? = null
    private var mVideoTrack = -1
    private var mVideoPath: String? = null
    private var mStartTimeUs: Long = 0
    private var mStopTimeUs: Long = 0
    private var mJobId = 0
    private val mSaveListener: VideoSaveListener = mSaveListener

    init {
        if (mChunks == null) {
            mChunks = Vector()
        }
    }
    fun encodeData(chunks: ArrayList<BufferChunk>, mediaFormat: MediaFormat?, rotation: Int, jobId: Int, endTime : Long) {
        mChunks.clear()
        mChunks.addAll(chunks)
        // An empty list leaves the start time at 0 so that run() takes it from the first sample it
        // writes.
        mStartTimeUs = if (mChunks.isEmpty()) 0 else mChunks[0].bufInfo.presentationTimeUs
        mStopTimeUs = endTime
        try {
            val name = FileName(ShotType.VIDEO, System.currentTimeMillis())
            mJobId = jobId
            name.suffix("_job_$mJobId")
            val file = StorageUtils.createTemporaryFile(name)
            mVideoPath = file.path
            // Each job gets its own temporary file tagged with its job id, so concurrent jobs do
            // not share an output path.
            mMediaMuxer = MediaMuxer(mVideoPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            mMediaMuxer!!.setOrientationHint(Util.correctOrientationRelativeToSensor(rotation,
                    SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING) as Int,
                    SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION) as Int, mIsCliDisplay))

            // Returning here leaves mRunning false; run() then skips writing, and stopping the
            // unstarted muxer is caught as the zero-frame case.
            if (mediaFormat == null) {
                Log.w(TAG, "No video format, aborting start")
                return
            }

            mVideoTrack = mMediaMuxer!!.addTrack(mediaFormat)
            // Writing is enabled only after the muxer has started, because samples cannot be
            // written before start().
            if (mVideoTrack != -1) {
                mMediaMuxer!!.start()
                mRunning = true
            }
        } catch (e: IOException) {
            Log.e(TAG, "Create MediaMuxer failed, " + e.message)
        }
    }

    fun requestStop() {
        mRunning = false
        synchronized(mBufferCheck) {
            if (mChunks != null) {
                if (mChunks.size > 0) {
                    // Pending chunks are dropped, and the stop time moves back to the earliest of
                    // them so the reported duration covers only what was written.
                    mStopTimeUs = mChunks[0].bufInfo.presentationTimeUs
                    mChunks.clear()
                }
            }
            // Wakes run() if it is waiting for chunks, so it can see mRunning is false and finish.
            // The lock is shared by every muxer, so all waiters are woken and each rechecks its own.
            mBufferCheck.notifyAll()
        }

    }

    override fun run() {
        var isEncodeDisabled = false
        while (mRunning) {
            synchronized(mBufferCheck) {
                if (mChunks.isEmpty() && mRunning) {
                    try {
                        mBufferCheck.wait()
                    } catch (e: InterruptedException) {
                        Log.w(TAG, "Forced wakeup from wait")
                    }

                }
            }
            while (!mChunks.isEmpty()) {
                // Taken under the lock, so a requestStop from another thread cannot empty the list
                // between the check and the removal.
                val chunk = synchronized(mBufferCheck) { mChunks.firstOrNull()?.also { mChunks.removeAt(0) } } ?: break
                val presentationTimeUs = chunk.bufInfo.presentationTimeUs
                if (mStartTimeUs == 0L)
                    mStartTimeUs = presentationTimeUs

                // A sample past the stop time ends the recording; any later samples are not
                // written, and the stop time stays where it was.
                if (presentationTimeUs > mStopTimeUs) {
                    val stopTimeUs = mStopTimeUs
                    requestStop()
                    mStopTimeUs = stopTimeUs
                    continue
                }
                // duplicate() gives the muxer its own position and limit, so the chunk's buffer
                // state is left as it was.
                mMediaMuxer!!.writeSampleData(mVideoTrack, Objects.requireNonNull(chunk.buffer).duplicate(), chunk.bufInfo)
            }
        }
        synchronized(mBufferCheck) {
            mChunks.clear()
            mBufferCheck.notifyAll()
        }
        try {
            // A muxer that was never created fails here as one that never started.
            checkNotNull(mMediaMuxer).stop()
            mMediaMuxer!!.release()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "MediaMuxer stop failed, Received 0 buffers and encoded 0 frames")
            // Muxer does not exit gracefully for 0 frames captured. disable encode
            isEncodeDisabled = true
        }
        // Recordings shorter than one second are treated as failed
        if (mStartTimeUs == 0L || mStopTimeUs == 0L || mStopTimeUs - mStartTimeUs < 1000000L) {
            isEncodeDisabled = true
        }
        if (mSaveListener != null) {
            // Duration is converted from microseconds to milliseconds: a 2,500,000 µs span is
            // reported as 2500.
            mSaveListener!!.onVideoSaveComplete(mVideoPath, mJobId, mStartTimeUs, (mStopTimeUs - mStartTimeUs) / 1000,
                    isEncodeDisabled)
        }
    }

    interface VideoSaveListener {
        fun onVideoSaveComplete(videoPath: String?, jobId: Int, starTimesUs: Long, duration: Long, hasError: Boolean)
    }

    companion object {
        private val TAG = MuxerRunnable::class.java.simpleName
        @JvmField
        val mBufferCheck = java.lang.Object()
    }
}
