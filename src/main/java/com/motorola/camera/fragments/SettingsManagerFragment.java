/*
 * Shows a searchable debug list of settings keys and lets a row open an editor for its value.
 * onCreateView takes a serializable list of keys from the arguments, sorts it by name and hands it
 * to SettingsManagerAdapter. The adapter picks one of twelve view types from each key's value type
 * through getKeyViewType and binds values read from SettingsManager through ViewHolder subclasses.
 * Typing in the SearchView stores the query as a setting and runs KeyFilter over the adapter's
 * untouched copy of the keys, and onCreateView replays the stored query. The static parse helpers
 * turn free text into Rect, Range, Point and VideoFormat values by pulling out runs of digits.
 */
package com.motorola.camera.fragments;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import androidx.fragment.app.FragmentActivity;
import java.util.HashMap;
import java.util.Arrays;
import android.widget.CompoundButton;
import androidx.appcompat.widget.SwitchCompat;
import com.motorola.camera.CtaPrivacyClickListener;
import kotlin.collections.CollectionsKt;

/**
 * Implements SettingDialogCallback and passes itself as the target fragment of the dialogs opened
 * in showSettingDialog.
 */
public class SettingsManagerFragment extends Fragment implements SettingDialogFragment.SettingDialogCallback {
    /**
     * Registered for PREVIEW_SIZE_DEBUG_ENABLE only between onCreateView and onDestroyView.
     */
    public final SettingChangeDispatcher mSettingChangeListener = new SettingChangeDispatcher(this, 2);
    public SearchView mSearchView;
    /**
     * Assigned in onCreateView; SearchQueryListener filters through this field.
     */
    public SettingsManagerFragment.SettingsManagerAdapter mAdapter;
    public ListView mListView;

