/*
 * Rebuilds annotations and their operation history from a binary stream, using RandomAccessFile's
 * big-endian readInt, readFloat, readChar, readBoolean and readUTF. deserialize must consume
 * fields in the exact written order: a header int, a count of annotation records, a list of ids
 * that selects which records go into annotData, a current id, a count of operation records, and
 * two trailing ints. Annotation records are first collected into idMap by serial id. annotData and
 * each operation then look their objects up there, so the records must come before any reference
 * to them. The shared id counters of AnnotBase and AnnotOp are raised to the highest loaded
 * values.
 */
package app.annot

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import app.pdf.CaptureTimings
import java.io.RandomAccessFile
import kotlin.math.max

/**
 * After deserialize returns, idMap, annotData, annotOps and currentId hold the loaded state, and
 * this instance is passed as the owner to every operation it creates.
 */
class AnnotationDeserializer() {
    val tag: String? = AnnotationDeserializer::class.simpleName
    /**
     * Maps serial id to annotation; a later record with an id already seen replaces the earlier
     * one.
     */
    val idMap = hashMapOf<Int, AnnotBase>()
    val annotData = arrayListOf<AnnotBase>()
    /**
     * Unlike idMap and annotData, this list is not cleared at the start of deserialize, so
     * repeated calls append to it.
     */
    val annotOps = arrayListOf<AnnotOp>()
    /**
     * Stays -1 until deserialize reads the stored value.
     */
    var currentId = -1

