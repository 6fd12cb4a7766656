package app.live;

import app.pdf.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanSessionFactory {
    public static final ScanSessionFactory INSTANCE = new ScanSessionFactory();
    public static final AtomicBoolean sessionsEnabled = new AtomicBoolean(false);

    public final ScanSessionImpl createScanSession(ResumableSession resumable) {
        // Creation is allowed once either flag is set. Otherwise it throws.
        if (!sessionsEnabled.get() && !AppContextHolder.initialized.get()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The instanceof check also turns a null argument into null.
        return new ScanSessionImpl(!(resumable instanceof ResumableSession) ? null : resumable);
    }
}
