package com.motorola.camera.mcf;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Scene Properties container.
 *
 */
@Keep
public final class McfSceneProp {
    private static final String TAG = "MCFJV_McfSceneProp";

    /** Lux value **/
    public static final Key<Float> LUX = new Key<Float>(
            "motorola.camera.mcf.property.lux", Float.TYPE);

    /** Property containing the array of scenes that can be identified **/
    public static final Key<McfScene[]> SCENES = new Key<McfScene[]>(
            "motorola.camera.mcf.property.scenes", McfScene[].class);

    /**
     * Property containing the results of analysis done by the face beautifier.
     */
    public static final Key<McfFaceBeauty[]> FACE_BEAUTY = new Key<McfFaceBeauty[]>(
            "motorola.camera.mcf.property.beauty", McfFaceBeauty[].class);

    /** Property to get barcode results of analysis done by barcode algorithm. */
    public static final Key<McfBarcode> BARCODE = new Key<McfBarcode>(
            "motorola.camera.mcf.property.barcode", McfBarcode.class);

    /** Property to get results of analysis done by document analysis algorithm. */
    public static final Key<McfDoc> DOC = new Key<McfDoc>(
            "motorola.camera.mcf.property.doc", McfDoc.class);

    /** Property to indicate if scene is flat. */
    public static final Key<Boolean> FLAT_SCENE = new Key<Boolean>(
            "motorola.camera.mcf.property.flatscene", Boolean.TYPE);

    /**
     * Raw types let one map hold values of every key type; get and set restore type safety through
     * the Key<T> parameter.
     */
    private final Map<Key, Value> mPropertyMap = new HashMap<Key, Value>();

    private McfSceneProp() {
        // don't allow constructing this class manually
    }

    /**
     * Returns null both for a null key and for a key that was never set, so the two cases cannot
     * be told apart here.
     */
    public final <T> T get(Key<T> key) {
        if (key == null) {
            return null;
        }

        // The cast is sound only while every value was stored through set with the same Key<T>,
        // which ties the value type to the key.
        @SuppressWarnings("unchecked")
        Value<T> value = mPropertyMap.get(key);
        return value != null ? value.mValue : null;
    }

    /**
     * Get all of the keys in this scene properties object.
     * @return an unmodifiable {@link java.util.Collection} of
     * {@link com.motorola.camera.mcf.McfSceneProp.Key keys}.
     */
    public final Collection<Key> getKeys() {
        // The view is read-only but live: later calls to set that add keys show up in it.
        return Collections.unmodifiableCollection(mPropertyMap.keySet());
    }

    /**
     * An existing Value holder is updated in place rather than replaced, so the map entry for a
     * key is created once. Null values are stored as given.
     */
    public final <T> void set(final Key<T> key, final T value) {
        @SuppressWarnings("unchecked")
        Value<T> keyValue = mPropertyMap.get(key);
        if (keyValue != null) {
            keyValue.mValue = value;
        } else {
            keyValue = new Value<T>(value);
            mPropertyMap.put(key, keyValue);
        }
    }

    /**
     * Set the barcode property.
     * @param value  barcode value
     */
    public final void setBarcode(McfBarcode value) {
        set(BARCODE, value);
    }

    /**
     * Set a boolean flag.
     * @param key  key for property (one of defined here)
     * @param value  boolean value
     */
    public final void setBoolean(Key<Boolean> key, boolean value) {
        set(key, value);
    }

    /**
     * Set a byte value field.
     * @param key  key for property (one of defined here)
     * @param value  byte value
     */
    public final void setByte(Key<Byte> key, byte value) {
        set(key, value);
    }

    /**
     * Set the doc property.
     * @param value  doc value
     */
    public final void setDoc(McfDoc value) {
        set(DOC, value);
    }

    /**
     * Set the face beauty property.
     * @param value  face beauty value
     */
    public final void setFaceBeauty(final McfFaceBeauty[] value) {
        set(FACE_BEAUTY, value);
    }

    /**
     * Set a float value field.
     * @param key  key for property (one of defined here)
     * @param value  float value
     */
    public final void setFloat(Key<Float> key, float value) {
        set(key, value);
    }

    /**
     * Set an int value field.
     * @param key  key for property (one of defined here)
     * @param value int value
     */
    public final void setInt(Key<Integer> key, int value) {
        set(key, value);
    }

    /**
     * Set a long value field.
     * @param key  key for property (one of defined here)
     * @param value  long value
     */
    public final void setLong(Key<Long> key, long value) {
        set(key, value);
    }

    /**
     * Set the scenes property.
     * @param value  scenes value
     */
    public final void setScenes(final McfScene[] value) {
        set(SCENES, value);
    }

    @Override
    public final String toString() {
        String result = "[";

        // HashMap iteration order is unspecified, so the order of properties in this text can
        // change between runs.
        for (Map.Entry<Key, Value> mapping : mPropertyMap.entrySet()) {
            result += "(" + mapping.getKey().toString() + " = " +
                    mapping.getValue().toString() + ")";
        }

        return result + "]";
    }

    /**
     * Key identifying the properties that can be queried.
     *
     * @param <T> the type of resource identified by this key.
     */
    @Keep
    public static final class Key<T> {
        private final String mName;
        private final Class<T> mType;

        /**
         * Construct this key.
         *
         * @param name name of this key.
         * @param type type of the value identifies with this key.
         */
        public Key(String name, Class<T> type) {
            if (name == null) {
                throw new NullPointerException("Key needs a valid name");
            }

            if (type == null) {
                throw new NullPointerException("Type needs to be non-null");
            }

            mName = name;
            mType = type;
        }

        /**
         * Get the type for this key.
         *
         * @return the type of this key.
         */
        public final Class<T> getType() {
            return mType;
        }

        /**
         * Return a human-readable representation of this key.
         */
        @Override
        public final String toString() {
            return mName;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // The getClass check already rejects non-Key objects, so the instanceof test never
            // changes the result.
            if (o == null || this.getClass() != o.getClass() ||
                    !(o instanceof Key)) {
                return false;
            }

            Key<?> k = (Key<?>) o;
            // Two keys are equal only when both name and type match; keys with the same name and
            // different types are separate map entries.
            return mName.equals(k.mName) &&
                    mType.equals(k.getType());
        }

        @Override
        public final int hashCode() {
            // Hashing on the name alone is consistent with equals, since equal keys always share a
            // name.
            return mName.hashCode();
        }

        /**
         * Get the name of this key.
         * @return key's name.
         */
        public final String getName() {
            return mName;
        }
    }

    public static final class Value<T> {
        public T mValue;

        public Value(T value) {
            mValue = value;
        }

        @Override
        public final String toString() {
            if (mValue instanceof McfScene[]) {
                return Arrays.toString((McfScene[]) mValue);
            } else if (mValue instanceof McfFaceBeauty[]) {
                return Arrays.toString((McfFaceBeauty[]) mValue);
            } else {
                // Throws NullPointerException when the stored value is null, which set allows.
                return mValue.toString();
            }
        }
    }
}
