package app.live;

import app.annot.PageCollection;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    /**
     * Created during class initialization and shared by every user of this class.
     */
    public static final PageCollection sharedState = new PageCollection();
    /** The same pool, as the frame code names it: byte arrays reused between camera frames. */
    public static final PageCollection byteCache = sharedState;
}
