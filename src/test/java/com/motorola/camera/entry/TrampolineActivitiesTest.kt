/*
 * Checks the activities that only pass their intent on, and the privacy statement page. Each test
 * starts one activity with Robolectric and reads the intent it started through its shadow. Where
 * the activity waits for a result, the test feeds one back with receiveResult and expects the code
 * and data to be relayed and the activity to finish. Package-manager entries, installed packages
 * and feature flags are set per test, and flags are turned back off in finally blocks. The voice
 * tests go through voice(), which swaps in a process-wide activity client controller and relies on
 * RecordingVoiceInteractor to see the submitted request.
 */
package com.motorola.camera.entry

import android.app.Activity
import android.app.ActivityClient
import android.app.IActivityClientController
import android.app.VoiceInteractor
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.CameraScan
import com.motorola.camera.CtaPrivacyActivity
import com.motorola.camera.adobe_scan.editor.AdobeDocEditActivityLauncher
import com.motorola.camera.provider.photos.LayerActivity
import com.motorola.camera.voice.CameraVoiceActivity
import com.motorola.camera3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVoiceInteractor
import org.robolectric.util.ReflectionHelpers

/** The entry activities that only hand their intent on (voice, scan, photo editors) and the privacy page. */
@RunWith(RobolectricTestRunner::class)
class TrampolineActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The image the edit activities receive; the assertions check that it reaches the forwarded
     * intent unchanged.
     */
    private val image = Uri.parse("content://com.google.android.apps.photos.contentprovider/7")

    /** Records the request instead of the stock shadow, which cannot take a request without a prompt. */
    @Implements(VoiceInteractor::class)
    class RecordingVoiceInteractor : ShadowVoiceInteractor() {
        // Overrides the stock shadow's submitRequest. It keeps the request in the companion field
        // and reports it accepted, so a test can check which kind of request the activity
        // submitted.
        @Implementation
        override fun submitRequest(request: VoiceInteractor.Request): Boolean {
            submitted = request
            return true
        }

        // Kept in the companion so voice() can reset and read it without holding the shadow
        // instance; it is cleared before each run so an earlier request is not seen.
        companion object { var submitted: VoiceInteractor.Request? = null }
    }

    /** The system's answer for an activity that the voice assistant started as the root of its session. */
    class VoiceRoot { fun isRootVoiceInteraction(token: IBinder?) = true }

    /** Starts CameraVoiceActivity as a voice session would and returns the intent it starts. */
    private fun voice(intent: Intent): Intent {
        // The delegating proxy sends IActivityClientController calls for methods that VoiceRoot
        // has to VoiceRoot, so the activity is treated as a voice session's root for any token.
        // The previous controller is kept because the controller is process-wide.
        val previous = ActivityClient.setActivityClientController(
            ReflectionHelpers.createDelegatingProxy(IActivityClientController::class.java, VoiceRoot()))
        try {
            RecordingVoiceInteractor.submitted = null
            val controller = Robolectric.buildActivity(CameraVoiceActivity::class.java, intent)
            // Set up before create(), so the request the activity submits while it is being
            // created reaches RecordingVoiceInteractor.
            shadowOf(controller.get()).initializeVoiceInteractor()
            // nextStartedActivity takes the first intent the activity started, or null if it
            // started none.
            val started = shadowOf(controller.create().get()).nextStartedActivity
            // Whatever intent it forwards, the activity must close the voice request with a
            // CompleteVoiceRequest.
            assertTrue(RecordingVoiceInteractor.submitted is VoiceInteractor.CompleteVoiceRequest)
            return started
        } finally {
            // Restored even when an assertion fails, so later tests get the original controller
            // back.
            ActivityClient.setActivityClientController(previous)
        }
    }

    @Test
    @Config(shadows = [RecordingVoiceInteractor::class])
    fun voiceStillImageRequestStartsLaunchActionAlias() {
        // A still-image request with a referrer goes to the LaunchAction alias with the
        // IMAGE_CAPTURE action. The alias is checked through its targetActivity, which must be
        // Camera.
        val started = voice(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).putExtra(Intent.EXTRA_REFERRER_NAME, "assistant"))

        assertEquals("com.motorola.camera.LaunchAction", started.component!!.className)
        assertEquals("motorola.camera.intent.action.IMAGE_CAPTURE", started.action)
        assertEquals(Camera::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.targetActivity)
    }

    @Test
    @Config(shadows = [RecordingVoiceInteractor::class])
    fun voiceRequestWithoutExtrasOpensTheCamera() {
        // With no extras at all, the result matches the referrer case: same alias, same action,
        // same target.
        val started = voice(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))

        assertEquals("com.motorola.camera.LaunchAction", started.component!!.className)
        assertEquals("motorola.camera.intent.action.IMAGE_CAPTURE", started.action)
        assertEquals(Camera::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.targetActivity)
    }

    @Test
    @Config(shadows = [RecordingVoiceInteractor::class])
    fun voiceVideoModeAndOpenOnlyRequests() {
        // The video-mode extra turns even the secure still-image action into VIDEO_CAPTURE.
        val video = voice(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
            .putExtra("com.google.assistant.extra.OPEN_IN_VIDEO_MODE", true))
        assertEquals("motorola.camera.intent.action.VIDEO_CAPTURE", video.action)

        // The open-only extra skips the alias: the intent goes straight to Camera and keeps the
        // original still-image action.
        val open = voice(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            .putExtra("com.google.assistant.extra.CAMERA_OPEN_ONLY", true))
        assertEquals(Camera::class.java.name, open.component!!.className)
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, open.action)
    }

    @Test
    fun scanForwardsToCameraAndRelaysOk() {
        // Without this feature, CameraScan finishes without starting anything (next test), so it
        // is turned on here and off again in finally.
        AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, true)
        try {
            val activity = Robolectric.buildActivity(CameraScan::class.java, Intent("motorola.camera.intent.action.DOC_SCAN")).create().get()
            // CameraScan starts Camera for a result and keeps the DOC_SCAN action.
            val forwarded = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Camera::class.java.name, forwarded.intent.component!!.className)
            assertEquals("motorola.camera.intent.action.DOC_SCAN", forwarded.intent.action)

            // Answering the forwarded request with RESULT_OK must put the same code on CameraScan
            // and finish it.
            shadowOf(activity).receiveResult(forwarded.intent, Activity.RESULT_OK, null)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertTrue(activity.isFinishing)
        } finally {
            AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, false)
        }
    }

    @Test
    fun scanFinishesWhenUnsupportedOrSlideScanOutsidePrc() {
        // With the feature at its default, CameraScan finishes at once and starts nothing.
        val unsupported = Robolectric.buildActivity(CameraScan::class.java, Intent("motorola.camera.intent.action.DOC_SCAN")).create().get()
        assertTrue(unsupported.isFinishing)
        assertNull(shadowOf(unsupported).nextStartedActivity)

        AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, true)
        try {
            // Even with the feature on, SLIDE_SCAN finishes without starting anything under the
            // test environment's setup.
            val slide = Robolectric.buildActivity(CameraScan::class.java, Intent("motorola.camera.intent.action.SLIDE_SCAN")).create().get()
            assertTrue(slide.isFinishing)
            assertNull(shadowOf(slide).nextStartedActivity)
        } finally {
            AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, false)
        }
    }

    @Test
    fun layerForwardsToPhotoEditorAndRelaysResult() {
        val editor = ComponentName("com.motorola.photoeditor", "com.android.gallery3d.filtershow.FilterShowLayerActivity")
        // Registers an editor for ACTION_EDIT of the image at that exact component, so
        // LayerActivity has an editor to forward to.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_EDIT, image).setComponent(editor),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = editor.packageName; name = editor.className } })
        val activity = Robolectric.buildActivity(LayerActivity::class.java, Intent(Intent.ACTION_EDIT, image)).create().get()

        val forwarded = shadowOf(activity).nextStartedActivityForResult
        assertEquals(editor, forwarded.intent.component)
        assertEquals(image, forwarded.intent.data)
        // A URI different from the input, so the assertion can tell relayed result data from the
        // original.
        val edited = Intent().setData(Uri.parse("content://com.google.android.apps.photos.contentprovider/8"))
        shadowOf(activity).receiveResult(forwarded.intent, Activity.RESULT_OK, edited)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent's data must be the editor's, not the input image.
        assertEquals(edited.data, shadowOf(activity).resultIntent.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun layerWithoutEditorOpensStoreOrJustFinishes() {
        // With no editor registered and nothing resolving the store intent, LayerActivity just
        // finishes.
        val none = Robolectric.buildActivity(LayerActivity::class.java, Intent(Intent.ACTION_EDIT, image)).create().get()
        assertTrue(none.isFinishing)
        assertNull(shadowOf(none).nextStartedActivity)

        // Once an activity resolves the store details intent for the editor's package,
        // LayerActivity starts it instead. filterEquals compares action, data, type, component and
        // categories, and ignores extras.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.motorola.photoeditor"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        val store = Robolectric.buildActivity(LayerActivity::class.java, Intent(Intent.ACTION_EDIT, image)).create().get()
        assertTrue(market.filterEquals(shadowOf(store).nextStartedActivity))
        assertTrue(store.isFinishing)
    }

    @Test
    fun adobeEditSendsImageToScanApp() {
        // With this package installed, the activity sends the image to it and finishes; without it
        // (next test), a dialog shows instead.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.adobe.scan.android"
            applicationInfo = ApplicationInfo().apply { packageName = "com.adobe.scan.android" }
        })
        val activity = Robolectric.buildActivity(AdobeDocEditActivityLauncher::class.java, Intent(Intent.ACTION_EDIT, image)).create().get()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.adobe.scan.android", sent.component!!.packageName)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        assertEquals("image/*", sent.type)
        // The image travels as a one-element EXTRA_STREAM list, the form ACTION_SEND_MULTIPLE
        // uses.
        assertEquals(arrayListOf(image), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The read defaults to true, so this only passes if the extra is present and false.
        assertFalse(sent.getBooleanExtra("processImagesOnImport", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adobeEditOffersDownloadWithoutScanApp() {
        // setup() runs the activity through resume so a dialog can show; idling the main looper
        // runs anything the activity posted.
        val activity = Robolectric.buildActivity(AdobeDocEditActivityLauncher::class.java, Intent(Intent.ACTION_EDIT, image)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Without the scan app, the activity stays open behind the dialog instead of finishing.
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun ctaPrivacyShowsStatementPage() {
        val activity = Robolectric.buildActivity(CtaPrivacyActivity::class.java).setup().get()

        // The header must show the statement's file-name string, the WebView must have loaded an
        // https URL, and the back button must finish the page.
        assertEquals(activity.getString(R.string.cta_privacy_file_name), activity.findViewById<TextView>(R.id.header_title)!!.text)
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.cta_privacy_statement)).lastLoadedUrl.startsWith("https://"))
        activity.findViewById<View>(R.id.header_back)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
