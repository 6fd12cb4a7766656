/*
 * Backs several callback interfaces with one stateless class whose methods never call each other.
 * create builds an ML Kit Cleaner, adds one entry to its set and starts a daemon thread that works
 * on the Cleaner's own queue and set. getNeighbors gives a depth-first search its edges, from a
 * value parameter to the originals of the parameters it overrides. apply turns the cursor's
 * remaining rows into a list of AutoValue_TransportContext, and parse reads a pair of percentages
 * into a ScaleXY. Every method depends only on its argument, so any of the four shared instances
 * can serve any call.
 */
package com.motorola.camera.detector;

import android.database.Cursor;
import android.util.Base64;

import com.motorola.camera.utility.PostedTaskRunnable;

import com.airbnb.lottie.parser.ValueParser;
import com.airbnb.lottie.parser.moshi.JsonEncodingException;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.ScaleXY;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.mlkit.common.sdkinternal.Cleaner;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.math.MathKt;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ValueParameterDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

/**
 * Stateless, so the four shared instances are interchangeable.
 */
public final class CleanerFactory implements ValueParser, ComponentFactory, DFS.Neighbors {
    public static final CleanerFactory INSTANCE = new CleanerFactory();
    public static final CleanerFactory instance = new CleanerFactory();
    public static final CleanerFactory zza = new CleanerFactory();
    public static final CleanerFactory INSTANCE$1 = new CleanerFactory();

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(RestrictedComponentContainer restrictedComponentContainer) {
        Cleaner cleaner = new Cleaner();
        // The worker is given the Cleaner's own queue and set rather than new ones, so whatever
        // the Cleaner later enqueues or adds to the set is what the worker thread sees.
        ReferenceQueue referenceQueue = cleaner.zza;
        Set set = cleaner.zzb;
        // An entry built from the cleaner, its queue and the set is added to the set before the
        // worker is constructed or started, so it is already there when the thread begins.
        set.add(new com.google.mlkit.common.sdkinternal.zzd(cleaner, referenceQueue, set));
        PostedTaskRunnable worker = new PostedTaskRunnable(referenceQueue, set, 20);
        // Every create call starts its own thread. It is a daemon thread, so it never keeps the
        // JVM alive.
        Thread thread = new Thread(worker, "MlKitCleaner");
        thread.setDaemon(true);
        // start runs before the return, so the worker may already be running by the time the
        // caller holds the Cleaner.
        thread.start();
        return cleaner;
    }

    @Override // kotlin.reflect.jvm.internal.impl.utils.DFS$Neighbors
    public final Iterable getNeighbors(Object obj) {
        int i = DescriptorUtilsKt.$r8$clinit;
        // Throws ClassCastException unless the argument is a ValueParameterDescriptorImpl.
        Collection<? extends ValueParameterDescriptor> overriddenDescriptors = ((ValueParameterDescriptorImpl) ((ValueParameterDescriptor) obj)).getOverriddenDescriptors();
        // Sized from the input, since exactly one original is added per overridden descriptor.
        ArrayList arrayList = new ArrayList(MathKt.collectionSizeOrDefault(overriddenDescriptors, 10));
        // Originals are collected in the iteration order of the overridden collection. An empty
        // collection yields an empty list, which gives the search no edges from this node.
        Iterator<? extends ValueParameterDescriptor> it = overriddenDescriptors.iterator();
        while (it.hasNext()) {
            // Each element is cast again, so an overridden descriptor of another implementation
            // throws partway through and the partly filled list is lost.
            arrayList.add(((ValueParameterDescriptorImpl) it.next()).getOriginal());
        }
        return arrayList;
    }

    public final Object apply(Object obj) {
        // Reads from the cursor's current position to the end and leaves the cursor open. Column 1
        // is the required backend name, column 2 the priority code and column 3 optional Base64
        // extras.
        Cursor cursor = (Cursor) obj;
        ArrayList arrayList = new ArrayList();
        // moveToNext starts from wherever the cursor already stands, so earlier rows are not read,
        // and a cursor already past its last row gives an empty list.
        while (cursor.moveToNext()) {
            String string = cursor.getString(1);
            // A null name throws before a context is built for that row, and the rows read before
            // it are dropped along with the list.
            if (string == null) {
                throw new NullPointerException("Null backendName");
            }
            int i = cursor.getInt(2);
            // An unknown code throws and aborts the whole read, so no partial list is returned.
            Priority priority = (Priority) PriorityMapping.PRIORITY_MAP.get(i);
            if (priority != null) {
                // A null extras column stays null in the context instead of becoming an empty
                // array. Flag 0 is Base64.DEFAULT, and a malformed string throws
                // IllegalArgumentException out of the whole read.
                String string2 = cursor.getString(3);
                arrayList.add(new AutoValue_TransportContext(string, string2 == null ? null : Base64.decode(string2, 0), priority));
            } else {
                throw new IllegalArgumentException("Unknown Priority for value " + i);
            }
        }
        return arrayList;
    }

    @Override // com.airbnb.lottie.parser.ValueParser
    public final Object parse(JsonReader jsonReader, float f) throws JsonEncodingException {
        // Accepts either an array or bare consecutive numbers. Any values after the second are
        // skipped.
        boolean isArray = jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY;
        // peek does not consume the token, so when there is no array the first number is still in
        // place for nextDouble.
        if (isArray) {
            jsonReader.beginArray();
        }
        // Both reads are unconditional, so input with fewer than two numbers fails inside the
        // reader instead of giving a default scale.
        float nextDouble = (float) jsonReader.nextDouble();
        float nextDouble2 = (float) jsonReader.nextDouble();
        // In the array case this leaves the reader on the closing bracket, which endArray then
        // expects.
        while (jsonReader.hasNext()) {
            jsonReader.skipValue();
        }
        if (isArray) {
            jsonReader.endArray();
        }
        // Inputs are percentages: 50 and 200 with f = 1 give a scale of 0.5 by 2.0.
        return new ScaleXY((nextDouble / 100.0f) * f, (nextDouble2 / 100.0f) * f);
    }
}
