/*
 * Multipurpose record whose role is chosen by mClassId, with the three Object fields meaning
 * different things in each role. In role 0, built by Fsm.fireChangeEvent, it tells listeners that
 * a state key was entered, exited or re-entered, and the is* methods test that. In role 7 it is a
 * builder: iCameraState.configure receives it and calls addState, while buildState sets aside
 * states that have a delay key. Role 6 tracks a range that may wrap, and roles 9 and 11 to 13 only
 * store their arguments.
 */
package com.motorola.camera.fsm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Range;

import com.motorola.camera.fsm.camera.CameraFsm;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.iCameraState;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ranges.IntRange;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectKotlinClassFinder;
import kotlin.reflect.jvm.internal.impl.load.kotlin.DeserializedDescriptorResolver;

public class ChangeEvent {

  // Selects the role of this instance; toString() switches on it.
  public int mClassId;

  /**
   * Role 0: the ChangeEvent.Type; role 6: a boolean[2] of progress flags; role 7: the load
   * callback; role 9: a CameraService read by toString; role 13: a ConcurrentHashMap.
   */
  public Object mType;

  /**
   * Role 0: the state key; role 6: the low range; role 7: the Set of collected CameraStates; role
   * 9: an optional Bitmap.
   */
  public Object mState;

  /**
   * Role 0: the FSM context; role 6: the high range, which is [-1, -1] when the range does not
   * wrap; role 7: the EnumMap of delayed states, created on first use.
   */
  public Object mFsmContext;

  /**
   * Role 9 with every field null, so toString prints "is null" for the service and the bitmap.
   */
  public ChangeEvent() {
    mClassId = 9;
  }

  /**
   * Example (10, 20): low [10, 20], high [-1, -1], flags {false, true}, so contains needs only a
   * value in [10, 20]. Example (350, 10): low [0, 10], high [350, 360], both flags false; lower is
   * capped at 355 and upper raised to at least 5, so (358, 2) gives [0, 5] and [355, 360].
   */
  public ChangeEvent(int lower, int upper) {
    mClassId = 6;
    mType = new boolean[2];
    if (lower <= upper) {
      mState = new Range<>(lower, upper);
      mFsmContext = new Range<>(-1, -1);
      boolean[] flags = (boolean[]) mType;
      flags[0] = false;
      flags[1] = true;
    } else {
      // Wrapping range: split into a low part and a high part.
      mState = new Range<>(0, Math.max(5, upper));
      mFsmContext = new Range<>(Math.min(lower, 355), 360);
      boolean[] flags = (boolean[]) mType;
      flags[0] = false;
      flags[1] = false;
    }
  }

  public ChangeEvent(int classId, Object state, Object context, Object type) {
    mClassId = classId;
    mState = state;
    mFsmContext = context;
    mType = type;
  }

  /**
   * Fsm creates this with new ChangeEvent(null), which Java resolves to this overload because
   * LoadCallback is more specific than Object.
   */
  public ChangeEvent(CameraFsm.LoadCallback callback) {
    mClassId = 7;
    mType = callback;
    mState = new LinkedHashSet<>(1);
  }

  /**
   * Falls back to role 9 and discards the argument.
   */
  public ChangeEvent(Object ignored) {
    this();
  }

  public ChangeEvent(Object fsmContext, Object state, ChangeEvent.Type type) {
    mClassId = 0;
    mFsmContext = fsmContext;
    mState = state;
    mType = type;
  }

  public ChangeEvent(IntRange argumentRange, Method[] methods, Method method) {
    mClassId = 11;
    mState = argumentRange;
    mFsmContext = methods;
    mType = method;
  }

  public ChangeEvent(ClassifierDescriptorWithTypeParameters classifierDescriptor, List arguments,
          ChangeEvent outerType) {
    mClassId = 12;
    mState = classifierDescriptor;
    mFsmContext = arguments;
    mType = outerType;
  }

