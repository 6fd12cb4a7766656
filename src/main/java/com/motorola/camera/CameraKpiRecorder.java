/*
 * Packs several unrelated helpers into one class: the kind number each constructor sets decides
 * what prefix and localName hold. Kind 16 is a KPI timer, where startKpiRecord puts start times in
 * prefix, endKpiRecord turns them into durations, and commitKpiRecord logs them and notifies the
 * listeners kept in localName. Kind 8 maps work ids to start/stop tokens under a lock, and kind 18
 * resolves Java classes to descriptors. Kind 11 builds a SimpleName{key=value} string, kind 5
 * filters event times by a flag set, and kind 3 holds parallel color and position arrays.
 */
package com.motorola.camera;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import androidx.cardview.widget.CardView;
import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Assertions;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;


import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageFragment;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import kotlin.collections.CollectionsKt;

/**
 * The constructor chooses the role and records it in kind. prefix and localName are reinterpreted
 * per role, and methods cast them, so each method works only on an instance built for its role.
 */
public final class CameraKpiRecorder implements ObjectConstructor {
   // Selects which role this instance plays; toString depends on it.
   public int kind;
   /**
    * In kind 16 the open start times by KPI; in kind 8 the lock object; in kind 11 the list of
    * entry strings; in kind 5 the flag set; in kind 3 the color array; in kind 18 the package
    * fragment provider.
    */
   public Object prefix;
   /**
    * In kind 16 the listener lists by KPI; in kind 8 the id-to-token map; in kind 11 the object
    * whose simple name toString prints; in kind 5 the filtered event times; in kind 3 the position
    * array.
    */
   public Object localName;

   /**
    * Kind 8 pairs a lock object with a map, the layout used by tokenFor, remove and contains. Kind
    * 10 gives failPendingTasks two synchronized weak maps. Kind 16 gives the KPI methods a
    * start-time map and a listener map. Any other kind leaves both fields null.
    */
   public CameraKpiRecorder(int kind) {
      this.kind = kind;
      switch (kind) {
         case 8:
            this.prefix = new Object();
            this.localName = new LinkedHashMap();
            return;
         case 10:
            // Weak maps let an entry go once its key is no longer strongly held elsewhere, and the
            // synchronized wrappers make each single map call atomic.
            this.prefix = Collections.synchronizedMap(new WeakHashMap());
            this.localName = Collections.synchronizedMap(new WeakHashMap());
            return;
         case 16:
            this.prefix = new HashMap();
            this.localName = new HashMap();
            return;
         default:
            return;
      }
   }

   /**
    * Kind 18: resolveClass reads prefix as this provider; localName starts as the resolver cache's
    * EMPTY instance.
    */
   public CameraKpiRecorder(LazyJavaPackageFragmentProvider provider) {
      this.kind = 18;
      this.prefix = provider;
      this.localName = JavaResolverCache.EMPTY;
   }

