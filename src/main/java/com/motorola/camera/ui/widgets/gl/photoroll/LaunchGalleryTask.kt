/*
 * Builds the request that opens a captured item in the gallery and starts it, aiming at the PRC
 * gallery on PRC builds and at Google Photos otherwise. getGalleryIntent does the core work. It
 * tries a REVIEW intent tied to the chosen gallery package. If that fails, it falls back to a VIEW
 * intent on the media store URI, or to a gallery main or selector intent. It wraps the result with
 * an optional scale-up animation from a view. The start overloads run that build on
 * Dispatchers.Default inside runBlocking, so the caller's thread waits, and then either start the
 * activity or hand the request back. mPhotosVersion and the two flags are mutable process-wide
 * fields that this object only reads.
 */
package com.motorola.camera.ui.widgets.gl.photoroll

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.motorola.camera.utility.getCurrentBrightness
import androidx.core.app.ActivityOptionsCompat

import com.motorola.camera.ActivityStarter
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.SecureDataHelper
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.Util.ActivityLaunchRequestInfo
import com.motorola.camera.provider.photos.PhotosProvider
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.utility.KeyguardHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONArray

object LaunchGalleryTask {
    /**
     * Holds [major, minor] of the Photos app and starts at 0,0. Until it is filled in, the version
     * checks below fail unless they ask for 0.0 or lower.
     */
    @JvmField
    val mPhotosVersion = intArrayOf(0, 0)

    /**
     * Only setGalleryPackage reads this; while it is false the PRC gallery always opens
     * GalleryActivity.
     */
    @JvmField
    var isFoldingActivityAvailable = false

    /** PRC gallery metadata flag com.motorola.camera.filmstrip.transition, read at startup. */
    @JvmField
    var isPRCFilmstripTransitionSupported = false

    /** True when the recorded photos app version is at least major.minor. */
    @JvmStatic
    fun isPhotosVersionSupported(major: Int, minor: Int): Boolean =
        mPhotosVersion[0] > major || mPhotosVersion[0] == major && mPhotosVersion[1] >= minor

