/*
 * Holds two small factory roles in one stateless class. apply returns a byte-array payload
 * unchanged, and create wraps the container's MlKitContext in a MutablePair. MutablePair is also
 * the type whose provider RemoteModelRegistrationFactory asks for.
 */
package com.motorola.camera.detector;

import com.airbnb.lottie.model.MutablePair;
import com.google.android.datatransport.Transformer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class MlKitContextFactory implements Transformer, ComponentFactory {
    public static final MlKitContextFactory zza$1 = new MlKitContextFactory();
    public static final MlKitContextFactory zza = new MlKitContextFactory();

    @Override // com.google.android.datatransport.Transformer
    public final Object apply(Object obj) {
        // Passes the payload through unchanged; input that is not a byte[] throws
        // ClassCastException.
        return (byte[]) obj;
    }

    /**
     * The cast throws ClassCastException if the container hands back anything other than an
     * MlKitContext, and such a failure happens during this create call.
     */
    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(RestrictedComponentContainer restrictedComponentContainer) {
        // Resolves MlKitContext when this component is created, not lazily through a provider.
        return new MutablePair((MlKitContext) restrictedComponentContainer.get(MlKitContext.class));
    }
}
