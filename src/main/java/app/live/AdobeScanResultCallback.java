/*
 * Serves two roles, depending on what f$0 holds. As the activity-result callback it expects an
 * AdobeScanLauncher and turns the scan app's reply into a ScanAppConnection.Result. As the capture
 * listener it expects an AdobeFileManager and forwards JPEG images to that manager's own listener.
 * Calling a method whose expected type f$0 does not hold fails with a ClassCastException.
 */
package app.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.adobe.scan.sdk.ScanAppConnection;
import com.motorola.camera.adobe_scan.AdobeFileManager;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import com.motorola.camera.saving.ImageCaptureManager;
import kotlin.collections.ArraysKt;

public final /* synthetic */ class AdobeScanResultCallback implements ActivityResultCallback, ImageCaptureManager.AdobeScanCaptureListener {
    public final /* synthetic */ Object f$0;

    public /* synthetic */ AdobeScanResultCallback(Object obj) {
        this.f$0 = obj;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        ScanAppConnection.Result result;
        AdobeScanLauncher adobeScanLauncher = (AdobeScanLauncher) this.f$0;
        ActivityResult activityResult = (ActivityResult) obj;
        Intrinsics.checkNotNullParameter(adobeScanLauncher, "this$0");
        Intrinsics.checkNotNull(activityResult);
        // -1 is Activity.RESULT_OK; every other code, and an OK result without a PDF URI, ends in
        // Canceled(false) below.
        if (activityResult.getResultCode() == -1) {
            Intent intent = activityResult.getData();
            List list = null;
            Uri pdfUri;
            if (intent != null) {
                try {
                    // A failing read, such as an extra of another type, is treated the same as a
                    // missing PDF.
                    pdfUri = (Uri) intent.getParcelableExtra("pdfContentUri");
                } catch (Throwable th) {
                    pdfUri = null;
                }
            } else {
                pdfUri = null;
            }
            if (pdfUri != null) {
                String fileName = intent != null ? intent.getStringExtra("filename") : null;
                String uniqueId = intent != null ? intent.getStringExtra("persistentUniqueId") : null;
                try {
                    Uri[] uris;
                    // From API 33 the typed overload in LauncherApiHelper is used. Older levels
                    // read the untyped array and keep it only when its runtime type is Uri[];
                    // otherwise the list stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        uris = intent == null ? null : (Uri[]) LauncherApiHelper.getProcessedImageUris(intent);
                    } else {
                        Object[] parcelables = intent != null ? intent.getParcelableArrayExtra("processedImageUris") : null;
                        uris = parcelables instanceof Uri[] ? (Uri[]) parcelables : null;
                    }
                    if (uris != null) {
                        list = ArraysKt.toList(uris);
                    }
                } catch (Throwable th) {
                    // the processed image list is optional
                }
                // Consumers always get a list, which is empty when no processed images came back
                // or reading them failed.
                List processedImages = list == null ? EmptyList.INSTANCE : list;
                result = new ScanAppConnection.Result.PDFCreated(pdfUri, fileName, uniqueId, processedImages);
                adobeScanLauncher.onResult.invoke(result);
                // Returning here keeps a created PDF from also being reported as canceled.
                return;
            }
        }
        result = new ScanAppConnection.Result.Canceled(false);
        adobeScanLauncher.onResult.invoke(result);
    }

    @Override // com.motorola.camera.saving.ImageCaptureManager$AdobeScanCaptureListener
    public final void onJpegImageReceived(CapturedImageMediaData capturedImageMediaData) {
        ((AdobeFileManager) this.f$0).getCaptureListener().onJpegImageReceived(capturedImageMediaData);
    }
}
