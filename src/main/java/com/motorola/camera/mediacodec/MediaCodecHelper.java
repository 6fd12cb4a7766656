/*
 * Drives a MediaCodec on its own worker thread. start() starts the codec, queues START and
 * launches the thread, which then alternates between filling input from the callback and handing
 * output back to it. Control reaches the thread only through the bounded event queue, and the
 * feeding and draining methods also post end-of-stream events to that queue. stop() posts STOP,
 * waits a bounded time for the thread, then stops and releases the codec.
 */
package com.motorola.camera.mediacodec;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.internal.Reflection;

/**
 * Mediacodec helper class which runs a worker thread and performs i/o operations.
 */
public final class MediaCodecHelper {

    public enum EventType {
        START,
        STOP,
        PAUSE,
        RESUME,
        EOF_INPUT,
        EOF_OUTPUT
    }

    public final String TAG;
    /**
     * Output dequeue waits up to 100 ms. While running, poll() never blocks, so this wait is also
     * what paces the worker loop.
     */
    public final long DEQUEUE_TIMEOUT_US = 100000;
    /**
     * Longest time stop() waits for the worker to exit before interrupting it.
     */
    public final long SHUTDOWN_TIMEOUT_MS = 3000; // 3s

    public final MediaCodec codec;
    public final Thread workerThread;
    public final LinkedBlockingQueue<EventType> eventQueue;
    public final MediaCodecHelperCallback callback;
    public final boolean showToast;

    /**
     * Chooses surface or buffer input in processInput, which reads it on the worker thread; set it
     * before start() so the thread sees the value.
     */
    public boolean isUsingVideoSurface = false;

    public MediaCodecHelper(MediaCodec codec, MediaCodecHelperCallback callback){
        this(codec, callback, true);
    }

    /**
     * Constructs a new MediaCodecHelper.
     */
    public MediaCodecHelper(MediaCodec codec, MediaCodecHelperCallback callback, boolean showToast) {
        this.codec = codec;
        this.callback = callback;
        this.showToast = showToast;
        // Capacity 32; offer() returns false and drops the event when 32 are already pending.
        this.eventQueue = new LinkedBlockingQueue(32);
        this.workerThread = new Thread(() -> {
            // Event loop: feeds input and drains output until stopped or the stream ends
            boolean running = false;
            boolean inputDone = false;
            try {
                while (true) {
                    // While paused or not yet started, take() blocks until an event arrives. While
                    // running, poll() returns null at once when nothing is queued, so the loop
                    // keeps pumping buffers.
                    EventType event = running ? eventQueue.poll() : eventQueue.take();
                    if (event == EventType.START || event == EventType.RESUME) {
                        running = true;
                    } else if (event == EventType.PAUSE) {
                        running = false;
                    } else if (event == EventType.EOF_INPUT) {
                        // Input is finished but the codec may still hold frames, so the loop keeps
                        // draining output until EOF_OUTPUT.
                        inputDone = true;
                    } else if (event == EventType.STOP || event == EventType.EOF_OUTPUT) {
                        // Leaving the loop does not touch the codec; stop() is what stops and
                        // releases it.
                        return;
                    }
                    if (running) {
                        if (!inputDone) {
                            processInput();
                        }
                        processOutput();
                    }
                }
            } catch (InterruptedException e) {
                // Interrupted by stop(); just leave the loop
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Any codec or callback failure is reported here and ends the worker.
                callback.handleError(e);
            }
        });
        // Combines the class's simple name and the codec name, giving for example
        // MediaCodecHelper:<codec name>.
        this.TAG = String.format("%s:%s", Reflection.getOrCreateKotlinClass(MediaCodecHelper.class).getSimpleName(), codec.getName());
    }

    public final void processInput() {
        boolean processEOS = false;

        if (isUsingVideoSurface) {
            // With a surface as codec input there are no input buffers to fill; only check
            // whether the callback signals the end of the stream.
            BufferChunk chunk = callback.handleInput(null);
            if (chunk != null) {
                if ((chunk.bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    codec.signalEndOfInputStream();
                    processEOS = true;
                }
            } else {
                // With surface input, a null chunk marks input as done without calling
                // signalEndOfInputStream.
                processEOS = true;
            }
        } else {
            int inputBufferId;
            // Fills as many free input buffers as the codec offers without waiting. The loop stops
            // when none is free (negative id), after end of stream, or as soon as an event is
            // queued, so PAUSE or STOP are not held up.
            do {
                inputBufferId = codec.dequeueInputBuffer(0);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                    BufferChunk chunk = callback.handleInput(inputBuffer);
                    if (chunk != null) {
                        codec.queueInputBuffer(inputBufferId, 0, chunk.bufInfo.size, chunk.bufInfo.presentationTimeUs, chunk.bufInfo.flags);
                        if ((chunk.bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            processEOS = true;
                            break;
                        }
                    } else {
                        // Submit EOS to end processing
                        codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        processEOS = true;
                        break;
                    }
                }
            } while (inputBufferId >= 0 && !processEOS && eventQueue.isEmpty());
        }

        if (processEOS) {
            // The worker reads this on a later pass and stops calling processInput.
            eventQueue.offer(EventType.EOF_INPUT);
        }
    }

    public final void processOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outBufId = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
        if (outBufId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // No output yet; try again on the next pass
        } else if (outBufId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Let the callback pick up the new output format
            callback.handleFormatChanged(codec);
        } else if (outBufId < 0) {
            Log.e(TAG, "Got invalid output status " + outBufId);
        } else { // outBufId >= 0
            ByteBuffer outputBuffer = codec.getOutputBuffer(outBufId);
            if (outputBuffer != null) {
                // Narrows the buffer to the valid payload: offset 16 and size 100 give position 16
                // and limit 116.
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
            }

            // This helper never calls releaseOutputBuffer; the chunk carries the buffer index and
            // the codec along with the data.
            callback.handleOutput(new BufferChunk(outputBuffer, info, outBufId, codec));

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                // Ends the worker loop after the callback has received the last buffer.
                eventQueue.offer(EventType.EOF_OUTPUT);
            }
        }
    }

    public final void start() {
        codec.start();
        // START is queued before the thread runs, so its first take() returns it. A Thread can be
        // started only once, so start() works once per helper.
        eventQueue.offer(EventType.START);
        workerThread.start();
    }

    public final void stop() {
        // If the worker already exited on EOF_OUTPUT, STOP stays unread and join() returns at
        // once.
        eventQueue.offer(EventType.STOP);

        try {
            workerThread.join(SHUTDOWN_TIMEOUT_MS);

            if (workerThread.isAlive() == true) {
                Log.w(TAG, "codec looper thread still alive, interrupt");
                // Interrupting wakes a worker blocked in take(), which then leaves through its
                // InterruptedException handler.
                workerThread.interrupt();
            }
        } catch (InterruptedException ie) {
            Log.e(TAG, "Failed to stop codec thread: " + ie.getMessage());
        }

        // Runs whether or not the worker has exited, after at most the join timeout.
        try {
            codec.stop();
            codec.release();
        } catch (IllegalStateException se) {
            Log.e(TAG, "Failed to stop/release codec");
        }
    }
}
