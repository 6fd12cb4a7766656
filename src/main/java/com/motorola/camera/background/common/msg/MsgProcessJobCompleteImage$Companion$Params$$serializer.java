/*
 * Reads and writes the image completion parameters (appContext, jobContext, status) through
 * kotlinx.serialization. A static descriptor names the three elements and gives them indices 0 to
 * 2. serialize emits them in that order, with the status passed to the ReturnCode enum serializer
 * kept by the Params class. deserialize accepts the elements in any order, notes each arrival as a
 * bit, and lets the Params constructor refuse the record unless every bit is present.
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

public final class MsgProcessJobCompleteImage$Companion$Params$$serializer implements GeneratedSerializer {
    /**
     * Created before the static block runs, so the descriptor below receives a non-null owner.
     */
    public static final MsgProcessJobCompleteImage$Companion$Params$$serializer INSTANCE = new MsgProcessJobCompleteImage$Companion$Params$$serializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.motorola.camera.background.common.msg.MsgProcessJobCompleteImage.Companion.Params", INSTANCE, 3);
        // Each element is added with optional set to false, so none may be left out of the input.
        serialDescriptor.addElement("appContext", false);
        serialDescriptor.addElement("jobContext", false);
        serialDescriptor.addElement("status", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        KSerializer[] serializers = MsgProcessJobCompleteImage$Companion$Params.$childSerializers;
        // The two strings use the shared string serializer because the Params table has null in
        // slots 0 and 1.
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, serializers[2]};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobCompleteImage$Companion$Params$$serializer.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        KSerializer[] serializers = MsgProcessJobCompleteImage$Companion$Params.$childSerializers;
        beginStructure.decodeSequentially();
        String appContext = null;
        boolean decoding = true;
        String jobContext = null;
        Object status = null;
        // Bits 1, 2 and 4 stand for appContext, jobContext and status; all three together make 7.
        int seenMask = 0;
        while (decoding) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
            // -1 marks the end of the structure and stops the loop.
            if (decodeElementIndex == -1) {
                decoding = false;
            } else if (decodeElementIndex == 0) {
                appContext = beginStructure.decodeStringElement(descriptor, 0);
                seenMask |= 1;
            } else if (decodeElementIndex == 1) {
                jobContext = beginStructure.decodeStringElement(descriptor, 1);
                seenMask |= 2;
            } else if (decodeElementIndex == 2) {
                // The earlier status value, null on the first read, is given back to the decoder
                // along with the element's serializer.
                status = beginStructure.decodeSerializableElement(descriptor, 2, serializers[2], status);
                seenMask |= 4;
            } else {
                // Only indices 0 to 2 exist in the descriptor, so any other value is an error.
                throw new UnknownFieldException(decodeElementIndex);
            }
        }
        beginStructure.endStructure(descriptor);
        // An element that was never read is still null here, but the constructor throws on its
        // clear bit before storing it.
        return new MsgProcessJobCompleteImage$Companion$Params(seenMask, appContext, jobContext, (ReturnCode) status);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        MsgProcessJobCompleteImage$Companion$Params params = (MsgProcessJobCompleteImage$Companion$Params) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(params, "value");
        PluginGeneratedSerialDescriptor descriptor = MsgProcessJobCompleteImage$Companion$Params$$serializer.descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        AbstractEncoder abstractEncoder = (AbstractEncoder) beginStructure;
        // Writes indices 0, 1 and 2 in descriptor order, so a reader of this output sets every
        // mask bit.
        abstractEncoder.encodeStringElement(descriptor, 0, params.appContext);
        abstractEncoder.encodeStringElement(descriptor, 1, params.jobContext);
        abstractEncoder.encodeSerializableElement(descriptor, 2, MsgProcessJobCompleteImage$Companion$Params.$childSerializers[2], params.status);
        beginStructure.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // With no type parameters on Params, the interface's default answer is enough.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
