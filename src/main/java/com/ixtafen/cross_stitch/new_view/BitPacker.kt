package com.ixtafen.cross_stitch.new_view

object BitPacker {

    /**
     * 将 x 左移 20 位、y 左移 10 位，再与 z、w 按位或，合成一个 Int。
     * @param w 默认为 0
     * @return 合成后的 Int
     */
    fun pack(x: Int, y: Int, z: Int, w: Int = 0): Int {
        // Fields stay apart only when y and z are below 1024. w is not shifted and overlaps z.
        return (x shl 20) or (w) or (y shl 10) or (z)
    }
}
