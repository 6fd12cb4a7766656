package com.google.mlkit.common.internal;

import android.graphics.PointF;

import com.airbnb.lottie.parser.JsonUtils;
import com.airbnb.lottie.parser.ValueParser;
import com.airbnb.lottie.parser.moshi.JsonEncodingException;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.google.android.datatransport.Transformer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.gson.stream.JsonToken$EnumUnboxingLocalUtility;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * Stateless, so the three shared instances are interchangeable.
 */
public final class zzd implements ValueParser, Transformer, ComponentFactory {
    public static final zzd INSTANCE = new zzd();
    public static final zzd zza$1 = new zzd();
    public static final zzd zza = new zzd();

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
        int token = jsonReader.peek$enumunboxing$();
        // Tokens 1 and 3 go to the shared point parser; only token 7 is read here.
        if (token != 1 && token != 3) {
            if (token == 7) {
                // Two consecutive numbers, each scaled by f: 3 and 4 with f = 2 give (6, 8).
                PointF pointF = new PointF((float) jsonReader.nextDouble() * f, (float) jsonReader.nextDouble() * f);
                while (jsonReader.hasNext()) {
                    jsonReader.skipValue();
                }
                return pointF;
            }
            throw new IllegalArgumentException("Cannot convert json to point. Next token is ".concat(JsonToken$EnumUnboxingLocalUtility.stringValueOf$1(token)));
        }
        return JsonUtils.jsonToPoint(jsonReader, f);
    }
}
