/*
 * Standalone top-level functions that share no state and need no particular call order; each works
 * only on its arguments. The reflection functions read kotlin-reflect's own descriptor and
 * metadata types, and their nullable results cover inputs those types don't describe. The
 * formatting and matrix functions are plain loops over their inputs. getParentJavaStaticClassScope
 * is the only one that calls itself.
 */
package com.motorola.camera.utility

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import com.google.zxing.qrcode.encoder.ByteMatrix
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.io.getExtensionOrNull
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.asKCallableImpl
import kotlin.reflect.jvm.internal.asKPropertyImpl
import kotlin.reflect.jvm.internal.calls.Caller
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ValueParameterDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaAnnotation
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.classId
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaStaticClassScope
import kotlin.reflect.jvm.internal.impl.load.kotlin.MemberSignature
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.jvm.JvmProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.module
import kotlin.reflect.jvm.internal.impl.types.KotlinType

// Top-level helpers the release build kept beside the app's own: kotlin-reflect descriptor and
// signature helpers, a lenient string format, a QR mask penalty rule and two small checks.
// Nothing in the app calls them.


fun copyValueParameters(
    newValueParametersTypes: java.util.ArrayList<KotlinType>,
    oldValueParameters: Collection<ValueParameterDescriptor>,
    newOwner: CallableDescriptor
): java.util.ArrayList<ValueParameterDescriptor> {

    // zip stops at the shorter list, so unequal sizes would silently drop parameters. The assert
    // only fires when JVM assertions are enabled.
    assert(newValueParametersTypes.size == oldValueParameters.size)

    // Each new descriptor pairs a new type with the old parameter at the same position. It keeps
    // that parameter's index, annotations, name, default-value flag, crossinline and noinline
    // flags and source, but is attached to newOwner. The cast throws ClassCastException for any
    // other descriptor implementation. For a vararg parameter, the element type is worked out
    // again from the new array type through the owner module's built-ins, so it follows the new
    // type.
    return newValueParametersTypes.zip(oldValueParameters)
        .map { (type, valueParameter) ->
            ValueParameterDescriptorImpl(
                newOwner, null,
                (valueParameter as ValueParameterDescriptorImpl).index,
                valueParameter.annotations,
                valueParameter.name,
                type,
                valueParameter.declaresDefaultValue(),
                valueParameter.isCrossinline,
                valueParameter.isNoinline,
                if (valueParameter.varargElementType != null) newOwner.module.builtIns.getArrayElementType(type) else null,
                valueParameter.source
            )
        }
        .toCollection(java.util.ArrayList())
}
/**
 * Identity is checked first as a shortcut. Otherwise two maps are equal when their entry sets are
 * equal, so only the key-value pairs count, not the map class or its order.
 */
fun equalsImpl(other: Any?, receiver: Map<*, *>): Boolean =
    receiver === other || (other is Map<*, *> && receiver.entries == other.entries)
/**
 * Returns the first annotation whose class has the given fully qualified name, wrapped for
 * kotlin-reflect. The result is null when none match, which includes an empty array.
 */
fun Array<Annotation>.findAnnotation(fqName: FqName): ReflectJavaAnnotation? =
    find { it.annotationClass.java.classId.asSingleFqName() == fqName }?.let(
        ::ReflectJavaAnnotation
    )
fun Byte.fromBytes(second: Byte): Char = ((toInt() and 0xFF shl 8) or (second.toInt() and 0xFF)).toChar()
fun Array<Annotation>.getAnnotations(): java.util.ArrayList<ReflectJavaAnnotation> =
    mapTo(java.util.ArrayList(size), ::ReflectJavaAnnotation)
/**
 * The number of arguments the caller was built for, read as the size of its parameter type list.
 */
val Caller<*>.arity: Int
    get() = parameterTypes.size
/**
 * Scores one direction of a QR mask by runs of equal cells, reading the matrix's byte grid
 * directly. Horizontal walks bytes[row][column] along each row. Vertical swaps the indices so the
 * same loop walks down each column.
 */
fun applyMaskPenaltyRule1Internal(matrix: ByteMatrix, isHorizontal: Boolean): Int {
    val outerLimit = if (isHorizontal) matrix.height else matrix.width
    val innerLimit = if (isHorizontal) matrix.width else matrix.height
    @Suppress("UNCHECKED_CAST")
    val bytes = matrix.bytes as Array<ByteArray>
    var penalty = 0
    for (outer in 0 until outerLimit) {
        // Both values are reset for every row or column, so a run never carries across lines.
        // Since runLength starts at 0, either branch leaves it at 1 after the first cell.
        var previous: Byte = -1
        var runLength = 0
        for (inner in 0 until innerLimit) {
            val current = if (isHorizontal) bytes[outer][inner] else bytes[inner][outer]
            if (current == previous) {
                runLength++
            } else {
                if (runLength >= 5) {
                    // A run of five or more equal cells scores 3 plus one per cell beyond five, so
                    // a run of 7 adds 5.
                    penalty += runLength - 5 + 3
                }
                runLength = 1
                previous = current
            }
        }
        // A run that reaches the edge of the row or column has no change to close it, so it is
        // scored here.
        if (runLength >= 5) {
            penalty += runLength - 5 + 3
        }
    }
    // Example: a 12-cell row of 7 dark cells then 5 light ones adds 5 when the colour changes and
    // 3 at the edge, 8 in total.
    return penalty
}
fun <T> List<T>.getFilterResult() {
    val iterator = iterator()
    // An empty list returns normally. Otherwise the throw is a ClassCastException for a non-null
    // first element and a NullPointerException for a null one.
    if (iterator.hasNext()) {
        // no element can be a filter result, so any element fails
        if (iterator.next() != null) throw ClassCastException()
        throw NullPointerException()
    }
}
/**
 * The Java field backing a property. It is null when the property isn't kotlin-reflect's own
 * implementation or has no backing field.
 */