   /**
    * A nested class resolves by first resolving its declaring class, recursing once per nesting
    * level, then looking up its simple name among that class's inner classes. A top-level class is
    * looked up in the first package fragment of its parent name. Returns null when nothing is
    * found or the classifier is not a ClassDescriptor.
    */
   public ClassDescriptor resolveClass(JavaClass jc) {
      ReflectJavaClass reflectJavaClass = (ReflectJavaClass)jc;
      FqName fqName = reflectJavaClass.getFqName();
      Class cls = reflectJavaClass.getElement();
      Class declaringClass = cls.getDeclaringClass();

      ReflectJavaClass outerClass;
      if (declaringClass != null) {
         // Wrapping the declaring class lets the recursive call resolve it the same way, so for
         // A.B.C it resolves A, then B inside A, then C inside B.
         outerClass = new ReflectJavaClass(declaringClass);
      } else {
         outerClass = null;
      }

      if (outerClass != null) {
         ClassDescriptor outerClassDescr = this.resolveClass(outerClass);
         ResolutionScope innerClassesScope;
         if (outerClassDescr != null) {
            innerClassesScope = outerClassDescr.getUnsubstitutedInnerClassesScope();
         } else {
            innerClassesScope = null;
         }

         ClassifierDescriptor classifier;
         if (innerClassesScope != null) {
            // Lookup is by simple name, so for a nested class Outer.Inner the name searched in
            // Outer's inner-class scope is Inner.
            classifier = innerClassesScope.getContributedClassifier(Name.identifier(cls.getSimpleName()), NoLookupLocation.FROM_JAVA_LOADER);
         } else {
            classifier = null;
         }

         boolean isClassDescriptor;
         if (classifier instanceof ClassDescriptor) {
            isClassDescriptor = true;
         } else {
            isClassDescriptor = false;
         }

         if (isClassDescriptor) {
            return (ClassDescriptor)classifier;
         }

         return null;
      } else {
         LazyJavaPackageFragmentProvider provider = (LazyJavaPackageFragmentProvider)this.prefix;
         FqName parentName = fqName.parent();
         Intrinsics.checkNotNullExpressionValue(parentName, "fqName.parent()");
         // Only the first fragment for the parent package name is searched; with none, the class
         // is not found.
         LazyJavaPackageFragment fragment = (LazyJavaPackageFragment)CollectionsKt.firstOrNull(provider.getPackageFragments(parentName));
         if (fragment == null) {
            return null;
         } else {
            ClassifierDescriptor found = fragment.getMemberScope().getContributedClassifier(Name.identifier(cls.getSimpleName()), NoLookupLocation.FROM_JAVA_LOADER);
            return found instanceof ClassDescriptor ? (ClassDescriptor) found : null;
         }
      }
   }

