/*
 * Packs many unrelated jobs into one Runnable: kind chooses the branch, and arg1 to arg3 are cast
 * to whatever that branch needs. Kind 0 forwards a post-processing transfer to the full-frame
 * listener that the Mcf singleton holds weakly. Other kinds deliver a font, run a Callable and
 * post its result back as a kind 2 task, report finished work, start work, map a future's value,
 * replay lifecycle callbacks or place a badge; any kind without its own branch publishes an
 * analytics check-in. Kind 6 calls runStatusQuery, which has runInternal build SQL from a
 * WorkQuery, read the matching workspec rows with their tags and progress, and complete the future
 * in arg1.
 */
package com.motorola.camera.mcf

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.arch.core.util.Function
import androidx.collection.ArrayMap
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import androidx.core.view.MenuHostHelper
import androidx.lifecycle.LifecycleKt
import androidx.room.RoomDatabase
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.window.core.ConsumerAdapter
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkTypeConverters
import androidx.work.impl.utils.futures.SettableFuture
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.google.android.gms.common.api.internal.zzb
import com.google.android.gms.common.api.internal.zzd
import com.google.android.material.appbar.HeaderBehavior
import com.google.android.material.badge.BadgeDrawable
import com.google.common.util.concurrent.ListenableFuture
import com.motorola.camera.CameraApp
import com.motorola.camera.analytics.AnalyticsService
import com.motorola.camera.analytics.CheckInEntry
import com.motorola.camera.analytics.CheckinEvent
import com.motorola.camera.analytics.UnsupportedException
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnableListener
import com.motorola.camera.shared.PostProcTransferData
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.SpreadBuilder

class McfTaskRunnable : Runnable {
    var kind: Int
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?

    constructor(kind: Int, arg3: Any?, arg1: Any?, arg2: Any?) {
        // Kind comes first here, while the last constructor takes the same values with kind last
        // and arg1 first.
        this.kind = kind
        this.arg3 = arg3
        this.arg1 = arg1
        this.arg2 = arg2
    }

    constructor(workManager: WorkManagerImpl, query: WorkQuery) {
        // arg1 is a new SettableFuture that runStatusQuery always completes, either with the
        // WorkInfo list or with the thrown error.
        kind = 6
        arg2 = workManager
        arg3 = query
        arg1 = SettableFuture<Any?>()
    }

    /**
     * Kind 12 has no branch of its own in run, so it lands in the analytics check-in branch.
     */
    constructor(eventType: AnalyticsService.EventType, eventName: String, bundle: Bundle) :
            this(eventType, eventName, bundle, 12)

    constructor(source: McfTaskRunnable, consumer: Consumer<*>, result: Any?) {
        // Builds the kind 2 follow-up posted by kind 3: arg2 is the consumer, arg1 the value it
        // receives, and arg3 keeps the source task, which kind 2 never reads.
        kind = 2
        arg3 = source
        arg2 = consumer
        arg1 = result
    }

