package com.motorola.camera.fragments;

import android.view.View;
import android.widget.TextView;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera3.R;

import java.util.Arrays;

/**
 * Fallback row for view type 11. It only displays the value and sets no click handler.
 */
public final class SettingsManagerFragment$SettingsManagerAdapter$ViewHolderUnknown extends SettingsManagerFragment$SettingsManagerAdapter$ViewHolder {
    public final TextView mValueTextView;

    @Override
    public final void setContent(SettingsManager$Key key) {
        this.mKey = key;
        this.mNameTextView.setText(getKeySimpleName());
        Object value = SettingsManager.get(key).mValue;
        // Object arrays are shown element by element; everything else goes through String.valueOf,
        // so a null value shows as "null".
        String valueStr = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
        this.mValueTextView.setText(valueStr);
    }

    public SettingsManagerFragment$SettingsManagerAdapter$ViewHolderUnknown(View root) {
        super(root);
        this.mValueTextView = (TextView) root.findViewById(R.id.valueTextView);
    }
}
