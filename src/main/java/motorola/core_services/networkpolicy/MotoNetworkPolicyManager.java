/*
 * Declares a network-policy manager reached through a static getInstance(Context). It carries a
 * nested abstract listener with seven callbacks, register and unregister methods for that
 * listener, and getters plus one setter over background data, per-subscriber policy values and uid
 * lists. Every constructor and method body, the listener's included, throws a RuntimeException, so
 * no member holds state or calls another. The types fix only the signatures that calling code is
 * written against.
 */
package motorola.core_services.networkpolicy;

import android.content.Context;
import android.telephony.SubscriptionPlan;

public class MotoNetworkPolicyManager {
    /**
     * The constructor is private and throws, so no instance comes from new; getInstance is the
     * only declared route, and it throws too.
     */
    private MotoNetworkPolicyManager() {
        throw new RuntimeException("Stub!");
    }

    public static MotoNetworkPolicyManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * A subclass can override any subset of the seven callbacks; the base bodies throw, so an
     * override that calls super fails, as does any callback left unoverridden.
     */
    public static abstract class MotoNetworkPolicyListener {
        public MotoNetworkPolicyListener() {
            throw new RuntimeException("Stub!");
        }

        public void onUidRulesChanged(int uid, int uidRules) {
            throw new RuntimeException("Stub!");
        }

        public void onMeteredIfacesChanged(String[] meteredIfaces) {
            throw new RuntimeException("Stub!");
        }

        public void onRestrictBackgroundChanged(boolean restrictBackground) {
            throw new RuntimeException("Stub!");
        }

        public void onUidPoliciesChanged(int uid, int uidPolicies) {
            throw new RuntimeException("Stub!");
        }

        public void onSubscriptionPlansChanged(int subId, SubscriptionPlan[] plans) {
            throw new RuntimeException("Stub!");
        }

        public void onSubscriptionOverride(int subId, int overrideMask, int overrideValue, int[] networkTypes) {
            throw new RuntimeException("Stub!");
        }

        public void onBlockedReasonChanged(int uid, int oldBlockedReasons, int newBlockedReasons) {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * registerListener and unregisterListener take the same listener type, so a caller must keep
     * the registered object in order to unregister it.
     */
    public void registerListener(MotoNetworkPolicyListener listener) {
        throw new RuntimeException("Stub!");
    }

    public void unregisterListener(MotoNetworkPolicyListener listener) {
        throw new RuntimeException("Stub!");
    }

    public void setBackgroundDataEnabledForCarrier(boolean enabled) {
        throw new RuntimeException("Stub!");
    }

    public boolean getBackgroundDataEnabledForCarrier() {
        throw new RuntimeException("Stub!");
    }

    public int[] getMobileDataRestrictAppBackground() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns a long array for a subscriber id String; nothing shown fixes its length or what each
     * slot holds.
     */
    public long[] getMobilePolicyLimitWarningBytes(String subscriberId) {
        throw new RuntimeException("Stub!");
    }

    public boolean getMobilePolicyDataDisabled(String subscriberId) {
        throw new RuntimeException("Stub!");
    }

    public boolean getRestrictBackground() {
        throw new RuntimeException("Stub!");
    }
}
