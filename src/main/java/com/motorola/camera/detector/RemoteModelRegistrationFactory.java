/*
 * Pairs the same byte-array pass-through as the neighbouring factories with a create that builds a
 * RemoteModelManager registration. The registration receives a provider of MutablePair, the type
 * MlKitContextFactory produces, so no MutablePair is built while this create runs.
 */
package com.motorola.camera.detector;

import com.airbnb.lottie.model.MutablePair;
import com.google.android.datatransport.Transformer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.mlkit.common.model.RemoteModelManager;

public final class RemoteModelRegistrationFactory implements Transformer, ComponentFactory {
    /**
     * These are two distinct instances of a class with no fields, and either one can serve both
     * roles.
     */
    public static final RemoteModelRegistrationFactory zza$1 = new RemoteModelRegistrationFactory();
    public static final RemoteModelRegistrationFactory zza = new RemoteModelRegistrationFactory();

    /**
     * This has the same body as apply in MlKitContextFactory and ExecutorSelectorFactory. Each
     * copy is separate, so a change here does not reach the others.
     */
    @Override // com.google.android.datatransport.Transformer
    public final Object apply(Object obj) {
        // Passes the payload through unchanged; input that is not a byte[] throws
        // ClassCastException.
        return (byte[]) obj;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(RestrictedComponentContainer restrictedComponentContainer) {
        // Takes a provider, so the MutablePair is resolved only when it is first requested, not at
        // registration time.
        return new RemoteModelManager.RemoteModelManagerRegistration(restrictedComponentContainer.getProvider(MutablePair.class));
    }
}
