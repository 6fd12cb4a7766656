/*
 * Gives one stateless class three roles that share nothing. apply hands a byte array back
 * unchanged as a transport Transformer, and create builds an ExecutorSelector around a provider of
 * MlKitThreadPool. parse reads a point from JSON: it sends arrays and objects to
 * JsonUtils.jsonToPoint and handles a bare pair of numbers itself, scaling both by f.
 */
package com.motorola.camera.detector;

import android.graphics.PointF;

import com.airbnb.lottie.parser.JsonUtils;
import com.airbnb.lottie.parser.ValueParser;
import com.airbnb.lottie.parser.moshi.JsonEncodingException;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.google.android.datatransport.Transformer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * Stateless, so the three shared instances are interchangeable.
 */
public final class ExecutorSelectorFactory implements ValueParser, Transformer, ComponentFactory {
    public static final ExecutorSelectorFactory INSTANCE = new ExecutorSelectorFactory();
    public static final ExecutorSelectorFactory zza$1 = new ExecutorSelectorFactory();
    public static final ExecutorSelectorFactory zza = new ExecutorSelectorFactory();

    @Override // com.google.android.datatransport.Transformer
    public final Object apply(Object obj) {
        // Passes the payload through unchanged; input that is not a byte[] throws
        // ClassCastException.
        return (byte[]) obj;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(RestrictedComponentContainer restrictedComponentContainer) {
        // Takes a provider rather than a pool, so the thread pool is resolved only when it is
        // asked for.
        return new ExecutorSelector(restrictedComponentContainer.getProvider(MlKitThreadPool.class));
    }

    @Override // com.airbnb.lottie.parser.ValueParser
    public final Object parse(JsonReader jsonReader, float f) throws JsonEncodingException {
        // peek does not consume the token, so it is still in place for jsonToPoint or for the
        // nextDouble calls below.
        JsonReader.Token token = jsonReader.peek();
        // Arrays and objects go to the shared point parser; only a bare number pair is read here.
        if (token != JsonReader.Token.BEGIN_ARRAY && token != JsonReader.Token.BEGIN_OBJECT) {
            if (token == JsonReader.Token.NUMBER) {
                // Two consecutive numbers, each scaled by f: 3 and 4 with f = 2 give (6, 8).
                PointF pointF = new PointF((float) jsonReader.nextDouble() * f, (float) jsonReader.nextDouble() * f);
                // Values after the pair are skipped so the reader ends at the close of the current
                // container. With 1, 2, 3 and f = 1 the point is (1, 2) and the 3 is dropped.
                while (jsonReader.hasNext()) {
                    jsonReader.skipValue();
                }
                return pointF;
            }
            // Strings, booleans and nulls end up here with nothing consumed, and the message names
            // the token that was found.
            throw new IllegalArgumentException("Cannot convert json to point. Next token is ".concat(String.valueOf(token)));
        }
        // jsonToPoint receives the reader while it still sits on the opening bracket or brace.
        return JsonUtils.jsonToPoint(jsonReader, f);
    }
}
