/*
 * Checks that a MediaFilePath moved to an SD card volume and renamed keeps both changes through a
 * Parcel write and read. @Config uses a plain Application, so the app class named in the manifest
 * is not created.
 */
package com.motorola.camera.storage

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaFilePathTest {

    @Test
    fun pathOnASecondaryVolumeSurvivesAParcel() {
        val sdCard = MediaVolume(isPrimary = false, storageVolumeUuid = "1234-ABCD", mediaStoreVolumeName = "1234-abcd")
        val path = MediaFilePath(MediaVolume.PRIMARY, "DCIM/Camera", "IMG_1.jpg")
            .withMediaVolume(sdCard)
            .withFileName("IMG_2.jpg")

        val parcel = Parcel.obtain()
        parcel.writeParcelable(path, 0)
        // Rewinds the parcel so that the read starts at the parcelable just written.
        parcel.setDataPosition(0)
        val read = parcel.readParcelable(MediaFilePath::class.java.classLoader, MediaFilePath::class.java)
        parcel.recycle()

        assertEquals(MediaFilePath(sdCard, "DCIM/Camera", "IMG_2.jpg"), read)
        assertEquals(false, read!!.mediaVolume.isPrimary)
        assertNotEquals(MediaVolume.PRIMARY, read.mediaVolume)
    }
}