    /**
     * Maps a key's value type to the adapter's view type 0 to 11; boxed and primitive forms share
     * a code, so Integer, int, Long and long all give 1. The codes must stay below
     * getViewTypeCount's 12 and agree with the switch in getView, which gives 0 a switch row, 1
     * and 2 a number row, 9 an array row and 11 a row without a click handler.
     */
    public static int getKeyViewType(SettingsManager.Key key) {
        if (Boolean.class.equals(key.mType) || Boolean.TYPE.equals(key.mType)) {
            return 0;
        }
        if (Integer.class.equals(key.mType) || Integer.TYPE.equals(key.mType) || Long.class.equals(key.mType) || Long.TYPE.equals(key.mType)) {
            return 1;
        }
        if (Float.class.equals(key.mType) || Float.TYPE.equals(key.mType) || Double.class.equals(key.mType) || Double.TYPE.equals(key.mType)) {
            return 2;
        }
        if (String.class.equals(key.mType)) {
            return 3;
        }
        if (Size.class.equals(key.mType)) {
            return 4;
        }
        if (Rect.class.equals(key.mType)) {
            return 5;
        }
        if (Range.class.equals(key.mType)) {
            return 7;
        }
        if (Point.class.equals(key.mType)) {
            return 6;
        }
        if (VideoFormat.class.equals(key.mType)) {
            return 8;
        }
        if (String[].class.equals(key.mType)) {
            return 9;
        }
        // Checked after all concrete classes, so only enum types reach 10; any other type, for
        // example a List, falls through to 11.
        if (key.mType.isEnum()) {
            return 10;
        }
        return 11;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_manager_container, container, false);
        Bundle args = requireArguments();
        List<SettingsManager.Key> keys = (List) args.getSerializable("data");
        // Sorting before the adapter is built fixes the order of the full list and of every filter
        // result, since KeyFilter walks mOriginalData, which is copied from this sorted list.
        keys.sort(Comparator.comparing(key -> key.mName));
        this.mAdapter = new SettingsManagerFragment.SettingsManagerAdapter(getActivity(), keys, this);
        this.mListView = (ListView) root.findViewById(R.id.settings_manager_list);
        this.mListView.setAdapter(this.mAdapter);
        if (args.getBoolean("mcf")) {
            TextView mcfDebugUITextView = (TextView) root.findViewById(R.id.debug_ui_commend);
            StringBuilder commend = new StringBuilder();
            commend.append("mcf_override_config");
            commend.append("\n");
            commend.append("-> adb shell setprop log.tag.mcf.override.config D");
            // 0 is View.VISIBLE; the hint row shows only when the "mcf" argument is true.
            mcfDebugUITextView.setVisibility(0);
            mcfDebugUITextView.setText(commend);
        }
        this.mSearchView = (SearchView) root.findViewById(R.id.debug_ui_search);
        this.mSearchView.setOnQueryTextListener(new SettingsManagerFragment.SearchQueryListener(this));
        Setting setting = SettingsManager.get(SettingsManager.LAST_DEBUG_UI_SETTING_SEARCH_QUERY);
        // Passing true submits the saved query, so the listener stores it again and filters the
        // list by the last search; an empty or missing query leaves the full list.
        if (setting != null && !TextUtils.isEmpty((CharSequence) setting.mValue)) {
            this.mSearchView.setQuery((CharSequence) setting.mValue, true);
        }
        // Paired with the unregister in onDestroyView, so the registration lasts as long as the
        // view.
        SettingsManager.registerChangeListener(SettingsManager.PREVIEW_SIZE_DEBUG_ENABLE, this.mSettingChangeListener);
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        SettingsManager.unregisterChangeListener(SettingsManager.PREVIEW_SIZE_DEBUG_ENABLE, this.mSettingChangeListener);
    }

    /**
     * Replaces any open setting dialog: the old one tagged "setting-dialog" is removed in the same
     * transaction that shows the new one, and addToBackStack lets Back undo the swap. Array-typed
     * keys such as String[] get ArraySettingDialogFragment; both kinds receive the same title and
     * key arguments.
     */
    public final void showSettingDialog(SettingsManager.Key key, String title) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("setting-dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SettingDialogFragment fragment;
        if (key.mType.isArray()) {
            fragment = new ArraySettingDialogFragment();
            Bundle bundle = new Bundle(2);
            bundle.putString("SettingDialogFragment.TITLE", title);
            bundle.putSerializable("SettingDialogFragment.KEY", key);
            fragment.setArguments(bundle);
        } else {
            fragment = new SettingDialogFragment();
            Bundle bundle2 = new Bundle(2);
            bundle2.putString("SettingDialogFragment.TITLE", title);
            bundle2.putSerializable("SettingDialogFragment.KEY", key);
            fragment.setArguments(bundle2);
        }
        // Gives the dialog a reference back to this fragment, with request code -1.
        fragment.setTargetFragment(this, -1);
        fragment.show(ft, "setting-dialog");
    }

    /**
     * Needs at least four numbers: "1920x1080 30-60" yields [1920, 1080, 30, 60], so a 1920 by
     * 1080 size with a 30 to 60 range; fewer numbers return null and extra ones are ignored. The
     * HEVC flag is then computed for the current camera type.
     */
    public static VideoFormat parseVideoFormat(String str) {
        ArrayList<Integer> videoFormatInfo = parseValues(str);
        if (videoFormatInfo.size() >= 4) {
            VideoFormat videoFormat = new VideoFormat(new Size(videoFormatInfo.get(0).intValue(), videoFormatInfo.get(1).intValue()), new Range(videoFormatInfo.get(2), videoFormatInfo.get(3)), false);
            videoFormat.mIsHevcSupported = SettingsHelper.isHevcSupported(videoFormat, SettingsManager.getCurrentCameraType());
            return videoFormat;
        }
        return null;
    }

    /**
     * Numbers map in order to left, top, right and bottom, so "0,0,100,50" gives Rect(0, 0, 100,
     * 50).
     */
    public static Rect parseRect(String str) {
        ArrayList<Integer> rectInfo = parseValues(str);
        if (rectInfo.size() >= 4) {
            return new Rect(rectInfo.get(0).intValue(), rectInfo.get(1).intValue(), rectInfo.get(2).intValue(), rectInfo.get(3).intValue());
        }
        return null;
    }

    /**
     * Range's constructor throws IllegalArgumentException when the lower bound exceeds the upper,
     * so "60-30" throws instead of returning null; the same holds for the range in
     * parseVideoFormat.
     */
    public static Range<Integer> parseRange(String str) {
        ArrayList<Integer> rangeInfo = parseValues(str);
        if (rangeInfo.size() >= 2) {
            return new Range<>(rangeInfo.get(0), rangeInfo.get(1));
        }
        return null;
    }

    public static Point parsePoint(String str) {
        ArrayList<Integer> pointInfo = parseValues(str);
        if (pointInfo.size() >= 2) {
            return new Point(pointInfo.get(0).intValue(), pointInfo.get(1).intValue());
        }
        return null;
    }

    /**
     * Collects every run of decimal digits in order. Other characters, including minus signs and
     * decimal points, only separate numbers, so "-5, 2.5" yields [5, 2, 5]. A run larger than
     * Integer.MAX_VALUE makes parseInt throw NumberFormatException.
     */
    public static ArrayList<Integer> parseValues(String str) {
        ArrayList<Integer> result = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(str);
        while (m.find()) {
            result.add(Integer.valueOf(Integer.parseInt(m.group(0))));
        }
        return result;
    }

