package kotlin

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.util.TypedValue
import androidx.appcompat.widget.TintTypedArray
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.PrioritySet
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.core.content.ContextCompat
import androidx.core.os.BundleKt
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.text.NumberFormat
import java.util.Objects
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.io.area
import kotlin.io.getExtensionOrNull
import kotlin.io.getTrueAspectRatio
import kotlin.io.isSameAspectRatio
import kotlin.io.isSizeValid
import kotlin.math.abs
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

fun <T : Comparable<T>> compareValues(a: T?, b: T?): Int {
    // Identical references, including two nulls, compare equal, and null sorts before any value.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    return a.compareTo(b)
}
fun copyValueParameters(
    newValueParametersTypes: java.util.ArrayList<KotlinType>,
    oldValueParameters: Collection<ValueParameterDescriptor>,
    newOwner: CallableDescriptor
): java.util.ArrayList<ValueParameterDescriptor> {

    // zip stops at the shorter list, so unequal sizes would silently drop parameters. The assert
    // only fires when JVM assertions are enabled.
    assert(newValueParametersTypes.size == oldValueParameters.size)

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
fun equalsImpl(other: Any?, receiver: Map<*, *>): Boolean =
    receiver === other || (other is Map<*, *> && receiver.entries == other.entries)
fun Array<Annotation>.findAnnotation(fqName: FqName): ReflectJavaAnnotation? =
    find { it.annotationClass.java.classId.asSingleFqName() == fqName }?.let(
        ::ReflectJavaAnnotation
    )
fun Byte.fromBytes(second: Byte): Char = ((toInt() and 0xFF shl 8) or (second.toInt() and 0xFF)).toChar()
fun getDimensionPixelSize(context: Context, attributes: TypedArray, index: Int, defValue: Int): Int {
    val tv = TypedValue()
    if (attributes.getValue(index, tv)) {
        // A theme attribute reference is resolved through the context's theme. The temporary array
        // is recycled before the value is returned.
        if (tv.type == TypedValue.TYPE_ATTRIBUTE) {
            val array = context.theme.obtainStyledAttributes(intArrayOf(tv.data))
            val dimensionPixelSize = array.getDimensionPixelSize(0, defValue)
            array.recycle()
            return dimensionPixelSize
        }
    }
    return attributes.getDimensionPixelSize(index, defValue)
}
fun getActiveArraySize(): Rect {
    val sensorSize = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
    val previewScreenSize = getPreviewRectSize()

    val sensorScreenWidth = previewScreenSize.width
    val sensorScreenHeight = previewScreenSize.height

    // The preview rectangle is centred on the sensor size; 4000x2250 inside 4000x3000 gives (0,
    // 375, 4000, 2625). The array's own left and top offsets are not added.
    val left = (sensorSize.width() - sensorScreenWidth) / 2
    val top = (sensorSize.height() - sensorScreenHeight) / 2

    val right = (sensorSize.width() + sensorScreenWidth) / 2
    val bottom = (sensorSize.height() + sensorScreenHeight) / 2

    return Rect(left, top, right, bottom)
}
fun Array<Annotation>.getAnnotations(): java.util.ArrayList<ReflectJavaAnnotation> =
    mapTo(java.util.ArrayList(size), ::ReflectJavaAnnotation)
val Caller<*>.arity: Int
    get() = parameterTypes.size
fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
    // A resource id is looked up through ContextCompat first. With no id, or a null lookup, the
    // array's own value is used.
    if (array.hasValue(index)) {
        val resourceId = array.getResourceId(index, 0)
        if (resourceId != 0) {
            val value = ContextCompat.getColorStateList(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return array.getColorStateList(index)
}
fun getColorStateList(context: Context, array: TintTypedArray, index: Int): ColorStateList? {
    if (array.hasValue(index)) {
        val resourceId = array.getResourceId(index, 0)
        if (resourceId != 0) {
            val value = ContextCompat.getColorStateList(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return array.getColorStateList(index)
}
fun getPictureSize(
    pictureSizesList: ArrayList<Size>,
    aspectRatio: PreviewSize.AspectRatio,
    targetArea: Int,
    matchMode: Int
): Size {
    var closestSize: Size? = null
    var smallestDifference = Int.MAX_VALUE
    for (size in pictureSizesList) {
        // mode 2 only accepts sizes at least as large as the target area
        val difference = if (2 == matchMode) {
            if (targetArea <= size.area) size.area - targetArea else Int.MAX_VALUE
        } else {
            abs(targetArea - size.area)
        }
        // The comparison is strict, so among equal differences the first listed size wins. An
        // empty list, or no size of the ratio, gives Size(0, 0).
        if (PreviewSize.isTrueAspectRatio(PreviewSize(size), aspectRatio) && difference < smallestDifference) {
            closestSize = size
            smallestDifference = difference
        }
    }
    return closestSize ?: Size(0, 0)
}
fun getPictureSize(pictureSizes: List<Size>, width: Int, aspectRatio: PreviewSize.AspectRatio): Size? {
    for (size in pictureSizes) {
        if (width == size.width && PreviewSize.isTrueAspectRatio(PreviewSize(size), aspectRatio)) {
            return size
        }
    }
    return null
}
@Composable
fun HighlightedText(
    text: String,
    highlights: List<String>,
    normalStyle: SpanStyle,
    highlightStyle: SpanStyle,
    content: @Composable (AnnotatedString) -> Unit
) {
    // Blank words are dropped because windowed needs a positive size. Duplicates are dropped so a
    // word is not styled twice.
    val words = highlights.filter { it.trim().isNotBlank() }.toMutableSet().toList()
    var annotatedText = buildAnnotatedString {
        withStyle(normalStyle) { append(text) }
    }
    for (word in words) {
        val builder = AnnotatedString.Builder()
        // its last value is the end of the latest highlighted match
        var highlighted = IntRange(0, 0)
        var index = 0
        // Each pass copies annotatedText into builder; a match appends the word once and makes
        // later windows skip until its end. For "abcab" and "ab", the windows give "ab" (styled),
        // a skip, "c", then "ab" (styled), and the tail adds nothing.
        annotatedText.windowed(word.length, 1) { window ->
            if (index >= highlighted.last) {
                if (window.toString() == word) {
                    builder.withStyle(normalStyle.merge(highlightStyle)) { append(word) }
                    highlighted = IntRange(index, index + word.length)
                } else {
                    builder.append(annotatedText.subSequence(index, index + 1))
                }
            }
            if (index == annotatedText.length - word.length) {
                // the last window also writes the remaining characters
                val tailStart = maxOf(index + 1, highlighted.last)
                builder.append(annotatedText.subSequence(tailStart, annotatedText.length))
            }
            index++
        }
        annotatedText = builder.toAnnotatedString()
    }
    content(annotatedText)
}
@Composable
fun MultipleClickableText(
    modifier: Modifier = Modifier,
    text: String,
    clickableParts: Map<String, () -> Unit>,
    normalTextStyle: SpanStyle,
    clickableTextStyle: SpanStyle
) {
    HighlightedText(text, clickableParts.keys.toList(), normalTextStyle, clickableTextStyle) { annotatedText ->
        ClickableText(text = annotatedText, modifier = modifier) { offset ->
            val clicked = clickableParts.entries.firstOrNull { (part, _) ->
                var start = annotatedText.text.indexOf(part)
                // Occurrences of the part are checked in turn until one covers the tapped offset;
                // the first entry in map order that matches wins.
                while (start >= 0 && offset !in start until start + part.length) {
                    start = annotatedText.text.indexOf(part, start + 1)
                }
                start >= 0
            }
            clicked?.value?.invoke()
        }
    }
}
fun applyMaskPenaltyRule1Internal(matrix: ByteMatrix, isHorizontal: Boolean): Int {
    val outerLimit = if (isHorizontal) matrix.height else matrix.width
    val innerLimit = if (isHorizontal) matrix.width else matrix.height
    @Suppress("UNCHECKED_CAST")
    val bytes = matrix.bytes as Array<ByteArray>
    var penalty = 0
    for (outer in 0 until outerLimit) {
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
    return penalty
}
/**
 * A resource id is looked up first. With no id, or a null result, the array's own drawable is
 * used.
 */
fun getDrawable(context: Context, attributes: TypedArray, index: Int): Drawable? {
    if (attributes.hasValue(index)) {
        val resourceId = attributes.getResourceId(index, 0)
        if (resourceId != 0) {
            val value = BundleKt.getDrawable(context, resourceId)
            if (value != null) {
                return value
            }
        }
    }
    return attributes.getDrawable(index)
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
fun getHalfPictureSize(
    pictureSizesList: ArrayList<Size>,
    pictureSize: Size,
    aspectRatio: PreviewSize.AspectRatio
): Size? {
    return if (!pictureSize.isSizeValid) {
        null
    } else {
        // For 4000x3000 the target is 6,000,000 pixels. A size at least that large is tried first,
        // then the closest size either way. The picture size itself is never returned.
        val targetArea = pictureSize.area / 2
        val size =
            getPictureSize(pictureSizesList, aspectRatio, targetArea, 2)
        if (size.isSizeValid && pictureSize != size) {
            size
        } else {
            val secondSize =
                getPictureSize(pictureSizesList, aspectRatio, targetArea, 1)
            if (secondSize.isSizeValid && pictureSize != secondSize) secondSize else null
        }
    }
}
fun KProperty<*>.getJavaField(): Field? = asKPropertyImpl()?._javaField?.value
fun KFunction<*>.getJavaMethod(): Method? =
    asKCallableImpl()?.caller?.member as? Method
fun getParentJavaStaticClassScope(classDescriptor: ClassDescriptor): LazyJavaStaticClassScope? {
    var parentClassDescriptor: ClassDescriptor? = null
    // Any and interfaces are skipped; the first class or enum class supertype is the parent. The
    // search climbs until some parent has a Java static scope and returns null at the top.
    for (type in classDescriptor.defaultType.constructor.supertypes) {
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
    return parentClassDescriptor.staticScope as? LazyJavaStaticClassScope
        ?: getParentJavaStaticClassScope(parentClassDescriptor)
}
fun getPreviewRectSize(): PreviewSize {
    val activeArraySize =
        SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
    val previewSize = SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size
    val aspectRatio = previewSize.width.toFloat() / previewSize.height.toFloat()
    // This is the largest rectangle of the preview aspect that fits the active array. For a
    // 4000x3000 array and 16:9 preview, the width would be 5333, which is too wide, so the result
    // is 4000x2250.
    val calculatedHeight = (activeArraySize.width() / aspectRatio).toInt()
    val calculatedWidth = (activeArraySize.height() * aspectRatio).toInt()

    return if (calculatedWidth > activeArraySize.width()) {
        PreviewSize(activeArraySize.width(), calculatedHeight)
    } else {
        PreviewSize(calculatedWidth, activeArraySize.height())
    }
}
fun getPropertySignature(
    proto: ProtoBuf.Property,
    nameResolver: NameResolver,
    typeTable: PrioritySet,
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
            if (signature != null) MemberSignature.fromJvmMemberSignature(signature) else null
        }

        synthetic && propertySignature.hasSyntheticMethod() -> {
            MemberSignature.fromMethod(nameResolver, propertySignature.syntheticMethod)
        }

        else -> null
    }
}
fun PreviewSize.getRatioText(): String {
    val resources: Resources = CameraApp.sInstance.resources
    if (PreviewSize.hasAspectRatio(
            PreviewSize.getPreviewSizesForAspect(PreviewSize.AspectRatioType.FULL),
            trueAspectRatio
        )
    ) {
        return resources.getString(R.string.picture_aspect_ratio_full)
    }
    val ratioText = arrayOfNulls<String>(2)
    // Dimensions under 100 are shown as they are; larger ones are divided by ten. Height comes
    // before width in both cases.
    if (width < 100 && height < 100) {
        ratioText[0] = NumberFormat.getNumberInstance().format(height.toLong())
        ratioText[1] = NumberFormat.getNumberInstance().format(width.toLong())
    } else {
        ratioText[0] = trimToDecimal(height)
        ratioText[1] = trimToDecimal(width)
    }
    return resources.getString(R.string.image_ratio, ratioText[0], ratioText[1])
}
fun Context.isFontScaleAtLeast1_3(): Boolean {
    val configuration = this.resources.configuration
    val fontScale = configuration.fontScale
    val BIG_FONT_SCALE = 1.3f
    // The bound is inclusive, so a scale of exactly 1.3 counts.
    return fontScale >= BIG_FONT_SCALE
}
fun iterator(array: Array<out Any?>): UIntArray.Iterator = UIntArray.Iterator(array)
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
fun List<Size>.sortPictureSizeByRatio(): ArrayList<Size> {
    val pictureTopSizesList = ArrayList<Size>(this.size)
    val multiDimentionList = Util.getSplitList(4, this)
    for (currentList in multiDimentionList) {
        val tempList = ArrayList<Size>(currentList.size)
        val hasSquare = currentList.any { size ->
            Objects.equals(PreviewSize.AspectRatio.SQUARE.aspectRatio, size.getTrueAspectRatio())
        }
        if (hasSquare) {
            // Only the first square size is moved to the front of its sublist; every other size
            // keeps its order, so [A,S,B] becomes [S,A,B].
            val squareSizeIndex = currentList.indexOfFirst {
                Objects.equals(PreviewSize.AspectRatio.SQUARE.aspectRatio, it.getTrueAspectRatio())
            }
            tempList.add(0, currentList[squareSizeIndex])
            currentList.forEachIndexed { index, size ->
                when {
                    index < squareSizeIndex -> tempList.add(index + 1, size)
                    index > squareSizeIndex -> tempList.add(index, size)
                }
            }
        } else {
            currentList.forEachIndexed { index, size ->
                tempList.add(index, size)
            }
        }
        pictureTopSizesList.addAll(tempList)
    }
    return pictureTopSizesList
}
fun MutableList<Size>.sortPictureSizeByTrueRatio(startIndex: Int, endIndex: Int) {
    if (startIndex >= endIndex) {
        return
    }

    var mainIndex = startIndex
    // After this pass, startIndex..mainIndex holds one size per distinct true ratio, in first-seen
    // order. The other sizes keep their relative order after them, and the recursion repeats on
    // those. Ratios A,A,B,B end as A,B,A,B.
    for (i in startIndex + 1 until this.size) {
        val currentPreviewSize = PreviewSize(this[i])

        val sameRatioFound = (startIndex..mainIndex).any { j ->
            val comparePreviewSize = PreviewSize(this[j])
            isSameAspectRatio(
                currentPreviewSize.getTrueAspectRatio(),
                comparePreviewSize.getTrueAspectRatio()
            )
        }

        if (!sameRatioFound) {
            mainIndex++
            if (mainIndex != i) {
                // The size moves to just after the distinct prefix. This is only needed when it is
                // not already there.
                this.add(mainIndex, this.removeAt(i))
            }
        }
    }
    sortPictureSizeByTrueRatio(mainIndex + 1, endIndex)
}
fun trimToDecimal(number: Int): String {
    // Multiples of ten lose the zero, and others keep one decimal, so 160 gives "16" and 185 gives
    // "18.5" in the current locale.
    return if (number % 10 == 0) {
        NumberFormat.getInstance().format((number / 10).toLong())
    } else {
        NumberFormat.getInstance().format((number / 10.0f).toDouble())
    }
}
