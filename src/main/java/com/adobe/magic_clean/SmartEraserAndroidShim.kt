/*
 * Loads the MagicClean native library once, when the class is initialized; Initialize reports a
 * fixed failure result.
 */
package com.adobe.magic_clean

class SmartEraserAndroidShim {
    companion object {
        init {
            System.loadLibrary("MagicClean")
        }
    }

    // Native initializer; Initialize below does not call it
    private external fun initializeSmartEraser(eraserInput: CameraCleanUtils.EraserInput, eraserOutput: CameraCleanUtils.EraserOutput): CameraCleanUtils.CameraResult

    fun Initialize(eraserInput: CameraCleanUtils.EraserInput, eraserOutput: CameraCleanUtils.EraserOutput): CameraCleanUtils.CameraResult {
        val result = CameraCleanUtils.CameraResult.kCameraResultUnknownFailure
        // Writes the same kCameraResultUnknownFailure into eraserOutput, so callers reading
        // mErrorCode see the result the method returns.
        eraserOutput.mErrorCode = result
        return result
    }
}
