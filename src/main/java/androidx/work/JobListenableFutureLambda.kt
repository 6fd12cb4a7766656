/*
 * A single function object whose fixed classId picks one of many unrelated behaviors, each applied
 * to the stored target and the call argument. The Function1 entry point invoke(arg) casts arg by
 * classId and either does the work inline or hands it to a typed overload (Throwable,
 * DisposableEffectScope, Setting, ActivityLaunchRequestInfo, CallableMemberDescriptor), which
 * switches on classId again. Both fields are vals set at construction, so an instance runs the
 * same branch on every call. If target or arg is not of the type its branch expects, the cast
 * throws ClassCastException. The behaviors cover Compose disposal and semantics, font resolution,
 * camera UI reactions to settings, taps and job completion, and filtering and lookup over
 * reflected Java and Kotlin declarations.
 */
package androidx.work

import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.platform.DisposableSaveableStateRegistry
import androidx.compose.ui.platform.GlobalSnapshotManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$2$invoke$$inlined$onDispose$1`
import com.airbnb.lottie.parser.DropShadowEffect
import com.motorola.camera.ActivityStarter
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Util
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceImpl
import com.motorola.camera.cli.onboard.large.LargeCliOnboardComponent
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.VstabIhcComponent
import com.motorola.camera.ui.controls_2020.VstabIhcLuxToastComponent
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModel
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModelStartSwitchToDefaultTimerTask
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelComponent
import com.motorola.camera.ui.controls_2020.settings.fragment.GeneralSettingsFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.GeneralSettingsFragmentResetDialogClickListenerTask
import com.motorola.camera.ui.controls_2020.settings.fragment.WaterMarkPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.WaterMarkPreferencesFragmentOnCreatePreferencesTask
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.AutoFocusTrackingComponent
import com.tinder.StateMachine
import java.lang.reflect.Method
import java.util.Arrays
import kotlin.LazyKt__LazyKt
import kotlin.UnsignedKt
import kotlin.collections.AbstractCollection
import kotlin.collections.AbstractMap
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.`KTypeImpl$arguments$2`
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JavaToKotlinClassMap
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.SimpleFunctionDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClassifierType
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaMethod
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaTypeParameter
import kotlin.reflect.jvm.internal.impl.load.java.NullabilityAnnotationStatesImpl
import kotlin.reflect.jvm.internal.impl.load.java.SpecialGenericSignatures
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.load.java.lazy.JavaResolverComponents
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaAnnotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaTypeParameterResolver
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.ClassDeclaredMemberIndex
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassMemberScope
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.text.CharsKt__CharKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import com.motorola.camera.utility.JobFuture

/**
 * Shared function object: [classId] selects which behavior [invoke] runs against [target].
 */
public class JobListenableFutureLambda(
    @JvmField public val target: Any?,
    @JvmField public val classId: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Reached from classIds 1 and 8 of invoke(arg). classId 1 wraps the target as a
     * DisposableSaveableStateRegistry with code 4, and any other classId wraps it as a
     * LargeCliOnboardComponent with code 6. The scope argument is never read, so the result
     * depends only on the target.
     */
    public fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val receiver = target
        return when (classId) {
            1 -> {
                val registry = receiver as DisposableSaveableStateRegistry
                `AndroidPopup_androidKt$Popup$2$invoke$$inlined$onDispose$1`(registry, 4)
            }
            else -> {
                val component = receiver as LargeCliOnboardComponent
                `AndroidPopup_androidKt$Popup$2$invoke$$inlined$onDispose$1`(component, 6)
            }
        }
    }

    /**
     * Predicate reached from classIds 21 and 24. For 21 the answer comes from the descriptor, and
     * for any other classId it comes from the target, because the else branch reads only the
     * target's computed JVM signature.
     */
    public fun invoke(descriptor: CallableMemberDescriptor): Boolean {
        val receiver = target
        return when (classId) {
            21 -> {
                // Only DECLARATION members qualify, and each of them is true only when its
                // containing class's fully qualified name is a key of
                // JavaToKotlinClassMap.mutableToReadOnly. Fake overrides, delegations and
                // synthesized members return false.
                if (descriptor.kind == CallableMemberDescriptor.Kind.DECLARATION) {
                    // This assumes a declared member's container is a class. Any other container
                    // throws ClassCastException here.
                    val classDescriptor = descriptor.containingDeclaration as ClassDescriptor
                    val fqName = DescriptorUtils.getFqName(classDescriptor)
                    (receiver as JvmBuiltInsCustomizer).j2kClassMapper
                    JavaToKotlinClassMap.mutableToReadOnly.containsKey(fqName)
                } else {
                    false
                }
            }
            else -> SpecialGenericSignatures.SIGNATURE_TO_JVM_REPRESENTATION_NAME.containsKey(
                LazyKt__LazyKt.computeJvmSignature(receiver as SimpleFunctionDescriptorImpl)
            )
        }
    }

    /**
     * Main dispatch. Branches that only cause effects return Unit, predicates return Boolean, and
     * lookup branches return a computed object or null. Casts on generic types such as
     * Channel<Unit> are unchecked, so a wrong element type would not fail at this point.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        val unit = Unit
        val receiver = target
        return when (classId) {
            0 -> {
                invoke(arg as Throwable?)
                unit
            }
            1 -> invoke(arg as DisposableEffectScope)
            2 -> {
                // compareAndSet flips sent from false to true atomically, so only the caller that
                // wins the flip offers Unit to the channel. Callers that find sent already true
                // send nothing. trySend does not suspend, and any result it returns is ignored.
                if (GlobalSnapshotManager.sent.compareAndSet(false, true)) {
                    (receiver as Channel<Unit>).trySend(unit)
                }
                unit
            }
            3 -> {
                (arg as SemanticsPropertyReceiver).role = receiver as Role
                unit
            }
            4 -> {
                // The request is resolved again with the same weight, style, synthesis and cache
                // key but with a null first field (the font family). The value of the resolved
                // result is returned.
                val request = arg as TypefaceRequest
                val impl = receiver as FontFamilyResolverImpl
                val fontWeight = request.fontWeight
                val fontStyle = request.fontStyle
                val fontSynthesis = request.fontSynthesis
                val resourceLoaderCacheKey = request.resourceLoaderCacheKey
                impl.resolve(
                    TypefaceRequest(null, fontWeight, fontStyle, fontSynthesis, resourceLoaderCacheKey)
                ).value
            }
            6 -> {
                // Predicate: true when the job request's id equals the target TaskId by equals.
                val request = arg as PostProcServiceImpl.JobRequest
                val id = receiver as TaskId
                request.id == id
            }
            // Equality goes through the argument's equals. A null argument with a null target
            // gives true, and a null argument with a non-null target gives false.
            7 -> (arg as IBgMsgIntf?) == (receiver as IBgMsgIntf?)
            8 -> invoke(arg as DisposableEffectScope)
            9 -> {
                invoke(arg as Setting)
                unit
            }
            10 -> {
                invoke(arg as Setting)
                unit
            }
            11 -> {
                invoke(arg as Util.ActivityLaunchRequestInfo)
                unit
            }
            12 -> {
                invoke(arg as Setting)
                unit
            }
            13 -> {
                (receiver as ControlPanelComponent).interceptUpdate = arg as Boolean
                unit
            }
            14 -> {
                invoke(arg as Throwable?)
                unit
            }
            15 -> {
                invoke(arg as Throwable?)
                unit
            }
            // A tap point is packed into a Bundle under "LOCATION" and sent as a
            // TRACKING_ROI_SINGLE_TAP trigger through the component's event handler, with false as
            // the trigger's third argument.
            16 -> {
                val location = arg as PointF
                val component: AbstractComponent = receiver as AutoFocusTrackingComponent
                val bundle = Bundle()
                bundle.putParcelable("LOCATION", location)
                val eventHandler: EventListener = component.mEventHandler
                val event = Trigger.Event.TRACKING_ROI_SINGLE_TAP
                eventHandler.dispatchEvent(Trigger(event, bundle, false))
                unit
            }
            17 -> {
                invoke(arg as Util.ActivityLaunchRequestInfo)
                unit
            }
            // Class.isInstance returns false for null, so a null argument never matches.
            18 -> (receiver as StateMachine.Matcher<*, *>).clazz.isInstance(arg)
            // Element formatter for a collection's string form: the collection itself prints as
            // "(this Collection)" instead of recursing into its own toString. A null element
            // becomes "null".
            19 -> if (arg === receiver as AbstractCollection<*>) "(this Collection)" else arg.toString()
            20 -> {
                // Formats one map entry as key=value, with the map itself replaced by "(this Map)"
                // on either side. For example, key "a" with value 1 gives "a=1", and an entry
                // whose value is the map gives "a=(this Map)".
                val entry = arg as Map.Entry<*, *>
                val map = receiver as AbstractMap<*, *>
                val builder = StringBuilder()
                val key = entry.key
                val keyPart = builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
                val value = entry.value
                keyPart.append(if (value !== map) value.toString() else "(this Map)").toString()
            }
            21 -> invoke(arg as CallableMemberDescriptor)
            22 -> {
                val module = arg as ModuleDescriptor
                // Returns the array type whose element is the target built-ins' String type, built
                // through the argument module's own built-ins.
                module.builtIns.getArrayType((receiver as KotlinBuiltIns).stringType)
            }
            23 -> {
                val method = arg as Method
                var result = true
                // Method filter for a reflected Java class. Synthetic methods are always excluded.
                // In an enum, a values() with no parameters and a valueOf taking exactly one
                // String are excluded. For example, valueOf(String) gives false, while
                // valueOf(Class, String) or values(int) gives true.
                if (!method.isSynthetic) {
                    if ((receiver as ReflectJavaClass).isEnum) {
                        val name = method.name
                        // An enum's generated values() and valueOf(String) are left out.
                        val isEnumHelper = if (name == "values") {
                            method.parameterTypes.isEmpty()
                        } else if (name == "valueOf") {
                            Arrays.equals(method.parameterTypes, arrayOf<Class<*>>(String::class.java))
                        } else {
                            false
                        }
                        if (isEnumHelper) {
                            result = false
                        }
                    }
                } else {
                    result = false
                }
                result
            }
            24 -> invoke(arg as CallableMemberDescriptor)
            25 -> {
                val name = arg as FqName
                // Finds the nullability state for a qualified name. An entry matches when its key
                // equals the name or equals the name's immediate parent, so for a.b.c the keys
                // a.b.c and a.b match but a does not. A root name has no parent, so only an exact
                // key matches it.
                val states = (receiver as NullabilityAnnotationStatesImpl<*>).states
                val matching = LinkedHashMap<FqName, Any?>()
                for (entry in states.entries) {
                    val key = entry.key
                    if (name == key || (if (name.isRoot()) null else name.parent()) == key) {
                        matching[entry.key] = entry.value
                    }
                }
                // With no matching entries the result stays null. Otherwise the matching entry
                // with the smallest UnsignedKt.tail(key, name) string length wins. Because the
                // comparison is strict, the earliest entry in the states' iteration order keeps a
                // tie.
                var result: Any? = null
                if (matching.isNotEmpty()) {
                    // Pick the entry whose name leaves the shortest tail of the requested name.
                    val iterator = matching.entries.iterator()
                    var closest: Map.Entry<FqName, Any?>? = null
                    if (iterator.hasNext()) {
                        closest = iterator.next()
                        if (iterator.hasNext()) {
                            var closestLength = UnsignedKt.tail(closest.key, name).asString().length
                            do {
                                val candidate = iterator.next()
                                val length = UnsignedKt.tail(candidate.key, name).asString().length
                                if (closestLength > length) {
                                    closest = candidate
                                    closestLength = length
                                }
                            } while (iterator.hasNext())
                        }
                    }
                    if (closest != null) {
                        result = closest.value
                    }
                }
                result
            }
            26 -> {
                // Maps or resolves one Java annotation using the target's c and its
                // areAnnotationsFreshlySupported flag.
                val annotation = arg as JavaAnnotation
                val annotations = receiver as LazyJavaAnnotations
                JavaAnnotationMapper.mapOrResolveJavaAnnotation(
                    annotations.c, annotation,
                    annotations.areAnnotationsFreshlySupported
                )
            }
            27 -> {
                val typeParameter = arg as ReflectJavaTypeParameter
                val resolver = receiver as LazyJavaTypeParameterResolver
                // The type parameter's position comes from the resolver's typeParameters map. A
                // parameter that is not in the map yields null, and no descriptor is created for
                // it.
                val index = resolver.typeParameters[typeParameter] as Int?
                var result: Any? = null
                if (index != null) {
                    // c.color and c.direction are cast to JavaResolverComponents and Lazy, then
                    // combined with the resolver into a context. That context is copied with the
                    // containing declaration's annotations as default type qualifiers.
                    val c = resolver.c
                    val components = c.color as JavaResolverComponents
                    val typeQualifiers = c.direction as Lazy<*>
                    val context = DropShadowEffect(components, resolver, typeQualifiers)
                    val containingDeclaration = resolver.containingDeclaration
                    val contextWithQualifiers = UnsignedKt.copyWithNewDefaultTypeQualifiers(
                        context,
                        containingDeclaration.annotations
                    )
                    // The descriptor index is shifted by the resolver's offset. For example,
                    // offset 2 and map index 1 give index 3.
                    val descriptorIndex = resolver.typeParametersIndexOffset + index
                    result = LazyJavaTypeParameterDescriptor(
                        contextWithQualifiers, typeParameter, descriptorIndex,
                        containingDeclaration
                    )
                }
                result
            }
            28 -> {
                // Method filter for a class member index. A method must first pass memberFilter.
                // Methods declared on an interface that redeclare Object's toString() or
                // hashCode() with no parameters, or equals with a single parameter of class
                // java.lang.Object, are then excluded. For example, an interface's equals(Object)
                // gives false, its equals(String) gives true, and a class's toString() gives true.
                val method = arg as ReflectJavaMethod
                var result = true
                if ((receiver as ClassDeclaredMemberIndex).memberFilter.invoke(method) as Boolean) {
                    val declaringClass = (method.member as Method).declaringClass
                    // Object's own methods redeclared by an interface are left out.
                    val isObjectMethod = if (declaringClass.isInterface) {
                        when (method.name.asString()) {
                            "toString" -> method.valueParameters.isEmpty()
                            "hashCode" -> method.valueParameters.isEmpty()
                            "equals" -> {
                                // singleOrNull yields null for zero or several parameters, so such
                                // an equals is not treated as Object's. The same holds when the
                                // parameter type is not a classifier type.
                                val parameter = method.valueParameters.singleOrNull()
                                val type = parameter?.type
                                val classifierType = type as? JavaClassifierType
                                if (classifierType == null) {
                                    false
                                } else {
                                    val classifier = (classifierType as ReflectJavaClassifierType).classifier
                                    classifier is JavaClass &&
                                        (classifier as ReflectJavaClass).fqName.asString() == "java.lang.Object"
                                }
                            }
                            else -> false
                        }
                    } else {
                        false
                    }
                    if (isObjectMethod) {
                        result = false
                    }
                } else {
                    result = false
                }
                result
            }
            else -> {
                // Any classId not handled above builds a member scope for the target class
                // descriptor. The boolean argument records whether an additional supertype class
                // descriptor is present.
                val descriptor = receiver as LazyJavaClassDescriptor
                LazyJavaClassMemberScope(
                    descriptor.c, descriptor,
                    descriptor.jClass, descriptor.additionalSupertypeClassDescriptor != null,
                    descriptor.unsubstitutedMemberScope
                )
            }
        }
    }

    /**
     * classId 11 stores the request on the gallery component, then waits on its cyclicBarrier if
     * one is set. The await can block the calling thread until the other parties arrive. An
     * exception from it, such as an interrupt or a broken barrier, is logged and not rethrown. Any
     * other classId (17 from the dispatcher) starts the activity directly.
     */
    public fun invoke(launchRequestInfo: Util.ActivityLaunchRequestInfo) {
        val receiver = target
        when (classId) {
            11 -> {
                (receiver as CaptureBarGalleryComponent).launchRequestInfo = launchRequestInfo
                try {
                    receiver.cyclicBarrier?.await()
                } catch (e: Exception) {
                    Log.e(CaptureBarGalleryComponent.TAG, e.message, e)
                }
            }
            else -> (receiver as ActivityStarter).startActivity(launchRequestInfo)
        }
    }

    /**
     * Reacts to a setting change. classId 9 needs mValue to be a Number, whose Int value picks the
     * icon. classId 10 hands tryToggleToast a `KTypeImpl$arguments$2` built from 15, the component
     * and the setting. Any other classId (12) handles a control-bar press.
     */
    public fun invoke(setting: Setting<*>) {
        val receiver = target
        when (classId) {
            9 -> {
                val component = receiver as VstabIhcComponent
                val value = setting.mValue
                component.freshIconRes((value as Number).toInt())
            }
            10 -> {
                val component = receiver as VstabIhcLuxToastComponent
                val toggle = `KTypeImpl$arguments$2`(15, component, setting)
                component.tryToggleToast(toggle)
            }
            else -> {
                val component = receiver as ControlBarComponent
                val viewModel: ControlBarViewModel = component.viewModel
                val allowedSupportedValues = setting.getAllowedSupportedValues(SettingsManager.getCurrentCameraType())
                val size = allowedSupportedValues.size
                val key = setting.mKey
                val changed: Boolean
                // Settings with few values are cycled in place; others open the detail view.
                if (size <= 2 || key == SettingsManager.DUAL_SCREEN_MODE.mName) {
                    if (key == SettingsManager.GOOGLE_AUTO_ENHANCE.mName) {
                        // When the auto-enhance dialog flag is set, only a dialog notification is
                        // sent and the value stays unchanged. Otherwise the change is recorded for
                        // analytics before the value cycles.
                        val showDialog = SettingsManager.get(SettingsManager.GOOGLE_AUTO_ENHANCE_SHOW_DIALOG).mValue
                        if (showDialog as Boolean) {
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_AUTO_ENHANCE_DIALOG, null)
                            changed = false
                        } else {
                            viewModel.hasAutoEnhanceStateChanged = true
                            val trigger = Trigger(Trigger.Event.UPDATE_ANALYTICS_DATA)
                            viewModel.eventHandler.dispatchEvent(trigger)
                            val nextValue = allowedSupportedValues[
                                (allowedSupportedValues.indexOf(setting.mValue) + 1) % allowedSupportedValues.size
                            ]
                            changed = viewModel.updateSettingValue(setting, nextValue)
                        }
                    } else {
                        if (key == SettingsManager.VIDEO_NIGHT_VISION.mName) {
                            viewModel.wasVideoNvChangedOnControlBar = true
                        }
                        val nextValue = allowedSupportedValues[
                            (allowedSupportedValues.indexOf(setting.mValue) + 1) % allowedSupportedValues.size
                        ]
                        changed = viewModel.updateSettingValue(setting, nextValue)
                    }
                } else {
                    // Settings with more than two allowed values open the details state through
                    // postValue, which delivers asynchronously. The switch-to-default timer task
                    // runs only when accessibility is off, and this branch never counts as a
                    // change.
                    viewModel.controlBarDetailedSetting.postValue(setting)
                    viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DETAILS)
                    if (!CameraApp.sInstance.isAccessibilityEnabled()) {
                        CharsKt__CharKt.`runBlocking$default`(
                            ControlBarViewModelStartSwitchToDefaultTimerTask(viewModel, null)
                        )
                    }
                    changed = false
                }
                // The toast appears only when updateSettingValue reports a change. It reads mValue
                // after that update.
                if (changed) {
                    val value = setting.mValue
                    component.showFeatureSettingChangedToast(setting, value)
                }
            }
        }
    }

    /**
     * Job completion handler for classIds 0, 14 and 15. A null cause means the job completed
     * normally.
     */
    public fun invoke(e: Throwable?) {
        val receiver = target
        when (classId) {
            0 -> {
                // A target that is not a JobFuture throws ClassCastException here,
                // before the NullPointerException below.
                receiver as JobFuture<*>
                // Every completion outcome fails here.
                throw NullPointerException()
            }
            // On failure the cause is only logged as a warning. On success the reset task for the
            // settings fragment is passed to runBlocking on Dispatchers.Main.immediate.
            14 -> {
                if (e != null) {
                    Log.w(GeneralSettingsFragment.TAG, "Job didn't complete, cause: $e")
                } else {
                    CharsKt__CharKt.runBlocking(
                        Dispatchers.Main.immediate,
                        GeneralSettingsFragmentResetDialogClickListenerTask(receiver as GeneralSettingsFragment, null)
                    )
                }
            }
            else -> {
                // Same pattern as classId 14 (reached for 15 and any other classId): a non-null
                // cause is logged, and otherwise the watermark preferences task runs through
                // runBlocking on Dispatchers.Main.immediate.
                if (e != null) {
                    Log.w("WaterMarkPreferencesFragment", "Job didn't complete, cause: $e")
                } else {
                    CharsKt__CharKt.runBlocking(
                        Dispatchers.Main.immediate,
                        WaterMarkPreferencesFragmentOnCreatePreferencesTask(receiver as WaterMarkPreferencesFragment, null)
                    )
                }
            }
        }
    }
}