/**
 * Uses ArrayAdapter for its item list and filter plumbing but inflates its own rows, so the layout
 * id passed to super is 0.
 */
public static final class SettingsManagerAdapter extends ArrayAdapter<SettingsManager.Key> implements Filterable {
    public final SettingsManagerFragment mFragment;
    public final LayoutInflater mInflater;
    /**
     * Full key list kept apart from the adapter's live list, which KeyFilter clears and refills;
     * without this copy a narrowed search could never widen again.
     */
    public final ArrayList<SettingsManager.Key> mOriginalData = new ArrayList<>();
    /**
     * Holds the first row view inflated for each key; later views for the same key don't replace
     * it.
     */
    public final HashMap<SettingsManager.Key, View> mViews = new HashMap<>();

    public SettingsManagerAdapter(FragmentActivity activity, List<SettingsManager.Key> list, SettingsManagerFragment fragment) {
        super(activity, 0, list);
        this.mInflater = LayoutInflater.from(activity);
        this.mFragment = fragment;
        this.mOriginalData.addAll(list);
    }

    @Override
    public final Filter getFilter() {
        // Builds a new filter on each call; it keeps no state beyond the adapter reference.
        return new SettingsManagerFragment.SettingsManagerAdapter.KeyFilter(this);
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover every code getKeyViewType returns, 0 through 11, since ListView recycles
        // views per type.
        return 12;
    }