    constructor(arg1: Any?, arg2: Any?, arg3: Any?, kind: Int) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    override fun run() {
        when (kind) {
            0 -> {
                val listener = Mcf.getInstance().mFullFrameListener
                    ?.get()
                if (listener != null) {
                    // The casts and the listener call share this try, so wrong argument types,
                    // including a listener that is not a McfCaptureRequestRunnableListener, are
                    // logged instead of thrown.
                    try {
                        val callingIdentity =
                            arg1 as McfInstanceIdentifier
                        val eventKind =
                            arg2 as String
                        (listener as McfCaptureRequestRunnableListener).onTransferToJMS(
                            callingIdentity,
                            eventKind,
                            arg3 as PostProcTransferData,
                        )
                    } catch (e: Exception) {
                        Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
                    }
                }
            }
            1 -> {
                val builder = arg1 as SpreadBuilder
                val typeface = arg2 as Typeface
                val callback = builder.list as ResourcesCompat.FontCallback?
                callback?.onFontRetrieved(typeface)
            }
            // When kind 3 posts this task, it runs on that Handler's thread and hands the
            // Callable's result to the consumer.
            2 -> (arg2 as Consumer<Any?>).accept(arg1)
            3 -> {
                // An exception from the Callable is swallowed and the consumer then gets null; the
                // follow-up is posted either way.
                var result: Any? = null
                try {
                    result = (arg1 as Callable<*>).call()
                } catch (e: Exception) {
                }
                (arg3 as Handler).post(
                    McfTaskRunnable(
                        this,
                        arg2 as Consumer<*>,
                        result
                    )
                )
            }
            4 -> {
                // Stays true when get is interrupted or fails, so onExecuted then reports true.
                var rawResult =
                    true
                try {
                    rawResult = (arg3 as ListenableFuture<*>).get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                (arg1 as ExecutionListener).onExecuted(
                    arg2 as WorkGenerationalId,
                    rawResult
                )
            }
            // The StartStopToken from arg2 goes to the processor's startWork first and arg3
            // second.
            5 -> {
                (arg1 as WorkManagerImpl).mProcessor
                    .startWork(
                        arg2 as StartStopToken, arg3 as MenuHostHelper
                    )
            }
            6 -> runStatusQuery()
            7 -> {
                // Applies the function in arg2 to the value of the future in arg1 and completes
                // the future in arg3; get blocks until arg1 is done.
                val future = arg3 as SettableFuture<Any?>
                try {
                    val result1 = (arg2 as Function<Any?, Any?>).apply(
                        (arg1 as ListenableFuture<*>).get()
                    )
                    future.set(result1)
                } catch (throwable1: Throwable) {
                    // Unwraps one level, so an ExecutionException from get passes on the future's
                    // own error; a throwable without a cause is passed as is.
                    val exception: Throwable = throwable1.cause ?: throwable1
                    future.setException(exception)
                }
            }
            8 -> arg3 as zzb
            9 -> {
                val helper = arg3 as zzd
                // Replays callbacks by threshold on helper.zzc: above 0 onCreate, from 2 onStart,
                // from 3 onResume, from 4 onStop, so a zzc of 3 gives onCreate, onStart, then
                // onResume.
                if (helper.zzc > 0) {
                    (arg1 as LifecycleCallback).onCreate(
                        if (helper.zzd != null) helper.zzd!!
                            .getBundle(arg2 as String) else null
                    )
                }
                if (helper.zzc >= 2) {
                    (arg1 as LifecycleCallback).onStart()
                }
                if (helper.zzc >= 3) {
                    (arg1 as LifecycleCallback).onResume()
                }
                if (helper.zzc >= 4) {
                    (arg1 as LifecycleCallback).onStop()
                }
                if (helper.zzc >= 5) {
                    arg1 as LifecycleCallback
                }
            }
            10 -> {
                if ((arg2 as View?) != null) {
                    arg3 as HeaderBehavior<*>
                }
            }
            11 -> {
                (arg3 as BadgeDrawable)
                    .updateBadgeCoordinates(arg1 as View, arg2 as FrameLayout)
            }
            else ->
                try {
                    // Builds a check-in event from the event type's name, arg2 and the current
                    // time in milliseconds.
                    val event =
                        CheckinEvent(
                            (arg1 as AnalyticsService.EventType).name,
                            arg2 as String,
                            System.currentTimeMillis()
                        )

                    val entries = AnalyticsService.mapBundleToEntries(arg3 as Bundle) as ArrayList<CheckInEntry>

                    // Each entry from the Bundle writes its value into the event before anything
                    // is published.
                    for (entry in entries) {
                        entry.setValue(event)
                    }
                    val cr = CameraApp.sInstance
                        .contentResolver
                    // If reflective check-in support is missing, or the reflective publish fails,
                    // UnsupportedException ends the task silently; an event with a null mInstance
                    // is skipped without publishing.
                    if (!CheckinEvent.sOk) {
                        throw UnsupportedException()
                    }
                    if (null != event.mInstance) {
                        try {
                            CheckinEvent.sPublishMtd.invoke(event.mInstance, cr)
                        } catch (e: IllegalAccessException) {
                            throw UnsupportedException()
                        } catch (e: InvocationTargetException) {
                            throw UnsupportedException()
                        }
                    }
                } catch (e: UnsupportedException) {
                    // just fail silently
                }
        }
    }

    /**
     * Whatever runInternal throws also goes to the future, so a failed query never escapes run.
     */
    fun runStatusQuery() {
        try {
            val workInfos = runInternal()
            (arg1 as SettableFuture<Any?>).set(workInfos)
        } catch (e: Throwable) {
            (arg1 as SettableFuture<Any?>).setException(e)
        }
    }

    /**
     * Filters are added in a fixed order: states, ids, tags, then unique names. For each one
     * present, bindings is called with the value count and the values go into arguments in the
     * same order, so the bound values line up with the SQL.
     */
    fun runInternal(): List<*> {
        val rawWorkInfoDao: ConsumerAdapter = (arg2 as WorkManagerImpl).mWorkDatabase.rawWorkInfoDao()
        val workQuery = arg3 as WorkQuery
        val arguments = ArrayList<Any?>()
        val builder = StringBuilder("SELECT * FROM workspec")
        // Conjunction for the unique work name clause
        var namesConjunction = " AND"
        var conjunction: String

        val states = workQuery.mStates as List<WorkInfo.State?>
        // The first filter present opens WHERE; once one is written, conjunction becomes AND for
        // the rest.
        if (states.isNotEmpty()) {
            // WHERE clause for states
            val stateIds = states.map { state -> WorkTypeConverters.stateToInt(state!!) }
            builder.append(" WHERE state IN (")
            LifecycleKt.bindings(stateIds.size, builder)
            builder.append(")")
            arguments.addAll(stateIds)
            conjunction = " AND"
        } else {
            conjunction = " WHERE"
        }

        val ids = workQuery.mIds as List<UUID>
        if (ids.isNotEmpty()) {
            // WHERE clause for Ids
            val stringIds = ids.map { id -> id.toString() }
            builder.append(conjunction + " id IN (")
            LifecycleKt.bindings(ids.size, builder)
            builder.append(")")
            arguments.addAll(stringIds)
            conjunction = " AND"
        }

        val tags = workQuery.mTags as List<String>
        if (tags.isNotEmpty()) {
            builder.append(conjunction + " id IN (SELECT work_spec_id FROM worktag WHERE tag IN (")
            LifecycleKt.bindings(tags.size, builder)
            builder.append("))")
            arguments.addAll(tags)
        } else {
            // Example: with only names set, no earlier clause was written, so names open with
            // WHERE, giving SELECT * FROM workspec WHERE id IN (SELECT work_spec_id FROM workname
            // WHERE name IN (...)); with no filters at all, the query is SELECT * FROM workspec;.
            namesConjunction = conjunction
        }

        val names = workQuery.mUniqueWorkNames as List<String>
        if (names.isNotEmpty()) {
            builder.append(namesConjunction + " id IN (SELECT work_spec_id FROM workname WHERE name IN (")
            LifecycleKt.bindings(names.size, builder)
            builder.append("))")
            arguments.addAll(names)
        }

        // Always close the query.
        val sql = builder.append(";").toString()
        val sqLiteQuery = SimpleSQLiteQuery(sql, arguments.toTypedArray())

        val database = rawWorkInfoDao.loader as RoomDatabase
        database.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(database, sqLiteQuery, true)
        val pojos: ArrayList<WorkSpec.WorkInfoPojo>
        try {
            // A missing column gives -1, and the row loop then falls back to a null id and state,
            // no output, and 0 for attempts and generation.
            val idColumn = CursorUtil.getColumnIndex(cursor, "id")
            val stateColumn = CursorUtil.getColumnIndex(cursor, "state")
            val outputColumn = CursorUtil.getColumnIndex(cursor, "output")
            val runAttemptCountColumn = CursorUtil.getColumnIndex(cursor, "run_attempt_count")
            val generationColumn = CursorUtil.getColumnIndex(cursor, "generation")
            val tagsById = ArrayMap<String, ArrayList<String>>()
            val progressById = ArrayMap<String, ArrayList<Data>>()
            // The first pass only registers every row id with an empty list in both maps; the two
            // relationship fetches below receive these maps, and the second pass reads them by id.
            while (cursor.moveToNext()) {
                val tagKey = cursor.getString(idColumn)
                if (tagsById.get(tagKey) == null) {
                    tagsById.put(tagKey, ArrayList())
                }
                val progressKey = cursor.getString(idColumn)
                if (progressById.get(progressKey) == null) {
                    progressById.put(progressKey, ArrayList())
                }
            }
            // Rewinds before the second pass so moveToNext starts again at the first row.
            cursor.moveToPosition(-1)
            rawWorkInfoDao.__fetchRelationshipWorkTagAsjavaLangString(tagsById)
            rawWorkInfoDao.__fetchRelationshipWorkProgressAsandroidxWorkData(progressById)
            pojos = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val id = if (idColumn == -1 || cursor.isNull(idColumn)) null else cursor.getString(idColumn)
                val state = if (stateColumn == -1) null else WorkTypeConverters.intToState(cursor.getInt(stateColumn))
                var output: Data? = null
                if (outputColumn != -1) {
                    var bytes: ByteArray? = null
                    if (!cursor.isNull(outputColumn)) {
                        bytes = cursor.getBlob(outputColumn)
                    }
                    output = Data.fromByteArray(bytes)
                }
                val runAttemptCount = if (runAttemptCountColumn == -1) 0 else cursor.getInt(runAttemptCountColumn)
                val generation = if (generationColumn == -1) 0 else cursor.getInt(generationColumn)
                var workTags = tagsById.get(cursor.getString(idColumn))
                if (workTags == null) {
                    workTags = ArrayList()
                }
                var progress = progressById.get(cursor.getString(idColumn))
                if (progress == null) {
                    progress = ArrayList()
                }
                pojos.add(WorkSpec.WorkInfoPojo(id, state, output, runAttemptCount, generation, workTags, progress))
            }
        } finally {
            // The cursor is closed even when reading throws; the pojos are mapped to the returned
            // list only after that.
            cursor.close()
        }
        return WorkSpec.WORK_INFO_MAPPER.apply(pojos)
    }
}
