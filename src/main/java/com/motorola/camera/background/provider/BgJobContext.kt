package com.motorola.camera.background.provider

import java.nio.ByteBuffer
import org.json.JSONObject

/**
 * Data classes that conform to the metadata (json structure) used by the background capture
 * jobs to identify the JPEG and its metadata files to be processed.
 */
class BgJobContext {
    companion object {

        /**
         * Create an [AlgContext] object from a json file id set.
         */
        fun parseAlgContext(jpegFidSet: ArrayList<JpegFileId>): AlgContext {
            // Components that are not one of the known kinds are kept here in their input order.
            val jpegFAuxFidSet: ArrayList<JpegFileId> = ArrayList()
            // A -1 means no component of that kind was found, matching the defaults in
            // AlgContext().
            var thumbFid: Long = -1
            var exifFid: Long = -1
            var makerNoteFid: Long = -1
            var app6Fid: Long = -1
            var auxliaryDataFid: Long = -1
            // When a mime appears more than once, the last match wins.
            for (json in jpegFidSet) {
                when (json?.mime) {
                    "exif" -> {
                        exifFid = json.fid
                    }
                    "thumb" -> {
                        thumbFid = json.fid
                    }
                    "makernote" -> {
                        makerNoteFid = json.fid
                    }
                    "app6" -> {
                        app6Fid = json.fid
                    }
                    "json" -> {
                        // Only a "json" component whose category is "depthAux" becomes the
                        // auxiliary data id. Other "json" components are skipped and are not added
                        // to the leftover list.
                        auxliaryDataFid = if (json.category.equals("depthAux")) {
                            json.fid
                        } else {
                            continue
                        }
                    }
                    else -> {
                        jpegFAuxFidSet.add(json)
                    }
                }
            }
            return AlgContext(
                thumbFid, exifFid, makerNoteFid,
                app6Fid, auxliaryDataFid, jpegFAuxFidSet
            )
        }

        /**
         * Create a jpegContext maps {slotId:[JpegContext]} for each JPEG slot in the metadata.
         */
        fun parseJobContext(metaJsonStr: String): HashMap<Long, JpegContext> {
            // Throws JSONException if the text is not valid JSON or a required key is missing or
            // has the wrong type.
            val jsonRoot = JSONObject(metaJsonStr)
            val jpegContextMap: HashMap<Long, JpegContext> = hashMapOf()

            val jpegImageContext = jsonRoot.getJSONArray("jpegImageContext")
            for (i in 0 until jpegImageContext.length()) {
                val jpegContextObject = jpegImageContext.getJSONObject(i)
                // The slot is read here as the map key and read again below for JpegContext.slot,
                // so both always agree.
                val slotId = jpegContextObject.getLong("slot")

                // Parse the JPEG context from metadata json
                val jpegFiles = jpegContextObject.getJSONArray("jpegFids")
                val jpegFileSet: ArrayList<JpegFileId> = ArrayList()
                for (j in 0 until jpegFiles.length()) {
                    val jpegFileObject = jpegFiles.getJSONObject(j)
                    val jpegCategory: String = jpegFileObject.getString("category")
                    val jpegMime = jpegFileObject.getString("mime")
                    val fid = jpegFileObject.getLong("fid")
                    jpegFileSet.add(JpegFileId(jpegCategory, jpegMime, fid))
                }
                val jpegContext = JpegContext(
                    jpegContextObject.getLong("slot"),
                    jpegContextObject.getLong("intanceId"),
                    jpegContextObject.getLong("intanceTag"), jpegFileSet
                )

                // Maps the JPEG context with slot ID
                jpegContextMap[slotId] = jpegContext
            }

            return jpegContextMap
        }
    }

    /**
     * Describe the objects associated with the JPEG which will be postprocessed.
     * It fits the "jpegImageContext" block in the json structure. It contains a list
     * jpegFileId with FIDs and mime objects for each component of a JPEG object.
     */
    data class JpegContext(
        var slot: Long,
        var instanceId: Long,
        var instanceTag: Long,
        var jpegFids: ArrayList<JpegFileId>
    )


    /**
     * Describe a JPEG object component by its category, mime and file id.
     */
    data class JpegFileId(
        var category: String = "{}",
        var mime: String = "{}",
        var fid: Long = 0
    )

    /**
     * Describe the objects associated with the JPEG filtered out of the file id set.
     * It fits the "algContext" block in the json structure.
     */
    data class AlgContext(
        var thumbFid: Long,
        var exifFid: Long,
        var makerNoteFid: Long,
        var app6Fid: Long,
        var auxliaryDataFid: Long,
        var jpegFids: ArrayList<JpegFileId>
    ) {
        /**
         * Every file id defaults to -1, meaning absent, and the list of leftover components starts
         * empty.
         */
        constructor() : this(
            -1L, -1L,
            -1L, -1L, -1L, ArrayList()
        )
    }

    /**
     * Describe the maker notes data associated with the JPEG stream metadata.
     */
    data class MetadataContext(
        val makerNotesData: ByteBuffer
    )
}
