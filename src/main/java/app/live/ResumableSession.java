package app.live;


import kotlin.SynchronizedLazyImpl;
import com.adobe.scan.sdk.ScanSession;

public final class ResumableSession {
    public ScanSession.ResumableState.Callbacks callbacks;
    public final String sessionName;
    public final SynchronizedLazyImpl lazyPrimary;
    public final SynchronizedLazyImpl lazySecondary;

    public ResumableSession(String sessionName) {
        this.sessionName = sessionName;
        // The integer picks which initializer branch runs. Both values are computed at most once,
        // on first access, under a lock.
        SessionLazyInitializer primaryInitializer = new SessionLazyInitializer(this, 1);
        lazyPrimary = new SynchronizedLazyImpl(primaryInitializer);
        SessionLazyInitializer secondaryInitializer = new SessionLazyInitializer(this, 0);
        lazySecondary = new SynchronizedLazyImpl(secondaryInitializer);
    }
}
