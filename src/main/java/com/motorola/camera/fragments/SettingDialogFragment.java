/*
 * Builds a dialog that edits one camera setting, picked by a key and title passed in the
 * fragment's arguments. onCreateDialog reads those arguments, gathers the setting's supported
 * values as strings, and inflates a text field and a single-choice list. It then links the two, so
 * that picking a row fills the field and typing a listed value checks its row. On OK the text is
 * parsed into the key's declared type, stored through SettingsManager, and the target fragment's
 * adapter is refreshed. initSupportedValues must run before initEditText and initValueList,
 * because both read mSupportedValues.
 */
package com.motorola.camera.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.ArrayList;

public class SettingDialogFragment extends DialogFragment {
    public String mTitle;
    public SettingsManager.Key mKey;
    public Setting mSetting;
    /**
     * Holds each value as a string, so indexOf can match the field's text directly.
     */
    public ArrayList mSupportedValues;
    public EditText mEditText;
    public ListView mValueList;

    public void initEditText() {
        mEditText.setMaxLines(1);
        // The hint asks the user to choose when at least one value is listed, and to type
        // otherwise.
        mEditText.setHint(getString(mSupportedValues.size() > 0 ? R.string.setting_dialog_choose : R.string.setting_dialog_type));

        int inputType;
        // View type 1 allows signed integers only, type 2 allows signed decimals, and anything
        // else gets free text with suggestions off.
        switch (SettingsManagerFragment.getKeyViewType(mKey)) {
            case 1:
                inputType = InputType.TYPE_CLASS_NUMBER;
                mEditText.setKeyListener(DigitsKeyListener.getInstance(true, false));
                break;
            case 2:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                mEditText.setKeyListener(DigitsKeyListener.getInstance(true, true));
                break;
            default:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        // setRawInputType picks the keyboard without replacing the digit key listener set just
        // above.
        mEditText.setRawInputType(inputType);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the checked row in step with the typed value; a value that matches no row
                // leaves nothing checked.
                int pos = mSupportedValues.indexOf(s.toString());
                if (pos != -1) {
                    mValueList.setItemChecked(pos, true);
                } else {
                    mValueList.clearChoices();
                    ((BaseAdapter) mValueList.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    public void initSupportedValues() {
        mSupportedValues = new ArrayList();
        // Supported values depend on the camera type that is current when the dialog is built.
        for (Object o : mSetting.getSupportedValues(SettingsManager.getCurrentCameraType())) {
            mSupportedValues.add(o.toString());
        }
        // If the current value is not among the supported ones, it is appended so it can still be
        // shown and checked; for example, ["30","60"] with a check value of "24" becomes
        // ["30","60","24"], and row 2 is checked.
        if (mSetting.getCheckValue() != null && !mSetting.getCheckValue().isEmpty()
                && !mSupportedValues.contains(mSetting.getCheckValue())) {
            mSupportedValues.add(mSetting.getCheckValue());
        }
    }

    public void initValueList() {
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.setting_dialog_list_item_single);
        adapter.addAll(mSupportedValues);

        mValueList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mValueList.setAdapter(adapter);
        mValueList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Clearing and then appending fires the watcher twice: the empty text first clears the
            // check, and the full value then checks the clicked row again.
            mEditText.setText("");
            mEditText.append((String) parent.getAdapter().getItem(position));
        });

        // A null or missing check value gives -1, so no row is checked and the field starts empty.
        int checkPos = mSupportedValues.indexOf(mSetting.getCheckValue());
        if (checkPos != -1) {
            mValueList.setItemChecked(checkPos, true);
            mEditText.setText("");
            mEditText.append((String) mValueList.getAdapter().getItem(checkPos));
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments must hold both entries; a missing bundle throws here, before the dialog
        // exists.
        mTitle = args.getString("SettingDialogFragment.TITLE");
        mKey = (SettingsManager.Key) args.getSerializable("SettingDialogFragment.KEY");
        mSetting = SettingsManager.get(mKey);
        initSupportedValues();

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(mTitle);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.setting_dialog_fragment, null);
        mEditText = (EditText) view.findViewById(R.id.value_edit_text);
        mValueList = (ListView) view.findViewById(R.id.value_list);

        b.setView(view)
         .setPositiveButton(R.string.setting_dialog_ok, (DialogInterface dialog, int id) -> {
             Fragment target = getTargetFragment();
             // The callback interface is only a marker, and the target is then used as a
             // SettingsManagerFragment for its adapter.
             if (target instanceof SettingDialogFragment.SettingDialogCallback) {
                 SettingsManagerFragment settingsFragment = (SettingsManagerFragment) target;
                 String text = mEditText.getText().toString();
                 try {
                     // Convert the entered text to the setting's value type
                     Class type = mKey.mType;
                     Object value = text;
                     boolean supported = true;
                     // parseBoolean never throws: only "true", in any case, gives true, and any
                     // other text, such as "yes", stores false.
                     if (Boolean.class.equals(type) || boolean.class.equals(type)) {
                         value = Boolean.parseBoolean(text);
                     } else if (Integer.class.equals(type) || int.class.equals(type)) {
                         // Text such as "12.5" throws NumberFormatException, a subclass of
                         // IllegalArgumentException, so the catch below skips both the set and the
                         // refresh.
                         value = Integer.parseInt(text);
                     } else if (Long.class.equals(type) || long.class.equals(type)) {
                         value = Long.parseLong(text);
                     } else if (Float.class.equals(type) || float.class.equals(type)) {
                         value = Float.parseFloat(text);
                     } else if (Double.class.equals(type) || double.class.equals(type)) {
                         value = Double.parseDouble(text);
                     } else if (String.class.equals(type)) {
                         value = text;
                     } else if (Size.class.equals(type)) {
                         // Size.parseSize takes a width and height joined by 'x' or '*', such as
                         // "1920x1080".
                         value = Size.parseSize(text);
                     } else if (Rect.class.equals(type)) {
                         value = SettingsManagerFragment.parseRect(text);
                     } else if (Point.class.equals(type)) {
                         value = SettingsManagerFragment.parsePoint(text);
                     } else if (Range.class.equals(type)) {
                         value = SettingsManagerFragment.parseRange(text);
                     } else if (VideoFormat.class.equals(type)) {
                         value = SettingsManagerFragment.parseVideoFormat(text);
                     } else if (String[].class.equals(type)) {
                         ArrayList list = ArraySettingDialogFragment.getListFromString(text);
                         // The list is copied into a String[] because the stored value must match
                         // the key's array type.
                         value = (String[]) list.toArray(new String[list.size()]);
                     } else if (type.isEnum()) {
                         // The text must equal a constant's name exactly, including case;
                         // otherwise valueOf throws and the setting stays as it was.
                         value = Enum.valueOf(type, text);
                     } else {
                         // For an unrecognised type nothing is stored, but the adapter below is
                         // still refreshed.
                         supported = false;
                     }
                     if (supported) {
                         SettingsManager.set(mKey, value);
                     }
                     // Refreshing the target's list makes its rows show the newly stored value.
                     BaseAdapter adapter = settingsFragment.mAdapter;
                     if (adapter != null) {
                         adapter.notifyDataSetChanged();
                     }
                 } catch (IllegalArgumentException | NullPointerException e) {
                     // Invalid input leaves the setting unchanged
                 }
                 getDialog().dismiss();
             }
         })
         .setNegativeButton(R.string.setting_dialog_cancel, (DialogInterface dialog, int id) -> getDialog().cancel());

        // These run after both views are found, and initEditText adds the watcher before
        // initValueList sets the starting text, so that text already checks its row.
        initEditText();
        initValueList();

        return b.create();
    }

/**
 * Declares no methods; it is only tested with instanceof before a value is stored.
 */
public interface SettingDialogCallback {}
}
