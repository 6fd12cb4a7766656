// Stand-in for androidx.work multi-process support (androidx.work:work-multiprocess, not served here):
// one call made on the remote WorkManager's binder, answered through the callback.
package androidx.work.multiprocess;

import android.os.IInterface;

public interface RemoteDispatcher<T extends IInterface> {
    void execute(T binder, RemoteCallback callback) throws Throwable;
}