  public ChangeEvent(DeserializedDescriptorResolver resolver, ReflectKotlinClassFinder finder) {
    mClassId = 13;
    mState = resolver;
    mFsmContext = finder;
    mType = new ConcurrentHashMap<>();
  }

  /**
   * Valid only in role 7, where mState is the LinkedHashSet; insertion order is kept and equal
   * states are not added twice.
   */
  public final void addState(CameraState state) {
    ((Set) mState).add(state);
  }

  /**
   * A state with a delay key is stored and not configured now, replacing any earlier state with
   * the same key; any other state configures itself into this builder at once.
   */
  public final void buildState(iCameraState state) {
    StateKey.Key delayKey = state.getDelayKey();
    if (delayKey != null) {
      if (mFsmContext == null) {
        mFsmContext = new EnumMap<>(StateKey.Key.class);
      }
      ((EnumMap) mFsmContext).put(delayKey, state);
    } else {
      state.configure(this);
    }
  }

  // Remembers which of the two ranges the value has passed through.
  public final boolean contains(int value) {
    // The flags persist between calls, so the result depends on the sequence of values seen, not
    // only on the current one.
    boolean[] flags = (boolean[]) mType;
    if (!flags[0]) {
      flags[0] = ((Range) mState).contains(Integer.valueOf(value));
    }
    if (!flags[1]) {
      flags[1] = ((Range) mFsmContext).contains(Integer.valueOf(value));
    }
    // Reaching the high part after the low part clears the low flag, so order matters: for (350,
    // 10), the values 352 then 5 return false then true, while 5 then 352 return false twice. The
    // high flag is never cleared.
    if (((Range) mFsmContext).contains(Integer.valueOf(value)) && flags[0]) {
      flags[0] = false;
    }
    return flags[0] && flags[1];
  }

  public final FsmContext getContext() {
    return (FsmContext) mFsmContext;
  }

  public final boolean isEntering(StateKey state) {
    return ChangeEvent.Type.ENTERING == mType && mState.equals(state);
  }

  public final boolean isEntering(Collection collection) {
    return ChangeEvent.Type.ENTERING == mType && collection.contains(mState);
  }

  public final boolean isReentering(StateKey state) {
    return ChangeEvent.Type.REENTERING == mType && mState.equals(state);
  }

  public final boolean isExiting(StateKey state) {
    return ChangeEvent.Type.EXITING == mType && mState.equals(state);
  }

  public final boolean isExiting(Collection collection) {
    return ChangeEvent.Type.EXITING == mType && collection.contains(mState);
  }

  @Override
  public String toString() {
    switch (mClassId) {
      case 0:
        return "ChangeEvent{"
                + "state:"
                + mState
                + " type:"
                + mType
                + " "
                + mFsmContext
                + "}";
      // A non-wrapping range is detected by the high upper bound of -1 and prints only the low
      // range; a wrapping one prints high then low, e.g. "[350, 360], [0, 10]".
      case 6:
        return (Integer) ((Range) mFsmContext).getUpper() < 0
                ? ((Range) mState).toString()
                : String.format("%s, %s", ((Range) mFsmContext).toString(), ((Range) mState).toString());
      case 9: {
        StringBuilder builder = new StringBuilder("mAtlasDpi:").append((ResourceTexture.DPI) mFsmContext)
                .append(" mAtlasMap:");
        CameraService service = (CameraService) mType;
        return builder.append(service == null ? "is null" : (Object) (Point) service.mServiceHandler)
                .append(" mAtlas:")
                .append(mState != null
                        ? ((Bitmap) mState).getWidth() + "x" + ((Bitmap) mState).getHeight() : "is null")
                .toString();
      }
      default:
        return super.toString();
    }
  }

/**
 * REENTERING is fired when a transition has no end state, so no exit or entry happens.
 */
public enum Type {
        EXITING,
        ENTERING,
        REENTERING}
}
