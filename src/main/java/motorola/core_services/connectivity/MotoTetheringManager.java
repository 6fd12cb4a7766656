package motorola.core_services.connectivity;

import android.content.Context;

/** @hide */
public class MotoTetheringManager {

    /**
     * Private and throwing, so instances come only from getInstance.
     */
    private MotoTetheringManager(){
        throw new RuntimeException("Stub!");
    }

    /** get instance : singleton pattern */
    public static MotoTetheringManager getInstance(Context context) {
        // Meant to return one shared instance built from the given Context.
        throw new RuntimeException("Stub!");
    }
    /**
     * Returns the list of interfaces currently tethered to active upstream(s)
     *
     * @return an array of 0 or more Strings of tethered interface names.
     */
    public String[] getTetheredIfaces(){
        // The result may be an empty array, so callers must not assume at least one entry.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the list of regular expressions defining tetherable
     * bluetooth interfaces.
     *
     * @return an array of 0 or more regular expression Strings defining
     *        tetherable bluetooth interfaces.
     */
    public String[] getTetherableBluetoothRegexs(){
        // Each entry is a regular expression, so callers match interface names against it instead
        // of comparing strings directly.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the list of regular expressions defining tetherable usb interfaces.
     * @return an array of 0 or more regular expression Strings defining
     *        tetherable usb interfaces.
     */
    public String[] getTetherableUsbRegexs() {
        throw new RuntimeException("Stub!");
    }
}
