/*
 * Runnable that feeds a CameraData into the controller. Id 0 passes the data straight on. Any
 * other id ends a last-capture refresh and first checks the data against storage and the lock
 * screen.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.util.Log
import com.motorola.camera.CameraData
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.utility.KeyguardHelper

class RefreshTask(private val controller: GalleryThumbnailChangeController,private val data:CameraData?,private val classId: Int): Runnable {
    override fun run() {
        val value = data
        when (classId) {
            0 -> {
                controller.handleCameraData(value)
            }
            else -> {
                controller.refreshing = false
                // With no query result, lastCameraData is shown only if MediaStore still has it
                // with is_trashed 0. A missing row or any query exception clears the thumbnail
                // instead. When lastCameraData is null, handleCameraData(null) runs below.
                if(value == null){
                    controller.lastCameraData?.let { lastData ->
                        // Only show the last capture while it still exists and is not trashed
                        var exists = false
                        try {
                            MediaStoreClient.queryMediaItemOrNull(
                                lastData.uri,
                                arrayOf("_id", "_data", "_display_name", "is_trashed")
                            )?.use { cursor ->
                                if (cursor.moveToFirst()
                                    && cursor.getInt(cursor.getColumnIndexOrThrow("is_trashed")) == 0
                                ) {
                                    exists = true
                                }
                            }
                        } catch (e: Exception) {
                            Log.w("FileUtility", e.message, e)
                        }
                        controller.handleCameraData(if (exists) lastData else null)
                        return
                    }
                }else if(KeyguardHelper.isSecureKeyGuardLocked()){
                    if(!SecureMediaIdsManager.getInstance().mMediaIds.contains(value.id)){
                        controller.handleCameraData(null)
                        return
                    }
                }
                controller.handleCameraData(value)
            }
        }
    }
}