    /** As getGalleryApplicationInfo(isHeavyApps), with extra PackageManager flags (such as GET_META_DATA). */
    @JvmStatic
    fun getGalleryApplicationInfo(flags: Int, isHeavyApps: Boolean): ApplicationInfo? =
        try {
            // The flags are ORed with MATCH_SYSTEM_ONLY, so a gallery that is not a system app is
            // reported as not found.
            CameraApp.sInstance.packageManager.getApplicationInfo(
                if (isHeavyApps) "com.motorola.cn.gallery" else "com.google.android.apps.photos",
                flags or PackageManager.MATCH_SYSTEM_ONLY,
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is logged and turned into null rather than thrown; callers treat
            // null the same as a disabled app.
            Log.e("LaunchGalleryTask", e.message, e)
            null
        }

    /** Opens the gallery on data from a plain activity, with no view to animate from. */
    @JvmStatic
    fun start(activity: Activity, data: CameraData?) =
        start(ActivityStarter { info -> info.intent?.let { activity.startActivity(it, info.bundle) } }, data, null, false, false)

    /**
     * Returns true only when some activity resolves the intent; MATCH_ALL asks the package manager
     * not to filter the matches, and a null package manager gives false.
     */
    @JvmStatic
    fun isGalleryAvailable(intent: Intent?): Boolean {
        return intent != null && CameraApp.sInstance.packageManager?.resolveActivity(intent, PackageManager.MATCH_ALL) != null
    }

    @JvmStatic
    fun isPhotosProcessingSupported(): Boolean {
        // On PRC builds, support means the PRC gallery is an enabled system app. Elsewhere it
        // means Photos 2.11 or newer: {2,11} and {3,0} pass, {2,10} fails.
        return if (com.motorola.camera.shared.Util.isPrcBuild()) {
            getGalleryApplicationInfo(true)?.enabled == true
        } else mPhotosVersion[0] > 2 || mPhotosVersion[0] == 2 && mPhotosVersion[1] >= 11
    }

    @JvmStatic
    fun isPhotosStabilizationSupported(isSystemMode: Boolean): Boolean {
        // Returns the negation of "version is at most 3.25": {3,26} and {4,0} pass, while {3,25}
        // and {2,99} fail. System mode always gives false.
        return !isSystemMode && !(mPhotosVersion[0] <= 3 && (mPhotosVersion[0] != 3 || mPhotosVersion[1] < 26))
    }

    @JvmStatic
    fun setBrightnessForLaunch(intent: Intent, activity: Activity) {
        var brightness = activity.window.attributes.screenBrightness
        // -1 means the window does not override brightness, so the current system value is read
        // instead.
        if (brightness == -1.0f) {
            brightness = getCurrentBrightness()
        }
        // A NaN result leaves the extra unset, so the gallery receives no brightness.
        if (!brightness.isNaN()) {
            intent.putExtra("brightness", brightness)
        }
    }

    /**
     * Does nothing unless a secure keyguard is locked. getGalleryIntent passes isHeavyApps here,
     * so the PRC gallery gets the JSON items and Photos gets the id array.
     */
    fun addMediaIdsExtraForSecureLaunch(
        intent: Intent,
        isSecureCamera: Boolean,
    ) {
        if (KeyguardHelper.isSecureKeyGuardLocked()) {
            if (isSecureCamera) {
                intent.putExtra("start_gallery_from_secure_camera", true)
                val helper = SecureDataHelper.sInstance
                val jsonArray = helper.mSecureDataList
                val jsonString =
                    if (!jsonArray.isNullOrEmpty()) {
                        // The list is wrapped as {items:[...]}. An empty or null list yields null
                        // and so no items extra.
                        String.format("{items:%s}", JSONArray(helper.mSecureDataList))
                    } else {
                        null
                    }
                // Returning here still leaves start_gallery_from_secure_camera set on the intent,
                // just without security_items.
                if (TextUtils.isEmpty(jsonString)) {
                    return
                }
                intent.putExtra("security_items", jsonString)
            } else {
                intent.putExtra("com.google.android.apps.photos.api.secure_mode", true)
                val manager = SecureMediaIdsManager.getInstance()
                // Copies the manager's ids into a primitive LongArray, the form in which the extra
                // is sent.
                val array = LongArray(manager.mMediaIds.size)
                for (i in manager.mMediaIds.indices) {
                    array[i] = manager.mMediaIds[i] as Long
                }
                intent.putExtra("com.google.android.apps.photos.api.secure_mode_ids", array)
            }
        }
    }

    /**
     * Same lookup as the overload with flags, but with MATCH_SYSTEM_ONLY alone.
     */
    fun getGalleryApplicationInfo(isHeavyApps: Boolean): ApplicationInfo? =
        try {
            CameraApp.sInstance.packageManager.getApplicationInfo(
                if (isHeavyApps) "com.motorola.cn.gallery" else "com.google.android.apps.photos",
                PackageManager.MATCH_SYSTEM_ONLY,
            )
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("LaunchGalleryTask", e.message, e)
            null
        }

    /**
     * Always returns a request. Each branch that cannot target the gallery leaves zoomOutInfo
     * null, and the fallback below then fills it.
     */
    fun getGalleryIntent(
        data: CameraData?,
        view: View?,
        isSplitMode: Boolean,
        isCliDisplay: Boolean,
    ): ActivityLaunchRequestInfo {
        val requestCode = ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY
        val isHeavyApps = com.motorola.camera.shared.Util.isPrcBuild()
        var zoomOutInfo: ActivityLaunchRequestInfo? = null
        // The animation scales up from the view's centre, starting at size 0x0; with no view the
        // bundle is null.
        val bundle =
            view?.let {
                ActivityOptionsCompat.makeScaleUpAnimation(
                    it, it.width / 2, it.height / 2, 0, 0,
                ).toBundle()
            }
        if (data != null) {
            val intent = Intent("com.android.camera.action.REVIEW")
            val mimeType = getDataType(data)
            // With a positive id the intent carries the item's own URI; otherwise only a MIME type
            // is set.
            if (data.id > 0L) {
                // This branch targets the gallery without checking that it is installed or
                // enabled, and always uses image/jpeg as the type.
                if (data.isProcessingUri) {
                    intent.putExtra(
                        "processing_uri_intent_extra",
                        PhotosProvider.getProcessingUri(data.id),
                    )
                    setGalleryPackage(
                        intent,
                        isHeavyApps,
                        isSplitMode,
                        isCliDisplay,
                    )
                    intent.setDataAndType(data.uri, "image/jpeg")
                    addMediaIdsExtraForSecureLaunch(
                        intent,
                        isHeavyApps,
                    )
                    zoomOutInfo =
                        ActivityLaunchRequestInfo(
                            intent,
                            requestCode,
                            data.orientation,
                            bundle,
                        )
                } else {
                    intent.setDataAndType(StorageUtils.getMediaStoreUri(data), mimeType)
                    addMediaIdsExtraForSecureLaunch(
                        intent,
                        isHeavyApps,
                    )
                    // The gallery is targeted only if it is an enabled system app. Otherwise this
                    // branch yields nothing and the VIEW fallback below is used.
                    val application = getGalleryApplicationInfo(isHeavyApps)
                    if (application != null && application.enabled) {
                        setGalleryPackage(
                            intent,
                            isHeavyApps,
                            isSplitMode,
                            isCliDisplay,
                        )
                        zoomOutInfo =
                            ActivityLaunchRequestInfo(
                                intent,
                                requestCode,
                                data.orientation,
                                bundle,
                            )
                    }
                }
            } else {
                // Only the type is set here, with no URI, so the gallery opens on the kind of
                // media rather than on one item.
                intent.type = mimeType
                val app = getGalleryApplicationInfo(isHeavyApps)
                if (app != null && app.enabled) {
                    setGalleryPackage(intent, isHeavyApps, isSplitMode, isCliDisplay)
                    zoomOutInfo =
                        ActivityLaunchRequestInfo(
                            intent,
                            requestCode,
                            data.orientation,
                            bundle,
                        )
                }
            }
        }

        // Reached when data is null or the gallery could not be targeted above.
        if (zoomOutInfo == null) {
            val intent =
                if (data != null) {
                    // No package is set, so any app that handles VIEW for this URI may open it.
                    Intent("android.intent.action.VIEW", StorageUtils.getMediaStoreUri(data))
                } else {
                    // Counts gallery-category launcher activities whose package starts with the
                    // chosen gallery's name.
                    val findCount =
                        CameraApp.sInstance.packageManager.queryIntentActivities(
                            Intent(Intent.ACTION_MAIN).apply {
                                addCategory(Intent.CATEGORY_APP_GALLERY)
                            }, PackageManager.GET_RESOLVED_FILTER,
                        ).count {
                            it.activityInfo?.packageName?.startsWith(if (isHeavyApps) "com.motorola.cn.gallery" else "com.google.android.apps.photos") == true
                        }
                    // If the chosen gallery is found it is targeted directly; otherwise a selector
                    // lets the system pick any gallery app.
                    if (findCount > 0) {
                        Intent(Intent.ACTION_MAIN).apply {
                            addCategory(Intent.CATEGORY_APP_GALLERY)
                            setGalleryPackage(
                                this,
                                isHeavyApps,
                                isSplitMode,
                                isCliDisplay,
                            )
                        }
                    } else {
                        Intent.makeMainSelectorActivity(
                            Intent.ACTION_MAIN,
                            Intent.CATEGORY_APP_GALLERY,
                        )
                    }
                }
            zoomOutInfo =
                ActivityLaunchRequestInfo(
                    intent,
                    requestCode,
                    data?.orientation ?: 0,
                    bundle,
                )
        }
        // This cannot throw, because the block above assigns zoomOutInfo whenever it was still
        // null.
        return zoomOutInfo!!
    }

    /**
     * For example, split mode with folding available gives FoldingGalleryActivity. The same case
     * without folding, or with neither split mode nor a CLI display, gives GalleryActivity.
     */
    fun setGalleryPackage(
        intent: Intent,
        isHeavyApps: Boolean,
        isSplitMode: Boolean,
        isCliDisplay: Boolean,
    ) {
        if (isHeavyApps) {
            intent.component =
                ComponentName(
                    "com.motorola.cn.gallery", if (
                        !isSplitMode && !isCliDisplay || !isFoldingActivityAvailable
                    ) {
                        "com.motorola.cn.gallery.app.GalleryActivity"
                    } else {
                        "com.motorola.cn.gallery.app.FoldingGalleryActivity"
                    },
                )
            intent.putExtra("start_gallery_from_camera", true)
        } else {
            // Photos is targeted by package only, so its matching activity is chosen by the
            // intent's action and data.
            intent.setPackage("com.google.android.apps.photos")
        }
    }

    @JvmStatic
    fun isGalleryAvailable(data: CameraData?): Boolean {
        // A processing URI counts as available without any resolve check, matching the unchecked
        // branch in getGalleryIntent.
        if (data != null && data.isProcessingUri) {
            return true
        }
        // Builds the request with no view, because only the intent matters for resolving.
        return isGalleryAvailable(getGalleryIntent(data, null, false, false).intent)
    }

    @JvmStatic
    fun start(
        activityStarter: ActivityStarter,
        data: CameraData?,
        view: View?,
        isSplitMode: Boolean,
        isCliDisplay: Boolean,
    ) = runBlocking {
        // runBlocking keeps the calling thread waiting while the request is built on Default.
        val intent =
            withContext(Dispatchers.Default) {
                getGalleryIntent(data, view, isSplitMode, isCliDisplay)
            }
        // Main.immediate runs in place when the caller is already the main thread that runBlocking
        // is holding.
        withContext(Dispatchers.Main.immediate) {
            activityStarter.startActivity(intent)
        }
    }

    /**
     * Builds the gallery request off the main thread and hands it to onRequest instead of starting
     * it; the caller starts it once its own open animation is ready. With the custom animation the
     * caller draws the transition itself, so the request gets no scale-up animation from the view.
     */
    @JvmStatic
    fun start(
        data: CameraData?,
        view: View?,
        isSplitMode: Boolean,
        isCliDisplay: Boolean,
        customAnimation: Boolean,
        onRequest: (ActivityLaunchRequestInfo?) -> Unit,
    ) {
        // Blocks until the request is built; onRequest then runs on the calling thread.
        val request =
            runBlocking(Dispatchers.Default) {
                // With customAnimation the view is dropped, so the request carries no scale-up
                // bundle.
                getGalleryIntent(data, if (customAnimation) null else view, isSplitMode, isCliDisplay)
            }
        onRequest(request)
    }

    fun getDataType(mediaInfo: CameraData): String = if (mediaInfo.dataType == 0) "image/*" else "video/*"
}
