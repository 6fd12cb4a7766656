package com.motorola.camera.settings

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.VideoFormat

class SettingsManager {

  /**
   * The single SettingsManager is created when this companion object is first initialized.
   */
  class LazyLoader {
    companion object {
      @JvmField
      val INSTANCE = SettingsManager()
    }
  }

  companion object {

    @JvmField val TORCH: Key<Int>
    @JvmField val HDR: Key<Int>
    @JvmField val HDR_FRONT: Key<Int>
    @JvmField val HDR_BACK: Key<Int>
    @JvmField val CAPTURE_INTENT: Key<CaptureIntent>
    @JvmField val MICROPHONE: Key<Int>
    @JvmField val EXTERNAL_MICROPHONE: Key<Int>
    @JvmField val PICTURE_SIZE: Key<Size>
    @JvmField val MTK_VIDEO_SHDR_ENABLE: Key<Boolean>
    @JvmField val VIDEO_SIZE: Key<VideoFormat>
    @JvmField val VIDEO_SLOW_MO_SIZE: Key<VideoFormat>
    @JvmField val MODE: Key<Int>
    @JvmField val MCF_ALLOW: Key<Boolean>
    @JvmField val QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE: Key<Boolean>
    @JvmField val MIC_INTERNAL_EXTERNAL_OFF: List<Int>
    @JvmField val MIC_ON_OFF: List<Int>
    @JvmField val MIC_ON_VALUES: List<Int>

    @JvmStatic
    fun setupHdr(type: CameraType, isFromVideoRecordingStarted: Boolean, updateUi: Boolean) {
      var hdrAutoState = 0

      // HDR values may change only in certain modes and on certain cameras
      val allowChangingToHdHdrplus =
         (((SettingsHelper.isCurrentMode(0)
            || SettingsHelper.isPhotoFilterMode()
            || (SettingsHelper.isScanMode() && !AppFeatures.LazyLoader.INSTANCE.supports(
               AppFeatures.Feature.SCAN_WITHOUT_HDR
            ))
            || (SettingsHelper.isCurrentMode(35) && AppFeatures.LazyLoader.INSTANCE.supports(
               AppFeatures.Feature.ULTRA_RES_WITH_HDR
            )))
            and ((SettingsManager.isCurrentBackMainCamera() && SettingsHelper.isDualCameraMode(0))
            || SettingsHelper.isCurrentFrontCamera()
            || SettingsManager.isCurrentBackWideCamera()
            || (SettingsManager.hasBackTeleCamera() && SettingsManager.getCurrentCameraType() == CameraType.BACK_TELE)
            || SettingsManager.isCurrentZoomBlendingCamera()
            || SettingsManager.isCurrentBackMacroCamera()))
            or (SettingsHelper.isCurrentMode(18) && SettingsHelper.isMcfHdrScBokehSupported(isFromVideoRecordingStarted))) and
            !SettingsHelper.isServiceMode()

      val isFrontCamera = SettingsHelper.isFrontCameraType(type)

      // Both the front and back keys are refreshed on every call. The boolean says which side the
      // given type belongs to.
      updateHdrValue(
         HDR_FRONT,
         CameraType.FRONT_MAIN,
         isFrontCamera,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )
      updateHdrValue(
         HDR_BACK,
         SettingsManager.getRearCameraTypeForHdr(),
         !isFrontCamera,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )

      val hdrSettings = SettingsManager[HDR]
      setHdrAllowedValues(
         hdrSettings,
         allowChangingToHdHdrplus,
         isFromVideoRecordingStarted
      )

      // This must run after setHdrAllowedValues and before translateHdrValue, because the
      // translation works on the mValue loaded here.
      hdrSettings.mPersistBehavior.performRead(hdrSettings)

      // With updateUi the full supported list is checked, so a value outside the allowed subset
      // can still be selected.
      var allowedSupportedValues = if (updateUi)
        hdrSettings.getSupportedValues(type)
      else
        hdrSettings.getAllowedSupportedValues(type)

      // read translated value from persistent storage
      val hdrModeValue = SettingsManager.translateHdrValue(hdrSettings.mValue, allowedSupportedValues)

      // Fallback order: the translated persisted value, then hdrAutoState, then 2. If none of
      // these is supported, the value read from storage is kept. The one exception is an empty
      // list while changing is not allowed, which resets to hdrAutoState.
      if (allowedSupportedValues.contains(hdrModeValue)) {
        hdrSettings.setValueFromPersist(hdrModeValue, false)
      } else if (allowedSupportedValues.contains(hdrAutoState)) {
        hdrSettings.setValueFromPersist(hdrAutoState, false)
      } else if (allowedSupportedValues.contains(2)) {
        hdrSettings.setValueFromPersist(2, false)
      } else {
        // No HDR value is supported and changing is not allowed: fall back to the default value
        if (allowedSupportedValues.isEmpty() && !allowChangingToHdHdrplus)
          hdrSettings.setValueFromPersist(hdrAutoState, false)
      }

      // The torch adjustment only happens when recording starts. It runs after the HDR value is
      // settled, so it acts on the final value.
      if (isFromVideoRecordingStarted) {
        updateHdrWhenTorchOn(SettingsManager[TORCH].mValue)
      }

    }

    @JvmStatic
    fun setupMTKVideoSHDR() {
      // Only an upper capture-rate bound of exactly 30 enables this. A range of [24,30] enables
      // it, and [30,60] does not.
      val enable =
         (SettingsHelper.isMTKVideoSHDRFeatureSupported()
            && SettingsHelper.isVideoMode() && SettingsManager.isCurrentBackMainCamera()
            && SettingsManager[VIDEO_SIZE].mValue.mVideoCaptureRate.upper.toInt() == 30
            )
      SettingsManager[MTK_VIDEO_SHDR_ENABLE].setValue(enable)
    }

    @JvmStatic
    fun setupMicForSuperSlowMotion(isSuperSlowMotionEnabled: Boolean) {
      val microphoneSettings = SettingsManager[MICROPHONE]
      // The forced value 3 is set with persisting off. Leaving super slow motion re-reads storage,
      // which restores the user's earlier choice.
      if (isSuperSlowMotionEnabled) {
        disableValues(MICROPHONE, MIC_ON_VALUES)
        microphoneSettings.setValueFromPersist(3, false)
      } else {
        enableValues(MICROPHONE, MIC_ON_VALUES)
        microphoneSettings.mPersistBehavior.performRead(microphoneSettings)
      }
    }

    @JvmStatic
    fun setupMicSetting(isFromSettingsButtonClick: Boolean, isFromVideoRecordingStart: Boolean) {
      val microphoneSettings = SettingsManager[MICROPHONE]
      var microphone = microphoneSettings.mValue

      if (SettingsHelper.isAnyVideoMode()) {
        // The feature flag only decides whether to probe. After probing, only a wired or USB
        // headset input counts as connected. A null AudioManager or device list counts as not
        // connected.
        var isExternalMicConnected = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.EXTERNAL_MIC)
        // Look for a wired or USB headset among the audio input devices
        if (isExternalMicConnected) {
          val audioManager =
             CameraApp.sInstance.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
          val devices = audioManager?.getDevices(AudioManager.GET_DEVICES_INPUTS)
          isExternalMicConnected = false
          devices?.forEach { device ->
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
               device.type == AudioDeviceInfo.TYPE_USB_HEADSET
            ) {
              isExternalMicConnected = true
            }
          }
        }

        if (isExternalMicConnected) {
          SettingsManager.setSupportedValues(MICROPHONE, MIC_INTERNAL_EXTERNAL_OFF)

          // A value of 2 is always swapped for the stored EXTERNAL_MICROPHONE value. Other values
          // are reapplied whenever recording starts, but otherwise only after a settings button
          // click.
          if (isFromVideoRecordingStart) {
            if (microphone == 2) {
              microphone = SettingsManager[EXTERNAL_MICROPHONE].mValue
              microphoneSettings.setValue(microphone)
            } else {
              microphoneSettings.setValueFromPersist(microphone, isFromSettingsButtonClick)
            }
          } else {
            if (microphone == 2) {
              microphone = SettingsManager[EXTERNAL_MICROPHONE].mValue
              microphoneSettings.setValue(microphone)
            } else if (isFromSettingsButtonClick) {
              microphoneSettings.setValueFromPersist(microphone, true)
            }
          }
          // Returning here keeps the on/off list below from overwriting the internal/external/off
          // list.
          return
        }
      }