fun KProperty<*>.getJavaField(): Field? = asKPropertyImpl()?._javaField?.value
/**
 * The Java method behind a function, taken from the member its caller invokes. It is null when the
 * function isn't kotlin-reflect's implementation or that member is not a Method, such as a
 * constructor.
 */
fun KFunction<*>.getJavaMethod(): Method? =
    asKCallableImpl()?.caller?.member as? Method
fun getParentJavaStaticClassScope(classDescriptor: ClassDescriptor): LazyJavaStaticClassScope? {
    var parentClassDescriptor: ClassDescriptor? = null
    // Any and interfaces are skipped; the first class or enum class supertype is the parent. The
    // search climbs until some parent has a Java static scope and returns null at the top.
    for (type in classDescriptor.defaultType.constructor.supertypes) {
        // Any is itself of kind CLASS, so it must be skipped before the kind test or it would be
        // taken as the parent.
        if (KotlinBuiltIns.isAnyOrNullableAny(type)) continue
        val descriptor = type.constructor.declarationDescriptor
        if (DescriptorUtils.isKindOf(descriptor, ClassKind.CLASS) ||
            DescriptorUtils.isKindOf(descriptor, ClassKind.ENUM_CLASS)
        ) {
            parentClassDescriptor = descriptor as ClassDescriptor
            break
        }
    }
    if (parentClassDescriptor == null) {
        return null
    }
    // A parent whose static scope is of another kind passes the search on to its own parent. So
    // for Kotlin classes C : B : A, where only A is Java, the scope of A is returned.
    return parentClassDescriptor.staticScope as? LazyJavaStaticClassScope
        ?: getParentJavaStaticClassScope(parentClassDescriptor)
}
/**
 * With both flags false, which is the default, the result is null even when the extension exists.
 * typeTable and useJvmDefault only matter for a field request.
 */
fun getPropertySignature(
    proto: ProtoBuf.Property,
    nameResolver: NameResolver,
    typeTable: TypeTable,
    field: Boolean = false,
    synthetic: Boolean = false,
    useJvmDefault: Boolean = true
): MemberSignature? {
    // Without the JVM property signature extension there is nothing to build, so the result is
    // null.
    val propertySignature = proto.getExtensionOrNull(JvmProtoBuf.propertySignature) ?: return null
    return when {
        // A field request takes precedence over a synthetic one. Any other request returns null.
        field -> {
            val signature = JvmProtoBufUtil.getJvmFieldSignature(proto, nameResolver, typeTable, useJvmDefault)
            // A field request whose signature cannot be built gives null rather than falling
            // through to the synthetic branch.
            if (signature != null) MemberSignature.fromJvmMemberSignature(signature) else null
        }

        // A synthetic request on a property with no synthetic method also ends in null, not in a
        // field lookup.
        synthetic && propertySignature.hasSyntheticMethod() -> {
            MemberSignature.fromMethod(nameResolver, propertySignature.syntheticMethod)
        }

        else -> null
    }
}
/**
 * Substitutes each argument in order for one "%s" in the template; no other specifier is read, so
 * "%d" stays literal. Example: ("a%sb%s", 1) gives "a1b%s", and ("x", null) gives "x [null]".
 */
fun lenientFormat(
        template: String, vararg args: Any?): String {
    // the arguments are replaced in place by their string forms
    @Suppress("UNCHECKED_CAST")
    val values = args as Array<Any?>
    for (index in values.indices) {
        val arg = values[index]
        values[index] = if (arg == null) {
            "null"
        } else {
            try {
                arg.toString()
            } catch (e: Exception) {
                // A failing toString is replaced by class name and identity hash, so one bad
                // argument never makes the whole format throw.
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                // The warning and its exception are logged before the placeholder text is used.
                // For example, class Foo in the default package gives "<Foo@1b6d3586 threw
                // java.lang.IllegalStateException>".
                Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
    }


    // The capacity allows about 16 characters per argument on top of the template.
    val builder = StringBuilder(
            template.length + 16 * values.size
    )
    var templateStart = 0
    var
            i = 0
    while (i < values.size) {
        // The search starts after the previous placeholder, so a substituted value that contains
        // "%s" is never scanned again.
        val placeholderStart = template.indexOf("%s", templateStart)
        // With fewer placeholders than arguments the loop stops early. That leaves i at the first
        // unused argument for the bracket list below.
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(values[i])
        templateStart = placeholderStart + 2
        i++
    }
    builder.append(template, templateStart, template.length)


    // Arguments left over after the placeholders run out are listed in brackets, so ("%s", 1, 2)
    // gives "1 [2]". Placeholders left over stay as literal "%s".
    if (i < values.size) {
        builder.append(" [")
        builder.append(values[i++])
        while (i < values.size) {
            builder.append(", ")
            builder.append(values[i++])
        }
        builder.append(']')
    }

    return builder.toString()
}
