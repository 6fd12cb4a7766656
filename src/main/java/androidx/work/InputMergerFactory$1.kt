/*
 * A grab-bag that implements several unrelated callback interfaces with fixed or pass-through
 * answers: weak-listener creation, codec list access, codec feature checks, seek time conversion,
 * list-preference summaries and an executor factory. The companion holds static helpers that share
 * no state with one another. They build a SavedStateHandle from a restored or a default Bundle,
 * format Room trigger names, cache a FrameworkSQLiteDatabase wrapper inside a caller-supplied
 * holder, and create a ValidSpecification. Apart from that holder and the sSimpleSummaryProvider
 * slot, nothing here keeps state between calls.
 */
package androidx.work

import android.database.sqlite.SQLiteDatabase
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.appcompat.widget.`Toolbar$3`
import androidx.arch.core.util.Function
import androidx.databinding.CreateWeakListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.WeakListener
import androidx.lifecycle.SavedStateHandle
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.MediaCodecListCompat
import androidx.media3.extractor.BinarySearchSeeker.SeekTimestampConverter
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.Preference.SummaryProvider
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import androidx.window.core.AndroidLogger
import androidx.window.core.ConsumerAdapter
import androidx.window.core.ValidSpecification
import com.airbnb.lottie.`L$$ExternalSyntheticOutline0`
import com.google.android.datatransport.runtime.SafeLoggingExecutor
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.motorola.camera3.R
import java.lang.ref.ReferenceQueue
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Executors

class `InputMergerFactory$1`() : CreateWeakListener, MediaCodecListCompat, SeekTimestampConverter,
    SummaryProvider<Preference>, Function<Any?, Any?>,
    Factory<Any?> {

    constructor(outline: `L$$ExternalSyntheticOutline0`?) : this()

    constructor(o: Any?) : this()

    override fun apply(input: Any?): Any? {
        val signature = input as ByteArray
        return null
    }

    override fun create(binder: ViewDataBinding, type: Int, map: ReferenceQueue<Any?>): WeakListener {
        return ConsumerAdapter(binder, type, map).loader as WeakListener
    }

    /**
     * Each call builds a new single-thread executor wrapped in SafeLoggingExecutor, so callers get
     * a separate thread per instance and nothing is cached.
     */
    override fun `get`(): Any {
    
    return SafeLoggingExecutor(Executors.newSingleThreadExecutor(), 0)
    }

    /**
     * Delegates to the platform MediaCodecList; valid indexes for getCodecInfoAt run from 0 to
     * getCodecCount() minus 1.
     */
    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    override fun getCodecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun isFeatureRequired(feature: String, info: MediaCodecInfo.CodecCapabilities): Boolean {
    
    return false
    }

    /**
     * Ignores the capabilities and answers true only for the exact pair, so ("secure-playback",
     * "video/avc") is true but ("secure-playback", "video/hevc") is false.
     */
    override fun isFeatureSupported(feature: String, mimeType: String, codec: MediaCodecInfo.CodecCapabilities): Boolean {
    
    return "secure-playback" == feature && "video/avc" == mimeType
    }

    override fun provideSummary(preference: Preference?): CharSequence? {
        // A null or non-ListPreference argument throws here; a null or empty entry falls back to
        // the not_set string.
        val lp = preference as ListPreference
    
    return if (TextUtils.isEmpty(lp.getEntry())) {
        lp.mContext.getString(R.string.not_set)
    } else {
        lp.getEntry()
    }
    }

    override fun secureDecodersExplicit(): Boolean {
        return false
    }

    /**
     * Identity mapping: a seek target of 5000000 us stays 5000000 us.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
    
    return timeUs
    }

    companion object {
        @JvmField
        var sSimpleSummaryProvider: `InputMergerFactory$1`? = null

        @JvmStatic
        fun createHandle(restoredState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // Restored state wins; the defaults bundle is only read when there is nothing
            // restored, and with neither bundle the handle starts empty.
            if (restoredState == null) {
                return if (defaultState == null) SavedStateHandle() else SavedStateHandle(
                    HashMap<kotlin.String, kotlin.Any?>(defaultState.keySet().associate { it to defaultState.get(it) })
                )
            }
    
    // Read bundle containing state and construct SavedStateHandle with values from this bundle. Values from
    // defaults bundle are ignored.
            restoredState.setClassLoader(SavedStateHandle::class.java.getClassLoader()!!)
    
    // Keys and values are stored as parallel lists, so entry i of one pairs with entry i of the
    // other.
    val keys = restoredState.getParcelableArrayList<Parcelable>("keys")
    val values =
    restoredState.getParcelableArrayList<Parcelable>("values")
            if (keys == null ||
    values == null ||
    keys.size != values.size
    ) {
                throw IllegalStateException("Invalid bundle passed as restored state")
            }
    
    // Keeps the saved key order; keys [a, b] with values [1, 2] give {a=1, b=2}, and a repeated
    // key keeps its last value.
    val stateMap = LinkedHashMap<kotlin.String, kotlin.Any?>()
    var i = 0
    val size = keys.size
            while (i < size) {
                // A key that is not a String fails here with a cast exception.
                stateMap.put(keys.get(i) as String, values.get(i))
                i++
            }
            return SavedStateHandle(stateMap)
        }

        @JvmStatic
        internal fun getTriggerName(tableName: String, triggerType: String): String {
    
    // For table "user" and type "INSERT" this gives the backtick-quoted name
    // room_table_modification_trigger_user_INSERT.
    return "`room_table_modification_trigger_$tableName" + "_$triggerType`"
    }

        @JvmStatic
        fun getWrappedDb(
            refHolder: `Toolbar$3`,
            sqLiteDatabase: SQLiteDatabase
        ): FrameworkSQLiteDatabase {
            // The cached wrapper is reused only while it wraps the same database; otherwise a new
            // one replaces it in the holder.
            var mCachedDb = refHolder.`this$0` as FrameworkSQLiteDatabase?
            if (mCachedDb == null || mCachedDb.delegate != sqLiteDatabase) {
                mCachedDb = FrameworkSQLiteDatabase(sqLiteDatabase)
                refHolder.`this$0` = mCachedDb
            }
    
    return mCachedDb;
        }

        /**
         * Wraps the receiver in a ValidSpecification that logs through AndroidLogger.
         */
        @JvmStatic
        fun Any.startSpecification(
            verificationMode: Int
        ): ValidSpecification = ValidSpecification(
            this,
            verificationMode,
            logger = AndroidLogger
        )
    }
}
