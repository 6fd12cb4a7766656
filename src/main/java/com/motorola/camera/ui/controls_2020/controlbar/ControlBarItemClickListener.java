/*
 * Routes a bound row's click to the adapter that owns it, and kind picks which adapter type is
 * expected. Both paths drop the click when the adapter's clickEnabled is false, when the item's
 * shouldIgnoreClick is true, or when the setting has no allowed values for the current camera
 * type. Otherwise they increment the adapter's interaction counter and invoke its callback. Kind 0
 * passes the setting alone; any other kind passes the setting plus the item's value.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.util.Log;

import androidx.recyclerview.widget.ListAdapter;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.DataBindingClickListener;

public final class ControlBarItemClickListener implements DataBindingClickListener {
    // 0 serves a ControlBarAdapter, any other value a ControlBarSettingValueAdapter
    public final int kind;
    /**
     * Held as a raw ListAdapter and cast in handleClick to the type kind implies; a mismatched
     * pair throws ClassCastException on the first accepted path.
     */
    public final ListAdapter adapter;

    public final void handleClick(BaseControlBarItem item) {
        ControlBarAdapter controlBarAdapter;
        ControlBarSettingValueAdapter controlBarSettingValueAdapter;
        switch (this.kind) {
            case 0:
                controlBarAdapter = (ControlBarAdapter) this.adapter;
                // shouldIgnoreClick is virtual, so setting items also refuse clicks when
                // multi-values are off.
                if (controlBarAdapter.clickEnabled && !item.shouldIgnoreClick()) {
                    CameraType cameraType = SettingsManager.getCurrentCameraType();
                    Setting setting = item.setting;
                    // An empty allowed list leaves nothing to pick, so the click is logged and
                    // dropped without being counted.
                    if (setting.getAllowedSupportedValues(cameraType).isEmpty()) {
                        Log.e("ControlBarAdapter", "Item has no allowed values");
                        return;
                    }
                    // Counted only after every check passes, just before the callback runs.
                    controlBarAdapter.controlBarInteractions++;
                    controlBarAdapter.clickListener.invoke(setting);
                    return;
                }
                return;
            default:
                controlBarSettingValueAdapter = (ControlBarSettingValueAdapter) this.adapter;
                if (controlBarSettingValueAdapter.clickEnabled && !item.shouldIgnoreClick()) {
                    CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                    Setting setting = item.setting;
                    if (setting.getAllowedSupportedValues(currentCameraType).isEmpty()) {
                        Log.e("ControlBarSettingValueAdapter", "Item has no allowed values");
                        return;
                    }
                    controlBarSettingValueAdapter.controlBarInteractions++;
                    // The value adapter's callback also receives the clicked value, not only the
                    // setting.
                    controlBarSettingValueAdapter.clickListener.invoke(setting, item.value);
                    return;
                }
                return;
        }
    }

    /**
     * Both branches delegate to handleClick, which switches on kind again.
     */
    @Override // com.motorola.camera.ui.controls_2020.DataBindingClickListener
    public final void onClick(BaseControlBarItem item) {
        switch (this.kind) {
            case 0:
                handleClick(item);
                return;
            default:
                handleClick(item);
                return;
        }
    }

    public ControlBarItemClickListener(ListAdapter listAdapter, int kind) {
        this.kind = kind;
        this.adapter = listAdapter;
    }
}
