/*
 * Turns a cancel-job parameter record with one required text field, jobContext, into
 * kotlinx.serialization structure calls and back. The static block builds one shared INSTANCE and
 * its descriptor a single time. deserialize walks the element indices the decoder reports and
 * passes a bitmask of the fields it saw to the record's constructor, which rejects input lacking
 * jobContext. serialize writes that field as element 0.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class MsgCancelJobImage$Companion$Params$$serializer implements GeneratedSerializer {
   public static final MsgCancelJobImage$Companion$Params$$serializer INSTANCE;
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      MsgCancelJobImage$Companion$Params$$serializer serializer = new MsgCancelJobImage$Companion$Params$$serializer();
      INSTANCE = serializer;
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.motorola.camera.background.common.msg.MsgCancelJobImage.Companion.Params", serializer, 1);
      // false marks the element as not optional, so it must appear in every input.
      serialDescriptor.addElement("jobContext", false);
      descriptor = serialDescriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Lists one String serializer for the single element, matching the descriptor's element
      // count.
      return new KSerializer[]{StringSerializer.INSTANCE};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
      compositeDecoder.decodeSequentially();
      int decoding = 1;
      String jobContext = null;
      int seen = 0;

      while (decoding != 0) {
         // The decoder yields -1 when the structure has no more elements; the only other index
         // this one-field record accepts is 0.
         int index = compositeDecoder.decodeElementIndex(serialDescriptor);
         if (index == -1) {
            decoding = 0;
         } else {
            if (index != 0) {
               throw new UnknownFieldException(index);
            }

            jobContext = compositeDecoder.decodeStringElement(serialDescriptor, 0);
            // Bit 0 records that jobContext arrived, and a repeated key overwrites the value and
            // sets the same bit. An empty object leaves seen at 0, and the constructor then throws
            // a missing-field error.
            seen |= 1;
         }
      }

      compositeDecoder.endStructure(serialDescriptor);
      return new MsgCancelJobImage$Companion$Params(seen, jobContext);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      MsgCancelJobImage$Companion$Params params = (MsgCancelJobImage$Companion$Params) value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(params, "value");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
      ((AbstractEncoder) compositeEncoder).encodeStringElement(serialDescriptor, 0, params.jobContext);
      compositeEncoder.endStructure(serialDescriptor);
   }

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }
}
