/*
 * An ArrayList whose opt returns null instead of throwing for any index outside 0 until size.
 */
package com.ixtafen.util

open class OptList<T>: ArrayList<T> {
    constructor(cap: Int) : super(cap)

    constructor() : super()

    constructor(c: Collection<T>) : super(c)

    fun opt(index: Int): T? {
        if (index in 0 until size) {
            return get(index)
        }
        return null
    }
}
