/*
 * Holds static helpers in the companion and a class that implements four unrelated interfaces,
 * each of whose methods branches on the final classId. The helpers compute a squared distance,
 * pick a device alignment from the SoC manufacturer, build random numeric ids and turn a stored
 * Transaction back into its initial MsgParameters. The instance methods return a constant string
 * or a new clock, a ChunkHeaderHolder filled from two version queries, or a new empty collection,
 * or they throw. They share no state beyond classId, so they can be called in any order.
 */
package com.motorola.camera.camerax_extensions

import android.content.Context
import android.util.Log
import com.motorola.camera.background.common.ModuleSelection as ChunkHeaderHolder
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.gson.internal.ObjectConstructor
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.service.jms.db.Transaction
import com.motorola.camera.camerax_extensions.DeviceSpecificAlignment
import com.motorola.camera.shared.DeviceProperties
import com.motorola.camera.camerax_extensions.McfCameraXConfig
import com.motorola.camera.shared.DeviceProperties.DEV_PROP_STR
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.UUID
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import org.json.JSONObject

/**
 * classId picks the branch in every override: 1 in get, 0 in selectModule and 6 in construct, and
 * all other values share each method's else branch.
 */
class AlignmentConfigFactory(
    private val classId: Int,
) : Factory<Any>, DynamiteModule.VersionPolicy,
    ObjectConstructor<Any>, ReceiverValue {
    companion object {
        // Squared Euclidean distance over the first three components
        @JvmStatic
        fun distance(first: DoubleArray, second: DoubleArray): Double {
            // Only indices 0 to 2 are read, so shorter arrays throw ArrayIndexOutOfBoundsException
            // and extra elements are ignored. For example, (0, 0, 0) and (1, 2, 2) give 9, and its
            // square root is the true distance.
            val dx = first[0] - second[0]
            val dy = first[1] - second[1]
            val dz = first[2] - second[2]
            return dx * dx + dy * dy + dz * dz
        }

        @JvmStatic
        fun fromConfigs(
            mcfJsonConfig: JSONObject
        ): DeviceSpecificAlignment {
            val manufacturer = DeviceProperties.getString(DEV_PROP_STR.SOC_MANUFACTURER)
            // Matching is exact and case-sensitive, so a value such as "QCOM" lands in the else
            // branch and yields Qcom512.
            return when (manufacturer) {
                "qcom" -> {
                    // Keep this call ahead of the align512 check below.
                    McfCameraXConfig(mcfJsonConfig).cacheConfig()
                    if (McfCameraXConfig.align512) {
                        DeviceSpecificAlignment.Qcom512
                    } else {
                        DeviceSpecificAlignment.Qcom64
                    }
                }

                "mtk" -> DeviceSpecificAlignment.Mtk
                // A missing manufacturer falls back to Qcom512, the same result as an unrecognized
                // one.
                null -> {
                    Log.e(
                        DeviceSpecificAlignment.TAG,
                        "Could not retrieve SoC manufacturer"
                    )
                    DeviceSpecificAlignment.Qcom512
                }

                else -> {
                    Log.e(
                        DeviceSpecificAlignment.TAG,
                        "Unknown SoC manufacturer \"$manufacturer\""
                    )
                    DeviceSpecificAlignment.Qcom512
                }
            }
        }

        @JvmStatic
        fun generateUniqueId(): Long {
            // Only the 32-bit string hash of the random UUID survives, so ids take at most about
            // 2^31 distinct values.
            val uuid = UUID.randomUUID()
            // The hash of the UUID string is an Int that may be negative. Stripping "-" drops the
            // sign, so the result is never negative and is at most 2147483648, for example -123
            // becomes 123. Distinct UUIDs can share a hash, so ids may collide.
            val stringUUID = uuid.toString().hashCode().toString()
            val numberonly = stringUUID.replace("-", "")
            // After the replace, the string holds only digits, so toLong cannot throw.
            return numberonly.toLong()
        }

        @JvmStatic
        fun getMsgInitial(transaction: Transaction): MsgParameters {
            // Only the i-prefixed columns are read here. The kind 1 shared update changes
            // callerId, msgType, msg and returnCode but not these columns, so later message
            // updates leave this result unchanged.
            val callerId = transaction.iCallerId

            // Unmapped codes become MsgType.UNKNOWN, and unmapped return codes become BAD_VALUE,
            // so neither value is ever null.
            val msgType: MsgType = MsgType.map[transaction.iMsgType] ?: MsgType.UNKNOWN

            val taskId: TaskId =
                TaskId(transaction.clientId,
                transaction.jobNum,
                transaction.taskNum,
                transaction.sourceId,
                transaction.targetId,
                transaction.priority,
                transaction.useFifo,
                transaction.comment)

            // iMsg may be null, since the adapter stores NULL for it when absent, and it is passed
            // to MsgParameters as it is.
            val msg = transaction.iMsg

            val returnCodeEnum: ReturnCode = ReturnCode.map[transaction.iReturnCode] ?: ReturnCode.BAD_VALUE

            return MsgParameters(callerId, returnCodeEnum, taskId, msgType, msg)
        }

    }

    override fun get(): Any? {
        // classId 1 returns a fixed string, and every other value returns a new UptimeClock on
        // each call, so callers must check or cast the result.
        return when (classId) {
                1 -> {
                    "com.google.android.datatransport.events"
        }
                else -> {
                    UptimeClock()
        }
    }
    }

    override fun getType(): KotlinType {
        // Always throws.
        throw IllegalStateException("This method should not be called")
    }

    override fun selectModule(
        context: Context,
        moduleId: String,
        versions: DynamiteModule.VersionPolicy.IVersions
    ): ChunkHeaderHolder {
        return when (classId) {
            0 -> {
                val result = ChunkHeaderHolder(2)
                    // This branch queries zzb first. A nonzero result sets listType 1 and returns
                    // without calling zza.
                    result.size = versions.zzb(context, moduleId, true)
                    if (result.size != 0) {
                        result.listType = 1
                        return result
                    }
                    result.chunkType = versions.zza(context, moduleId)
                    if (result.chunkType != 0) {
                        // listType stays at its constructed value when both results are zero.
                        result.listType = -1
                    }
                    return result
                }
            else -> {
                    val result = ChunkHeaderHolder(2)

                    // This branch always calls zza once and then zzb once, passing false as the
                    // third argument when zza returned nonzero and true otherwise.
                    result.chunkType = versions.zza(context, moduleId)
                    // Local version present: ask for remote without forcing staging
                    result.size = if (result.chunkType != 0) {
                        versions.zzb(context, moduleId, false)
                    } else {
                        versions.zzb(context, moduleId, true)
                    }

                    // Both results zero means nothing is available, so listType is 0.
                    if (result.chunkType == 0 && result.size == 0) {
                        result.listType = 0
                        return result
                    }
                    // When the two are equal, -1 wins, for example chunkType 3 and size 3 give -1.
                    result.listType = if (result.chunkType >= result.size) -1 else 1
                    return result
                }
        }
    }

    override fun construct(): Any? {
        // classId 6 gives an empty ArrayDeque and any other value an empty TreeMap, a new one on
        // each call. The TreeMap has no comparator, so its keys must be mutually Comparable.
        return when (classId) {
            6 -> {
                ArrayDeque<Any>()
            }
            else -> {
                TreeMap<Any, Any>()
            }
        }
    }

    /**
     * The second argument is unused. Ids outside 11..29 become 10, so they never reach the 0, 1 or
     * 6 branches and always take each else branch.
     */
    constructor(classId: Int, ignored: Int) : this(
        when (classId) {
            in 11..29 -> {
                classId
            }

            else -> {
                // For example, 5 and 30 both become 10, while 11 and 29 are kept.
                10
            }
        }
    )

}
