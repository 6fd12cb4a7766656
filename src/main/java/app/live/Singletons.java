package app.live;

import app.annot.PageCollection;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    /**
     * Created during class initialization and shared by every user of this class.
     */
    public static final PageCollection sharedState = new PageCollection();
}
