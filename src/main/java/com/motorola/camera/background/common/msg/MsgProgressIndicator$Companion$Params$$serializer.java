/*
 * Reads and writes a two-int progress record (steps completed, steps total) through
 * kotlinx.serialization. One shared INSTANCE and a static descriptor, both built once in the
 * static block, describe two required elements at indices 0 and 1. serialize writes both ints in
 * index order. deserialize reads elements in whatever order the decoder reports them, records in a
 * bitmask which ones arrived, and passes that mask to the Params constructor, which rejects the
 * record unless both were seen.
 */
package com.motorola.camera.background.common.msg;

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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class MsgProgressIndicator$Companion$Params$$serializer implements GeneratedSerializer {
    public static final MsgProgressIndicator$Companion$Params$$serializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        MsgProgressIndicator$Companion$Params$$serializer serializer = new MsgProgressIndicator$Companion$Params$$serializer();
        INSTANCE = serializer;
        // The element count of 2 must match the two addElement calls below. The false flag marks
        // each element as not optional, so a format may not leave it out.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.motorola.camera.background.common.msg.MsgProgressIndicator.Companion.Params", serializer, 2);
        pluginGeneratedSerialDescriptor.addElement("stepsCompleted", false);
        pluginGeneratedSerialDescriptor.addElement("stepsTotal", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Array order matches the element indices: index 0 is stepsCompleted and index 1 is
        // stepsTotal, both plain ints.
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        return new KSerializer[]{intSerializer, intSerializer};
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        beginStructure.decodeSequentially();
        int stepsCompleted = 0;
        boolean decoding = true;
        // Bit 0 is set when stepsCompleted is read and bit 1 when stepsTotal is read. For example,
        // a record holding only stepsTotal ends with seenFields = 2, which the constructor
        // rejects.
        int seenFields = 0;
        int stepsTotal = 0;
        while (decoding) {
            // -1 means the decoder has no more elements. Any index other than 0 or 1 is a field
            // this descriptor does not know, and it fails with UnknownFieldException.
            int decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                    stepsTotal = beginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 1);
                    seenFields |= 2;
                } else {
                    stepsCompleted = beginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 0);
                    seenFields |= 1;
                }
            } else {
                decoding = false;
            }
        }
        // endStructure must follow the loop so the decoder closes the structure before the object
        // is built.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new MsgProgressIndicator$Companion$Params(seenFields, stepsCompleted, stepsTotal);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        // The cast throws ClassCastException if obj is not a Params; a null obj is caught by the
        // check after it.
        MsgProgressIndicator$Companion$Params params = (MsgProgressIndicator$Companion$Params) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(params, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // Elements are written through AbstractEncoder, so the composite encoder from
        // beginStructure must be one, or this cast throws.
        AbstractEncoder abstractEncoder = (AbstractEncoder) beginStructure;
        abstractEncoder.getClass();
        Intrinsics.checkNotNullParameter(pluginGeneratedSerialDescriptor, "descriptor");
        // encodeElement announces each index before its value. The indices written here must match
        // the descriptor's order for deserialize to place the ints correctly.
        abstractEncoder.encodeElement(pluginGeneratedSerialDescriptor, 0);
        abstractEncoder.encodeInt(params.stepsCompleted);
        abstractEncoder.encodeElement(pluginGeneratedSerialDescriptor, 1);
        abstractEncoder.encodeInt(params.stepsTotal);
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
