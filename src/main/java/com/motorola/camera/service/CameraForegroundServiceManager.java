package com.motorola.camera.service;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.scenedetection.SceneDetectionHelper;
import com.motorola.camera.settings.SettingsHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reference-counts clients that want background processing; the first client starts and binds JMS,
 * and the last one to leave stops it.
 */
public final class CameraForegroundServiceManager {
    private static final String TAG = "CameraForegroundServiceManager";

    // Acquire this lock before accessing mClientVotes
    public final Object mLock = new Object();

    // Map<ClientId, VoteCount> maintains a list of current clients who have
    // requested a foreground service.
    // Used to track overall vote count and perform tracking of client state changes.
    public final HashMap<String, Integer> mClientVotes = new HashMap<>();

    public final CameraForegroundServiceManagerListener mBgJobListener = new CameraForegroundServiceManagerListener();

    /**
     * Each call adds one vote for clientId, and remove must be called once per add before the
     * client leaves the map.
     */
    public static void add(final @NonNull String clientId) {
        final CameraForegroundServiceManager serviceManager = CameraForegroundServiceManager.LazyLoader.INSTANCE;
        synchronized(serviceManager.mLock) {
            Integer count = serviceManager.mClientVotes.get(clientId);
            if(count == null) {
                // New client
                if(serviceManager.mClientVotes.isEmpty()) {
                    // No active client. Earlier JMS stop request may be pending.
                    if(SettingsHelper.isBgServiceProcessingEnable()
                        && !FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS
                        && FeaturesUtil.SUPPORT_BG_SERVICE) {
                        final JmsServiceInterface jmsInterface = CameraApp.sInstance.getJmsInterface();
                        jmsInterface.getExecutor().submit(jmsInterface::startAndBindJMS);
                    }
                    // The lens callback is registered only on API 34 and later, and remove
                    // unregisters it under the same condition.
                    if(Util.isAtLeastBuildVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                        CameraApp.sInstance.postRunnable(SceneDetectionHelper::registerLensCallback);
                    }
                }
                // Each key always maps to a count of at least 1, because remove deletes the entry
                // when it reaches zero.
                count = 1;
            } else {
                ++count;
            }
            serviceManager.mClientVotes.put(clientId, count);
        }
    }

    public static void remove(final @NonNull String clientId) {
        final CameraForegroundServiceManager serviceManager = CameraForegroundServiceManager.LazyLoader.INSTANCE;
        synchronized(serviceManager.mLock) {
            Integer count = serviceManager.mClientVotes.get(clientId);
            // A remove without a matching add is logged and otherwise ignored, so counts never go
            // negative.
            if(count == null) {
                // Client must've already been removed
                Log.w(TAG, "Client not found: " + clientId);
            } else if((--count) <= 0) {
                serviceManager.mClientVotes.remove(clientId);

                // Last client, attempt to stop the JMS.
                if(serviceManager.mClientVotes.isEmpty()) {
                    if(SettingsHelper.isBgServiceProcessingEnable()
                        && !FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS
                        && FeaturesUtil.SUPPORT_BG_SERVICE) {
                        final BgJobManager bgJobMgr = BgJobManager.LazyLoader.INSTANCE;
                        if(bgJobMgr.mBgJobHolderMap.isEmpty()) {
                            // Queue is empty, stop the JMS right away
                            final JmsServiceInterface jmsInterface = CameraApp.sInstance.getJmsInterface();
                            jmsInterface.getExecutor().submit(new McfTask(jmsInterface, 23));
                        } else {
                            // Jobs are still queued: stop once the queue empties,
                            // with a timeout as fallback.
                            bgJobMgr.mBjJobMgrListener.add(serviceManager.mBgJobListener);
                            final CameraApp mainApp = CameraApp.sInstance;
                            final Set<?> jobs;
                            // The key set is copied under the map's lock so the timeout acts on a
                            // snapshot of the jobs queued right now.
                            synchronized (bgJobMgr.mBgJobHolderMap) {
                                jobs = new HashSet<>(bgJobMgr.mBgJobHolderMap.keySet());
                            }
                            mainApp.postDelayed(() -> stopJmsServiceOnTimeout(jobs), 10 * 1000);
                        }
                    }
                    if(Util.isAtLeastBuildVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                        CameraApp.sInstance.postRunnable(SceneDetectionHelper::unRegisterLensCallback);
                    }
                }
            } else {
                serviceManager.mClientVotes.put(clientId, count);
            }
        }
    }

    /**
     * Fallback when the queued jobs don't finish within the timeout: unless a client came back
     * meanwhile or the queue already ran empty (the listener is then gone), the JMS is stopped
     * with the jobs still queued.
     */
    public static void stopJmsServiceOnTimeout(final Set<?> jobs) {
        final CameraForegroundServiceManager serviceManager = CameraForegroundServiceManager.LazyLoader.INSTANCE;
        synchronized(serviceManager.mLock) {
            if(!serviceManager.mClientVotes.isEmpty()) {
                return;
            }
        }
        final BgJobManager bgJobMgr = BgJobManager.LazyLoader.INSTANCE;
        if(!bgJobMgr.mBjJobMgrListener.contains(serviceManager.mBgJobListener)) {
            return;
        }
        synchronized (bgJobMgr.mBgJobHolderMap) {
            for(Object job : jobs) {
                if(bgJobMgr.mBgJobHolderMap.containsKey(job)) {
                    Log.w(TAG, "Stopping JMS with job still queued: " + job);
                }
            }
        }
        new McfTask(serviceManager.mBgJobListener, 22).run();
    }

/**
 * Holder class that creates the shared manager on first use of INSTANCE.
 */
public static abstract class LazyLoader {
    public static final CameraForegroundServiceManager INSTANCE = new CameraForegroundServiceManager();
}
}
