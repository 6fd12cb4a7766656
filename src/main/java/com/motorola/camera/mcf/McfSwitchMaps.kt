/*
 * Builds, once at class load, int tables that turn an enum constant's ordinal into a small case
 * number for when-branches elsewhere, and any slot left unassigned stays 0. Each assignment sits
 * in its own try, so a missing enum constant, which raises NoSuchFieldError when .ordinal is read,
 * skips only that entry and leaves the rest of the table filled. The tables are public static
 * fields through @JvmField and are written only inside the companion's init block.
 */
package com.motorola.camera.mcf

/**
 * Abstract and with no members of its own, so it only holds the companion tables.
 */
abstract class McfSwitchMaps {
    // Lookup tables from enum ordinals to switch case indices.
    companion object {
        /**
         * Sized from McfCallback.CallbackType.values(), one slot per constant, so any ordinal
         * below that count is a valid index.
         */
        @JvmField
        val callbackTypeMap = IntArray(McfCallback.CallbackType.values().size)
        @JvmField
        val instanceTypeMap: IntArray
        @JvmField
        val previewChanTypeMap: IntArray
        @JvmField
        val cameraModeMap: IntArray
        @JvmField
        val cameraTypeMap: IntArray

        /**
         * Allocates instanceTypeMap, previewChanTypeMap, cameraModeMap and cameraTypeMap just
         * before filling each one; callbackTypeMap is already allocated at its declaration.
         */
        init {
            try {
                // callbackTypeMap is keyed by literal ordinals rather than named constants:
                // ordinal 13 maps to 1, and ordinals 0 through 12 map to 2 through 14, so for
                // example ordinal 4 yields 6.
                callbackTypeMap[13] = 1
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[0] = 2
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[1] = 3
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[2] = 4
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[3] = 5
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[4] = 6
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[5] = 7
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[6] = 8
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[7] = 9
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[8] = 10
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[9] = 11
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[10] = 12
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[11] = 13
            } catch (e: NoSuchFieldError) {
            }
            try {
                callbackTypeMap[12] = 14
            } catch (e: NoSuchFieldError) {
            }
            // Here each slot is found by name through .ordinal, so the mapping follows the
            // constants even if their declaration order changes: DEPTH_RENDER gets 1, and so on up
            // to RAW_NV_PORTRAIT with 11.
            instanceTypeMap = IntArray(Mcf.InstanceType.values().size)
            try {
                instanceTypeMap[Mcf.InstanceType.DEPTH_RENDER.ordinal] = 1
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.ZSL_DEPTH_RENDER.ordinal] = 2
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.SF_DEPTH.ordinal] = 3
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.HDR_BOKEH.ordinal] = 4
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.RAW_HDR_PORTRAIT.ordinal] = 5
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.HDR_SCBOKEH.ordinal] = 6
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.MULTI_FRAME_BOKEH.ordinal] = 7
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.HAL_FRAME_STACK_SF_BOKEH.ordinal] = 8
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.SF_DEPTH_HDR.ordinal] = 9
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.MFNR_HDR_BOKEH.ordinal] = 10
            } catch (e: NoSuchFieldError) {
            }
            try {
                instanceTypeMap[Mcf.InstanceType.RAW_NV_PORTRAIT.ordinal] = 11
            } catch (e: NoSuchFieldError) {
            }
            // Two channel types map in declaration order, ordinal 0 to 1 and ordinal 1 to 2.
            previewChanTypeMap = IntArray(McfPreview.PreviewChanType.values().size)
            try {
                previewChanTypeMap[0] = 1
            } catch (e: NoSuchFieldError) {
            }
            try {
                previewChanTypeMap[1] = 2
            } catch (e: NoSuchFieldError) {
            }
            // Ordinals 0, 1 and 2 map to 1, 2 and 3; any further CameraMode constant reads 0.
            cameraModeMap = IntArray(Mcf.CameraMode.values().size)
            try {
                cameraModeMap[0] = 1
            } catch (e: NoSuchFieldError) {
            }
            try {
                cameraModeMap[1] = 2
            } catch (e: NoSuchFieldError) {
            }
            try {
                cameraModeMap[2] = 3
            } catch (e: NoSuchFieldError) {
            }
            // Ordinals 0 through 3 map to 1 through 4, keeping the same plus-one pattern.
            cameraTypeMap = IntArray(Mcf.CameraType.values().size)
            try {
                cameraTypeMap[0] = 1
            } catch (e: NoSuchFieldError) {
            }
            try {
                cameraTypeMap[1] = 2
            } catch (e: NoSuchFieldError) {
            }
            try {
                cameraTypeMap[2] = 3
            } catch (e: NoSuchFieldError) {
            }
            try {
                cameraTypeMap[3] = 4
            } catch (e: NoSuchFieldError) {
            }
        }
    }
}
