// Stand-in for the phone maker's settings provider (com.motorola.android.provider.MotorolaSettings, part of
// its system image, absent on an ordinary device): the Secure and Global tables keep their values for the
// life of the process; a write notifies the observers of the setting's Uri.
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class MotorolaSettings {
    public static final String AUTHORITY = "com.motorola.android.providers.settings";

    private MotorolaSettings() {
    }

    /** One table of name/value settings. */
    static final class Table {
        private final Uri mContentUri;
        private final Map<String, String> mValues = new HashMap<>();

        Table(String name) {
            mContentUri = Uri.parse("content://" + AUTHORITY + "/" + name);
        }

        Uri getUriFor(String name) {
            return Uri.withAppendedPath(mContentUri, name);
        }

        synchronized String getString(String name) {
            return mValues.get(name);
        }

        boolean putString(ContentResolver resolver, String name, String value) {
            synchronized (this) {
                if (value == null) {
                    mValues.remove(name);
                } else {
                    mValues.put(name, value);
                }
            }
            resolver.notifyChange(getUriFor(name), null);
            return true;
        }

        /** The stored value as an int; def when absent or not a number. */
        int getInt(String name, int def) {
            String value = getString(name);
            if (value == null) {
                return def;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static final class Secure {
        static final Table TABLE = new Table("secure");

        private Secure() {
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return TABLE.getInt(name, def);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return TABLE.putString(cr, name, Integer.toString(value));
        }

        public static Uri getUriFor(String name) {
            return TABLE.getUriFor(name);
        }
    }

    public static final class Global {
        static final Table TABLE = new Table("global");

        private Global() {
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return TABLE.getInt(name, def);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return TABLE.putString(cr, name, Integer.toString(value));
        }

        public static Uri getUriFor(String name) {
            return TABLE.getUriFor(name);
        }
    }
}
