/*
 * Base class for a kotlinx.serialization encoder in which every element write is split into two
 * calls. encodeElement takes the element's descriptor and index, then the plain value write
 * follows. Subclasses supply those primitives, and the remaining CompositeEncoder element writes
 * are left to them too. The path, font and view methods are declared alongside, but nothing here
 * calls them.
 */
package com.motorola.camera.background.common.msg

import android.graphics.Path
import android.graphics.Typeface
import android.view.View
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder

/**
 * Combines an Encoder and a CompositeEncoder so one object writes both values and the elements of
 * a structure. Subclasses supply the primitive writes and encodeElement; the element methods here
 * are built from them.
 */
abstract class ElementEncoder : Encoder,CompositeEncoder {
    abstract override fun encodeInt(value: Int)

    abstract override fun encodeString(value: String)

    /**
     * The descriptor is nullable here, though the element writes below always pass a real one.
     */
    abstract fun encodeElement(descriptor: SerialDescriptor?, index: Int)

    abstract override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    abstract fun getPath(startX: Float, startY: Float, endX: Float, endY: Float): Path?

    abstract fun onFontRetrievalFailed(reason: Int)

    abstract fun onFontRetrieved(typeface: Typeface?, isSynthetic: Boolean)

    abstract fun onFindViewById(id: Int): View?

    abstract fun onHasView(): Boolean

    /**
     * The element header must be written before its value, so the value is tied to the element
     * index that precedes it.
     */
    override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T) {
        // The serializer and value reach only encodeSerializableValue. The element's position is
        // known solely from the encodeElement call before it.
        this.encodeElement(descriptor, index)
        this.encodeSerializableValue(serializer, value)
    }

    /**
     * Same order as the other element writes: the header, then the string.
     */
    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        this.encodeElement(descriptor, index)
        this.encodeString(value)
    }

    /**
     * Same order as the other element writes: the header, then the int.
     */
    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        this.encodeElement(descriptor, index)
        this.encodeInt(value)
    }
}
