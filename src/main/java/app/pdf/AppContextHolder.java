/*
 * Holds the application Context in public static fields. Callers must store context and set
 * initialized to true before the first getContext call, since nothing here sets either.
 */
package app.pdf;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppContextHolder {
    public static Context context;
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static Context getContext() {
        // The flag is checked first: if it is unset, the call fails with IllegalArgumentException
        // even when a context is stored. If it is set but context is null, the Kotlin
        // uninitialized-property exception is thrown.
        if (!initialized.get()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Context current = context;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sContext");
            throw null;
        }
        return current;
    }

    /** Same as {@link #getContext()}, for the callers that name it so. */
    public static Context appContext() {
        return getContext();
    }
}
