/*
 * Subclassed to receive the no-argument onChange. Both bodies throw RuntimeException.
 */
package motorola.core_services.misc;

public class MotoWaterfallObserver {
    public MotoWaterfallObserver() { throw new RuntimeException("Stub!"); }

    public void onChange() { throw new RuntimeException("Stub!"); }
}