    fun deserialize(file: RandomAccessFile) {
        // read file content
        var idCounter = 0
        file.readInt() // header value, not used

        annotData.clear()
        idMap.clear()

        // read AnnotBase information
        val matValues = CaptureTimings.matrixValues
        val annotDataSize = file.readInt()

        // Each record holds id, colorVisibility, priority, nine matrix floats, alpha, a point
        // count with x,y float pairs, a two-byte type char, then fields specific to that type.
        for(i in 0 until annotDataSize) {
            val id = file.readInt()
            val colorVisibility = file.readInt()
            val priority = file.readInt()

            for(j in 0 until 9) matValues[j] = file.readFloat()
            val transform0 = Matrix().apply { setValues(matValues) }

            val alpha = file.readInt()
            val pointListSize = file.readInt()
            val pointList = arrayListOf<PointF>()

            // A count of zero leaves the point list empty.
            for(i in 0 until pointListSize) {
                val x = file.readFloat()
                val y = file.readFloat()
                pointList.add(PointF(x, y))
            }

            // readChar consumes two bytes, which the fallback branch below relies on.
            val type = file.readChar()

            val annotBase = when(type) {
                's' -> {
                    val readVisible = file.readBoolean()
                    val readInfillVisible = file.readBoolean()
                    val readStrokeVisible = file.readBoolean()
                    val readFillVisible = file.readBoolean()
                    val readStrokeWidth = file.readFloat()
                    val readRect = RectF().apply {
                        left = file.readFloat()
                        top = file.readFloat()
                        right = file.readFloat()
                        bottom = file.readFloat()
                    }

                    for(i in 0 until 9) matValues[i] = file.readFloat()
                    val transform2 = Matrix().apply { setValues(matValues) }

                    val pageNumber = file.readInt()
                    file.readUTF() // not used
                    val pathDataSize = file.readInt()
                    val boundsList = arrayListOf<AnnotPathData>()

                    for(i in 0 until pathDataSize) {
                        // Reads one path entry from the current position: color, alpha, two flags
                        // and an operation list, replaying each operation into a Path as it is
                        // read.
                        fun deserializePathData(): AnnotPathData {
                            val pathAppearanceTag0 = PathAppearance.tag

                            var r: AnnotPathData // result of this function

                            val newPaint = Paint()
                            val newPath = Path()

                            newPaint.color = file.readInt()
                            // Set after color because assigning color also replaces the alpha
                            // channel; in the reverse order the color's own alpha would win.
                            newPaint.alpha = file.readInt()

                            val moveTo = file.readBoolean()
                            val lineTo = file.readBoolean()
                            val size = file.readInt()
                            val data = arrayListOf<AnnotPathOperation>()

                            for(i in 0 until size) {
                                // for each AnnotPathOperation
                                val op = file.readChar()
                                // Each operation carries its own point count, so operators with
                                // different point needs share one layout.
                                val pointListSize = file.readInt()
                                val pointList = arrayListOf<PointF>()

                                for(i in 0 until pointListSize) {
                                    val x = file.readFloat()
                                    val y = file.readFloat()
                                    pointList.add(PointF(x, y))
                                }
                                data.add(AnnotPathOperation(op, pointList))

                                // M and L use the first point and C the first three, so fewer
                                // stored points throw IndexOutOfBoundsException; Z ignores points.
                                // Unknown operators are logged but still kept in data.
                                when(op) {
                                    'M' -> newPath.moveTo(pointList[0].x, pointList[0].y)
                                    'L' -> newPath.lineTo(pointList[0].x, pointList[0].y)
                                    'C' -> {
                                        newPath.cubicTo(
                                            pointList[0].x, pointList[0].y,
                                            pointList[1].x, pointList[1].y,
                                            pointList[2].x, pointList[2].y
                                        )
                                    }
                                    'Z' -> newPath.close()
                                    else -> pathAppearanceTag0?.let { tag ->
                                        Log.e(tag, "deserializePathData encountered unknown path operator")
                                    }
                                }
                            }
                            r = AnnotPathData(
                                newPath, newPaint,
                                data,
                                moveTo, lineTo
                            )
                            return r
                        }
                        val pathDataN = deserializePathData()
                        boundsList.add(pathDataN)
                    }

                    // The center comes from the stored bounds, e.g. bounds 0, 0, 100, 50 give (50,
                    // 25).
                    val annotBase = PathAppearance(
                        pageNumber, readStrokeWidth, PointF(readRect.centerX(), readRect.centerY()),
                        transform0,
                        alpha, mutableStateOf(colorVisibility),
                        mutableStateOf(priority),
                        readVisible, readInfillVisible,
                        mutableStateOf(readStrokeVisible),
                        mutableStateOf(readFillVisible)
                    ).also { s ->
                        s.serialId = id
                        // Cleared before copying so pathData, and pointList below, hold only the
                        // entries read from this record.
                        s.pathData.clear()

                        for(bd in boundsList) {
                            s.pathData.add(bd)
                        }

                        s.bounds.set(readRect)
                        s.transform2.set(transform2)

                        s.pointList.clear()

                        for(p in pointList) {
                            s.pointList.add(p)
                        }
                    }
                    annotBase
                }
                'm' -> {
                    val width = file.readInt()
                    val height = file.readInt()
                    val widthFloat = file.readFloat()
                    val heightFloat = file.readFloat()

                    val inkPointsSize = file.readInt()
                    val inkPoints = arrayListOf<PointF>()

                    for(i in 0 until inkPointsSize) {
                        val x = file.readFloat()
                        val y = file.readFloat()
                        inkPoints.add(PointF(x, y))
                    }

                    val annotBase = InkAnnot(width, height,
                        mutableStateOf(colorVisibility), widthFloat, heightFloat, inkPoints, transform0, alpha).also {
                        it.serialId = id
                        it.pointList.clear()
                        for(p in pointList) { it.pointList.add(p) }
                    }
                    annotBase
                }
                else -> {
                    // step back over the type char so the generic reader sees it
                    file.seek(file.filePointer - 2)
                    // The rest of the record is read by CaptureTimings.readAnnot with the argument
                    // 5; the result's serial id is then replaced by the id read at the record
                    // start.
                    val r = CaptureTimings.readAnnot(file, 5)
                    r.serialId = id
                    r
                }
            }
            // Keyed by serialId, which each branch set to the record's id.
            idMap[annotBase.serialId] = annotBase
            idCounter = max(idCounter, annotBase.serialId)
        }

        val annotDataRefs = file.readInt()

        // Each reference picks an already loaded annotation in stored order; unknown ids are
        // logged and skipped, and a repeated id adds the same object twice.
        for(i in 0 until annotDataRefs) {
            val id = file.readInt() // id for locating AnnotBase object
            val ab = idMap[id]

            if(ab !== null) {
                annotData.add(ab)
            }
            else {
                tag?.let { Log.e(it, "deserialize annotData not found in idMap") }
            }
        }

        // update AnnotBase counter
        val ab = AnnotBase.idCounter
        // Only ever raised; e.g. a counter at 10 with a highest loaded id of 7 stays at 10.
        if(ab.get() < idCounter) ab.set(idCounter)

        currentId = file.readInt()
        var operationIdCounter = 0
        // Each operation record holds its serial, an annotation id and a type number, followed by
        // fields that depend on the type.
        val opSize = file.readInt()

        for(i in 0 until opSize) {
            // read serial of AnnotOp
            val fileSerial = file.readInt()
            // read id of annotData referenced by AnnotOp
            val annotDataId = file.readInt()
            // read type of AnnotOp
            val typeNumber = file.readInt()
            // Numbers outside 0 to 5 fall back to NO_OP, which reads no further bytes.
            val annotOpType = when(typeNumber) {
                0 -> AnnotOpType.NO_OP
                1 -> AnnotOpType.CREATE_OP
                2 -> AnnotOpType.DELETE_OP
                3 -> AnnotOpType.COLOR_OP
                4 -> AnnotOpType.COLOR_VISIBILITY_OP
                5 -> AnnotOpType.TRANSFORM_OP
                else -> AnnotOpType.NO_OP
            }

            // When the id is missing, the type-specific fields for COLOR, COLOR_VISIBILITY and
            // TRANSFORM are skipped unread, so later reads still start at the right offset.
            val data = idMap[annotDataId].let { ab ->
                if(ab === null) {
                    Log.e("AnnotOp", "deserialize annotDataId mismatch")
                    // Byte counts match the skipped reads: three ints for COLOR is 12, two
                    // booleans plus an int for COLOR_VISIBILITY is 1+1+4 = 6, and nine floats for
                    // TRANSFORM is 36.
                    file.skipBytes(when(annotOpType) { AnnotOpType.COLOR_OP -> 12; AnnotOpType.COLOR_VISIBILITY_OP -> 6; AnnotOpType.TRANSFORM_OP -> 36; else -> 0 })
                    null
                }
                else {
                    val annotOp = when(annotOpType) {
                        AnnotOpType.NO_OP -> NoOp(this, ab)
                        AnnotOpType.CREATE_OP -> CreateOp(this, ab)
                        AnnotOpType.DELETE_OP -> DeleteOp(this, ab)
                        AnnotOpType.COLOR_OP -> {
                            file.readInt() // not used
                            val color = file.readInt()
                            val readStyle = file.readInt()
                            // Only 1 means FILL; 0 and any other value give STROKE.
                            val style = if(readStyle == 1) PaintStyle.FILL else PaintStyle.STROKE
                            ColorOp(this, ab, color, style)
                        }
                        AnnotOpType.COLOR_VISIBILITY_OP -> {
                            file.readBoolean() // not used
                            val afterVisibility = file.readBoolean()
                            val readStyle = file.readInt()
                            val style = if(readStyle == 1) PaintStyle.FILL else PaintStyle.STROKE
                            ColorVisibilityOp(this, ab, afterVisibility, style)
                        }
                        AnnotOpType.TRANSFORM_OP -> {
                            for(j in 0 until 9) matValues[j] = file.readFloat()
                            val matrix = Matrix().apply { setValues(matValues) }

                            TransformOp(this, ab, matrix)
                        }
                    }
                    // The serial is taken from the file so it matches the stored history.
                    annotOp.serial = fileSerial
                    annotOp
                }
            }
            if(data != null) {
                annotOps.add(data)
                // Highest operation serial seen, starting at 0.
                operationIdCounter = max(operationIdCounter, data.serial)
            } else {
                tag?.let { Log.e(it, "deserialize failed to deserialize one AnnotOp") }
            }
        }

        // update AnnotOp counter
        val aop = AnnotOp.idCounter
        // Raised the same way as the annotation counter, never lowered.
        if(aop.get() < operationIdCounter) aop.set(operationIdCounter)

        // trailing values, not used
        file.readInt()
        // Both trailing ints are read only to consume them, leaving the pointer just past this
        // block.
        file.readInt()
    }
}