   /**
    * Keeps only listeners for events in flags, in flag index order. checkNotNull throws if a
    * flagged event has no EventTime.
    */
   public CameraKpiRecorder(FlagSet flags, SparseArray listeners) {
      this.kind = 5;
      this.prefix = flags;

      // Sized to the flag count, since exactly one entry is appended per flag.
      SparseArray<AnalyticsListener.EventTime> outputListeners = new SparseArray<>(flags.size());
      for (int i = 0; i < flags.size(); i++) {
         // get(i) gives the i-th flag in the set, not whether flag i is set; e.g. flags {2, 7}
         // look up events 2 and 7.
         int event = flags.get(i);
         AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) listeners.get(event);
         Assertions.checkNotNull(eventTime);
         outputListeners.append(event, eventTime);
      }
      this.localName = outputListeners;
   }

   /**
    * Appends "title=value" to the list that toString prints for kind 11.
    */
   public void add(Object value, String title) {
      // Works only on kind 11, whose prefix is a list. Example: add(3, "count") stores "count=3",
      // and a null value stores "count=null".
      StringBuilder buffer = new StringBuilder(title);
      buffer.append("=").append(value).toString();
      ((List)this.prefix).add(buffer.toString());
   }

   /**
    * Kind 11: owner is kept only for its class's simple name, which toString prints before the
    * braces; a null owner throws at once.
    */
   public CameraKpiRecorder(Object owner) {
      this.kind = 11;
      Objects.requireNonNull(owner);
      this.localName = owner;
      this.prefix = new ArrayList();
   }

   @Override
   public String toString() {
      switch (this.kind) {
         // Renders as SimpleName{a=1, b=2}, with commas only between entries, so an empty list
         // prints SimpleName{}.
         case 11: {
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.localName.getClass().getSimpleName());
            builder.append('{');
            int size = ((List) this.prefix).size();
            for (int i = 0; i < size; i++) {
               builder.append((String) ((List) this.prefix).get(i));
               if (i < size - 1) {
                  builder.append(", ");
               }
            }
            return builder.append('}').toString();
         }
         default:
            // Every kind other than 11 falls back to Object's class-name-and-hash form.
            return super.toString();
      }
   }

   /**
    * Colors and positions are parallel arrays: two colors sit at 0 and 1, and three at 0, 0.5 and
    * 1.
    */
   public CameraKpiRecorder(int startColor, int endColor) {
      this.kind = 3;
      this.prefix = new int[]{startColor, endColor};
      this.localName = new float[]{0.0F, 1.0F};
   }

   public CameraKpiRecorder(int startColor, int centerColor, int endColor) {
      this.kind = 3;
      this.prefix = new int[]{startColor, centerColor, endColor};
      this.localName = new float[]{0.0F, 0.5F, 1.0F};
   }

   /**
    * Delegates to the general constructor as kind 7, with name in prefix and map in localName.
    */
   public CameraKpiRecorder(String name, Map map) {
      this(7, name, map);
   }

   /**
    * shift must be at least as long as pos. A null element throws NullPointerException on
    * unboxing.
    */
   public CameraKpiRecorder(ArrayList pos, ArrayList shift) {
      // Copies pos into int colors and shift into float positions one by one; count comes from pos
      // alone, so extra shift entries are ignored.
      this.kind = 3;
      int count = pos.size();
      this.prefix = new int[count];
      this.localName = new float[count];

      for (int i = 0; i < count; i++) {
         ((int[])this.prefix)[i] = (Integer)pos.get(i);
         ((float[])this.localName)[i] = (Float)shift.get(i);
      }
   }

   /**
    * Kind 2 stores only the card view; prefix stays null.
    */
   public CameraKpiRecorder(CardView cardView) {
       this.kind = 2;
       this.localName = cardView;
   }

   /**
    * General form for any kind with the given fields, used by the (String, Map) constructor for
    * kind 7.
    */
   public CameraKpiRecorder(int kind, Object prefix, Object localName) {
       this.kind = kind;
       this.prefix = prefix;
       this.localName = localName;
   }

   /**
    * Kind 5 only: the number of flags kept, which equals the number of event times in localName.
    */
   public int flagSetSize() {
       return ((FlagSet)this.prefix).size();
   }

   /**
    * Kind 5 only: whether the flag set contains this event, as opposed to which flag sits at an
    * index.
    */
   public boolean contains(int index) {
       return ((FlagSet)this.prefix).contains(index);
   }

   /**
    * Kind 4 stores the uri in prefix and leaves localName null.
    */
   public CameraKpiRecorder(Uri uri) {
       this.kind = 4;
       this.prefix = uri;
   }

   @Override
   public Object construct() {
       // Never returns a value: it always throws a JsonIOException carrying prefix as its message,
       // so prefix must be a String.
       throw new JsonIOException((String) this.prefix);
   }

   /**
    * Logs the key with the current time only when the timeline flag is on; the time is read either
    * way.
    */
   public static void logKeyProgress(String key) {
       // elapsedRealtime is monotonic since boot, so wall-clock changes do not skew timings.
       long timeNow = SystemClock.elapsedRealtime();
       if (Util.KPI_TIMELINE) {
           Log.i("CameraKpiTag", "lkp: " + key + " : " + timeNow);
       }
   }

   /**
    * Starting a key that is already open overwrites its earlier start time.
    */
   public void startKpiRecord(CameraKpi.KPI key) {
       // Only records the start; nothing is logged or reported until the matching end.
       Long ms = SystemClock.elapsedRealtime();
       ((HashMap<CameraKpi.KPI, Long>) this.prefix).put(key, ms);
   }

   public void endKpiRecord(CameraKpi.KPI key) {
       // Measures up to now on the same monotonic clock as startKpiRecord, so the difference is a
       // true duration.
       this.endKpiRecord(key, Long.valueOf(SystemClock.elapsedRealtime()));
   }

   /**
    * Returns 0 and does nothing if the key has no start; for example, start 1000 and end 1250 give
    * 250. The start is removed, so a second end for the same key returns 0. Without the timeline
    * flag, the duration is passed in place of the start time.
    */
   public long endKpiRecord(CameraKpi.KPI key, Long endTime) {
       long duration = 0;
       Long startTime = ((HashMap<CameraKpi.KPI, Long>) this.prefix).get(key);
       if (startTime != null) {
           duration = endTime - startTime;
           // With the timeline flag, commit gets the real start time so the log can print it;
           // otherwise it gets the duration twice, and only the duration is printed.
           if (Util.KPI_TIMELINE) {
               this.commitKpiRecord(key, duration, startTime, -1);
           } else {
               synchronized (this) {
                   this.commitKpiRecord(key, duration, duration, -1);
               }
           }
           ((HashMap) this.prefix).remove(key);
       }
       return duration;
   }

   /**
    * Reports a value that has no start of its own: the value doubles as the start argument and
    * count is -1.
    */
   public synchronized void commitKpiRecord(CameraKpi.KPI key, Long value) {
       this.commitKpiRecord(key, value, value, -1);
   }

   /**
    * Synchronized like setKpiListener and unsetKpiListener, so a key's listener list cannot change
    * while it is being iterated. Only listeners registered for this key are notified.
    */
   public synchronized void commitKpiRecord(CameraKpi.KPI key, Long value, Long start, int count) {
       // The timeline flag picks the log format and the KPI flag decides whether anything is
       // logged at all; listeners are notified in both cases.
       if (Util.KPI_TIMELINE) {
           long duration = value;
           long startTime = start;
           if (Util.KPI) {
               Log.i("CameraKpiTag", key + " : " + duration + " ms, start: " + startTime);
           }
       } else {
           long duration = value;
           if (Util.KPI) {
               Log.i("CameraKpiTag", key + " : " + duration + " ms");
           }
       }

       // Listeners get the value and count, never the start; e.g. key X ended with a duration of
       // 250 calls onKpiUpdate(X, 250, -1).
       ArrayList<CameraKpi.CameraKpiListener> listeners = ((HashMap<CameraKpi.KPI, ArrayList<CameraKpi.CameraKpiListener>>)this.localName).get(key);
       if (listeners != null) {
           for (CameraKpi.CameraKpiListener listener : listeners) {
               listener.onKpiUpdate(key, value, count);
           }
       }
   }

   /**
    * Handles only TOTAL_COLD_O: logs its duration and clears it without notifying listeners.
    */
   public void endKpiLogs(Long endTime) {
       // Example: a TOTAL_COLD_O start of 1000 and an endTime of 1400 log 400 ms under the
       // CameraPreview tag.
       Long startTime = ((HashMap<CameraKpi.KPI, Long>) this.prefix).get(CameraKpi.KPI.TOTAL_COLD_O);
       if (startTime != null) {
           long duration = endTime - startTime;
           if (Util.KPI) {
               Log.i("CameraPreview", CameraKpi.KPI.TOTAL_COLD_O + " : " + duration + " ms");
           }
           ((HashMap) this.prefix).remove(CameraKpi.KPI.TOTAL_COLD_O);
       }
   }

   /**
    * True while any of the three repeating records is still open.
    */
   public boolean isRecordRepeating() {
       return ((HashMap) this.prefix).containsKey(CameraKpi.KPI.TOTAL_STARTUP_O)
               || ((HashMap) this.prefix).containsKey(CameraKpi.KPI.TOGGLE_CAMERA_O)
               || ((HashMap) this.prefix).containsKey(CameraKpi.KPI.TOGGLE_MODE_O);
   }

   /**
    * Kind 16: whether key has a start time that no end has consumed yet.
    */
   public boolean contains(CameraKpi.KPI key) {
       return ((HashMap) this.prefix).containsKey(key);
   }

   /**
    * Drops an open start without logging or notifying, so a later end for the key returns 0.
    */
   public void removeKpiRecord(CameraKpi.KPI type) {
       ((HashMap) this.prefix).remove(type);
   }

   /**
    * Null arguments are ignored. A listener already registered for a key is not added twice.
    */
   public synchronized void setKpiListener(CameraKpi.CameraKpiListener listener, List kpis) {
       if (kpis == null || listener == null) {
           return;
       }

       Iterator it = kpis.iterator();
       while (it.hasNext()) {
           CameraKpi.KPI key = (CameraKpi.KPI) it.next();
           // computeIfAbsent creates the key's list on first use, so a later commit for that key
           // finds the listener.
           ArrayList listenerList = (ArrayList) ((HashMap) this.localName).computeIfAbsent(key, kpi -> new ArrayList());
           // Example: registering listener L for [A, A] adds L to A's list once, because of this
           // check.
           if (!listenerList.contains(listener)) {
               listenerList.add(listener);
           }
       }
   }

   public synchronized void unsetKpiListener(CameraKpi.CameraKpiListener listener, List kpis) {
       if (kpis == null || listener == null) {
           return;
       }

       Iterator it = kpis.iterator();
       while (it.hasNext()) {
           CameraKpi.KPI key = (CameraKpi.KPI) it.next();
           ArrayList<CameraKpi.CameraKpiListener> listenerList = ((HashMap<CameraKpi.KPI, ArrayList<CameraKpi.CameraKpiListener>>) this.localName).get(key);
           // Keys with no list are skipped, so unsetting a listener that was never set does
           // nothing.
           if (listenerList != null) {
               listenerList.remove(listener);
               // Empty lists are dropped, so the map holds only keys that still have listeners.
               if (listenerList.isEmpty()) {
                   ((HashMap) this.localName).remove(key);
               }
           }
       }
   }

   /**
    * Kind 8: returns the token stored for this id, making and storing one on first request; the
    * same id keeps getting the same token until remove drops it.
    */
   public StartStopToken tokenFor(WorkGenerationalId workGenerationalId) {
       StartStopToken obj;
       // Lookup and insert happen under one lock, so concurrent callers with the same id get the
       // same token.
       synchronized (this.prefix) {
           Map map = (Map)this.localName;
           obj = (StartStopToken)map.get(workGenerationalId);
           if (obj == null) {
               obj = new StartStopToken(workGenerationalId);
               map.put(workGenerationalId, obj);
           }
       }
       return obj;
   }

   /**
    * Removes only this exact id and returns its token, or null if none was stored.
    */
   public StartStopToken remove(WorkGenerationalId workGenerationalId) {
       StartStopToken obj;
       Intrinsics.checkNotNullParameter(workGenerationalId, "id");
       synchronized (this.prefix) {
           obj = (StartStopToken)((Map)this.localName).remove(workGenerationalId);
       }
       return obj;
   }

   /**
    * Removes every id whose work spec matches, whatever its generation, and returns their tokens
    * in map order; e.g. ids (w, 0) and (w, 1) both go, and the list holds two tokens.
    */
   public List remove(String workSpecId) {
       List list;
       Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
       synchronized (this.prefix) {
           Map map = (Map)this.localName;
           // Matches are collected first and removed afterwards, because removing during entry
           // iteration would throw ConcurrentModificationException.
           LinkedHashMap matching = new LinkedHashMap();
           for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
               if (Intrinsics.areEqual(((WorkGenerationalId)entry.getKey()).getWorkSpecId(), workSpecId)) {
                   matching.put(entry.getKey(), entry.getValue());
               }
           }
           for (WorkGenerationalId id : (Set<WorkGenerationalId>) matching.keySet()) {
               ((Map)this.localName).remove(id);
           }
           // toList copies the values, so the returned list stays valid after the lock is
           // released.
           list = CollectionsKt.toList((Iterable) matching.values());
       }
       return list;
   }

   /**
    * Taken under the same lock as inserts and removals, so it never sees a half-finished update.
    */
   public boolean contains(WorkGenerationalId workGenerationalId) {
       boolean containsKey;
       synchronized (this.prefix) {
           containsKey = ((Map)this.localName).containsKey(workGenerationalId);
       }
       return containsKey;
   }
}
