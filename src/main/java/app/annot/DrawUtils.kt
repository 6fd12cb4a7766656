/*
 * Groups shared helpers for recursive file deletion, reading the app label, choosing a coroutine
 * context and converting bitmap configs, alongside several shared holder fields. activityManager
 * is fetched from the application context when the object is first initialized, so
 * AppContextHolder must already hold a context by then. The helper functions keep no state between
 * calls.
 */
package app.annot

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.util.Log
import app.pdf.AppContextHolder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

object DrawUtils {
    @JvmField val activityManager = AppContextHolder.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    val flagOn = PrefValueHolder(true)
    @JvmField val counterZero = PrefValueHolder(0)
    val counterMinusOne = PrefValueHolder(-1)
    var memoryLimit = 0L
    var lastTrimTime = 0L

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. A null listFiles result skips the children, and delete results are not
     * checked.
     */
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                deleteRecursively(it)
            }
        }
        file.delete()
    }

    fun getAppLabel(): String {
        val pm: PackageManager = AppContextHolder.appContext().packageManager
        val info: ApplicationInfo = AppContextHolder.appContext().applicationInfo
        // loadLabel resolves a label given as a resource to its text.
        return info.loadLabel(pm).toString()
    }


    // leave the main thread for the block, otherwise stay in the caller's context
    @JvmStatic suspend fun <T> withIoContext(block:suspend CoroutineScope.()->T): T =
        withContext(if (Looper.getMainLooper().thread == Thread.currentThread()) Dispatchers.IO else coroutineContext, block)

    /**
     * Null input gives null, and an unchanged config returns the same instance. Otherwise the
     * source is drawn onto a new bitmap of the target config and then recycled, so callers must
     * stop using the source when a different object comes back. If anything fails, the source is
     * returned unrecycled.
     */
    fun copyWithConfig(sourceBitmap: Bitmap?, targetConfig: Bitmap.Config): Bitmap? {
        return sourceBitmap?.let {
            if (targetConfig != sourceBitmap.config) {
                try {
                    val targetBitmap = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, targetConfig)
                    val canvas = Canvas(targetBitmap)
                    val paint = Paint()
                    // Black has full alpha, so the paint draws the source at full opacity.
                    paint.color = Color.BLACK
                    // draw original bitmap to target bitmap/config
                    canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
                    sourceBitmap.recycle()
                    return targetBitmap
                }
                catch(e:Exception) {
                    Log.getStackTraceString(e)?.let { trace -> Log.e("x", trace) }
                    return it
                }
                catch(e:OutOfMemoryError) {
                    Log.getStackTraceString(e)?.let { trace -> Log.e("x", trace) }
                    return it
                }
            } else {
                it
            }
        }
    }
}
