package com.motorola.camera.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.chip.Chip$$ExternalSyntheticLambda0;
import com.motorola.camera.CtaPrivacyActivity$$ExternalSyntheticLambda0;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera3.R;

import java.util.Arrays;

public final class SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric extends SettingsManagerFragment$SettingsManagerAdapter$ViewHolder {
    // 0: plain value text, 1: array value text, 2: boolean switch
    public final int mKind;
    public final TextView mValueTextView;
    // the owning adapter for text rows, the checked-change listener for switch rows
    public final Object mOwnerOrListener;

    /**
     * Boolean row constructor. The value view is the switch, and the stored listener is reattached
     * on each bind.
     */
    public SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(View root) {
        super(root);
        this.mKind = 2;
        this.mValueTextView = (SwitchCompat) root.findViewById(R.id.valueSwitch);
        this.mOwnerOrListener = new Chip$$ExternalSyntheticLambda0(this, 2);
        root.setOnClickListener(new CtaPrivacyActivity$$ExternalSyntheticLambda0(this, 11));
    }

    public SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(SettingsManagerFragment$SettingsManagerAdapter adapter, View root, int kind) {
        super(root);
        this.mKind = kind;
        this.mOwnerOrListener = adapter;
        this.mValueTextView = (TextView) root.findViewById(R.id.valueTextView);
        // Array rows (kind 1) get their own click handler, separate from plain text rows.
        if (kind != 1) {
            root.setOnClickListener(new CtaPrivacyActivity$$ExternalSyntheticLambda0(this, 12));
        } else {
            root.setOnClickListener(new CtaPrivacyActivity$$ExternalSyntheticLambda0(this, 13));
        }
    }

    @Override
    public final void setContent(SettingsManager$Key key) {
        switch (this.mKind) {
            case 0:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                this.mValueTextView.setText(SettingsManager.get(key).getCheckValue());
                return;
            case 1:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                // Assumes the stored value is an Object[]; a primitive array would fail this cast.
                this.mValueTextView.setText(Arrays.toString((Object[]) SettingsManager.get(key).mValue));
                return;
            default:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                SwitchCompat valueSwitch = (SwitchCompat) this.mValueTextView;
                // The listener is cleared before setChecked, so binding a recycled row does not
                // fire a change and write the value back. It is restored afterwards.
                valueSwitch.setOnCheckedChangeListener(null);
                // Unboxing throws if the stored value is null.
                valueSwitch.setChecked((Boolean) SettingsManager.get(key).mValue);
                valueSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this.mOwnerOrListener);
                return;
        }
    }
}
