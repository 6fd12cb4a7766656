/*
 * Edits a setting whose value is an array as one comma-separated text, with a multiple-choice list
 * of suggested values kept in step with that text. Typing updates the list's checks through a text
 * watcher, and checking or unchecking a row rewrites the text, which in turn re-syncs the checks.
 * getListFromString is the parser both directions share, so the first-seen order is kept and
 * duplicates and blanks are dropped.
 */
package com.motorola.camera.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.motorola.camera3.R;

import java.util.ArrayList;

public class ArraySettingDialogFragment extends SettingDialogFragment {
    /**
     * Trims the input, splits on commas with any surrounding spaces, and keeps each non-empty part
     * once in first-seen order; for example " a, b ,a,, c " gives [a, b, c], and an empty string
     * gives an empty list.
     */
    public static ArrayList<String> getListFromString(String multipleValues) {
        ArrayList arrayList = new ArrayList();
        for (String str : multipleValues.trim().split("\\s*,\\s*")) {
            if (!(str.isEmpty() || arrayList.contains(str))) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    @Override // com.motorola.camera.fragments.SettingDialogFragment
    public final void initEditText() {
        this.mEditText.setMaxLines(5);
        this.mEditText.setHint(getString(this.mSupportedValues.size() > 0 ? R.string.setting_dialog_choose : R.string.setting_dialog_type));
        this.mEditText.setRawInputType(524289);
        this.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText and append calls below, so the
                // list's checks follow the text.
                updateValueListFromEditText();
            }
        });
        // The current value is read as an object array; a null array leaves the text empty, and
        // null or empty elements are left out.
        ArrayList arrayList = new ArrayList();
        Object[] values = (Object[]) this.mSetting.mValue;
        if (values != null) {
            for (Object obj : values) {
                String text = String.valueOf(obj);
                if (!(obj == null || text.isEmpty())) {
                    arrayList.add(text);
                }
            }
        }
        this.mEditText.setText("");
        this.mEditText.append(TextUtils.join(", ", arrayList));
    }

    @Override // com.motorola.camera.fragments.SettingDialogFragment
    public final void initSupportedValues() {
        this.mSupportedValues = new ArrayList<>();
        Object[] values = (Object[]) this.mSetting.mValue;
        if (values != null) {
            for (Object obj : values) {
                // Only the part before the first slash of each element becomes a suggested value,
                // so "a/b" offers "a"; null, empty and repeated parts are skipped.
                String str = String.valueOf(obj).split("/")[0];
                if (!(obj == null || str.isEmpty() || this.mSupportedValues.contains(str))) {
                    this.mSupportedValues.add(str);
                }
            }
        }
    }

    @Override // com.motorola.camera.fragments.SettingDialogFragment
    public final void initValueList() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.setting_dialog_list_item_multiple);
        arrayAdapter.addAll(this.mSupportedValues);
        this.mValueList.setChoiceMode(2);
        this.mValueList.setAdapter(arrayAdapter);
        this.mValueList.setOnItemClickListener((parent, view, position, id) -> {
            // Adds the clicked value to the edit text when its row gets checked and takes it out
            // when the row gets unchecked; the text change then updates the rows.
            ArrayList<String> values = getListFromString(this.mEditText.getText().toString());
            String value = (String) parent.getItemAtPosition(position);
            if (this.mValueList.isItemChecked(position)) {
                if (!values.contains(value)) {
                    values.add(value);
                }
            } else {
                values.remove(value);
            }
            // Clearing and appending replaces the whole text, which fires the watcher and
            // re-checks the rows from the rewritten list.
            this.mEditText.setText("");
            this.mEditText.append(TextUtils.join(", ", values));
        });
        // Checks the rows for values already present in the edit text.
        updateValueListFromEditText();
    }

    public final void updateValueListFromEditText() {
        ArrayList listFromString = getListFromString(this.mEditText.getText().toString());
        // Each row is checked exactly when its text appears in the parsed list; with text "a, c"
        // and rows a, b, c, rows 0 and 2 are checked and row 1 is unchecked.
        for (int i = 0; i < this.mValueList.getCount(); i++) {
            this.mValueList.setItemChecked(i, listFromString.contains((String) this.mValueList.getItemAtPosition(i)));
        }
    }
}
