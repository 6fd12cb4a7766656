package app.live;

import android.content.Context;

import app.pdf.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanSessionFactory {
    public static final ScanSessionFactory INSTANCE = new ScanSessionFactory();
    /** The same factory, under the name the Kotlin callers read. */
    public static final ScanSessionFactory instance = INSTANCE;
    public static final AtomicBoolean sessionsEnabled = new AtomicBoolean(false);

    public final ScanSession createScanSession(ResumableSession resumable) {
        // Creation is allowed once either flag is set. Otherwise it throws.
        if (!sessionsEnabled.get() && !AppContextHolder.initialized.get()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The instanceof check also turns a null argument into null.
        return new ScanSession(!(resumable instanceof ResumableSession) ? null : resumable);
    }

    /** Gives the scanner the app's context; sessions can be created from then on. */
    public static void initialize(Context context) {
        AppContextHolder.context = context.getApplicationContext();
        AppContextHolder.initialized.set(true);
    }
}
