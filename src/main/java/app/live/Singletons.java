package app.live;

import app.annot.PathRecorder;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    /**
     * Created during class initialization and shared by every user of this class.
     */
    public static final PathRecorder sharedState = new PathRecorder();
}
