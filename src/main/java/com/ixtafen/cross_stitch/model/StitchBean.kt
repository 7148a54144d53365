/*
 * Snapshots the state of a cross-stitch grid and stores it as the byte data of a CrossStitch
 * record, or restores a snapshot from such data. The public constructors encode at once, the
 * CrossStitch constructor decodes through DataReader, and update re-encodes changed values into
 * the same record. Writer and reader must handle fields in the same order, and the curSize and
 * line block appears only for state above 3. Adding a field therefore means changing encodeData,
 * update and the reading constructor together.
 */
package com.ixtafen.cross_stitch.model

import android.graphics.Bitmap
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.codec.DataReader
import com.ixtafen.cross_stitch.codec.DataWriter
import com.ixtafen.cross_stitch.database.model.CrossStitch

data class StitchBean(
    val state: Int,
    val rows: Int,
    val columns: Int,
    val pieces: Array<CharArray>,
    val fills: Array<BooleanArray>,
    val errors: Array<BooleanArray>,
    val errorPieces: Array<CharArray>,
    val offsetX: Int,
    val offsetY: Int,
    val remainNum: Int,
    val errorNum: Int,
    val charPos: Int,
    val protects: BooleanArray,
    private val colors: IntArray,
    private val colorRemains: IntArray,
    private val curSize: Int,
    private val rowLines: Array<Array<BooleanArray>>,
    private val columnLines: Array<Array<BooleanArray>>,
    val order: ArrayList<Int>,
    val crossStitch: CrossStitch
) {
    /**
     * Attaches a new CrossStitch and encodes into it right away; curSize is 0 and the line cubes
     * are empty, and they are still written as empty when state is above 3.
     */
    constructor(
        state: Int,
        rows: Int,
        columns: Int,
        pieces: Array<CharArray>,
        fills: Array<BooleanArray>,
        errors: Array<BooleanArray>,
        errorPieces: Array<CharArray>,
        offsetX: Int,
        offsetY: Int,
        remainNum: Int,
        errorNum: Int,
        charPos: Int,
        protects: BooleanArray,
        colors: IntArray,
        colorRemains: IntArray,
        order: ArrayList<Int>
    ) : this(
        state, rows, columns, pieces, fills, errors, errorPieces, offsetX, offsetY,
        remainNum, errorNum, charPos, protects, colors, colorRemains, 0,
        emptyArray(), emptyArray(), order, CrossStitch()
    ) {
        crossStitch.data = encodeData()
    }

    /**
     * Like the constructor above but also takes curSize and the row and column line cubes, which
     * reach the bytes only when state is above 3.
     */
    constructor(
        state: Int,
        rows: Int,
        columns: Int,
        pieces: Array<CharArray>,
        fills: Array<BooleanArray>,
        errors: Array<BooleanArray>,
        errorPieces: Array<CharArray>,
        offsetX: Int,
        offsetY: Int,
        remainNum: Int,
        errorNum: Int,
        charPos: Int,
        protects: BooleanArray,
        colors: IntArray,
        colorRemains: IntArray,
        curSize: Int,
        rowLines: Array<Array<BooleanArray>>,
        columnLines: Array<Array<BooleanArray>>,
        order: ArrayList<Int>
    ) : this(
        state, rows, columns, pieces, fills, errors, errorPieces, offsetX, offsetY,
        remainNum, errorNum, charPos, protects, colors, colorRemains, curSize,
        rowLines, columnLines, order, CrossStitch()
    ) {
        crossStitch.data = encodeData()
    }

    /**
     * Kotlin evaluates these arguments left to right, so each reader call takes the next value in
     * the order encodeData wrote it. The state > 3 checks mirror the writer, so a snapshot with
     * state 3 or below decodes with curSize 0 and empty line cubes.
     */
    private constructor(
        reader: DataReader,
        crossStitch: CrossStitch,
        state: Int
    ) : this(
        state,
        reader.readInt(),
        reader.readInt(),
        reader.readCharMatrix(),
        reader.readBooleanMatrix(),
        reader.readBooleanMatrix(),
        reader.readCharMatrix(),
        reader.readInt(),
        reader.readInt(),
        reader.readInt(),
        reader.readInt(),
        reader.readInt(),
        reader.readBooleanArray(),
        reader.readIntArray(),
        reader.readIntArray(),
        if (state > 3) reader.readInt() else 0,
        if (state > 3) reader.readBooleanCube() else emptyArray(),
        if (state > 3) reader.readBooleanCube() else emptyArray(),
        reader.readList { reader.readInt() },
        crossStitch
    )

    /**
     * Reads state first so the constructor above knows whether the line block is present before
     * reading the rest.
     */
    private constructor(
        reader: DataReader,
        crossStitch: CrossStitch
    ) : this(
        reader,
        crossStitch,
        reader.readInt()
    )

    /**
     * Keeps the given CrossStitch instance, so a later update writes back into this same record.
     */
    constructor(crossStitch: CrossStitch) : this(
        DataReader(crossStitch.data), crossStitch
    )

    private fun encodeData(): ByteArray {
        // estimated buffer size of the encoded data
        var size: Int = 3 * Int.SIZE_BYTES
        // Adds a char matrix to the running estimate: two bytes per char, two per row and two for
        // the matrix, assuming every row is as wide as the first. For 3 rows of 4 chars: 3 * (8 +
        // 2) + 2 = 32.
        fun getCharMatrixSize(array: Array<CharArray>) = size + (array.size
                * (array.first().size * 2 + 2) + 2)

        // Same for a boolean matrix, with (width + 3) / 4 bytes per row; for 2 rows of 10: 2 * (3
        // + 2) + 2 = 12.
        fun getBooleanMatrixSize(array: Array<BooleanArray>) = size + (array.size
                * ((array.first().size + 3) / 4 + 2) + 2)

        // The checks keep first() off empty matrices, where it would throw; an empty matrix adds
        // nothing to the estimate.
        if (pieces.isNotEmpty()) {
            size = getCharMatrixSize(pieces)
        }
        if (fills.isNotEmpty()) {
            size = getBooleanMatrixSize(fills)
        }
        if (errors.isNotEmpty()) {
            size = getBooleanMatrixSize(errors)
        }
        if (errorPieces.isNotEmpty()) {
            size = getCharMatrixSize(errorPieces)
        }
        // Covers offsetX, offsetY, remainNum, errorNum and charPos.
        size += 5 * Int.SIZE_BYTES
        size += (protects.size + 3) / 4 + 2 + Int.SIZE_BYTES * colors.size + 2
        size += Int.SIZE_BYTES * colorRemains.size + 2
        if (state > 3) {
            size += Int.SIZE_BYTES
            // Sizes a cube from its first plane and that plane's first row; both guards keep
            // first() off empty arrays.
            if (rowLines.isNotEmpty() && rowLines.first().isNotEmpty()) {
                size += rowLines.size * (rowLines.first().size * ((rowLines.first().first().size + 3) / 4 + 2) + 2) + 2
            }
            if (columnLines.isNotEmpty() && columnLines.first().isNotEmpty()) {
                size += columnLines.size * (columnLines.first().size * ((columnLines.first().first().size + 3) / 4 + 2) + 2) + 2
            }
        }
        size += Int.SIZE_BYTES * order.size + 2
        val writer = DataWriter(size)
        writer.writeInt(state)
        writer.writeInt(rows)
        writer.writeInt(columns)
        writer.writeCharMatrix(pieces)
        writer.writeBooleanMatrix(fills)
        writer.writeBooleanMatrix(errors)
        writer.writeCharMatrix(errorPieces)
        writer.writeInt(offsetX)
        writer.writeInt(offsetY)
        writer.writeInt(remainNum)
        writer.writeInt(errorNum)
        writer.writeInt(charPos)
        writer.writeBooleanArray(protects)
        writer.writeIntArray(colors)
        writer.writeIntArray(colorRemains)
        if (state > 3) {
            writer.writeInt(curSize)
            writer.writeBooleanCube(rowLines)
            writer.writeBooleanCube(columnLines)
        }
        // order comes last, where the reading constructor expects it.
        writer.writeList(order) { writer.writeInt(it) }
        return writer.getByteArray()
    }

    /**
     * Reuses this snapshot's offsets, charPos and colors; no line data is passed, so the new bytes
     * carry no curSize or line cubes whatever the state.
     */
    fun update(
        state: Int,
        pieces: Array<CharArray>,
        fills: Array<BooleanArray>,
        errors: Array<BooleanArray>,
        errorPieces: Array<CharArray>,
        remainNum: Int,
        errorNum: Int,
        protects: BooleanArray,
        colorRemains: IntArray,
        order: List<Int>,
    ): CrossStitch {
        return update(
            state, pieces, fills, errors, errorPieces,
            offsetX, offsetY, remainNum, errorNum, charPos,
            protects, colors, colorRemains, order
        )
    }

    /**
     * Writes a fresh encoding into this snapshot's CrossStitch and returns that same record; rows
     * and columns come from this snapshot, whose fields stay unchanged. The line block is written
     * only when curSize, rowLines and columnLines are all given, so the reading constructor stays
     * aligned only if they are passed exactly when state is above 3.
     */
    fun update(
        state: Int,
        pieces: Array<CharArray>,
        fills: Array<BooleanArray>,
        errors: Array<BooleanArray>,
        errorPieces: Array<CharArray>,
        offsetX: Int,
        offsetY: Int,
        remainNum: Int,
        errorNum: Int,
        charPos: Int,
        protects: BooleanArray,
        colors: IntArray,
        colorRemains: IntArray,
        order: List<Int>,
        curSize: Int? = null,
        rowLines: Array<Array<BooleanArray>>? = null,
        columnLines: Array<Array<BooleanArray>>? = null
    ): CrossStitch {
        // estimated buffer size of the encoded data
        var size: Int = 3 * Int.SIZE_BYTES
        fun getCharMatrixSize(array: Array<CharArray>) = size + (array.size
                * (array.first().size * 2 + 2) + 2)

        fun getBooleanMatrixSize(array: Array<BooleanArray>) = size + (array.size
                * ((array.first().size + 3) / 4 + 2) + 2)

        if (pieces.isNotEmpty()) {
            size = getCharMatrixSize(pieces)
        }
        if (fills.isNotEmpty()) {
            size = getBooleanMatrixSize(fills)
        }
        if (errors.isNotEmpty()) {
            size = getBooleanMatrixSize(errors)
        }
        if (errorPieces.isNotEmpty()) {
            size = getCharMatrixSize(errorPieces)
        }
        size += 5 * Int.SIZE_BYTES
        size += (protects.size + 3) / 4 + 2 + Int.SIZE_BYTES * colors.size + 2
        size += Int.SIZE_BYTES * colorRemains.size + 2
        // Same estimate as in encodeData, with the line block gated on the optional arguments
        // instead of on state.
        if (curSize != null && rowLines != null && columnLines != null) {
            size += Int.SIZE_BYTES
            if (rowLines.isNotEmpty() && rowLines.first().isNotEmpty()) {
                size += rowLines.size * (rowLines.first().size * ((rowLines.first().first().size + 3) / 4 + 2) + 2) + 2
            }
            if (columnLines.isNotEmpty() && columnLines.first().isNotEmpty()) {
                size += columnLines.size * (columnLines.first().size * ((columnLines.first().first().size + 3) / 4 + 2) + 2) + 2
            }
        }
        size += Int.SIZE_BYTES * order.size + 2
        val writer = DataWriter(size)
        writer.writeInt(state)
        writer.writeInt(rows)
        writer.writeInt(columns)
        writer.writeCharMatrix(pieces)
        writer.writeBooleanMatrix(fills)
        writer.writeBooleanMatrix(errors)
        writer.writeCharMatrix(errorPieces)
        writer.writeInt(offsetX)
        writer.writeInt(offsetY)
        writer.writeInt(remainNum)
        writer.writeInt(errorNum)
        writer.writeInt(charPos)
        writer.writeBooleanArray(protects)
        writer.writeIntArray(colors)
        writer.writeIntArray(colorRemains)
        if (curSize != null && rowLines != null && columnLines != null) {
            writer.writeInt(curSize)
            writer.writeBooleanCube(rowLines)
            writer.writeBooleanCube(columnLines)
        }
        writer.writeList(order) { writer.writeInt(it) }
        crossStitch.data = writer.getByteArray()
        return crossStitch
    }

    fun buildColorMap(bitmap: Bitmap): MutableMap<Char, ColorStat> {
        return HashMap<Char, ColorStat>(colors.size).apply {
            for (i in colors.indices) {
                put(i.toChar(), ColorStat(colors[i], BitmapUtils.tintBitmap(bitmap, colors[i]), colorRemains[i]))
            }
        }
    }

    // The names the editor view reads the snapshot by.
    fun getChars() = pieces
    fun getDone() = fills
    fun getWrong() = errors
    fun getWrongChars() = errorPieces
    /**
     * Builds a new map and tints the bitmap once per color on every call.
     */
    fun getPalette(bitmap: Bitmap) = buildColorMap(bitmap)
    fun getRemainingCount() = remainNum
    fun getWrongCount() = errorNum
    fun getZoomMode() = state
    fun getScrollX() = offsetX
    fun getScrollY() = offsetY
    fun getSelectedChar() = charPos
    /**
     * Returns the list held by this snapshot itself, not a copy.
     */
    fun getCompletionOrder() = order
}
