// Stand-in for androidx.work multi-process support (androidx.work:work-multiprocess, not served here):
// the callback a remote WorkManager call answers; its future completes with the answer or the failure.
package androidx.work.multiprocess;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public class RemoteCallback extends IWorkManagerImplCallback.Stub {
    private final SettableFuture<byte[]> mFuture = SettableFuture.create();

    public ListenableFuture<byte[]> getFuture() {
        return mFuture;
    }

    @Override
    public void onSuccess(byte[] response) {
        mFuture.set(response);
    }

    @Override
    public void onFailure(String error) {
        mFuture.setException(new RuntimeException(error));
    }
}
