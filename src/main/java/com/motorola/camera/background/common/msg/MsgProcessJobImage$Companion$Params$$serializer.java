/*
 * Serializes and deserializes the parameters of an image processing request (appContext,
 * algContext, priority) with kotlinx.serialization. The static descriptor lists the three elements
 * with indices 0 to 2, which both directions share. serialize writes the two strings and then the
 * priority through the Priority enum serializer held by the Params class. deserialize loops over
 * whatever elements the decoder offers, marks each in a bit mask, and builds Params only through
 * the mask-checking constructor, which throws if any element is missing.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.Priority;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.AbstractEncoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class MsgProcessJobImage$Companion$Params$$serializer implements GeneratedSerializer {
    /**
     * Initialised ahead of the static block, so it is ready to be passed as the descriptor's
     * owner.
     */
    public static final MsgProcessJobImage$Companion$Params$$serializer INSTANCE = new MsgProcessJobImage$Companion$Params$$serializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.motorola.camera.background.common.msg.MsgProcessJobImage.Companion.Params", INSTANCE, 3);
        // The false flag makes each element required; none has a default.
        serialDescriptor.addElement("appContext", false);
        serialDescriptor.addElement("algContext", false);
        serialDescriptor.addElement("priority", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        KSerializer[] serializers = MsgProcessJobImage$Companion$Params.$childSerializers;
        // Only the priority slot comes from the Params table; its slots 0 and 1 are null, so the
        // strings use the string serializer here.
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, serializers[2]};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobImage$Companion$Params$$serializer.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        KSerializer[] serializers = MsgProcessJobImage$Companion$Params.$childSerializers;
        beginStructure.decodeSequentially();
        String appContext = null;
        boolean decoding = true;
        String algContext = null;
        Object priority = null;
        // Bit 1 means appContext was read, bit 2 algContext, bit 4 priority; 7 means all were
        // read.
        int seenMask = 0;
        while (decoding) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
            // -1 is the library's done marker and ends decoding normally.
            if (decodeElementIndex == -1) {
                decoding = false;
            } else if (decodeElementIndex == 0) {
                appContext = beginStructure.decodeStringElement(descriptor, 0);
                seenMask |= 1;
            } else if (decodeElementIndex == 1) {
                algContext = beginStructure.decodeStringElement(descriptor, 1);
                seenMask |= 2;
            } else if (decodeElementIndex == 2) {
                // The previous priority, null the first time, is handed to the decoder with the
                // enum serializer.
                priority = beginStructure.decodeSerializableElement(descriptor, 2, serializers[2], priority);
                seenMask |= 4;
            } else {
                // An index beyond 2 matches no element, so decoding stops with an exception.
                throw new UnknownFieldException(decodeElementIndex);
            }
        }
        beginStructure.endStructure(descriptor);
        // Missing elements are still null here, but the constructor checks the mask and throws
        // before keeping them.
        return new MsgProcessJobImage$Companion$Params(seenMask, appContext, algContext, (Priority) priority);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        MsgProcessJobImage$Companion$Params params = (MsgProcessJobImage$Companion$Params) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(params, "value");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobImage$Companion$Params$$serializer.descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        AbstractEncoder abstractEncoder = (AbstractEncoder) beginStructure;
        // Written in descriptor order 0, 1, 2, so reading this output back sets all three bits.
        abstractEncoder.encodeStringElement(descriptor, 0, params.appContext);
        abstractEncoder.encodeStringElement(descriptor, 1, params.algContext);
        abstractEncoder.encodeSerializableElement(descriptor, 2, MsgProcessJobImage$Companion$Params.$childSerializers[2], params.priority);
        beginStructure.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // Params takes no type parameters, so the default from the interface applies.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
