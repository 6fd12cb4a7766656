/*
 * Subclassed to receive onGameOptStateChanged with an optKey and a Bundle. Every body here throws
 * RuntimeException.
 */
package motorola.core_services.misc;

import android.os.Bundle;

public class MotoGameOptObserver {
    public MotoGameOptObserver() { throw new RuntimeException("Stub!"); }

    public void onGameOptStateChanged(String optKey, Bundle params) { throw new RuntimeException("Stub!"); }
}
