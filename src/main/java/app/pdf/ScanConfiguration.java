/*
 * Carries the settings of a scan session as an immutable Parcelable. Its only constructor sets
 * each field to a fixed default, so any two instances hold equal values. toString, hashCode and
 * writeToParcel all walk one longer list of settings in the same order. Settings with no field
 * here appear in that list as constants: null, false or 0. equals compares only the fields, and
 * getFinalImageSetting exposes jpegCompressionQuality. A change to the list must be made in all
 * three methods in step, or the parcel, hash and printed text stop lining up.
 */
package app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScanConfiguration implements Parcelable {
    public final int imageSizeInPixels;
    public final int jpegCompressionQuality;
    public final ScanLandingScreen scanComponentLandingScreen;
    public final int cropInCaptureType;
    public final ConnectedWorkflowType connectedWorkflowType;
    public final ReviewActionButtonType reviewScreenActionButtonType;
    public final boolean ocrPageLimitEnabled;
    public final boolean allowCameraInMultiWindowMode;
    public final boolean docDetectionEnabled;
    public final boolean addPhotoEnabled;
    public final boolean reorderEnabled;
    public final boolean cropEnabled;
    public final boolean rotateEnabled;
    public final boolean filterEnabled;
    public final boolean deleteEnabled;
    public final CameraFacingType cameraFacingType;
    /**
     * Default 0.75, that is 3/4; compared with Float.compare and written with writeFloat.
     */
    public final float preferredAspectRatio;
    public final boolean captureTypeEnabled;
    public final NewScanCreationType newScanCreationType;
    public final boolean shouldApplyAllPageSize;
    public final boolean qrCodeEnabled;
    public final boolean quickActionsEnabled;
    public final boolean allowRenameFile;
    public final int bulkScanType;
    public final boolean shouldShowPulsatingHint;
    public final boolean enableNewRetake;

    /**
     * Every value below is a literal, so two instances built here are always equal and share one
     * hash; ScanConfigDefaults keeps one such instance.
     */
    public ScanConfiguration() {
        imageSizeInPixels = 24000000;
        jpegCompressionQuality = 80;
        scanComponentLandingScreen = ScanLandingScreen.CAPTURE;
        // cropInCaptureType and bulkScanType both default to 4 and travel as raw ints through
        // equals, hash and parcel, with no range check anywhere here.
        cropInCaptureType = 4;
        connectedWorkflowType = ConnectedWorkflowType.NONE;
        reviewScreenActionButtonType = ReviewActionButtonType.SAVE_PDF;
        ocrPageLimitEnabled = true;
        allowCameraInMultiWindowMode = true;
        docDetectionEnabled = true;
        addPhotoEnabled = true;
        reorderEnabled = true;
        cropEnabled = true;
        rotateEnabled = true;
        filterEnabled = true;
        deleteEnabled = true;
        cameraFacingType = CameraFacingType.CAMERA_FACING_REAR;
        preferredAspectRatio = 0.75F;
        captureTypeEnabled = true;
        newScanCreationType = NewScanCreationType.CAPTURE_AND_IMPORT;
        shouldApplyAllPageSize = true;
        qrCodeEnabled = true;
        quickActionsEnabled = true;
        allowRenameFile = true;
        bulkScanType = 4;
        shouldShowPulsatingHint = true;
        enableNewRetake = true;
    }

    /** The setting the page's final image is written with: the JPEG quality. */
    public final int getFinalImageSetting() {
        return jpegCompressionQuality;
    }

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScanConfiguration)) {
            return false;
        }
        ScanConfiguration other = (ScanConfiguration) o;
        // Fields are compared in declaration order, and the first mismatch returns false. Enums
        // are compared by identity, which is exact for enum constants.
        if (imageSizeInPixels != other.imageSizeInPixels) {
            return false;
        }
        if (jpegCompressionQuality != other.jpegCompressionQuality) {
            return false;
        }
        if (scanComponentLandingScreen != other.scanComponentLandingScreen) {
            return false;
        }
        if (cropInCaptureType != other.cropInCaptureType) {
            return false;
        }
        if (connectedWorkflowType != other.connectedWorkflowType) {
            return false;
        }
        if (reviewScreenActionButtonType != other.reviewScreenActionButtonType) {
            return false;
        }
        if (ocrPageLimitEnabled != other.ocrPageLimitEnabled) {
            return false;
        }
        if (allowCameraInMultiWindowMode != other.allowCameraInMultiWindowMode) {
            return false;
        }
        if (docDetectionEnabled != other.docDetectionEnabled) {
            return false;
        }
        if (addPhotoEnabled != other.addPhotoEnabled) {
            return false;
        }
        if (reorderEnabled != other.reorderEnabled) {
            return false;
        }
        if (cropEnabled != other.cropEnabled) {
            return false;
        }
        if (rotateEnabled != other.rotateEnabled) {
            return false;
        }
        if (filterEnabled != other.filterEnabled) {
            return false;
        }
        if (deleteEnabled != other.deleteEnabled) {
            return false;
        }
        if (cameraFacingType != other.cameraFacingType) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
        // Float.hashCode in hashCode.
        if (Float.compare(preferredAspectRatio, other.preferredAspectRatio) != 0) {
            return false;
        }
        if (captureTypeEnabled != other.captureTypeEnabled) {
            return false;
        }
        if (newScanCreationType != other.newScanCreationType) {
            return false;
        }
        if (shouldApplyAllPageSize != other.shouldApplyAllPageSize) {
            return false;
        }
        if (qrCodeEnabled != other.qrCodeEnabled) {
            return false;
        }
        if (quickActionsEnabled != other.quickActionsEnabled) {
            return false;
        }
        if (allowRenameFile != other.allowRenameFile) {
            return false;
        }
        if (bulkScanType != other.bulkScanType) {
            return false;
        }
        if (shouldShowPulsatingHint != other.shouldShowPulsatingHint) {
            return false;
        }
        // enableNewRetake is the last field, so its comparison is returned directly.
        return enableNewRetake == other.enableNewRetake;
    }

    @Override
    public final int hashCode() {
        // Fields fixed at their defaults still take part in the hash as constants.
        int result = HashCodes.addBoolean(HashCodes.addBoolean(HashCodes.addBoolean(HashCodes.addBoolean(0, false), false), false), false);
        // Mind the argument order: addInt takes the value first and the running hash second, while
        // addBoolean takes the running hash first. Swapping them changes the hash.
        result = HashCodes.addInt(imageSizeInPixels, result);
        result = HashCodes.addInt(jpegCompressionQuality, result);
        // Folds the landing screen's enum hash, then false for captureScreenAutoLaunched and
        // enableMagicCleanBetaFeatures, then + 0 for the null cropExperimentName.
        result = (HashCodes.addBoolean(HashCodes.addBoolean((scanComponentLandingScreen.hashCode() + result) * 31, false), false) + 0) * 31;
        // Folds cropInCaptureType, then false for coachmarkEnabled and isTryItNow.
        result = HashCodes.addBoolean(HashCodes.addBoolean(HashCodes.addInt(cropInCaptureType, result), false), false);
        // Folds connectedWorkflowType, then 0 for ocrState and false for allowOCRAutoOrientation.
        result = HashCodes.addBoolean(HashCodes.addInt(0, (connectedWorkflowType.hashCode() + result) * 31), false);
        result = (reviewScreenActionButtonType.hashCode() + result) * 31;
        // Constant false for outputOriginalImages.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, ocrPageLimitEnabled);
        // Constant false for showDebugInfo.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, allowCameraInMultiWindowMode);
        // These six falses stand for allowBackgroundMagicCleanTasks through
        // eraserExtraToolsEnabled, in toString order.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, docDetectionEnabled);
        result = HashCodes.addBoolean(result, addPhotoEnabled);
        // Constant false for resizeEnabled.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, reorderEnabled);
        result = HashCodes.addBoolean(result, cropEnabled);
        result = HashCodes.addBoolean(result, rotateEnabled);
        result = HashCodes.addBoolean(result, filterEnabled);
        result = HashCodes.addBoolean(result, deleteEnabled);
        result = (cameraFacingType.hashCode() + result) * 31;
        // The + 0 is the null preferredAnalysisSize; the next line folds maximumPageLimit as 0.
        result = ((Float.hashCode(preferredAspectRatio) + result) * 31 + 0) * 31;
        result = HashCodes.addInt(0, result);
        result = HashCodes.addBoolean(result, captureTypeEnabled);
        // The + 0 after newScanCreationType is the null clientObject.
        result = ((newScanCreationType.hashCode() + result) * 31 + 0) * 31;
        result = HashCodes.addBoolean(result, shouldApplyAllPageSize);
        // Constant false for upsellEnabled.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, qrCodeEnabled);
        result = HashCodes.addBoolean(result, quickActionsEnabled);
        // Four constant falses, for idCardEnabled through newAnnotationFeaturesEnabled.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, allowRenameFile);
        result = HashCodes.addInt(bulkScanType, result);
        result = HashCodes.addBoolean(result, shouldShowPulsatingHint);
        // Eight constant falses, for allowReviewOverflowButton through
        // showThumbnailCarouselInReview.
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        result = HashCodes.addBoolean(result, false);
        // The last setting is added without a final multiply by 31.
        return Boolean.hashCode(enableNewRetake) + result;
    }

    @Override
    public final String toString() {
        // Prints every setting in parcel order, constants included, so the text shows the whole
        // layout that writeToParcel uses: productName=null comes first and enableNewRetake last.
        return "ScanConfiguration(productName=null, productVersion=null, outputProcessedImages=false, simulateCropFailure=false, simulateFilterFailure=false, recordYUVEnabled=false, imageSizeInPixels="
                + imageSizeInPixels + ", jpegCompressionQuality=" + jpegCompressionQuality + ", scanComponentLandingScreen=" + scanComponentLandingScreen
                + ", captureScreenAutoLaunched=false, enableMagicCleanBetaFeatures=false, cropExperimentName=null, cropInCaptureType="
                + cropInCaptureType + ", coachmarkEnabled=false, isTryItNow=false, connectedWorkflowType=" + connectedWorkflowType
                + ", ocrState=0, allowOCRAutoOrientation=false, reviewScreenActionButtonType=" + reviewScreenActionButtonType
                + ", outputOriginalImages=false, ocrPageLimitEnabled=" + ocrPageLimitEnabled
                + ", showDebugInfo=false, allowCameraInMultiWindowMode=" + allowCameraInMultiWindowMode
                + ", allowBackgroundMagicCleanTasks=false, allowLightModeCapture=false, eraserEnabled=false, adjustEnabled=false, markupEnabled=false, eraserExtraToolsEnabled=false, docDetectionEnabled="
                + docDetectionEnabled + ", addPhotoEnabled=" + addPhotoEnabled + ", resizeEnabled=false, reorderEnabled=" + reorderEnabled + ", cropEnabled=" + cropEnabled
                + ", rotateEnabled=" + rotateEnabled + ", filterEnabled=" + filterEnabled + ", deleteEnabled=" + deleteEnabled + ", cameraFacingType=" + cameraFacingType
                + ", preferredAspectRatio=" + preferredAspectRatio
                + ", preferredAnalysisSize=null, maximumPageLimit=0, captureTypeEnabled=" + captureTypeEnabled + ", newScanCreationType="
                + newScanCreationType + ", clientObject=null, shouldApplyAllPageSize=" + shouldApplyAllPageSize + ", upsellEnabled=false, qrCodeEnabled=" + qrCodeEnabled
                + ", quickActionsEnabled=" + quickActionsEnabled
                + ", idCardEnabled=false, newMarkupFeaturesEnabled=false, lockMarkupAspectRatio=false, newAnnotationFeaturesEnabled=false, allowRenameFile="
                + allowRenameFile + ", bulkScanType=" + bulkScanType + ", shouldShowPulsatingHint=" + shouldShowPulsatingHint
                + ", allowReviewOverflowButton=false, showProtectInReview=false, showBulkScanModelState=false, showBulkScanThumbnailPreview=false, multipageEditScreenEnabled=false, shareInQuickSaveEnabled=false, isSdk=false, showThumbnailCarouselInReview=false, enableNewRetake="
                + enableNewRetake + ")";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order is the wire format: a reader must read the same types in the same
        // sequence. Each constant therefore keeps its slot, and dropping one shifts every later
        // value.
        parcel.writeString(null); // productName
        parcel.writeString(null); // productVersion
        parcel.writeInt(0); // outputProcessedImages
        parcel.writeInt(0); // simulateCropFailure
        parcel.writeInt(0); // simulateFilterFailure
        parcel.writeInt(0); // recordYUVEnabled
        parcel.writeInt(imageSizeInPixels);
        parcel.writeInt(jpegCompressionQuality);
        // Enums go out as their name() strings, so renaming a constant changes the parcel content.
        parcel.writeString(scanComponentLandingScreen.name());
        parcel.writeInt(0); // captureScreenAutoLaunched
        parcel.writeInt(0); // enableMagicCleanBetaFeatures
        parcel.writeString(null); // cropExperimentName
        parcel.writeInt(cropInCaptureType);
        parcel.writeInt(0); // coachmarkEnabled
        parcel.writeInt(0); // isTryItNow
        parcel.writeString(connectedWorkflowType.name());
        parcel.writeInt(0); // ocrState
        parcel.writeInt(0); // allowOCRAutoOrientation
        parcel.writeString(reviewScreenActionButtonType.name());
        parcel.writeInt(0); // outputOriginalImages
        // Booleans go out as ints, 1 for true and 0 for false.
        parcel.writeInt(ocrPageLimitEnabled ? 1 : 0);
        parcel.writeInt(0); // showDebugInfo
        parcel.writeInt(allowCameraInMultiWindowMode ? 1 : 0);
        parcel.writeInt(0); // allowBackgroundMagicCleanTasks
        parcel.writeInt(0); // allowLightModeCapture
        parcel.writeInt(0); // eraserEnabled
        parcel.writeInt(0); // adjustEnabled
        parcel.writeInt(0); // markupEnabled
        parcel.writeInt(0); // eraserExtraToolsEnabled
        parcel.writeInt(docDetectionEnabled ? 1 : 0);
        parcel.writeInt(addPhotoEnabled ? 1 : 0);
        parcel.writeInt(0); // resizeEnabled
        parcel.writeInt(reorderEnabled ? 1 : 0);
        parcel.writeInt(cropEnabled ? 1 : 0);
        parcel.writeInt(rotateEnabled ? 1 : 0);
        parcel.writeInt(filterEnabled ? 1 : 0);
        parcel.writeInt(deleteEnabled ? 1 : 0);
        parcel.writeString(cameraFacingType.name());
        // The aspect ratio is the only float in the parcel.
        parcel.writeFloat(preferredAspectRatio);
        // preferredAnalysisSize, which toString shows as null, takes one int slot of 0 here.
        parcel.writeInt(0); // preferredAnalysisSize
        parcel.writeInt(0); // maximumPageLimit
        parcel.writeInt(captureTypeEnabled ? 1 : 0);
        parcel.writeString(newScanCreationType.name());
        parcel.writeSerializable(null); // clientObject
        parcel.writeInt(shouldApplyAllPageSize ? 1 : 0);
        parcel.writeInt(0); // upsellEnabled
        parcel.writeInt(qrCodeEnabled ? 1 : 0);
        parcel.writeInt(quickActionsEnabled ? 1 : 0);
        parcel.writeInt(0); // idCardEnabled
        parcel.writeInt(0); // newMarkupFeaturesEnabled
        parcel.writeInt(0); // lockMarkupAspectRatio
        parcel.writeInt(0); // newAnnotationFeaturesEnabled
        parcel.writeInt(allowRenameFile ? 1 : 0);
        // bulkScanType goes out as its raw int, default 4.
        parcel.writeInt(bulkScanType);
        parcel.writeInt(shouldShowPulsatingHint ? 1 : 0);
        parcel.writeInt(0); // allowReviewOverflowButton
        parcel.writeInt(0); // showProtectInReview
        parcel.writeInt(0); // showBulkScanModelState
        parcel.writeInt(0); // showBulkScanThumbnailPreview
        parcel.writeInt(0); // multipageEditScreenEnabled
        parcel.writeInt(0); // shareInQuickSaveEnabled
        parcel.writeInt(0); // isSdk
        parcel.writeInt(0); // showThumbnailCarouselInReview
        parcel.writeInt(enableNewRetake ? 1 : 0);
    }
}
