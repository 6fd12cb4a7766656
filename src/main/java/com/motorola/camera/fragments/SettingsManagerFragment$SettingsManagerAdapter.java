package com.motorola.camera.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.cursoradapter.widget.CursorFilter;
import androidx.fragment.app.FragmentActivity;

import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingsManagerFragment$SettingsManagerAdapter extends ArrayAdapter<SettingsManager$Key> implements Filterable {
    public final SettingsManagerFragment mFragment;
    public final LayoutInflater mInflater;
    public final ArrayList<SettingsManager$Key> mOriginalData = new ArrayList<>();
    /**
     * Keeps the first view inflated per key, keyed by the setting key. Later recycled views are
     * not recorded.
     */
    public final HashMap<SettingsManager$Key, View> mViews = new HashMap<>();

    public SettingsManagerFragment$SettingsManagerAdapter(FragmentActivity activity, List<SettingsManager$Key> list, SettingsManagerFragment fragment) {
        // Resource id 0 is passed because getView inflates its own layouts. The list is backed by
        // the fragment's sorted keys, and a copy is kept in mOriginalData for filtering.
        super(activity, 0, list);
        this.mInflater = LayoutInflater.from(activity);
        this.mFragment = fragment;
        this.mOriginalData.addAll(list);
    }

    @Override
    public final Filter getFilter() {
        return new CursorFilter(this);
    }

    @Override
    public final int getViewTypeCount() {
        // Must be one more than the highest value getKeyViewType returns (11). A smaller count
        // breaks view recycling in ListView.
        return 12;
    }

    @Override
    public final int getItemViewType(int position) {
        return SettingsManagerFragment.getKeyViewType((SettingsManager$Key) getItem(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SettingsManagerFragment$SettingsManagerAdapter$ViewHolder holder;
        View itemView;
        SettingsManager$Key key = (SettingsManager$Key) getItem(position);
        int viewType = SettingsManagerFragment.getKeyViewType(key);
        // A non-null convertView comes from the same view type, so its tagged holder already fits
        // the key being bound.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_boolean_item, parent, false);
                    holder = new SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(itemView);
                    break;
                case 1:
                case 2:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_number_item, parent, false);
                    holder = new SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(this, itemView, 0);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    holder = new SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(this, itemView, 0);
                    break;
                case 9:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    holder = new SettingsManagerFragment$SettingsManagerAdapter$ViewHolderGeneric(this, itemView, 1);
                    break;
                default:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    holder = new SettingsManagerFragment$SettingsManagerAdapter$ViewHolderUnknown(itemView);
                    break;
            }
            itemView.setTag(holder);
            if (!this.mViews.containsKey(key)) {
                this.mViews.put(key, itemView);
            }
            // The preview size row is enabled or disabled only when first inflated; a recycled
            // view keeps its earlier state.
            if (key.equals(SettingsManager.PREVIEW_SIZE)) {
                itemView.setEnabled(SettingsHelper.isEnableDebugPreviewSize());
            }
        } else {
            itemView = convertView;
        }
        ((SettingsManagerFragment$SettingsManagerAdapter$ViewHolder) itemView.getTag()).setContent(key);
        return itemView;
    }
}