      // Without an external mic only the on/off values are supported
      SettingsManager.setSupportedValues(MICROPHONE, MIC_ON_OFF)
      // This is reached outside video modes too. Values 1 and 0 are replaced by 2 here.
      if (microphone == 1 || microphone == 0) {
        microphoneSettings.setValue(2)
      } else if (isFromSettingsButtonClick) {
        microphoneSettings.setValueFromPersist(microphone, true)
      }
    }

    @JvmStatic
    fun setupModeAllowedValues(isSecureCamera: Boolean) {
      val captureIntent = SettingsManager[CAPTURE_INTENT].mValue

      val allowedValues = mutableListOf<Int>()

      val isProModeSupported = SettingsHelper.isProModeSupported(isSecureCamera)
      var isSpotColor = SettingsHelper.isCliSpotColorSupported() || !isSecureCamera
      isSpotColor = isSpotColor && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR)
      var isSpotColorVideo = SettingsHelper.isCliSpotColorSupported() || !isSecureCamera
      isSpotColorVideo = isSpotColorVideo && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SELECTIVE_COLOR_VIDEO)
      val isMCFAllowed = SettingsManager[MCF_ALLOW].mValue
      // The slow-motion check always uses BACK_MAIN, whichever camera is current.
      val cameraType = CameraType.BACK_MAIN

      // Only the first matching branch applies. Requests, service modes and desktop mode each get
      // a short fixed list.
      if (captureIntent.mCaptureRequest == 1) {
        allowedValues.add(0)
      } else if (captureIntent.isVideoServiceMode()) {
        allowedValues.add(1)
      } else if (captureIntent.isBarcodeServiceMode()) {
        allowedValues.add(0)
      } else if (CameraApp.sInstance.mDesktopMode) {
        // Desktop mode
        allowedValues.add(0)
        allowedValues.add(1)
        if (SettingsHelper.isSlideServiceMode()) {
          allowedValues.add(40)
        }
      } else {
        // Add regular modes
        allowedValues.addAll(listOf(0, 2, 1))
        if (SettingsHelper.isGroupSelfieSupported(isSecureCamera)) {
          allowedValues.add(9)
        }
        if (SettingsHelper.isCinemagraphSupported()) {
          allowedValues.add(19)
        }

        if (isProModeSupported) allowedValues.add(4)
        if (SettingsHelper.isVideoTimelapseSupported(isSecureCamera)) allowedValues.add(13)
        if (SettingsManager[VIDEO_SLOW_MO_SIZE].getSupportedValues(cameraType).size > 0) allowedValues.add(
           3)
        if (SettingsHelper.isDepthSupported(isSecureCamera)) {
          allowedValues.add(6)
        }
        if (FeaturesUtil.SUPPORT_SEGMENTATION_MODE)
          allowedValues.add(16)
        // 36 is only ever added together with 12. It needs both spot-color flags and MCF_ALLOW.
        if (isSpotColor && isMCFAllowed) {
          allowedValues.add(12)
          if (isSpotColorVideo) {
            allowedValues.add(36)
          }
        }

        if (SettingsHelper.isSingleCameraBokehSupported(isSecureCamera) || AppFeatures.LazyLoader.INSTANCE.supports(
              AppFeatures.Feature.SINGLE_REAR_BOKEH
           )
        ) {
          allowedValues.add(18)
        } else {
          if (SettingsHelper.isFrontModeRestrictedByCud(18)
             && SettingsManager.isCurrentFrontFacing()
          ) {
            // This check stops 6 from being added twice when it was already added by the depth
            // check.
            if (!allowedValues.contains(6))
              allowedValues.add(6)
          }
        }

        // At most one of 31 and 24 is added. Front-facing or secure use prefers 31, and otherwise
        // 24 wins when supported.
        if ((SettingsManager.isCurrentFrontFacing() || isSecureCamera) && SettingsHelper.isSuperPortraitSupported())
          allowedValues.add(31)
        else if (SettingsManager.isCurrentBackFacing() && SettingsHelper.isSuperNightSupported())
          allowedValues.add(24)
        else if (SettingsHelper.isSuperNightSupported()) {
          allowedValues.add(24)
        } else if (SettingsHelper.isSuperPortraitSupported()) {
          allowedValues.add(31)
        }
        if (SettingsHelper.isDocScanSupported())
          allowedValues.add(39)

        if (SettingsHelper.isSlideScanSupported())
          allowedValues.add(40)

        val isQCFASingleSessionSupported = SettingsHelper.isMetaDataTrue(
              SettingsManager.getBackMainCamera(),
              CustomKeyHelper.QCFA_IS_SINGLE_SESSION_SUPPORTED_KEY
        )
        // 35 and 29 exclude each other. The debug key forces 35 even without metadata support.
        if (((AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_SINGLE_SESSION) || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_SINGLE_SESSION_WITH_MCF))
              && isQCFASingleSessionSupported)
           || SettingsManager[QCFA_DEBUG_FORCE_SINGLE_SESSION_REMOSAIC_MODE].mValue) {
          allowedValues.add(35)
        } else if (SettingsHelper.isHighMpRemosaicModeSupported()) {
          allowedValues.add(29)
        }

        val enginePhase1 = CustomKeyHelper.ENGINE_PHASE_1
        val enginePhase2 = CustomKeyHelper.ENGINE_PHASE_2
        val enginePhase3 = CustomKeyHelper.ENGINE_PHASE_3
        if (SettingsManager.hasBackLogicalDepthVideoCamera() || SettingsHelper.isDepthVideoSupportedInBackMainCamera()) {
          allowedValues.add(34)
        }

        if (SettingsHelper.isDualCapturePhotoSupported(isSecureCamera))
          allowedValues.add(41)

        if (SettingsHelper.isDualCaptureVideoSupported(isSecureCamera))
          allowedValues.add(38)

        if (SettingsManager.isCurrentFrontFacing() && SettingsHelper.isCudPreviewSupported(getFrontCameraType()) && !CameraApp.sInstance.mDesktopMode)
          allowedValues.add(44)
      }

      // The list keeps insertion order.
      SettingsManager.setAllowedValues(MODE, allowedValues)
    }

    @JvmStatic
    fun setupOutputSizeValues(key: Key<Size>, format: Int, forPreview: Boolean, forOfflineZsl: Boolean) {

      for (type in SettingsManager.getCameraTypes()) {
        // With offline ZSL, cached values are used for every type and the format is ignored.
        if (forOfflineZsl) {
          val setting = SettingsManager[key]
          SettingsManager.setSupportedValues(type, key, setting.mCacheBehavior.performRead(setting, type))
        } else if (format == ImageFormat.YUV_420_888) {
          // forPreview selects output sizes, and otherwise input sizes for the same format.
          val outputSizes = if (forPreview)
            SettingsManager.getStreamConfigurationMap(type).getOutputSizes(format)
          else
            SettingsManager.getStreamConfigurationMap(type).getInputSizes(format)

          // A null size array leaves that camera type's cached values unchanged.
          outputSizes?.let {
            val values = ArrayList<Size>()
            for (size in it) {
              // The lower bound is inclusive: 1920x1080 is kept, and 1280x720 is dropped.
              if (size.height >= 1080)
                values.add(size)
            }
            SettingsManager.setCacheSupportedValues(type, key, values)
          }
        } else if (format == 0) {
          // Format 0 selects the SurfaceTexture output sizes
          val outputSizes =
             SettingsManager.getStreamConfigurationMap(type).getOutputSizes(SurfaceTexture::class.java)

          outputSizes?.let {
            val values = ArrayList<Size>()
            for (size in it) {
              // The range is inclusive at both ends: 640x480 is kept, while 320x240 and 1920x1440
              // are dropped.
              if (size.height in 300..1080)
                values.add(size)
            }
            SettingsManager.setCacheSupportedValues(type, key, values)
          }
        }
      }
    }

    @JvmStatic
    fun setupPictureAllowedValues(isSecureCamera: Boolean) {
      // Map entries are done first, and then PICTURE_SIZE for the current camera type.
      for ((key, value) in LazyLoader.INSTANCE.mPictureSizeSettingsMap) {
        setupPictureAllowedValues(SettingsManager[key], value, isSecureCamera)
      }
      setupPictureAllowedValues(SettingsManager[PICTURE_SIZE], SettingsManager.getCurrentCameraType(), isSecureCamera)
    }
  }
}
