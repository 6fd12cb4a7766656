/*
 * Converts the completion parameters of a job (jobContext, resultsContext, status) to and from any
 * kotlinx.serialization format. The static descriptor fixes the element names and their indices 0
 * to 2, and both directions use those same indices. serialize writes the two strings and then the
 * status through the enum serializer kept by the Params class. deserialize reads elements in
 * whatever order the decoder yields them, records each one in a bit mask, and passes the mask to
 * the Params constructor, which rejects the result unless all three were seen.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.ReturnCode;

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

public final class MsgProcessJobComplete$Companion$Params$$serializer implements GeneratedSerializer {
    /**
     * Declared above the static block, so the singleton already exists when the block hands it to
     * the descriptor as its owning serializer.
     */
    public static final MsgProcessJobComplete$Companion$Params$$serializer INSTANCE = new MsgProcessJobComplete$Companion$Params$$serializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.motorola.camera.background.common.msg.MsgProcessJobComplete.Companion.Params", INSTANCE, 3);
        // The false flag marks each element as not optional, so all three are required when
        // reading.
        serialDescriptor.addElement("jobContext", false);
        serialDescriptor.addElement("resultsContext", false);
        serialDescriptor.addElement("status", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        KSerializer[] serializers = MsgProcessJobComplete$Companion$Params.$childSerializers;
        // Slots 0 and 1 use the shared string serializer directly, because the Params table leaves
        // those slots null; only slot 2 comes from that table.
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, serializers[2]};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobComplete$Companion$Params$$serializer.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        KSerializer[] serializers = MsgProcessJobComplete$Companion$Params.$childSerializers;
        beginStructure.decodeSequentially();
        String jobContext = null;
        boolean decoding = true;
        String resultsContext = null;
        Object status = null;
        // Bit i is set when element i is read: 1 for jobContext, 2 for resultsContext, 4 for
        // status, so a complete record ends at 7.
        int seenMask = 0;
        while (decoding) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
            // -1 is the library's end-of-structure signal and is the only way the loop ends
            // without an exception.
            if (decodeElementIndex == -1) {
                decoding = false;
            } else if (decodeElementIndex == 0) {
                jobContext = beginStructure.decodeStringElement(descriptor, 0);
                seenMask |= 1;
            } else if (decodeElementIndex == 1) {
                resultsContext = beginStructure.decodeStringElement(descriptor, 1);
                seenMask |= 2;
            } else if (decodeElementIndex == 2) {
                // The current status is passed in as the previous value; on a first read it is
                // still null.
                status = beginStructure.decodeSerializableElement(descriptor, 2, serializers[2], status);
                seenMask |= 4;
            } else {
                // The descriptor has only three elements, so any other index aborts decoding.
                throw new UnknownFieldException(decodeElementIndex);
            }
        }
        beginStructure.endStructure(descriptor);
        // Any element never seen is still null here, but its clear bit makes the constructor throw
        // before the null is stored.
        return new MsgProcessJobComplete$Companion$Params(seenMask, jobContext, resultsContext, (ReturnCode) status);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        MsgProcessJobComplete$Companion$Params params = (MsgProcessJobComplete$Companion$Params) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(params, "value");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobComplete$Companion$Params$$serializer.descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        AbstractEncoder abstractEncoder = (AbstractEncoder) beginStructure;
        // Elements are written in index order 0, 1, 2, matching the descriptor, so a reader sets
        // all three mask bits.
        abstractEncoder.encodeStringElement(descriptor, 0, params.jobContext);
        abstractEncoder.encodeStringElement(descriptor, 1, params.resultsContext);
        abstractEncoder.encodeSerializableElement(descriptor, 2, MsgProcessJobComplete$Companion$Params.$childSerializers[2], params.status);
        beginStructure.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // Params has no type parameters, so the interface's default answer is used.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
