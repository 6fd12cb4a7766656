/*
 * Abstract base for one decoded scan result. Each subclass reports its Kind, the actions it
 * offers, a field count, and title and details text. The icon, background colour and background
 * drawable default to fixed resources, which a subclass may override.
 */
package com.motorola.camera.detector.results.tidbit;

import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.List;

public abstract class BaseTidbitData {
    public abstract Kind getKind();

    public abstract List<TidbitAction> getAllActions();

    public abstract int getFieldsCount();

    public abstract String getTitleString();

    public abstract String getDetailsString();

    public int getIcon() {
        return R.drawable.ic_qr_code;
    }

    public int getBgColor() {
        return R.color.primary_main;
    }

    public int getBackground() {
        return R.drawable.btn_overlay_medium_container;
    }

    /**
     * One constant per category of result; each subclass's getKind returns exactly one of these.
     */
    public enum Kind {
        Contact,
        Event,
        Location,
        Message,
        Product,
        Text,
        Url,
        WifiAp,
        MotoRdpConnection,
        MotoMonopoly,
        GoogleMatter,
        Fido
    }
}
