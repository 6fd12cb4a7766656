// Stand-in for the phone maker's platform wrapper of an input monitor (motorola.wrap.android.view, part of
// its system image, absent on an ordinary device): the type motorola.proxy.input.InputManager_proxy hands
// out; the app calls none of its members.
package motorola.wrap.android.view;

public class InputMonitor_wrap {
    public InputMonitor_wrap() {
    }
}
