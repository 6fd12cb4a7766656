package com.motorola.camera.mcf

import android.hardware.camera2.TotalCaptureResult
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class Mcf {

    enum class ProgressType {
        INVALID,
        SEQ_STARTED,
        SEQ_STOPPED,
        STATE_MACHINE_STARTED,
        STATE_MACHINE_STOPPED,
        FRAME_COLLECTION_STARTED,
        FRAME_COLLECTION_STOPPED,
        REPROCESS_STARTED,
        REPROCESS_STOPPED,
        ALGORITHM_STARTED,
        ALGORITHM_STOPPED,
        STATE_MACHINE_FAILURE,
        FRAME_COLLECTION_FAILURE,
        REPROCESS_FAILURE,
        ALGORITHM_FAILURE,
        CANCELLED,
        STATE_MACHINE_BG_STARTED,
        STATE_MACHINE_BG_TRANSFER_APP,
        SWJPEG_REPROC_STARTED,
        SWJPEG_REPROC_FAILURE,
        EXIF_JPEG_NOT_RECEIVED
    }

    /**
     * Each flag starts as an already-completed future holding false, so get() returns at once
     * instead of blocking before any real state is assigned.
     */
    class StateHolder {
        var isInitialized: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isPaused: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isStarted: Future<Boolean> = CompletableFuture.completedFuture(false)
    }

    /**
     * Marker interface with no members; any implementing type can be passed wherever a start
     * configuration is expected.
     */
    interface StartConfigHolder

    interface OnNotifyListener

    /**
     * This interface declares no members and only marks types that hold an init config.
     */
    interface InitConfigHolder

    /**
     * Receives the full frame events of MCF on the handler given with setFullFrameListener.
     */
    interface OnFullFrameListener {
        fun onAuxiliaryData(mcfAuxiliaryData: McfAuxiliaryData?)

        fun onFullFrameRequest(
            sessionId: String?,
            instanceIdentifiers: Array<McfInstanceIdentifier>?,
            instanceMetadata: Array<McfMetadata>?
        )

        fun onJpegData(
            instanceIdentifier: McfInstanceIdentifier?,
            jpegData: ByteArray?,
            thumbnailData: ByteArray?,
            shotSlot: ShotSlot?,
            captureResult: TotalCaptureResult?,
            metadata: McfMetadata?,
            sequenceNumber: Int?,
            jpegWidth: Int?,
            jpegHeight: Int?,
            estimatedJpegEncodeTimeMsec: Int?
        )

        fun onProgressIndication(progressType: ProgressType, instanceIdentifier: McfInstanceIdentifier?)

        fun onReprocessRequest(
            sessionId: String?,
            requestId: String?,
            jpegRotation: Int,
            frameTarget: FrameTarget,
            shotSlot: ShotSlot,
            instanceIdentifier: McfInstanceIdentifier?,
            captureResult: TotalCaptureResult?,
            metadata: McfMetadata?
        )
    }

    /**
     * Receives the full frame configuration MCF asks for (rate control state and metadata).
     */
    interface OnControlListener {
        fun onFullFrameConfig(id: String, state: Int, result: McfMetadata)
    }

    /**
     * Scene MCF captures with. Native code reports a scene by its ordinal (toEnumVal).
     */
    enum class SceneMode {
        DEFAULT,
        NORMAL,
        FAST_NORMAL,
        FIXED,
        FLASH,
        DISPLAY_FLASH,
        HDR,
        LOW_LIGHT,
        LOW_LIGHT_BOOST,
        LOW_LIGHT_FRAME_STACK,
        HAL_FRAME_STACK,
        HAL_FRAME_STACK_FLASH,
        HAL_FRAME_STACK_SF_BOKEH,
        SUPER_RESOLUTION,
        SUPER_RESOLUTION_HDR,
        RAW_SUPER_RESOLUTION,
        SUPER_REMOSAIC,
        SUPER_REMOSAIC_HDR,
        RAW_HDR,
        RAW_HDR_NIGHT,
        RAW_NR,
        RAW_HDR_PORTRAIT,
        RAW_NV_PORTRAIT,
        DEPTH_RENDER,
        SF_BOKEH,
        LOW_LIGHT_SF_BOKEH,
        HDR_BOKEH,
        MULTI_FRAME_BOKEH,
        SUPER_NIGHT,
        SUPER_PORTRAIT,
        JG_SUPER_NIGHT,
        JG_SUPER_NIGHT_DEDICATED,
        RAW_SUPER_NIGHT,
        RAW_SUPER_NIGHT_DEDICATED,
        LRNV_AUTO,
        LRNV_DEDICATED,
        AS_AUTO_SUPER_NIGHT,
        FALL_BACK;

        val isNormal: Boolean
            get() = this == NORMAL || this == FAST_NORMAL

        val isFlash: Boolean
            get() = this == FLASH || this == DISPLAY_FLASH || this == HAL_FRAME_STACK_FLASH

        val isHalFrameStackFlash: Boolean
            get() = this == HAL_FRAME_STACK_FLASH

        /** Every scene whose name carries HDR */
        val isHdr: Boolean
            get() = name.contains("HDR")

        /** The multi-frame noise reduction (frame stack) scenes */
        val isMfnr: Boolean
            get() = this == HAL_FRAME_STACK || this == HAL_FRAME_STACK_FLASH
                    || this == HAL_FRAME_STACK_SF_BOKEH || this == LOW_LIGHT_FRAME_STACK

        val isMcfLowLightFrameStack: Boolean
            get() = this == LOW_LIGHT_FRAME_STACK

        /** Super resolution scenes; the super remosaic ones are among them */
        val isSR: Boolean
            get() = this == SUPER_RESOLUTION || this == SUPER_RESOLUTION_HDR
                    || this == RAW_SUPER_RESOLUTION || isSuperRemosaic

        val isSuperRemosaic: Boolean
            get() = this == SUPER_REMOSAIC || this == SUPER_REMOSAIC_HDR

        /** Scenes that need the depth (aux) frames: bokeh and portrait scenes */
        val isBokeh: Boolean
            get() = name.contains("BOKEH") || this == DEPTH_RENDER
                    || this == RAW_HDR_PORTRAIT || this == RAW_NV_PORTRAIT

        val isSFBokeh: Boolean
            get() = this == SF_BOKEH || this == HAL_FRAME_STACK_SF_BOKEH || this == LOW_LIGHT_SF_BOKEH

        /** Night scenes, dedicated or picked automatically */
        val isSuperNight: Boolean
            get() = this == SUPER_NIGHT || this == SUPER_PORTRAIT || this == JG_SUPER_NIGHT
                    || this == JG_SUPER_NIGHT_DEDICATED || this == RAW_SUPER_NIGHT
                    || this == RAW_SUPER_NIGHT_DEDICATED || this == LRNV_AUTO
                    || this == LRNV_DEDICATED || this == AS_AUTO_SUPER_NIGHT

        /** Night scenes that are not picked by auto night vision */
        val isSuperNightMode: Boolean
            get() = isSuperNight && !isAutoNV

        /** Scenes that auto night vision switches to (LOW_LIGHT_BOOST turns the auto NV pill on) */
        val isAutoNV: Boolean
            get() = this == LOW_LIGHT_BOOST || this == LRNV_AUTO || this == AS_AUTO_SUPER_NIGHT
                    || this == RAW_SUPER_NIGHT

        val isNightVisionDedicated: Boolean
            get() = this == RAW_SUPER_NIGHT_DEDICATED || this == JG_SUPER_NIGHT_DEDICATED
                    || this == LRNV_DEDICATED

        val isRawNightVisionDedicated: Boolean
            get() = this == RAW_SUPER_NIGHT_DEDICATED

        val isJGNightVisionDedicated: Boolean
            get() = this == JG_SUPER_NIGHT_DEDICATED

        val isRawSuperNight: Boolean
            get() = this == RAW_SUPER_NIGHT || this == RAW_SUPER_NIGHT_DEDICATED

        val isJGSuperNight: Boolean
            get() = this == JG_SUPER_NIGHT || this == JG_SUPER_NIGHT_DEDICATED

        val isASAutoSuperNight: Boolean
            get() = this == AS_AUTO_SUPER_NIGHT

        val isLRNVAuto: Boolean
            get() = this == LRNV_AUTO

        /** The RAW night scenes are processed by the background service */
        val isBgService: Boolean
            get() = isRawSuperNight

        /** Multi-frame scenes: focus must stay locked while their frames are collected */
        val isFocusLockNeeded: Boolean
            get() = isHdr || isMfnr || isSuperNight || isSR

        /** Single-frame scenes: the shutter may play as soon as the frame is captured */
        val isEarlyShutterScene: Boolean
            get() = isNormal || this == FIXED || this == DEFAULT

        companion object {
            /** The scene of a native value; DEFAULT when it is out of range */
            @JvmStatic
            fun toEnumVal(value: Int): SceneMode = values().getOrElse(value) { DEFAULT }

            /** The scene of a value from the INIT_SCENE_MODE capability */
            @JvmStatic
            fun getSceneMode(value: Int): SceneMode = toEnumVal(value)
        }
    }

    /**
     * Kind of MCF instance a capture belongs to. Native code reports it by its ordinal.
     */
    enum class InstanceType {
        UNUSED,
        NORMAL,
        NORMAL_ONDEMAND,
        FALL_BACK,
        HDR,
        HDR_ADVANCED,
        HDR_ADVANCED_AILS,
        HDR_ADVANCED_AIIST,
        RAW_HDR,
        HAL_FRAME_STACK,
        HAL_FRAME_STACK_FLASH,
        HAL_FRAME_STACK_AILS,
        HAL_FRAME_STACK_AIIST,
        LOW_LIGHT_FRAME_STACK,
        LOW_LIGHT_SF_BOKEH,
        DISPLAY_FLASH,
        SUPER_RESOLUTION,
        AL_SUPER_RESOLUTION,
        AL_SUPER_RESOLUTION_HDR,
        HAL_SUPER_RESOLUTION,
        RAW_SUPER_RESOLUTION,
        SUPER_RESOLUTION_BST_HDR,
        SLSI_SR,
        SUPER_REMOSAIC,
        SUPER_REMOSAIC_HDR,
        SUPER_NIGHT,
        SUPER_PORTRAIT,
        JG_SUPER_NIGHT,
        LRNV_AUTO,
        LRNV_PORTRAIT,
        LRNV_DEDICATED,
        AS_TF_RAW_NV,
        RAW_SUPER_NIGHT,
        RAW_SN,
        DEPTH_RENDER,
        ZSL_DEPTH_RENDER,
        SF_DEPTH,
        SF_DEPTH_HDR,
        HDR_BOKEH,
        RAW_HDR_PORTRAIT,
        HDR_SCBOKEH,
        MULTI_FRAME_BOKEH,
        HAL_FRAME_STACK_SF_BOKEH,
        MFNR_HDR_BOKEH,
        RAW_NV_PORTRAIT;

        /** Instances that carry depth (auxiliary) data with their frames */
        val isDepthCaptureInstance: Boolean
            get() = when (this) {
                DEPTH_RENDER, ZSL_DEPTH_RENDER, SF_DEPTH, SF_DEPTH_HDR, HDR_BOKEH, RAW_HDR_PORTRAIT,
                HDR_SCBOKEH, MULTI_FRAME_BOKEH, HAL_FRAME_STACK_SF_BOKEH, MFNR_HDR_BOKEH,
                RAW_NV_PORTRAIT -> true
                else -> false
            }

        /** HAL frame stack instances: the HAL stacks the frames, so the app sets the MFNR tags */
        val isAppResponsibleForSettingMfnrTags: Boolean
            get() = when (this) {
                HAL_FRAME_STACK, HAL_FRAME_STACK_FLASH, HAL_FRAME_STACK_AILS, HAL_FRAME_STACK_AIIST,
                HAL_FRAME_STACK_SF_BOKEH, MFNR_HDR_BOKEH, LOW_LIGHT_FRAME_STACK -> true
                else -> false
            }

        companion object {
            /** The instance type of a native value; UNUSED when it is out of range */
            @JvmStatic
            fun toEnumVal(value: Int): InstanceType = values().getOrElse(value) { UNUSED }
        }
    }

    /**
     * Slot of a shot within a capture. mIntValue is the native value; the slots follow each other
     * from INVALID (-1), so a native slot n is values()[n + 1].
     */
    enum class ShotSlot(val mIntValue: Int) {
        INVALID(-1),
        DEFAULT(0),
        BEST_SHOT(1),
        COMPOSITION(2),
        AI_LLS(3),
        AI_IST(4),
        AI_CUD(5);

        val isBestShot: Boolean
            get() = this == BEST_SHOT

        val isComposition: Boolean
            get() = this == COMPOSITION

        val isAiLLS: Boolean
            get() = this == AI_LLS

        val isAiCUD: Boolean
            get() = this == AI_CUD

        companion object {
            /** The slot of a native value; INVALID when none matches */
            @JvmStatic
            fun toEnumVal(value: Int): ShotSlot = values().firstOrNull { it.mIntValue == value } ?: INVALID
        }
    }

/**
 * mIntValue is the integer form of each target. INVALID uses -1, outside the 0..2 range of the
 * valid targets.
 */
enum class FrameTarget private constructor(val mIntValue: Int) {
    INVALID(-1),
    APP_JPEG_REPROC(0),
    MCF_NEW_FRAME(1),
    MCF_REPROC(2)
}
}
