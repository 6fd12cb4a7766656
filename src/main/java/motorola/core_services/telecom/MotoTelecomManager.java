/*
 * Pairs a PhoneAccountHandle setter and getter behind a private constructor and a static
 * getInstance(Context); each of these bodies throws a RuntimeException.
 */
package motorola.core_services.telecom;

import android.content.Context;
import android.telecom.PhoneAccountHandle;

public class MotoTelecomManager {
    private MotoTelecomManager() {
        throw new RuntimeException("Stub!");
    }

    public static MotoTelecomManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public void setUserSelectedOutgoingVideoCallAccount(PhoneAccountHandle accountHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Unlike the setter, the getter takes a calling-package String alongside the request.
     */
    public PhoneAccountHandle getUserSelectedOutgoingVideoCallAccount(String callingPackage) {
        throw new RuntimeException("Stub!");
    }
}
