/*
 * Plays a fixed raw sound through a MediaPlayer stored in the shared camera data and reused across
 * calls. call creates the player if it is missing and prepares it. If preparing fails, it releases
 * the player, creates a new one and tries once more. It then attaches a MediaStatusWrapper as the
 * info, error and completion listener and starts playback. The wrapper forwards each player event
 * to the MediaStatusListener through the app's posting methods, and an error also releases and
 * clears the stored player.
 */
package com.motorola.camera.device.callables;

import com.motorola.camera.panorama.PanoCallableReturn;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.ui.SettingSoundPlayer;
import com.motorola.camera3.R;

public final class MediaPlayerCallable extends CameraCallable {
    public final int mSoundId;
    public final MediaStatusListener mStatusListener;
    /**
     * Passed to each new MediaStatusWrapper, where it enables the 150 ms completion delay on
     * Android 13 and later.
     */
    public boolean mDelay;

    public MediaPlayerCallable(MediaStatusListener statusListener, CameraListener callback,
            Handler handler, boolean delay) {
        super(null, callback, handler);
        mSoundId = R.raw.video_record;
        mStatusListener = statusListener;
        mDelay = delay;
    }

    @Override
    public PanoCallableReturn call() {
        // The player lives in the camera data rather than in this object, so later calls and
        // resetPlayer all act on the same instance.
        MediaPlayer player = getCameraData().mPlayer;
        if (player == null) {
            getCameraData().mPlayer = new MediaPlayer();
            player = getCameraData().mPlayer;
        }

        if (preparePlayer(player) == false) {
            // A full release (reset=true) clears mPlayer, so the retry below always prepares a new
            // MediaPlayer instead of the one that failed.
            resetPlayer(getCameraData(), true);
            if (getCameraData().mPlayer == null) {
                getCameraData().mPlayer = new MediaPlayer();
            }
            player = getCameraData().mPlayer;
            // Only one retry is made; a second failure returns the exception without playing
            // anything.
            if (preparePlayer(player) == false) {
                return new PanoCallableReturn(
                        new IllegalStateException("Can't prepare player"));
            }
        }

        // One wrapper serves all three listener roles, so completion, error and info for this
        // playback share the same listener and delay flag.
        MediaStatusWrapper mediaStatusWrapper = new MediaStatusWrapper(mStatusListener, mDelay);
        player.setOnInfoListener(mediaStatusWrapper);
        player.setOnErrorListener(mediaStatusWrapper);
        player.setOnCompletionListener(mediaStatusWrapper);

        try {
            player.start();
        } catch (IllegalStateException e) {
            Log.e(MediaPlayerCallable.class.getSimpleName(), "playing tone failed: " + e);
            // Here the player is only reset, not released, so it stays in the camera data for the
            // next call.
            resetPlayer(getCameraData(), false);
            return new PanoCallableReturn(
                    new IllegalStateException("Can't prepare player"));
        }

        // A null value with no exception is the success result.
        return new PanoCallableReturn((Object) null);
    }

    /**
     * With reset=false the player is reset and loses its completion listener but is kept for
     * reuse; with reset=true it is also released and the field is set to null.
     */
    public static void resetPlayer(CameraHandlerThread.CameraData data, boolean reset) {
        if (data.mPlayer == null) {
            return;
        }
        try {
            data.mPlayer.reset();
            data.mPlayer.setOnCompletionListener(null);
            if (reset) {
                data.mPlayer.release();
                data.mPlayer = null;
            }
        } catch (IllegalStateException e) {
            Log.e(MediaPlayerCallable.class.getSimpleName(), e.getMessage(), e);
            // If reset throws IllegalStateException, the reference is dropped, so the next call
            // creates a new player.
            data.mPlayer = null;
        }
    }

    public boolean preparePlayer(MediaPlayer player) {
        // Opens a fresh descriptor for the raw resource on each attempt; a null result fails
        // before the player is touched.
        AssetFileDescriptor fileDescriptor =
                CameraApp.sInstance.getResources().openRawResourceFd(mSoundId);
        if (fileDescriptor == null) {
            return false;
        }

        try {
            // Resetting first returns a reused player to its idle state, which setDataSource
            // requires.
            player.reset();
            player.setDataSource(fileDescriptor);
            player.setAudioAttributes(SettingSoundPlayer.getNotificationSoundAttributes());
            // prepare is synchronous, so playback can start as soon as this method returns true.
            player.prepare();
        } catch (Exception e) {
            Log.e(MediaPlayerCallable.class.getSimpleName(), e.getMessage(), e);
            return false;
        } finally {
            // The descriptor is closed on both success and failure, after setDataSource has
            // already consumed it.
            Util.closeSilently(fileDescriptor);
        }
        return true;
    }

    @Override
    public String getTag() {
        return MediaPlayerCallable.class.getSimpleName();
    }

    /** Runs the status callback on the app's main thread. */
    public final void runOnUiThread(Runnable runnable) {
        CameraApp.sInstance.postRunnable(runnable);
    }

    /**
     * Adapts MediaPlayer callbacks into MediaStatusListener.Status values of type COMPLETION,
     * ERROR or INFO, carrying the what and extra codes; completion always reports 0 and 0.
     */
    public final class MediaStatusWrapper
            implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener {
        public final MediaStatusListener mListener;
        public final Boolean mPlayDelay;

        public MediaStatusWrapper(MediaStatusListener listener, boolean playDelay) {
            mListener = listener;
            mPlayDelay = playDelay;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mListener != null) {
                MediaStatusListener.Status newCallbackStatus = new MediaStatusListener.Status(MediaStatusListener.Status.TYPE.COMPLETION, 0, 0);
                // On Android 13+ the completion callback can be held back briefly
                if (Util.isAtLeastBuildVersion(Build.VERSION_CODES.TIRAMISU) && mPlayDelay) {
                    // This path calls the listener directly after the delay instead of going
                    // through onStatus. It is taken only when both the Android 13 check and
                    // mPlayDelay hold; for example, mDelay=false on Android 13 takes the immediate
                    // path.
                    CameraApp.sInstance.postDelayed(
                            () -> mListener.onStatusCallback(newCallbackStatus),
                            150L);
                } else {
                    onStatus(newCallbackStatus);
                }
            }

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Log.e(MediaPlayerCallable.class.getSimpleName(),
                    "playing tone error: " + what + ", " + extra);
            boolean wasCalled = false;
            // The stored player is released and cleared before the listener is told, so a
            // following call starts with a new player.
            resetPlayer(getCameraData(), true);
            if (mListener != null) {
                onStatus(new MediaStatusListener.Status(MediaStatusListener.Status.TYPE.ERROR, what,
                        extra));
                wasCalled = true;
            }
            // Under MediaPlayer's contract, returning false here makes the player call
            // onCompletion as well; this happens only when no listener is set, and onCompletion
            // then does nothing.
            return wasCalled;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            boolean wasCalled = false;
            if (mListener != null) {
                onStatus(new MediaStatusListener.Status(MediaStatusListener.Status.TYPE.INFO, what,
                        extra));
                wasCalled = true;
            }
            // Reports the info as handled only when a listener received it.
            return wasCalled;
        }

        public void onStatus(MediaStatusListener.Status status) {
            // Events are never delivered on the calling thread; runOnUiThread posts them through
            // the app instance.
            runOnUiThread(() -> mListener.onStatusCallback(status));
        }
    }
}
