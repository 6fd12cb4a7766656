package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import androidx.work.WorkContinuation;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Contact extends BaseTidbitData {
    public String[]   addressTypes;
    public String[]   addresses;
    public String     birthday;
    public String[]   emailTypes;
    public String[]   emails;
    public String[]   geo;
    public String     instantMessenger;
    public String[]   names;
    public String[]   nicknames;
    public String     note;
    public String     org;
    public String[]   phoneNumbers;
    public String[]   phoneTypes;
    public String     pronunciation;
    public String     title;
    public String[]   urls;

    public Contact() {
    }

    @Override
    public final List getAllActions() {
        Pair pair;
        List actions = new ArrayList();
        TidbitAction locationAction = null;
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/contact");
        boolean hasData = false;
        intent.putExtra("finishActivityOnSaveCompleted", true);
        ArrayList<ContentValues> dataRows = new ArrayList<>();
        if (validArray(this.names)) {
            hasData = true;
            StringBuilder nameBuilder = new StringBuilder();
            for (String name : this.names) {
                if (nameBuilder.length() > 0) {
                    nameBuilder.append(" ");
                }
                nameBuilder.append(name);
            }
            intent.putExtra("name", nameBuilder.toString());
        }
        int type;
        int index;
        ContentValues contentValues;
        String typeName;
        if (validArray(this.emails)) {
            index = 0;
            while (index < this.emails.length) {
                String email = this.emails[index];
                type = 3;
                if (validArray(this.emailTypes)) {
                    if (index < this.emailTypes.length) {
                        typeName = this.emailTypes[index];
                        if (typeName != null) {
                            char typeIndex;
                            String upperType = typeName.toUpperCase(Locale.getDefault());
                            switch (upperType.hashCode()) {
                                case 2064738:
                                    if (upperType.equals("CELL")) {
                                        typeIndex = '\u0000';
                                        break;
                                    }
                                case 2223327:
                                    if (upperType.equals("HOME")) {
                                        typeIndex = '\u0001';
                                        break;
                                    }
                                case 2670353:
                                    if (upperType.equals("WORK")) {
                                        typeIndex = '\u0002';
                                        break;
                                    }
                                default:
                                    typeIndex = '\uffff';
                                    break;
                            }
                            switch (typeIndex) {
                                case '\u0000':
                                    type = 4;
                                    break;
                                case '\u0001':
                                    type = 1;
                                    break;
                                case '\u0002':
                                    type = 2;
                                    break;
                            }
                        }
                    }
                }
                if (validString(email)) {
                    ContentValues emailValues = new ContentValues();
                    emailValues.put("mimetype", "vnd.android.cursor.item/email_v2");
                    emailValues.put("data1", email);
                    emailValues.put("data2", Integer.valueOf(type));
                    dataRows.add(emailValues);
                }
                index++;
            }
        }
        if (validArray(this.phoneNumbers)) {
            index = 0;
            while (index < this.phoneNumbers.length) {
                String phoneNumber = this.phoneNumbers[index];
                type = 7;
                if (validArray(this.phoneTypes)) {
                    if (index < this.phoneTypes.length) {
                        typeName = this.phoneTypes[index];
                        if (typeName != null) {
                            char typeIndex;
                            switch (typeName.toUpperCase(Locale.getDefault())) {
                                case "CELL":
                                    typeIndex = '\u0001';
                                    break;
                                case "FAX":
                                    typeIndex = '\u0000';
                                    break;
                                case "HOME":
                                    typeIndex = '\u0002';
                                    break;
                                case "WORK":
                                    typeIndex = '\u0003';
                                    break;
                                default:
                                    typeIndex = '\uffff';
                                    break;
                            }
                            switch (typeIndex) {
                                case '\u0000':
                                    type = 4;
                                    break;
                                case '\u0001':
                                    type = 2;
                                    break;
                                case '\u0002':
                                    type = 1;
                                    break;
                                case '\u0003':
                                    type = 3;
                                    break;
                            }
                        }
                    }
                }
                if (validString(phoneNumber)) {
                    ContentValues phoneValues = new ContentValues();
                    phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
                    phoneValues.put("data1", phoneNumber);
                    phoneValues.put("data2", Integer.valueOf(type));
                    dataRows.add(phoneValues);
                }
                index++;
            }
        }
        if (validArray(this.addresses)) {
            index = 0;
            while (index < this.addresses.length) {
                if (validString(this.addresses[index])) {
                    contentValues = new ContentValues();
                    contentValues.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                    contentValues.put("data1", this.addresses[index]);
                    if (validArray(this.addressTypes) && index < this.addressTypes.length && validString(this.addressTypes[index])) {
                        contentValues.put("data2", Integer.valueOf(0));
                        contentValues.put("data3", this.addressTypes[index]);
                    }
                    dataRows.add(contentValues);
                }
                index++;
            }
        }
        if (validString(this.instantMessenger)) {
            hasData = true;
            intent.putExtra("im_handle", this.instantMessenger);
        }
        if (validString(this.org)) {
            hasData = true;
            intent.putExtra("company", this.org);
        }
        if (validString(this.title)) {
            hasData = true;
            intent.putExtra("job_title", this.title);
        }
        if (validString(this.note)) {
            hasData = true;
            intent.putExtra("notes", this.note);
        }
        if (validArray(this.urls)) {
            for (String url : this.urls) {
                if (validString(url)) {
                    contentValues = new ContentValues();
                    contentValues.put("mimetype", "vnd.android.cursor.item/website");
                    contentValues.put("data1", Url.getUri(url).toString());
                    dataRows.add(contentValues);
                }
            }
        }
        if (validString(this.birthday)) {
            contentValues = new ContentValues();
            contentValues.put("mimetype", "vnd.android.cursor.item/contact_event");
            contentValues.put("data1", this.birthday);
            contentValues.put("data2", Integer.valueOf(3));
            dataRows.add(contentValues);
        }
        if (!dataRows.isEmpty()) {
            hasData = true;
            intent.putParcelableArrayListExtra("data", dataRows);
        }
        IntentAction contactAction = (hasData && TidbitAction.isSupported(intent)) ? new IntentAction(TidbitAction.Resource.CONTACT, intent) : null;
        if (contactAction != null) {
            actions.add(contactAction);
        }
        MultiIntentAction dialAction = getDialOrSmsAction(this, TidbitAction.Resource.DIAL);
        if (dialAction != null) {
            actions.add(dialAction);
        }
        MultiIntentAction emailAction;
        if (validArray(this.emails) && (this.emails[0] != null) && !this.emails[0].isEmpty()) {
            index = 0;
            List emailPairs = new ArrayList();
            while (index < this.emails.length) {
                // entries without a usable address fall back to the first one
                String address = validString(this.emails[index]) ? this.emails[index] : this.emails[0];
                Intent emailIntent = new Intent("android.intent.action.SENDTO");
                emailIntent.setData(Uri.fromParts("mailto", address, null));
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{address});
                if (TidbitAction.isSupported(emailIntent)) {
                    if (validArray(this.emailTypes) && index < this.emailTypes.length && validString(this.emailTypes[index])) {
                        pair = new Pair(this.emailTypes[index] + ": " + this.emails[index], emailIntent);
                    } else {
                        pair = new Pair(this.emails[index], emailIntent);
                    }
                    emailPairs.add(pair);
                }
                index++;
            }
            emailAction = new MultiIntentAction(TidbitAction.Resource.EMAIL, emailPairs);
        } else {
            emailAction = null;
        }
        if (emailAction != null) {
            actions.add(emailAction);
        }
        MultiIntentAction smsAction = getDialOrSmsAction(this, TidbitAction.Resource.SMS);
        if (smsAction != null) {
            actions.add(smsAction);
        }
        IntentAction urlAction;
        if (validArray(this.urls) && validString(this.urls[0])) {
            urlAction = Url.getUrlAction(this.urls[0]);
        } else {
            urlAction = null;
        }
        if (urlAction != null) {
            actions.add(urlAction);
        }
        TidbitAction shareAction = getShareAction();
        if (shareAction != null) {
            actions.add(shareAction);
        }
        String copyString = getCopyString(true);
        String appName = CameraApp.sInstance.getResources().getString(R.string.app_name);
        ClipboardAction clipboardAction = copyString != null ? new ClipboardAction(ClipData.newPlainText(appName, copyString)) : null;
        if (clipboardAction != null) {
            actions.add(clipboardAction);
        }
        if (this.geo != null && this.geo.length == 2 && validString(this.geo[0]) && validString(this.geo[1])) {
            Intent geoIntent = new Intent("android.intent.action.VIEW");
            geoIntent.setData(Uri.parse("geo:" + this.geo[0] + "," + this.geo[1]));
            if (TidbitAction.isSupported(geoIntent)) {
                locationAction = new IntentAction(TidbitAction.Resource.LOCATION, geoIntent);
            }
        } else if (validArray(this.addresses)) {
            index = 0;
            List addressPairs = new ArrayList();
            while (index < this.addresses.length) {
                if (validString(this.addresses[index])) {
                    Intent geoIntent = new Intent("android.intent.action.VIEW");
                    geoIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(this.addresses[index])));
                    if (TidbitAction.isSupported(geoIntent)) {
                        if (validArray(this.addressTypes) && index < this.addressTypes.length && validString(this.addressTypes[index])) {
                            pair = new Pair(this.addressTypes[index] + ": " + this.addresses[index], geoIntent);
                        } else {
                            pair = new Pair(this.addresses[index], geoIntent);
                        }
                        addressPairs.add(pair);
                    }
                }
                index++;
            }
            locationAction = new MultiIntentAction(TidbitAction.Resource.LOCATION, addressPairs);
        }
        if (locationAction != null) {
            actions.add(locationAction);
        }
        return actions;
    }

    public final String getCopyString(boolean includeTitle) {
        String result;
        int size;
        int i = 0;
        List lines = new ArrayList();
        Context instance = CameraApp.sInstance;
        String delimiter = instance.getString(R.string.aware_copy_delim_list);
        try {
            int length;
            if (includeTitle) {
                TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_contact_name), this.names, delimiter);
            }
            TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_contact_nickname), this.nicknames, delimiter);
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_pronunciation), this.pronunciation, lines);
            if (validArray(this.phoneNumbers)) {
                length = this.phoneNumbers.length;
                String[] values = new String[length];
                for (int index = 0; index < length; index++) {
                    StringBuilder valueBuilder = new StringBuilder();
                    valueBuilder.append(this.phoneNumbers[index]);
                    if (this.phoneTypes != null && index < this.phoneTypes.length && validString(this.phoneTypes[index])) {
                        valueBuilder.append(String.format(CameraApp.sInstance.getString(R.string.aware_copy_type), new Object[]{this.phoneTypes[index]}));
                    }
                    values[index] = valueBuilder.toString();
                }
                TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_number), values, delimiter);
            }
            if (validArray(this.emails)) {
                length = this.emails.length;
                String[] emailValues = new String[length];
                for (int index = 0; index < length; index++) {
                    StringBuilder valueBuilder = new StringBuilder();
                    valueBuilder.append(this.emails[index]);
                    if (this.emailTypes != null && index < this.emailTypes.length && validString(this.emailTypes[index])) {
                        valueBuilder.append(String.format(CameraApp.sInstance.getString(R.string.aware_copy_type), new Object[]{this.emailTypes[index]}));
                    }
                    emailValues[index] = valueBuilder.toString();
                }
                TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_email), emailValues, delimiter);
            }
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_im), this.instantMessenger, lines);
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_note), this.note, lines);
            if (validArray(this.addresses)) {
                length = this.addresses.length;
                String[] addressValues = new String[length];
                for (int index = 0; index < length; index++) {
                    StringBuilder valueBuilder = new StringBuilder();
                    valueBuilder.append(this.addresses[index]);
                    if (this.addressTypes != null && index < this.addressTypes.length && validString(this.addressTypes[index])) {
                        valueBuilder.append(String.format(CameraApp.sInstance.getString(R.string.aware_copy_type), new Object[]{this.addressTypes[index]}));
                    }
                    addressValues[index] = valueBuilder.toString();
                }
                TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_contact_address), addressValues, "\n");
            }
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_company), this.org, lines);
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_title), this.title, lines);
            TidbitAction.addToCopyString(instance.getString(R.string.aware_copy_contact_birthday), this.birthday, lines);
            TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_contact_url), this.urls, delimiter);
            TidbitAction.addToCopyString(lines, instance.getString(R.string.aware_copy_gps), this.geo, delimiter);
        } catch (NullPointerException e) {
            // keep whatever was collected so far
        }
        size = lines.size();
        if (size > 0) {
            StringBuilder joined = new StringBuilder();
            while (i < size) {
                joined.append((String) lines.get(i));
                if (i < size - 1) {
                    if (joined.charAt(joined.length() - 1) != '\n') {
                        joined.append('\n');
                    }
                }
                i++;
            }
            result = joined.toString();
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public final String getDetailsString() {
        String copyString = getCopyString(false);
        return copyString != null ? copyString : "";
    }

    @Override
    public final int getFieldsCount() {
        int count;
        int geoCount = 0;
        if (this.names != null) {
            count = this.names.length;
        } else {
            count = 0;
        }
        int otherCount;
        if (this.nicknames != null) {
            otherCount = this.nicknames.length;
        } else {
            otherCount = 0;
        }
        count += otherCount;
        otherCount = this.pronunciation != null ? 1 : 0;
        if (this.phoneNumbers != null) {
            otherCount += this.phoneNumbers.length;
        }
        if (this.emails != null) {
            otherCount += this.emails.length;
        }
        if (this.instantMessenger != null) {
            otherCount++;
        }
        if (this.note != null) {
            otherCount++;
        }
        if (this.addresses != null) {
            otherCount += this.addresses.length;
        }
        if (this.org != null) {
            otherCount++;
        }
        if (this.birthday != null) {
            otherCount++;
        }
        if (this.title != null) {
            otherCount++;
        }
        if (this.urls != null) {
            otherCount += this.urls.length;
        }
        if (this.geo != null) {
            geoCount = this.geo.length;
        }
        return count + otherCount + geoCount;
    }

    @Override
    public final BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.Contact;
    }

    @Override
    public final String getTitleString() {
        if (this.names == null || this.names.length == 0 || this.names[0] == null || this.names[0].isEmpty()) {
            return CameraApp.sInstance.getString(R.string.aware_info_contact);
        }
        return this.names[0];
    }

    @Override
    public final String toString() {
        return "Contact{names=" + Arrays.toString(this.names) + ", nicknames=" + Arrays.toString(this.nicknames) + ", pronunciation='" + this.pronunciation + '\'' + ", phoneNumbers=" + Arrays.toString(this.phoneNumbers) + ", phoneTypes=" + Arrays.toString(this.phoneTypes) + ", emails=" + Arrays.toString(this.emails) + ", emailTypes=" + Arrays.toString(this.emailTypes) + ", instantMessenger='" + this.instantMessenger + '\'' + ", note='" + this.note + '\'' + ", addresses=" + Arrays.toString(this.addresses) + ", addressTypes=" + Arrays.toString(this.addressTypes) + ", org='" + this.org + '\'' + ", birthday='" + this.birthday + '\'' + ", title='" + this.title + '\'' + ", urls=" + Arrays.toString(this.urls) + ", geo=" + Arrays.toString(this.geo) + '}';
    }

    public static MultiIntentAction getDialOrSmsAction(Contact contact, TidbitAction.Resource resource) {
        if (validArray(contact.phoneNumbers)) {
            Intent intent;
            List pairs = new ArrayList();
            for (int i = 0; i < contact.phoneNumbers.length; i++) {
                if (resource == TidbitAction.Resource.SMS) {
                    intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.fromParts("smsto", contact.phoneNumbers[i], null));
                } else {
                    intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.fromParts("tel", contact.phoneNumbers[i], null));
                }
                if (TidbitAction.isSupported(intent) && CameraApp.sInstance.getBaseContext().getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                    if (contact.phoneTypes != null && i < contact.phoneTypes.length && contact.phoneTypes[i] != null && !contact.phoneTypes[i].isEmpty()) {
                        pairs.add(new Pair(contact.phoneTypes[i] + ": " + contact.phoneNumbers[i], intent));
                    } else {
                        pairs.add(new Pair(contact.phoneNumbers[i], intent));
                    }
                }
            }
            return new MultiIntentAction(resource, pairs);
        }
        return null;
    }

    public static boolean validArray(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean validString(String s) {
        return s != null && !s.isEmpty();
    }

    public final TidbitAction getShareAction() {
        if (this.names == null || this.names.length == 0 || !"mounted".equals(Environment.getExternalStorageState())) {
            return null;
        }
        File file = new File(CameraApp.getInstance().getExternalCacheDir(), "vcard.vcf");
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write("BEGIN:VCARD\r\n");
            bufferedWriter.write("VERSION:3.0\r\n");
            String prefix;
            String value;
            int i;
            if (validArray(this.names)) {
                StringBuilder fullName = new StringBuilder();
                StringBuilder structuredName = new StringBuilder();
                for (String name : this.names) {
                    if (validString(name)) {
                        if (fullName.length() > 0) {
                            fullName.append(" ");
                            structuredName.append(";");
                        }
                        fullName.append(vcardEscape(name));
                        structuredName.append(vcardEscape(name));
                    }
                }
                bufferedWriter.write("N:" + structuredName + "\r\n");
                bufferedWriter.write("FN:" + fullName + "\r\n");
            }
            if (validArray(this.nicknames)) {
                StringBuilder nicknameBuilder = new StringBuilder();
                for (String nickname : this.nicknames) {
                    if (validString(nickname)) {
                        if (nicknameBuilder.length() > 0) {
                            nicknameBuilder.append(",");
                        }
                        nicknameBuilder.append(vcardEscape(nickname));
                    }
                }
                bufferedWriter.write("NICKNAME:" + nicknameBuilder + "\r\n");
            }
            if (validArray(this.emails)) {
                for (i = 0; i < this.emails.length; i++) {
                    value = this.emails[i];
                    if (validString(value)) {
                        if (this.emailTypes != null && i < this.emailTypes.length && validString(this.emailTypes[i])) {
                            prefix = "EMAIL;TYPE=";
                            bufferedWriter.write(prefix + this.emailTypes[i] + ":" + value + "\r\n");
                        } else {
                            prefix = "EMAIL:";
                            bufferedWriter.write(prefix + value + "\r\n");
                        }
                    }
                }
            }
            if (validArray(this.phoneNumbers)) {
                for (i = 0; i < this.phoneNumbers.length; i++) {
                    value = this.phoneNumbers[i];
                    if (validString(value)) {
                        if (this.phoneTypes != null && i < this.phoneTypes.length && validString(this.phoneTypes[i])) {
                            prefix = "TEL;TYPE=";
                            bufferedWriter.write(prefix + this.phoneTypes[i] + ":" + vcardEscape(value) + "\r\n");
                        } else {
                            prefix = "TEL:";
                            bufferedWriter.write(prefix + vcardEscape(value) + "\r\n");
                        }
                    }
                }
            }
            if (validArray(this.addresses)) {
                for (i = 0; i < this.addresses.length; i++) {
                    value = this.addresses[i];
                    if (validString(value)) {
                        if (this.addressTypes != null && i < this.addressTypes.length && validString(this.addressTypes[i])) {
                            prefix = "ADR;TYPE=";
                            bufferedWriter.write(prefix + this.addressTypes[i] + ":" + vcardEscape(value) + "\r\n");
                        } else {
                            prefix = "ADR:";
                            bufferedWriter.write(prefix + vcardEscape(value) + "\r\n");
                        }
                    }
                }
            }
            if (validArray(this.urls)) {
                for (String url : this.urls) {
                    if (validString(url)) {
                        bufferedWriter.write("URL:" + url + "\r\n");
                    }
                }
            }
            if (this.geo != null && this.geo.length > 1 && validString(this.geo[0]) && validString(this.geo[1])) {
                bufferedWriter.write("GEO:" + this.geo[0] + ";" + this.geo[1] + "\r\n");
            }
            if (validString(this.org)) {
                bufferedWriter.write("ORG:" + vcardEscape(this.org) + "\r\n");
            }
            if (validString(this.title)) {
                bufferedWriter.write("TITLE:" + vcardEscape(this.title) + "\r\n");
            }
            if (validString(this.birthday)) {
                bufferedWriter.write("BDAY:" + vcardEscape(this.birthday) + "\r\n");
            }
            if (validString(this.note)) {
                bufferedWriter.write("NOTE:" + vcardEscape(this.note) + "\r\n");
            }
            bufferedWriter.write("END:VCARD\r\n");
        } catch (IOException e) {
            if (bufferedWriter != null) {
                Util.closeSilently(bufferedWriter);
            }
            return null;
        } catch (Throwable th) {
            if (bufferedWriter != null) {
                Util.closeSilently(bufferedWriter);
            }
            throw th;
        }
        Util.closeSilently(bufferedWriter);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/x-vcard");
        intent.putExtra("android.intent.extra.STREAM", Util.getUriForFile(intent, file));
        return TidbitAction.isSupported(intent) ? new IntentAction(TidbitAction.Resource.SHARE, intent) : null;
    }

    public static String vcardEscape(String field) {
        for (char c : "\\,;".toCharArray()) {
            field = field.replace(String.valueOf(c), "\\" + c);
        }
        return field.replaceAll("\\r\\n|\\r|\\n", "\\\\n");
    }
}
