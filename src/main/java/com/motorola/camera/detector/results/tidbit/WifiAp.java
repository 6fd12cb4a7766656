/*
 * Holds one scanned Wi-Fi network and turns it into the actions offered for it. getAllActions
 * builds a connect action whose bundle is keyed by the KEY_ constants, with the encryption name
 * mapped to an integer type by getType, and adds a clipboard action for the password. The title
 * comes from the app resources and the details from the SSID. getFieldsCount counts only the SSID
 * and the password.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanned Wi-Fi network: SSID, the code's encryption name ("WPA", "SAE", "WEP", "nopass" or
 * empty), password and whether the SSID is hidden. Any field may be null.
 */
public final class WifiAp extends BaseTidbitData {
    /** Keys of the Wi-Fi bundle that WiFiAction hands on and WifiConnection reads. */
    public static final String KEY_SSID = "SSID";
    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_HIDDEN = "HIDDEN";

    public String ssid;
    public String networkEncryption;
    public String password;
    public boolean hidden;

    /**
     * Security of the network. WifiConnection takes the ordinal plus one as its type: 1 open,
     * 2 and 3 a WPA2 passphrase, 4 a WPA3 passphrase; 0 (WEP) builds no passphrase.
     */
    public enum Security {
        OPEN,
        WPA,
        WPA2,
        WPA3
    }

    /**
     * Matches case-insensitively, in this order: null, empty or "nopass" gives 1; "SAE" or "WPA3"
     * gives 4; "WPA2" gives 3; "WPA" gives 2. Any other name, such as "WEP", falls through to 0.
     * For example, "wpa2" returns WPA2.ordinal() + 1 = 3.
     */
    public static int getType(String networkEncryption) {
        if (networkEncryption == null || networkEncryption.isEmpty()
                || "nopass".equalsIgnoreCase(networkEncryption)) {
            return Security.OPEN.ordinal() + 1;
        }
        if ("SAE".equalsIgnoreCase(networkEncryption) || "WPA3".equalsIgnoreCase(networkEncryption)) {
            return Security.WPA3.ordinal() + 1;
        }
        if ("WPA2".equalsIgnoreCase(networkEncryption)) {
            return Security.WPA2.ordinal() + 1;
        }
        if ("WPA".equalsIgnoreCase(networkEncryption)) {
            return Security.WPA.ordinal() + 1;
        }
        return 0;
    }

    @Override
    public final BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.WifiAp;
    }

    /**
     * The SSID and the password count one each.
     */
    @Override
    public final int getFieldsCount() {
        // Ranges from 0 to 2; hidden and the encryption name never add to the count.
        return (this.ssid == null ? 0 : 1) + (this.password == null ? 0 : 1);
    }

    /**
     * Connect comes first, then copying the password when there is one.
     */
    @Override
    public final List<TidbitAction> getAllActions() {
        ArrayList<TidbitAction> actions = new ArrayList<>();
        // Without an SSID there is no connect action. With one, the password goes into the bundle
        // as it is, null included.
        if (this.ssid != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SSID, this.ssid);
            bundle.putString(KEY_PASSWORD, this.password);
            bundle.putInt(KEY_TYPE, getType(this.networkEncryption));
            bundle.putBoolean(KEY_HIDDEN, this.hidden);
            actions.add(new WiFiAction(bundle));
        }
        if (this.password != null) {
            // The clipboard label is the app name; CameraApp.sInstance must be non-null here or
            // this line throws.
            CharSequence label = CameraApp.sInstance.getResources().getString(R.string.app_name);
            actions.add(new ClipboardAction(ClipData.newPlainText(label, this.password)));
        }
        // Empty when both the SSID and the password are null.
        return actions;
    }

    @Override
    public final String getTitleString() {
        return CameraApp.sInstance.getString(R.string.qr_code_bar_wifi_title);
    }

    @Override
    public final String getDetailsString() {
        // A null SSID is shown as an empty string rather than as "null".
        return this.ssid == null ? "" : this.ssid;
    }
}