    @Override
    public final int getItemViewType(int position) {
        return SettingsManagerFragment.getKeyViewType((SettingsManager.Key) getItem(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SettingsManagerFragment.SettingsManagerAdapter.ViewHolder holder;
        View itemView;
        SettingsManager.Key key = (SettingsManager.Key) getItem(position);
        int viewType = SettingsManagerFragment.getKeyViewType(key);
        // Only new views are inflated; a convertView from ListView comes from a row of the same
        // view type, so its tagged holder suits this key and is just rebound below.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_boolean_item, parent, false);
                    holder = new SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric(itemView);
                    break;
                case 1:
                case 2:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_number_item, parent, false);
                    // Integer, long, float and double keys share the number layout but bind
                    // through the plain text holder, kind 0.
                    holder = new SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric(this, itemView, 0);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    holder = new SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric(this, itemView, 0);
                    break;
                case 9:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    // String[] keys use kind 1, which prints the array's elements.
                    holder = new SettingsManagerFragment.SettingsManagerAdapter.ViewHolderGeneric(this, itemView, 1);
                    break;
                default:
                    itemView = this.mInflater.inflate(R.layout.settings_manager_string_item, parent, false);
                    // Type 11 shows the value as text with no click handler.
                    holder = new SettingsManagerFragment.SettingsManagerAdapter.ViewHolderUnknown(itemView);
                    break;
            }
            // The holder rides on the view's tag so a recycled view can be rebound without new
            // lookups.
            itemView.setTag(holder);
            if (!this.mViews.containsKey(key)) {
                this.mViews.put(key, itemView);
            }
        } else {
            itemView = convertView;
        }
        // The preview size row is enabled only while debug preview size is on; every other row
        // is enabled, since a recycled view may carry an earlier state.
        itemView.setEnabled(!key.equals(SettingsManager.PREVIEW_SIZE) || SettingsHelper.isEnableDebugPreviewSize());
        ((SettingsManagerFragment.SettingsManagerAdapter.ViewHolder) itemView.getTag()).setContent(key);
        return itemView;
    }

/**
 * Row for keys of types with no matching view type: shows the name and the value as text and sets
 * no click handler.
 */
public static final class ViewHolderUnknown extends SettingsManagerFragment.SettingsManagerAdapter.ViewHolder {
    public final TextView mValueTextView;

    @Override
    public final void setContent(SettingsManager.Key key) {
        this.mKey = key;
        this.mNameTextView.setText(getKeySimpleName());
        Object value = SettingsManager.get(key).mValue;
        // Arrays.toString lists an Object[] as "[a, b]" instead of its identity string;
        // String.valueOf turns null into "null".
        String valueStr = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
        this.mValueTextView.setText(valueStr);
    }

    public ViewHolderUnknown(View root) {
        super(root);
        this.mValueTextView = (TextView) root.findViewById(R.id.valueTextView);
    }
}

/**
 * One holder class for three row shapes, told apart by mKind: the one-argument constructor builds
 * the switch row, the three-argument one a text row.
 */
public static final class ViewHolderGeneric extends SettingsManagerFragment.SettingsManagerAdapter.ViewHolder {
    // 0: plain value text, 1: array value text, 2: boolean switch
    public final int mKind;
    public final TextView mValueTextView;
    // the owning adapter for text rows, the checked-change listener for switch rows
    public final Object mOwnerOrListener;

    /**
     * Returns the adapter for text rows or the checked-change listener for the switch row.
     */
    public final Object getOuter() {
        return this.mOwnerOrListener;
    }

    public ViewHolderGeneric(View root) {
        super(root);
        this.mKind = 2;
        // SwitchCompat is a TextView, so it fits the shared field; setContent casts it back for
        // kind 2.
        this.mValueTextView = (SwitchCompat) root.findViewById(R.id.valueSwitch);
        // Switching the row sets the boolean setting it shows.
        this.mOwnerOrListener = (CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) ->
                SettingsManager.set(this.mKey, Boolean.valueOf(isChecked));
        root.setOnClickListener(new CtaPrivacyClickListener(this, 11));
    }

    public ViewHolderGeneric(SettingsManagerAdapter adapter, View root, int kind) {
        super(root);
        this.mKind = kind;
        this.mOwnerOrListener = adapter;
        this.mValueTextView = (TextView) root.findViewById(R.id.valueTextView);
        // Array rows get a different click action from plain text rows.
        if (kind != 1) {
            root.setOnClickListener(new CtaPrivacyClickListener(this, 12));
        } else {
            root.setOnClickListener(new CtaPrivacyClickListener(this, 13));
        }
    }

