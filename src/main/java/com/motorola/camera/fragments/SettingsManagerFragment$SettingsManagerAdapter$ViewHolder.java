package com.motorola.camera.fragments;

import android.view.View;
import android.widget.TextView;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera3.R;

import kotlin.io.ExceptionsKt;

public abstract class SettingsManagerFragment$SettingsManagerAdapter$ViewHolder {
    public SettingsManager$Key mKey;
    public final TextView mNameTextView;

    public abstract void setContent(SettingsManager$Key key);

    public SettingsManagerFragment$SettingsManagerAdapter$ViewHolder(View view) {
        this.mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
    }

    /**
     * Names under the "com.motorola.camera." prefix (20 characters) are shown without it. The
     * whitelist tag is added only to those prefixed names; null or other names come back
     * unchanged.
     */
    public final String getKeySimpleName() {
        String whiteListFlag = ExceptionsKt.mutableListOf(new String[]{SettingsManager.PREVIEW_SIZE.mName, SettingsManager.ACTIVITY_TIMEOUT.mName, SettingsManager.COMPOSITION_GUIDE.mName}).contains(this.mKey.mName) ? "[WhiteList]  " : "";
        String str = this.mKey.mName;
        if (str == null || !str.startsWith("com.motorola.camera.")) {
            return this.mKey.mName;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(whiteListFlag);
        sb.append(this.mKey.mName.substring(20));
        return sb.toString();
    }
}
