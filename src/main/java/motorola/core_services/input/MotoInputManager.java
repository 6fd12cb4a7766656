/*
 * Reaches stylus pen state and full-screen pointer icon settings through getInstance(Context),
 * since the constructor is private. Listeners registered together with a Handler receive stylus
 * state changes. Every body here throws RuntimeException.
 */
package motorola.core_services.input;

import android.content.Context;
import android.os.Handler;
import android.view.PointerIcon;

public class MotoInputManager {

    /**
     * With a single abstract method this is a functional interface, so a lambda or method
     * reference can implement it.
     */
    public interface OnStylusPenStateChangedListener {
        void onStylusPenStateChanged(int state);
    }

    private MotoInputManager() { throw new RuntimeException("Stub!"); }

    public static MotoInputManager getInstance(Context context) { throw new RuntimeException("Stub!"); }

    public int getStylusPenState() { throw new RuntimeException("Stub!"); }

    public void setCustomPointerIconForFullScreen(PointerIcon pointerIcon, int iconType, boolean enabled) { throw new RuntimeException("Stub!"); }

    /**
     * Adds a displayId argument to the three-argument overload above.
     */
    public void setCustomPointerIconForFullScreen(PointerIcon pointerIcon, int iconType, boolean enabled, int displayId) { throw new RuntimeException("Stub!"); }

    /**
     * Registration takes a Handler as well as the listener, but unregistering takes only the
     * listener, so keep the listener reference used here.
     */
    public void registerStylusPenStateChangedListener(OnStylusPenStateChangedListener onStylusPenStateChangedListener, Handler handler) { throw new RuntimeException("Stub!"); }

    public void unregisterOnStylusPenStateChangedListener(OnStylusPenStateChangedListener onStylusPenStateChangedListener) { throw new RuntimeException("Stub!"); }
}
