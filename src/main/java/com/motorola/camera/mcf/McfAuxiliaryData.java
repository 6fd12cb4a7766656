/*
 * A type-keyed bag of auxiliary capture results: each Key pairs a name with a value class, and get
 * and set store and fetch values in a HashMap under those keys. The named setters route data to
 * fixed keys, some only when the data's own name matches, and parseFromJson fills the depth map
 * and depth render entries from a JSON string. Each map entry holds a mutable Value wrapper, so
 * set replaces a value in place.
 */
package com.motorola.camera.mcf;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class McfAuxiliaryData {
  private static final String TAG;

  public static final Key<McfAuxFrameData> DEPTHMAP;
  public static final Key<McfDepthRender> DEPTHRENDER;
  public static final Key<McfAuxFrameData> POSTCAPFRAME;
  public static final Key<McfAuxBinData> BINDATA;
  public static final Key<McfAuxBmpData> DOCUMENT_DATA;
  public static final Key<McfImagingModelAuxData> IMAGING_MODEL;

  /**
   * Keyed by Key equality on name plus type; a HashMap keeps no insertion order, so toString
   * prints entries in hash order.
   */
  private final Map<Key, McfAuxiliaryData.Value> mDataMap = new HashMap();

  public final <T> T get(Key<T> key) {
    McfAuxiliaryData.Value value;

    if(key == null) {
      return null;
    }

    value = mDataMap.get(key);
    if(value != null) {
      // Unchecked cast: the result is whatever was stored under an equal key, and set's signature
      // ties that value to the key's type T.
      return (T)value.mValue;
    }
    return null;
  }

  public final Collection<Key> getKeys() {
    // Read-only view backed by the map, so keys added later show up in it.
    return Collections.unmodifiableCollection(mDataMap.keySet());
  }

  public void parseFromJson(Context context, String json)
          throws JSONException {
    try {
      JSONObject root = new JSONObject(json);
      JSONObject depthMapJson = root.getJSONObject("DepthMap");
      // The depth map is stored before DepthRenderInfo is read, so if that object is missing the
      // map keeps the new depth map while the exception propagates.
      McfAuxFrameData mfd = new McfAuxFrameData(context, depthMapJson);
      setDepthMap(mfd);
      JSONObject depthRenderJson = root.getJSONObject("DepthRenderInfo");
      setDepthRender(new McfDepthRender(depthRenderJson));
    } catch(JSONException e) {
      Log.e(TAG, "Failed to parse aux depth data: ", e);
      throw e;
    }
  }

  public final <T> void set(Key<T> key, T data) {
    McfAuxiliaryData.Value value = this.mDataMap.get(key);
    if(value != null) {
      // Reusing the existing wrapper avoids a second put; null data still creates or keeps an
      // entry.
      value.mValue = data;
    } else {
      value = new McfAuxiliaryData.Value(data);
      this.mDataMap.put(key, value);
    }
  }

  public final void setBinData(McfAuxBinData data) {
    set(BINDATA, data);
  }

  public final void setBmpData(McfAuxBmpData data) {
    // Only the document-scan bitmap is kept and any other name is ignored; data must be non-null
    // because its name is read.
    if (McfAuxFrameData.MNAME_DOC_SCAN.equals(data.getName())) {
      set(DOCUMENT_DATA, data);
    }
  }

  public final void setBoolean(Key<Boolean> key, boolean data) {
    set(key, data);
  }

  public final void setByte(Key<Byte> key, byte data) {
    set(key, data);
  }

  public final void setDepthMap(McfAuxFrameData data) {
    // The frame name picks the key: DepthMap goes to DEPTHMAP, PostViewFrame to POSTCAPFRAME, and
    // any other name is dropped.
    if (McfAuxFrameData.MNAME_DEPTH_MAP.equals(data.getName())) {
      set(DEPTHMAP, data);
    } else if (McfAuxFrameData.MNAME_POST_VIEW_FRAME.equals(data.getName()))
      set(POSTCAPFRAME, data);
  }

  public final void setDepthRender(McfDepthRender data) {
    set(DEPTHRENDER, data);
  }

  public final void setFloat(Key<Float> key, float data) {
    set(key, data);
  }

  public final void setImagingModel(McfImagingModelAuxData data) {
    set(IMAGING_MODEL, data);
  }

  public final void setInt(Key<Integer> key, int data) {
    set(key, data);
  }

  public final void setLong(Key<Long> key, long data) {
    set(key, data);
  }

  @Override
  public final String
  toString() {
    String out = "[";
    Iterator iter = this.mDataMap.entrySet().iterator();
    while(iter.hasNext()) {
      Map.Entry<Key, McfAuxiliaryData.Value> entry = (Map.Entry) iter.next();

      out = out + "(" + entry.getKey().toString() + " = " + entry.getValue().toString() + ")";
    }
    return out + "]";
  }

  @Keep
  public static final class
  Key<T> {
    private final String mName;
    private final Class<T> mType;

    public Key(String name, Class<T> type) {
      if(name == null) {
        throw new NullPointerException("Key needs a valid name");
      }
      if(type == null) {
        throw new NullPointerException("Type needs to be non-null");
      }
      this.mName = name;
      this.mType = type;
    }

    public final boolean
    equals(Object obj) {
      if(this == obj) {
        return true;
      }
      if(obj == null || Key.class != obj.getClass()) {
        return false;
      }
      Key other = (Key) obj;
      // Two keys match only when name and type both match, so a same-named key of another type is
      // a separate entry.
      if(!this.mName.equals(other.mName)) {
        return false;
      }
      if(!this.mType.equals(other.getType())) {
        return false;
      }
      return true;
    }

    public final String
    getName() {
      return this.mName;
    }

    public final Class<T> getType() {
      return this.mType;
    }

    public final int
    hashCode() {
      // Hashes the name only, which stays consistent with equals since equal keys share a name.
      return this.mName.hashCode();
    }

    public final String
    toString() {
      return this.mName;
    }
  }

  static {
    TAG = "MCFJV_McfAuxiliaryData";
    DEPTHMAP = new Key<>("motorola.camera.mcf.auxiliaryData.depthMap", McfAuxFrameData.class);
    DEPTHRENDER = new Key<>("motorola.camera.mcf.auxiliaryData.depthRender", McfDepthRender.class);
    POSTCAPFRAME = new Key<>("motorola.camera.mcf.auxiliaryData.postCapFrame", McfAuxFrameData.class);
    BINDATA = new Key<>("motorola.camera.mcf.auxiliaryData.binData", McfAuxBinData.class);
    DOCUMENT_DATA = new Key<>("motorola.camera.mcf.auxiliaryData.docData", McfAuxBmpData.class);
    IMAGING_MODEL = new Key<>("motorola.camera.mcf.auxiliaryData.imagingModel", McfImagingModelAuxData.class);
  }

public static final class Value
{
  /**
   * Public and mutable so set can swap the held value without touching the map.
   */
  public Object mValue;
  
  public Value(Object value)
  {
    this.mValue = value;
  }
  
  @Override
  public final String toString()
  {
    return this.mValue.toString();
  }
}
}
