/*
 * Finds a hardware encoder for a MIME type and reads the highest level it advertises. selectCodec
 * walks the platform's full codec list and returns the first encoder whose lowercased name
 * contains the hardware name from Util and that lists the exact MIME type; it throws when none
 * matches, and getProfileLevel takes its result.
 */
package com.motorola.camera.mediacodec

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import com.motorola.camera.Util
import java.util.Locale

object CodecUtil {

    @JvmStatic
    fun selectCodec(mimeType: String): MediaCodecInfo {
        val hardWare = Util.getHardWare()
        val codecs = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                ?: throw RuntimeException("Failed to get codec infos")
        codecs.forEach { codecInfo ->
            if (codecInfo.isEncoder
                    && codecInfo.name.lowercase(Locale.ENGLISH).contains(hardWare!!)) {
                codecInfo.supportedTypes.forEach { type ->
                    if (type == mimeType) {
                        // The first match in list order wins, so with several matching encoders
                        // the earliest is returned.
                        return codecInfo
                    }
                }
            }
        }

        throw RuntimeException("Can't find codec to support hardWare:$hardWare mineType:$mimeType")
    }

    @JvmStatic
    fun getProfileLevel(mediaCodecInfo: MediaCodecInfo, mineType: String): Int {
        val caps = mediaCodecInfo.getCapabilitiesForType(mineType)
        val profileLevels: Array<MediaCodecInfo.CodecProfileLevel> = caps.profileLevels
        // Levels are compared as plain ints across all profiles; a type with no profile levels
        // gives 0.
        var maxLevel = 0
        for (i in profileLevels.indices) {
            profileLevels[i].apply {
                if (this.level > maxLevel) {
                    maxLevel = level
                }
            }
        }
        return maxLevel
    }
}
