package app.live;

import kotlin.SynchronizedLazyImpl;

public final class SharedLazy {
    public static final SharedLazy INSTANCE = new SharedLazy();
    public static final SynchronizedLazyImpl lazyValue;

    static {
        SynchronizedLazyImpl synchronizedLazyImpl;
        // SynchronizedLazyImpl runs the initializer at most once, even with concurrent first
        // access.
        synchronizedLazyImpl = new SynchronizedLazyImpl(SharedLazyInitializer.INSTANCE);
        lazyValue = synchronizedLazyImpl;
    }
}
