package motorola.core_services.connectivity;

import android.content.Context;

import java.net.InetAddress;

/** @hide */
public class MotoConnectivityManager {

    /**
     * Private and throwing, so instances come only from getInstance.
     */
    private MotoConnectivityManager(){
        throw new RuntimeException("Stub!");
    }

    /** get instance : singleton pattern */
    public static MotoConnectivityManager getInstance(Context context) {
        // Meant to return one shared instance built from the given Context.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get the default DNS server.
     */
    public InetAddress getDefaultDns() {
        throw new RuntimeException("Stub!");
    }

    public boolean isAvoidBadWifiEnabled() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Write string to file local file path
     *
     * @param content content of the file
     * @param filepath absolutely path of file
     * @return void
     * @hide
     */
    public static void stringToFile(String content, String filepath) {
        // filepath is expected to be an absolute path; the method returns nothing, so callers get
        // no status back from the write.
        throw new RuntimeException("Stub!");
    }

}
