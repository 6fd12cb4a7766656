package com.motorola.camera.utility;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMap$MapIterator;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzgk;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzgq;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.reflect.jvm.internal.impl.protobuf.SmallSortedMap$1;

/**
 * One set view over four backings picked by mKind; methods switch on it, and kinds without a case
 * fall back to AbstractSet, which goes through iterator() and size().
 */
public final class Flags extends AbstractSet {
    // Backing kind: 0 enum flag set, 1 ArrayMap entries, 2 zzgk entries, 3 SmallSortedMap entries
    public int mKind;
    public final Object mFlags;

    /**
     * The caller must pick a kind matching the map's real type, since later casts rely on it and a
     * mismatch throws ClassCastException on first use.
     */
    public Flags(int kind, Map map) {
        mKind = kind;
        mFlags = map;
    }

    public Flags(zzgk map) {
        mKind = 2;
        mFlags = map;
    }

    public Flags(Class cls) {
        this(cls, false);
    }

    /**
     * Starts empty; the synchronized wrapper only guards single calls, so iterating still needs
     * external locking on the set.
     */
    public Flags(Class cls, boolean synchronizedSet) {
        mKind = 0;
        EnumSet enumSet = EnumSet.noneOf(cls);
        mFlags = synchronizedSet ? Collections.synchronizedSet(enumSet) : enumSet;
    }

    public Flags(SmallSortedMap$1 map) {
        this(3, map);
    }

    public final boolean add(Enum element) {
        return ((Set) mFlags).add(element);
    }

    /**
     * Kinds 2 and 3 store entries as key/value pairs; an equal entry already present returns
     * false, while a new value for an existing key overwrites it and returns true.
     */
    @Override
    public final boolean add(Object o) {
        switch (mKind) {
            case 0:
                return add((Enum) o);
            case 2: {
                Map.Entry entry = (Map.Entry) o;
                // Checked first so that re-adding an identical entry reports no change, as the Set
                // contract asks.
                if (contains(entry)) {
                    return false;
                }
                ((zzgk) mFlags).zze((Comparable) entry.getKey(), entry.getValue());
                return true;
            }
            case 3: {
                Map.Entry entry = (Map.Entry) o;
                if (contains(entry)) {
                    return false;
                }
                ((SmallSortedMap$1) mFlags)
                        .put$kotlin$reflect$jvm$internal$impl$protobuf$SmallSortedMap((Comparable) entry.getKey(),
                        entry.getValue());
                return true;
            }
            default:
                // Kind 1 lands here, and AbstractSet.add throws UnsupportedOperationException, so
                // ArrayMap entries can't be added through this view.
                return super.add(o);
        }
    }

    @Override
    public final boolean addAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).addAll(c);
            default:
                return super.addAll(c);
        }
    }

    /**
     * Only valid for kind 0; any map kind throws ClassCastException on the cast.
     */
    public final void addOrRemoveIf(boolean shouldAdd, Enum t) {
        Set flags = (Set) mFlags;
        if (shouldAdd) {
            flags.add(t);
        } else {
            flags.remove(t);
        }
    }

    @Override
    public final void clear() {
        switch (mKind) {
            case 0:
                ((Set) mFlags).clear();
                return;
            case 2:
                ((zzgk) mFlags).clear$com$google$android$gms$internal$mlkit_vision_barcode_bundled$zzgu();
                return;
            case 3:
                ((SmallSortedMap$1) mFlags).clear$kotlin$reflect$jvm$internal$impl$protobuf$SmallSortedMap();
                return;
            default:
                // For kind 1 this clears through the iterator, so it relies on
                // ArrayMap$MapIterator supporting remove.
                super.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object o) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).contains(o);
            // An entry counts as present only when the key maps to an equal value; a null value
            // matches only a null expected value, so an absent key matches an entry with null
            // value.
            case 2: {
                Map.Entry entry = (Map.Entry) o;
                Object value = ((zzgk) mFlags)
                        .get$com$google$android$gms$internal$mlkit_vision_barcode_bundled$zzgu(entry.getKey());
                Object expected = entry.getValue();
                return value == expected || (value != null && value.equals(expected));
            }
            case 3: {
                Map.Entry entry = (Map.Entry) o;
                Object value = ((SmallSortedMap$1) mFlags)
                        .get$kotlin$reflect$jvm$internal$impl$protobuf$SmallSortedMap(entry.getKey());
                Object expected = entry.getValue();
                return value == expected || (value != null && value.equals(expected));
            }
            default:
                return super.contains(o);
        }
    }

    @Override
    public final boolean containsAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).containsAll(c);
            default:
                return super.containsAll(c);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).isEmpty();
            default:
                return super.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).iterator();
            case 1:
                return new ArrayMap$MapIterator((ArrayMap) mFlags);
            case 2:
                return new zzgq((zzgk) mFlags);
            default:
                // Kind 3 and any unknown kind end here, so an unknown kind fails on the cast.
                return new zzgq((SmallSortedMap$1) mFlags, 0);
        }
    }

    @Override
    public final boolean remove(Object o) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).remove(o);
            case 2: {
                Map.Entry entry = (Map.Entry) o;
                // Removal is by key, so the value check keeps an entry with the same key but
                // another value from being deleted.
                if (!contains(entry)) {
                    return false;
                }
                ((zzgk) mFlags)
                        .remove$com$google$android$gms$internal$mlkit_vision_barcode_bundled$zzgu(entry.getKey());
                return true;
            }
            case 3: {
                Map.Entry entry = (Map.Entry) o;
                if (!contains(entry)) {
                    return false;
                }
                ((SmallSortedMap$1) mFlags)
                        .remove$kotlin$reflect$jvm$internal$impl$protobuf$SmallSortedMap(entry.getKey());
                return true;
            }
            default:
                return super.remove(o);
        }
    }

    @Override
    public final boolean removeAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).removeAll(c);
            default:
                return super.removeAll(c);
        }
    }

    @Override
    public final boolean retainAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).retainAll(c);
            default:
                return super.retainAll(c);
        }
    }

    @Override
    public final int size() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).size();
            case 1:
                return ((ArrayMap) mFlags).size;
            case 2:
                return ((zzgk) mFlags).size$com$google$android$gms$internal$mlkit_vision_barcode_bundled$zzgu();
            default:
                // Any kind other than 0 to 2 is treated as kind 3 here too.
                return ((SmallSortedMap$1) mFlags).size$kotlin$reflect$jvm$internal$impl$protobuf$SmallSortedMap();
        }
    }

    @Override
    public final Object[] toArray() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).toArray();
            default:
                return super.toArray();
        }
    }

    @Override
    public final Object[] toArray(Object[] a) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).toArray(a);
            default:
                return super.toArray(a);
        }
    }

    @Override
    public final String toString() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).toString();
            default:
                return super.toString();
        }
    }
}
