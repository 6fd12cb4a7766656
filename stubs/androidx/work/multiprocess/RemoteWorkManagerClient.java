// Stand-in for androidx.work multi-process support (androidx.work:work-multiprocess, not served here):
// WorkManager (RemoteWorkManager.getInstance) loads this class by name. With no second process to bind
// to here, each call goes to the WorkManager of this process, and its future completes with the result.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.UUID;

/**
 * The library client binds to a WorkManager service in another process and sends each request
 * through a RemoteDispatcher and RemoteCallback; this class uses neither and returns the local
 * futures. A failed result reaches toFuture as an exception from get(), and its cause is passed
 * on, so callers see the operation's own error rather than the wrapper. The listener is added with
 * Runnable::run, so it runs on whichever thread completes the result. combineInternal casts every
 * argument to Continuation, so a continuation from any other class throws ClassCastException.
 */
public class RemoteWorkManagerClient extends RemoteWorkManager {
    final Context mContext;
    final WorkManagerImpl mWorkManager;

    public RemoteWorkManagerClient(Context context, WorkManagerImpl workManager) {
        mContext = context.getApplicationContext();
        mWorkManager = workManager;
    }

    /** A future that completes when the operation ends, or fails with its error. */
    static ListenableFuture<Void> toFuture(Operation operation) {
        SettableFuture<Void> future = SettableFuture.create();
        ListenableFuture<Operation.State.SUCCESS> result = operation.getResult();
        result.addListener(() -> {
            try {
                result.get();
                future.set(null);
            } catch (Throwable throwable) {
                future.setException(throwable.getCause() != null ? throwable.getCause() : throwable);
            }
        }, Runnable::run);
        return future;
    }

    @Override
    public ListenableFuture<Void> enqueue(WorkRequest request) {
        return enqueue(java.util.Collections.singletonList(request));
    }

    @Override
    public ListenableFuture<Void> enqueue(List<WorkRequest> requests) {
        return toFuture(mWorkManager.enqueue(requests));
    }

    @Override
    public ListenableFuture<Void> enqueueUniqueWork(String uniqueWorkName,
            ExistingWorkPolicy existingWorkPolicy, List<OneTimeWorkRequest> work) {
        return toFuture(mWorkManager.enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, work));
    }

    @Override
    public ListenableFuture<Void> enqueueUniquePeriodicWork(String uniqueWorkName,
            ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy, PeriodicWorkRequest periodicWork) {
        return toFuture(mWorkManager.enqueueUniquePeriodicWork(uniqueWorkName,
                existingPeriodicWorkPolicy, periodicWork));
    }

    @Override
    public RemoteWorkContinuation beginWith(List<OneTimeWorkRequest> work) {
        return new Continuation(this, mWorkManager.beginWith(work));
    }

    @Override
    public RemoteWorkContinuation beginUniqueWork(String uniqueWorkName,
            ExistingWorkPolicy existingWorkPolicy, List<OneTimeWorkRequest> work) {
        return new Continuation(this,
                mWorkManager.beginUniqueWork(uniqueWorkName, existingWorkPolicy, work));
    }

    @Override
    public ListenableFuture<Void> enqueue(WorkContinuation continuation) {
        return toFuture(continuation.enqueue());
    }

    @Override
    public ListenableFuture<Void> cancelWorkById(UUID id) {
        return toFuture(mWorkManager.cancelWorkById(id));
    }

    @Override
    public ListenableFuture<Void> cancelAllWorkByTag(String tag) {
        return toFuture(mWorkManager.cancelAllWorkByTag(tag));
    }

    @Override
    public ListenableFuture<Void> cancelUniqueWork(String uniqueWorkName) {
        return toFuture(mWorkManager.cancelUniqueWork(uniqueWorkName));
    }

    @Override
    public ListenableFuture<Void> cancelAllWork() {
        return toFuture(mWorkManager.cancelAllWork());
    }

    @Override
    public ListenableFuture<List<WorkInfo>> getWorkInfos(WorkQuery workQuery) {
        return mWorkManager.getWorkInfos(workQuery);
    }

    @Override
    public ListenableFuture<Void> setProgress(UUID id, Data data) {
        return new WorkProgressUpdater(mWorkManager.getWorkDatabase(),
                mWorkManager.getWorkTaskExecutor()).updateProgress(mContext, id, data);
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(String id, ForegroundInfo foregroundInfo) {
        return new WorkForegroundUpdater(mWorkManager.getWorkDatabase(), mWorkManager.getProcessor(),
                mWorkManager.getWorkTaskExecutor())
                .setForegroundAsync(mContext, UUID.fromString(id), foregroundInfo);
    }

    /** A chain of work begun through this client. */
    static class Continuation extends RemoteWorkContinuation {
        private final RemoteWorkManagerClient mClient;
        private final WorkContinuation mContinuation;

        Continuation(RemoteWorkManagerClient client, WorkContinuation continuation) {
            mClient = client;
            mContinuation = continuation;
        }

        @Override
        public RemoteWorkContinuation then(List<OneTimeWorkRequest> work) {
            return new Continuation(mClient, mContinuation.then(work));
        }

        @Override
        public ListenableFuture<Void> enqueue() {
            return mClient.enqueue(mContinuation);
        }

        @Override
        protected RemoteWorkContinuation combineInternal(List<RemoteWorkContinuation> continuations) {
            List<WorkContinuation> chains = new java.util.ArrayList<>();
            chains.add(mContinuation);
            for (RemoteWorkContinuation continuation : continuations) {
                chains.add(((Continuation) continuation).mContinuation);
            }
            return new Continuation(mClient, WorkContinuation.combine(chains));
        }
    }
}