    @Override
    public final void setContent(SettingsManager.Key key) {
        switch (this.mKind) {
            case 0:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                // Number and string-like rows show the setting's getCheckValue text.
                this.mValueTextView.setText(SettingsManager.get(key).getCheckValue());
                return;
            case 1:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                // Kind 1 is only built for String[] keys, so the value is cast to Object[] and
                // printed element by element.
                this.mValueTextView.setText(Arrays.toString((Object[]) SettingsManager.get(key).mValue));
                return;
            default:
                this.mKey = key;
                this.mNameTextView.setText(getKeySimpleName());
                SwitchCompat valueSwitch = (SwitchCompat) this.mValueTextView;
                // The listener is detached while the switch takes the stored value; otherwise
                // setChecked would fire it and call SettingsManager.set with a value that came
                // from SettingsManager itself.
                valueSwitch.setOnCheckedChangeListener(null);
                valueSwitch.setChecked((Boolean) SettingsManager.get(key).mValue);
                valueSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this.mOwnerOrListener);
                return;
        }
    }
}

/**
 * Base of the row holders: finds the name view once and keeps the last bound key, which the click
 * and switch handlers read.
 */
public static abstract class ViewHolder {
    public SettingsManager.Key mKey;
    public final TextView mNameTextView;

    public abstract void setContent(SettingsManager.Key key);

    public ViewHolder(View view) {
        this.mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
    }

    /**
     * Drops the 20-character prefix "com.motorola.camera." and puts "[WhiteList]  " before the
     * preview size, activity timeout and composition guide keys; "com.motorola.camera.x" becomes
     * "x". A name without the prefix, or a null name, comes back unchanged and never gets the
     * marker.
     */
    public final String getKeySimpleName() {
        String whiteListFlag = CollectionsKt.mutableListOf(new String[]{SettingsManager.PREVIEW_SIZE.mName, SettingsManager.ACTIVITY_TIMEOUT.mName, SettingsManager.COMPOSITION_GUIDE.mName}).contains(this.mKey.mName) ? "[WhiteList]  " : "";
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

/**
 * Keeps the keys whose name contains the typed text, ignoring case; empty text brings every key
 * back. Filters the adapter's original list, so narrowing and widening both work.
 */
public static final class KeyFilter extends Filter {
    public final SettingsManagerFragment.SettingsManagerAdapter mAdapter;

    public KeyFilter(SettingsManagerFragment.SettingsManagerAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Runs on the Filter worker thread, so it only reads mOriginalData and builds a new list; the
     * adapter changes only in publishResults.
     */
    @Override
    protected final Filter.FilterResults performFiltering(CharSequence constraint) {
        ArrayList<SettingsManager.Key> matches = new ArrayList<>();
        // Trimmed and lowercased, so "  HDR " matches any name containing "hdr".
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        for (SettingsManager.Key key : this.mAdapter.mOriginalData) {
            // Keys with a null name are kept only when the query is empty.
            if (query.isEmpty() || (key.mName != null && key.mName.toLowerCase().contains(query))) {
                matches.add(key);
            }
        }
        Filter.FilterResults results = new Filter.FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Runs on the main thread; replaces the visible keys with the matches while mOriginalData
        // stays whole for the next query.
        this.mAdapter.clear();
        this.mAdapter.addAll((List<SettingsManager.Key>) results.values);
        this.mAdapter.notifyDataSetChanged();
    }
}
}

/**
 * Filters the list as the query changes and keeps the query, so the next debug UI session opens
 * with the same search.
 */
public static final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SettingsManagerFragment mFragment;

    public SearchQueryListener(SettingsManagerFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submit is treated as a change, so pressing search and typing give the same result.
        return onQueryTextChange(query);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Every change is saved, empty text included, which clears the stored search so the next
        // session opens on the full list.
        SettingsManager.set(SettingsManager.LAST_DEBUG_UI_SETTING_SEARCH_QUERY, newText);
        this.mFragment.mAdapter.getFilter().filter(newText);
        // Returning true marks the event handled by this listener; for submit it also skips
        // SearchView's default action.
        return true;
    }
}
}
