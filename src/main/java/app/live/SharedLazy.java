package app.live;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SharedLazy {
    public static final SharedLazy INSTANCE = new SharedLazy();
    public static final Lazy lazyValue;

    static {
        Lazy synchronizedLazyImpl;
        // The synchronized lazy runs the initializer at most once, even with concurrent first
        // access.
        synchronizedLazyImpl = LazyKt.lazy(ClassifierFactory.INSTANCE);
        lazyValue = synchronizedLazyImpl;
    }
}
