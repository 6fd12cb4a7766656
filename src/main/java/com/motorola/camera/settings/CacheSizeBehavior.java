/*
 * Saves and restores lists of camera values in the cache shared preferences under the key from
 * getKey(setting, type). mValueType picks the encoding. Sizes are stored as one colon-joined
 * string, while integers and video formats are stored as string sets. performWrite encodes a list
 * and performRead decodes it the same way. A missing key reads back as null, and an empty stored
 * string reads back as an empty list.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.ArraySet;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.VideoFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CacheSizeBehavior extends CacheBehavior
{
    // 0: list of Size, 1: list of Integer, anything else: list of VideoFormat
    public final int mValueType;

    public CacheSizeBehavior(int id, int valueType)
    {
        super(id);
        mValueType = valueType;
    }

    @Override
    public final List performRead(Setting setting, CameraType type)
    {
        switch (mValueType)
        {
            case 0:
            {
                SharedPreferences pref = CameraApp.getCachePreferences();
                // A null default lets an absent key return null, which keeps "never cached" apart
                // from "cached as empty".
                String sizeList = pref.getString(getKey(setting,type), null);
                List<Size> size = null;
                if (sizeList != null)
                {
                    // For example, "1920x1080:1280x720" splits into two items, and Size.parseSize
                    // turns each into a Size; a malformed item makes parseSize throw instead of
                    // being skipped.
                    String[] items = sizeList.isEmpty() ? new String[0] : sizeList.split(":");
                    // An empty stored string stands for an empty list and yields no items.
                    if (items.length > 0)
                    {
                        size = new ArrayList<>(items.length);
                        for (String item : items)
                        {
                            size.add(Size.parseSize(item));
                        }
                    }
                    else
                    {
                        size = new ArrayList<>(0);
                    }
                }
                return size;
            }
            case 1:
            {
                SharedPreferences pref = CameraApp.getCachePreferences();
                // A Set has no order, so the returned list need not follow the order the values
                // were written in.
                Set<String> items = pref.getStringSet(getKey(setting,type), null);
                List<Integer> values = null;
                if (items != null)
                {
                    values = new ArrayList<>(items.size());
                    for (String item : items)
                    {
                        // Each stored entry must be a decimal integer string, or parseInt throws
                        // NumberFormatException.
                        values.add(Integer.valueOf(Integer.parseInt(item)));
                    }
                }
                return values;
            }
            default:
            {
                SharedPreferences pref = CameraApp.getCachePreferences();
                Set<String> items = pref.getStringSet(getKey(setting,type), null);
                List<VideoFormat> formats = null;
                if (items != null)
                {
                    // Entries are rebuilt with new VideoFormat(item), so a round trip depends on
                    // that constructor accepting the string that performWrite stored through
                    // toString.
                    formats = new ArrayList<>(items.size());
                    for (String item : items)
                    {
                        formats.add(new VideoFormat(item));
                    }
                }
                return formats;
            }
        }
    }

    @Override
    public final void performWrite(Setting setting, List values, CameraType type)
    {
        switch (mValueType)
        {
            case 0:
            {
                SharedPreferences.Editor pref = CameraApp.getCachePreferences().edit();
                StringBuilder data = new StringBuilder();
                // A separator goes only between items, so [1920x1080, 1280x720] becomes
                // "1920x1080:1280x720", and an empty list writes "", which performRead turns back
                // into an empty list.
                for (int i = 0; i < values.size(); i++)
                {
                    data.append(((Size)values.get(i)).toString());
                    if (i < values.size() - 1)
                    {
                        data.append(":");
                    }
                }
                pref.putString(getKey(setting,type), data.toString());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a following performRead already sees the new value.
                pref.apply();
                return;
            }
            case 1:
            {
                SharedPreferences.Editor pref = CameraApp.getCachePreferences().edit();
                // Being a set, ArraySet drops duplicates, so [30, 30, 60] is stored as two entries
                // and reads back as two values.
                ArraySet<String> data = new ArraySet<>(values.size());
                for (Integer value : (List<Integer>) values)
                {
                    data.add(value.toString());
                }
                pref.putStringSet(getKey(setting,type), data);
                pref.apply();
                return;
            }
            default:
            {
                SharedPreferences.Editor pref = CameraApp.getCachePreferences().edit();
                ArraySet<String> data = new ArraySet<>(values.size());
                for (VideoFormat format : (List<VideoFormat>) values)
                {
                    data.add(format.toString());
                }
                pref.putStringSet(getKey(setting,type), data);
                pref.apply();
                return;
            }
        }
    }
}
